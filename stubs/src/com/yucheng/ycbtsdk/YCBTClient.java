/*
 * Stand-in for the band SDK's client. The bands in range and what each has stored come from the
 * band file named by the system property ycbt.band (default stubs/band.json), read anew at each
 * scan and connect; the connected band's history lives in memory until the next connect.
 *
 * Threading: callbacks never run on the caller's thread. A call from an app thread answers on a
 * new background thread of this class (daemon, "ycbt-worker"); a call made inside a callback, on
 * such a thread, answers on that same thread before it returns, so a chain of calls keeps its order
 * and one callback that blocks (Looper.loop) holds up only its own chain.
 */
package com.yucheng.ycbtsdk;

import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class YCBTClient {

    // 10: connected; any other value reads as not connected in the app
    private static final int STATE_CONNECTED = 10;
    private static final int STATE_DISCONNECTED = 0;

    // the connected band's entry from the band file, null when not connected
    private static volatile JSONObject band;
    // a scan or ECG test runs while its id is the current one; stop calls move the id on
    private static final AtomicInteger scanId = new AtomicInteger();
    private static final AtomicInteger ecgId = new AtomicInteger();

    interface Task {
        void run() throws Exception;
    }

    // set on the stand-in's own threads
    private static final ThreadLocal<Boolean> onBand = new ThreadLocal<Boolean>();

    static void post(final Task task) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                onBand.set(Boolean.TRUE);
                try {
                    task.run();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        if (onBand.get() != null) {
            r.run();
        } else {
            Thread thread = new Thread(r, "ycbt-worker");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void answer(final BleDataResponse resp, final int code) {
        post(new Task() {
            @Override
            public void run() {
                if (resp != null) {
                    resp.onDataResponse(code, 0f, null);
                }
            }
        });
    }

    public static int connectState() {
        return band != null ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    public static void startScanBle(final BleScanResponse resp, int seconds) {
        final int id = scanId.incrementAndGet();
        final long deadline = System.currentTimeMillis() + seconds * 1000L;
        post(new Task() {
            @Override
            public void run() throws Exception {
                JSONArray bands = readBands();
                for (int i = 0; i < bands.length(); i++) {
                    if (scanId.get() != id || System.currentTimeMillis() > deadline) {
                        return;
                    }
                    JSONObject b = bands.getJSONObject(i);
                    int rssi = b.getInt("rssi");
                    resp.onScanResponse(rssi, new ScanDeviceBean(upMac(b.getString("mac")), b.getString("name"), rssi));
                }
            }
        });
    }

    public static void stopScanBle() {
        scanId.incrementAndGet();
    }

    public static void connectBle(final String mac, final BleConnectResponse resp) {
        post(new Task() {
            @Override
            public void run() throws Exception {
                JSONObject found = null;
                JSONArray bands = readBands();
                for (int i = 0; i < bands.length(); i++) {
                    JSONObject b = bands.getJSONObject(i);
                    if (upMac(b.getString("mac")).equals(mac)) {
                        found = b;
                    }
                }
                band = found;
                resp.onConnectResponse(found != null ? 0 : 1);
            }
        });
    }

    public static void disconnectBle() {
        band = null;
    }

    public static void settingLanguage(int language, BleDataResponse resp) {
        answer(resp, 0);
    }

    public static void settingHandWear(int hand, BleDataResponse resp) {
        answer(resp, 0);
    }

    public static void appRunModeStart(int mode, BleDataResponse resp, BleRealDataResponse realResp) {
        answer(resp, 0);
    }

    /** Answers 0 and {code=0, dataType=type, data=[records of that type]}; not connected: 1 and null. */
    public static void healthHistoryData(final int type, final BleDataResponse resp) {
        post(new Task() {
            @Override
            public void run() throws Exception {
                JSONObject b = band;
                if (b == null) {
                    resp.onDataResponse(1, 0f, null);
                    return;
                }
                ArrayList data = new ArrayList();
                JSONObject history = b.optJSONObject("history");
                JSONArray records = history == null ? null : history.optJSONArray(String.valueOf(type));
                for (int i = 0; records != null && i < records.length(); i++) {
                    data.add(toMap(records.getJSONObject(i)));
                }
                HashMap map = new HashMap();
                map.put("code", 0);
                map.put("dataType", type);
                map.put("data", data);
                resp.onDataResponse(0, 0f, map);
            }
        });
    }

    /** Clears the connected band's stored history (until the next connect reads the file again). */
    public static void deleteHistoryListData(int type, int index, final BleDataResponse resp) {
        post(new Task() {
            @Override
            public void run() {
                JSONObject b = band;
                if (b != null) {
                    b.remove("history");
                }
                resp.onDataResponse(b != null ? 0 : 1, 0f, null);
            }
        });
    }

    /** Answers 0 and {data=[{collectStartTime, collectSN}, ...]} for the band's PPG collections. */
    public static void collectHistoryListData(int type, final BleDataResponse resp) {
        post(new Task() {
            @Override
            public void run() throws Exception {
                JSONObject b = band;
                if (b == null) {
                    resp.onDataResponse(1, 0f, null);
                    return;
                }
                ArrayList data = new ArrayList();
                JSONArray ppg = b.optJSONArray("ppg");
                for (int i = 0; ppg != null && i < ppg.length(); i++) {
                    JSONObject p = ppg.getJSONObject(i);
                    HashMap item = new HashMap();
                    item.put("collectStartTime", p.getLong("collectStartTime"));
                    item.put("collectSN", p.getInt("collectSN"));
                    data.add(item);
                }
                HashMap map = new HashMap();
                map.put("data", data);
                resp.onDataResponse(0, 0f, map);
            }
        });
    }

    /** Answers 0 and {data=byte[]} for the collection numbered sn; unknown or not connected: 1 and null. */
    public static void collectPpgDataWithIndex(final int sn, final BleDataResponse resp) {
        post(new Task() {
            @Override
            public void run() throws Exception {
                JSONObject b = band;
                JSONArray ppg = b == null ? null : b.optJSONArray("ppg");
                for (int i = 0; ppg != null && i < ppg.length(); i++) {
                    JSONObject p = ppg.getJSONObject(i);
                    if (p.getInt("collectSN") == sn) {
                        HashMap map = new HashMap();
                        map.put("data", toBytes(p.getJSONArray("data")));
                        resp.onDataResponse(0, 0f, map);
                        return;
                    }
                }
                resp.onDataResponse(1, 0f, null);
            }
        });
    }

    /**
     * Answers 0, then streams the band file's ECG packets to realResp (one every 20 ms) until they
     * run out or appEcgTestEnd is called, then leaves the file's ai/hrv results with AITools.
     * Not connected: 1 and nothing streamed.
     */
    public static void appEcgTestStart(final BleDataResponse resp, final BleRealDataResponse realResp) {
        final int id = ecgId.incrementAndGet();
        post(new Task() {
            @Override
            public void run() throws Exception {
                JSONObject b = band;
                if (b == null) {
                    resp.onDataResponse(1, 0f, null);
                    return;
                }
                resp.onDataResponse(0, 0f, null);
                JSONObject ecg = b.optJSONObject("ecg");
                JSONArray packets = ecg == null ? null : ecg.optJSONArray("packets");
                for (int i = 0; packets != null && i < packets.length() && ecgId.get() == id; i++) {
                    HashMap map = toPacket(packets.getJSONObject(i));
                    realResp.onRealDataResponse((Integer) map.get("dataType"), map);
                    Thread.sleep(20);
                }
                AITools.getInstance().testDone(ecg == null ? null : ecg.optJSONObject("ai"),
                        ecg == null ? null : ecg.optJSONObject("hrv"));
            }
        });
    }

    public static void appEcgTestEnd(BleDataResponse resp) {
        ecgId.incrementAndGet();
        answer(resp, 0);
    }

    private static JSONArray readBands() throws Exception {
        String path = System.getProperty("ycbt.band", "stubs/band.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new JSONObject(text).getJSONArray("bands");
    }

    // the MAC as the app writes it: upper case, a colon between byte pairs
    private static String upMac(String mac) {
        String hex = mac.replace(":", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            if (i % 2 == 0 && i != 0) {
                sb.append(':');
            }
            sb.append(hex.charAt(i));
        }
        return sb.toString();
    }

    // the record's keys as in the file: whole numbers Integer (Long past int range), fractions Double
    private static HashMap toMap(JSONObject o) throws Exception {
        HashMap map = new HashMap();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, o.get(key));
        }
        return map;
    }

    // real-time packet: 1541 data a List of Integer, 1540 data a byte[], 1776/1777 data a Float
    private static HashMap toPacket(JSONObject p) throws Exception {
        HashMap map = toMap(p);
        int type = p.getInt("dataType");
        if (type == 1541) {
            ArrayList data = new ArrayList();
            JSONArray a = p.getJSONArray("data");
            for (int i = 0; i < a.length(); i++) {
                data.add(a.getInt(i));
            }
            map.put("data", data);
        } else if (type == 1540) {
            map.put("data", toBytes(p.getJSONArray("data")));
        } else if (type == 1776 || type == 1777) {
            map.put("data", (float) p.getDouble("data"));
        }
        return map;
    }

    private static byte[] toBytes(JSONArray a) throws Exception {
        byte[] bytes = new byte[a.length()];
        for (int i = 0; i < a.length(); i++) {
            bytes[i] = (byte) a.getInt(i);
        }
        return bytes;
    }
}
