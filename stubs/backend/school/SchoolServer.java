// Stands in for the school's servers: the REST API (127.0.0.1:8088/restapi), the IoT receiver for
// band records (127.0.0.1:8090/iotapi) and the device socket (127.0.0.1:16666). Data is kept in memory,
// starting from the seed file (system property school.seed, default stubs/backend/seed.json).
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class SchoolServer {

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final byte[] GREETING = {(byte) 0xFC, 0x00, 0x06, 0x00, 0x01, (byte) 0xFE};

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "school-http");
            t.setDaemon(true);
            return t;
        }
    };

    private static boolean started;
    private static JSONObject seed;
    private static final Map<String, String> captchas = new HashMap<>();
    private static String lastCaptcha;
    private static final Map<String, String> tokens = new HashMap<>();          // token or reftoken -> student code
    // band (MAC without colons, upper case) -> kind (step, sleep, hr, blood, current) -> record time -> record
    private static final Map<String, Map<String, TreeMap<Long, JSONObject>>> records = new HashMap<>();
    private static final Map<String, TreeMap<String, String>> clockIns = new HashMap<>(); // code -> yyyy-MM-dd -> time
    private static final List<JSONObject> attendances = new ArrayList<>();
    private static final Map<String, Map<String, JSONObject>> ppg = new HashMap<>();    // band -> startTimes -> record

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Binds the three ports; returns at once when already started or when a port is taken. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        resetHere();
        // All server threads are daemons (the JDK's dispatcher thread takes that from the thread that
        // calls HttpServer.start()), so the servers do not keep a JVM (tests, exec:java) from ending.
        final Exception[] error = new Exception[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpServer rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
                    HttpServer iot = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
                    ServerSocket device = new ServerSocket(16666, 50, InetAddress.getByName("127.0.0.1"));
                    rest.createContext("/restapi/", handler(false));
                    iot.createContext("/iotapi/", handler(true));
                    rest.setExecutor(Executors.newCachedThreadPool(DAEMONS));
                    iot.setExecutor(Executors.newCachedThreadPool(DAEMONS));
                    rest.start();
                    iot.start();
                    acceptDevices(device);
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (error[0] instanceof BindException) {
            System.out.println("[school] port in use, the server is taken to be running already");
        } else if (error[0] != null) {
            throw new RuntimeException(error[0]);
        } else {
            System.getProperties().put(HANDLE, new Function<String, Object>() {
                @Override
                public Object apply(String what) {
                    synchronized (SchoolServer.class) {
                        if (what.equals("reset")) {
                            resetHere();
                        }
                        return what.equals("ppg") ? String.valueOf(ppg) : lastCaptcha;
                    }
                }
            });
            System.out.println("[school] listening on 127.0.0.1:8088/restapi, :8090/iotapi, :16666");
        }
        started = true;
    }

    // The server runs once per JVM. Copies of this class loaded by other class loaders (Robolectric's
    // test sandboxes) reach the running one through this JDK-typed handle in the system properties.
    private static final String HANDLE = "school.server";

    @SuppressWarnings("unchecked")
    private static Object running(String what) {
        return ((Function<String, Object>) System.getProperties().get(HANDLE)).apply(what);
    }

    /** Reloads the seed and drops all stored data, captchas and tokens. */
    public static void reset() {
        running("reset");
    }

    /** The code of the newest captcha. */
    public static String lastCaptcha() {
        return (String) running("lastCaptcha");
    }

    /** The PPG records received (addHRC), as text. */
    public static String ppgRecords() {
        return (String) running("ppg");
    }

    private static synchronized void resetHere() {
        try {
            String path = System.getProperty("school.seed", "stubs/backend/seed.json");
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException("cannot read the seed file", e);
        }
        captchas.clear();
        lastCaptcha = null;
        tokens.clear();
        records.clear();
        clockIns.clear();
        attendances.clear();
        ppg.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private static HttpHandler handler(final boolean iotApi) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                int status = 200;
                byte[] out;
                String type = "application/json;charset=UTF-8";
                try {
                    String path = ex.getRequestURI().getPath();
                    JSONObject params = new JSONObject();
                    readForm(ex.getRequestURI().getRawQuery(), params);
                    String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
                    if (!body.startsWith("{")) {
                        readForm(body, params);
                    } else {
                        JSONObject json = new JSONObject(body);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.put(key, json.get(key));
                        }
                    }
                    String token = ex.getRequestHeaders().getFirst("X-Access-Token");
                    String host = ex.getRequestHeaders().getFirst("Host");
                    JSONObject answer;
                    boolean apk;
                    synchronized (SchoolServer.class) {
                        apk = !iotApi && path.equals("/restapi/app/apk/" + seed.getJSONObject("app").getString("apk"));
                        if (apk) {
                            answer = null;
                        } else if (iotApi) {
                            answer = iot(path.substring("/iotapi/".length()), params);
                        } else {
                            answer = rest(path.substring("/restapi/".length()), params, token, host);
                        }
                    }
                    if (apk) {
                        out = apkBytes();
                        type = "application/vnd.android.package-archive";
                    } else {
                        if (answer == null) {
                            status = 404;
                            answer = fail("接口不存在");
                        }
                        out = answer.toString().getBytes("UTF-8");
                    }
                    String shown = apk ? out.length + " bytes" : answer.toString();
                    System.out.println("[school] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + params
                            + " -> " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    out = fail("服务器错误：" + e).toString().getBytes("UTF-8");
                }
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        };
    }

    private static JSONObject rest(String p, JSONObject in, String token, String host) throws Exception {
        if (p.startsWith("sys/randomImage/")) {
            return captcha(p.substring("sys/randomImage/".length()));
        }
        switch (p) {
            case "sys/login":
                return login(in);
            case "sys/activation":
                return activate(in);
            case "app/new/getLoginInfoByMac":
                return loginInfoByMac(in);
            case "app/new/updateStudentByCode":
                return updateStudent(in);
            case "app/new/getApkVersion": {
                JSONObject app = seed.getJSONObject("app");
                JSONObject r = new JSONObject();
                r.put("apkUrl", "http://" + host + "/restapi/app/apk/" + app.getString("apk"));
                r.put("versionCode", app.getInt("versionCode"));
                r.put("versionName", app.getString("versionName"));
                return ok(r);
            }
        }
        if (!known(p)) {
            return null;
        }
        JSONObject st = token == null ? null : student("code", tokens.get(token));
        if (st == null) {
            return fail("登录已失效，请重新登录");
        }
        String code = st.getString("code");
        String mac = norm(st.optString("mac"));
        switch (p) {
            case "app/bind": {
                if (mac.isEmpty()) {
                    return ok("");
                }
                return ok(new JSONObject().put("mac", st.getString("mac")));
            }
            case "app/new/getCurrentData":
                return ok(summary(mac, day(System.currentTimeMillis())));
            case "app/new/getTempByDate":
                return ok(readings(mac, "current", in.optString("dt"), "temp", "temp", null, null));
            case "app/new/getOrByDate":
                return ok(readings(mac, "current", in.optString("dt"), "bloodOxygen", "or", null, null));
            case "app/new/getHRByDate":
                return ok(readings(mac, "hr", in.optString("dt"), "heartValue", "hr", null, null));
            case "app/new/getBloodByDate":
                return ok(readings(mac, "blood", in.optString("dt"), "SBP", "blood_sbp", "DBP", "blood_dbp"));
            case "app/schooltop":
                return ok(topRow());
            case "app/new/clockIn": {
                TreeMap<String, String> mine = clockIns(code);
                String today = day(System.currentTimeMillis());
                if (mine.containsKey(today)) {
                    return ok("今日已打卡", mine.get(today));
                }
                mine.put(today, now());
                return ok("打卡成功", mine.get(today));
            }
            case "app/new/replenishClockIn": {
                String dt = in.optString("dt");
                if (!dt.matches("\\d{4}-\\d{2}-\\d{2}") || dt.compareTo(day(System.currentTimeMillis())) > 0) {
                    return fail("补打卡日期无效");
                }
                if (clockIns(code).containsKey(dt)) {
                    return fail("该日已打卡");
                }
                clockIns(code).put(dt, now());
                return ok("补打卡成功", clockIns(code).get(dt));
            }
            case "app/new/getDataByMonth":
                return month(st, in.optString("mt"));
            case "app/new/getDataByDate": {
                String dt = in.optString("dt");
                JSONObject r = summary(mac, dt);
                r.put("sdp", r.get("sbp"));
                r.put("sleepLen", r.getInt("sleepLen") * 60);   // the sports page shows sleepLen / 60 as minutes
                String clock = clockIns(code).get(dt);
                r.put("clockTime", clock == null ? "" : clock);
                return ok(r);
            }
            case "app/gps": {
                JSONObject place = placeAt(in.optDouble("lat"), in.optDouble("lon"));
                return ok(place == null ? "" : new JSONObject().put("place", place.getString("name")));
            }
            case "app/attendance": {
                JSONObject place = placeAt(in.optDouble("lat"), in.optDouble("lon"));
                if (place == null) {
                    return fail("不在考勤范围");
                }
                JSONObject a = new JSONObject();
                a.put("code", code);
                a.put("imei", in.optString("imei"));
                a.put("lat", in.optDouble("lat"));
                a.put("lon", in.optDouble("lon"));
                a.put("place", place.getString("name"));
                a.put("time", now());
                attendances.add(a);
                return ok("打卡成功", a);
            }
            case "app/schedule":
                return ok(seed.getJSONArray("schedule"));
            case "app/new/addHRC": {
                String band = norm(in.optString("mac"));
                if (!ppg.containsKey(band)) {
                    ppg.put(band, new LinkedHashMap<String, JSONObject>());
                }
                ppg.get(band).put(in.optString("startTimes"), in);
                return ok("保存成功", ppg.get(band).size());
            }
        }
        return null;
    }

    private static boolean known(String p) {
        return p.equals("app/bind") || p.equals("app/schooltop") || p.equals("app/gps") || p.equals("app/attendance")
                || p.equals("app/schedule") || (p.startsWith("app/new/") && p.length() > 8);
    }

    // ---------------------------------------------------------------- login, activation, students

    private static JSONObject captcha(String key) throws IOException {
        Random random = new Random();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        captchas.put(key, code.toString());
        lastCaptcha = code.toString();
        System.out.println("[school] captcha " + key + " = " + code);
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(105, 35, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(240, 244, 250));
        g.fillRect(0, 0, 105, 35);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(105), random.nextInt(35), random.nextInt(105), random.nextInt(35));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 24, 26 + random.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return ok("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** Checks and uses up the captcha of the request's checkkey. */
    private static boolean captchaOk(JSONObject in) {
        String expected = captchas.remove(in.optString("checkkey"));
        return expected != null && expected.equalsIgnoreCase(in.optString("captcha").trim());
    }

    private static JSONObject login(JSONObject in) throws JSONException {
        if (!captchaOk(in)) {
            return fail("验证码错误");
        }
        JSONObject st = student("code", in.optString("username"));
        if (st == null) {
            return fail("该用户不存在");
        }
        if (!st.optBoolean("activated")) {
            return fail("该账号未激活，请先激活");
        }
        if (!st.optString("password").equals(in.optString("password"))) {
            return fail("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String reftoken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, st.getString("code"));
        tokens.put(reftoken, st.getString("code"));
        JSONObject user = new JSONObject();
        user.put("id", st.get("id"));
        user.put("username", st.get("code"));
        user.put("realname", st.get("name"));
        user.put("sex", st.get("sex"));
        user.put("phone", st.get("phone"));
        JSONObject r = new JSONObject();
        r.put("token", token);
        r.put("reftoken", reftoken);
        r.put("userInfo", user);
        return ok("登录成功", r);
    }

    private static JSONObject activate(JSONObject in) throws JSONException {
        if (!captchaOk(in)) {
            return fail("验证码错误");
        }
        JSONObject st = student("code", in.optString("code"));
        if (st == null || !st.getString("name").equals(in.optString("name").trim())) {
            return fail("学号与姓名不匹配");
        }
        if (st.optBoolean("activated")) {
            return fail("该账号已激活，请直接登录");
        }
        if (in.optString("password").isEmpty()) {
            return fail("请输入密码");
        }
        st.put("password", in.optString("password"));
        st.put("activated", true);
        return ok("激活成功", "");
    }

    private static JSONObject loginInfoByMac(JSONObject in) throws JSONException {
        JSONObject st = studentByMac(in.optString("mac"));
        if (st == null) {
            return fail("该手环未绑定学生");
        }
        JSONObject r = new JSONObject();
        r.put("mac", st.get("mac"));
        r.put("username", st.get("code"));
        r.put("password", st.optString("password"));
        r.put("age", st.get("age"));
        r.put("high", st.get("height"));
        r.put("weight", st.get("weight"));
        r.put("sex", st.get("sex"));
        return ok(r);
    }

    private static JSONObject updateStudent(JSONObject in) throws JSONException {
        JSONObject st = student("code", in.optString("code"));
        if (st == null) {
            return fail("该学生不存在");
        }
        st.put("age", in.opt("age"));
        st.put("height", in.opt("high"));
        st.put("weight", in.opt("weight"));
        st.put("sex", in.opt("sex"));
        if (!in.optString("xh").isEmpty()) {
            st.put("xh", in.optString("xh"));
        }
        JSONObject r = new JSONObject();
        r.put("username", st.get("code"));
        r.put("password", st.optString("password"));
        return ok("保存成功", r);
    }

    private static JSONObject student(String key, String value) throws JSONException {
        JSONArray all = seed.getJSONArray("students");
        for (int i = 0; value != null && i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject studentByMac(String mac) throws JSONException {
        JSONArray all = seed.getJSONArray("students");
        for (int i = 0; i < all.length(); i++) {
            if (!norm(mac).isEmpty() && norm(mac).equals(norm(all.getJSONObject(i).optString("mac")))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String norm(String mac) {
        return mac == null ? "" : mac.replace(":", "").trim().toUpperCase();
    }

    // ---------------------------------------------------------------- band data

    private static JSONObject iot(String p, JSONObject in) throws JSONException {
        String[] kinds = {"step", "sleep", "hr", "blood", "current"};
        for (String kind : kinds) {
            if (p.equals("iot/" + kind + "/recv")) {
                Map<?, ?> map = (Map<?, ?>) new MapText(in.optString("data")).value();
                String band = norm(String.valueOf(map.get("ringmac")));
                Object data = map.get("data");
                if (band.isEmpty() || !(data instanceof List)) {
                    return fail("数据格式错误");
                }
                int count = 0;
                for (Object item : (List<?>) data) {
                    JSONObject r = new JSONObject();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet()) {
                        r.put(String.valueOf(e.getKey()), scalar(e.getValue()));
                    }
                    if (r.has("startTime")) {
                        recs(band, kind).put(r.getLong("startTime"), r);
                        count++;
                    }
                }
                return ok("接收成功", count);
            }
        }
        return null;
    }

    private static Object scalar(Object v) {
        if (!(v instanceof String)) {
            return JSONObject.wrap(v);
        }
        String s = (String) v;
        if (s.matches("-?\\d{1,18}")) {
            return Long.parseLong(s);
        }
        if (s.matches("-?\\d+\\.\\d+([eE]-?\\d+)?")) {
            return Double.parseDouble(s);
        }
        return s;
    }

    private static TreeMap<Long, JSONObject> recs(String band, String kind) {
        if (!records.containsKey(band)) {
            records.put(band, new HashMap<String, TreeMap<Long, JSONObject>>());
        }
        if (!records.get(band).containsKey(kind)) {
            records.get(band).put(kind, new TreeMap<Long, JSONObject>());
        }
        return records.get(band).get(kind);
    }

    /** The band's records of a kind whose time (timeKey) falls on the day, oldest first. */
    private static List<JSONObject> ofDay(String band, String kind, String day, String timeKey) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : recs(band, kind).values()) {
            if (day(r.optLong(timeKey, r.optLong("startTime"))).equals(day)) {
                list.add(r);
            }
        }
        return list;
    }

    /** A day's readings: [{date "yyyy-MM-dd HH:mm:ss", name: value (, name2: value2)}]. */
    private static JSONArray readings(String band, String kind, String day, String key, String name,
                                      String key2, String name2) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : ofDay(band, kind, day, "startTime")) {
            if (r.has(key) && (key2 == null || r.has(key2))) {
                JSONObject item = new JSONObject();
                item.put("date", format("yyyy-MM-dd HH:mm:ss", r.getLong("startTime")));
                item.put(name, r.get(key));
                if (key2 != null) {
                    item.put(name2, r.get(key2));
                }
                list.put(item);
            }
        }
        return list;
    }

    /** A day's figures from the band's records; 0 (and "" for times) where there are none. */
    private static JSONObject summary(String band, String day) throws JSONException {
        JSONObject r = new JSONObject();
        long step = 0, distance = 0, calorie = 0;
        String stepTime = "";
        for (JSONObject s : ofDay(band, "step", day, "startTime")) {
            step += s.optLong("step");
            distance += s.optLong("distance");
            calorie += s.optLong("calorie");
            stepTime = format("HH:mm", s.optLong("endTime", s.getLong("startTime")));
        }
        r.put("stepTime", stepTime);
        r.put("step", step);
        r.put("distance", distance);
        r.put("calorie", calorie);
        Object temp = 0, or = 0, htemp = 0, stemp = 0;
        JSONArray temps = new JSONArray();
        for (JSONObject c : ofDay(band, "current", day, "startTime")) {
            if (c.has("temp")) {
                double t = c.getDouble("temp");
                if (temps.length() == 0 || t > ((Number) htemp).doubleValue()) {
                    htemp = c.get("temp");
                }
                if (temps.length() == 0 || t < ((Number) stemp).doubleValue()) {
                    stemp = c.get("temp");
                }
                temp = c.get("temp");
                temps.put(new JSONObject().put("time", format("HH:mm", c.getLong("startTime"))).put("data", String.valueOf(temp)));
            }
            if (c.has("bloodOxygen")) {
                or = c.get("bloodOxygen");
            }
        }
        r.put("temp", temp);
        r.put("htemp", htemp);
        r.put("stemp", stemp);
        r.put("temps", temps);
        r.put("or", or);
        long hr = 0, hhr = 0, shr = 0;
        List<JSONObject> hrs = ofDay(band, "hr", day, "startTime");
        for (int i = 0; i < hrs.size(); i++) {
            hr = hrs.get(i).optLong("heartValue");
            hhr = i == 0 ? hr : Math.max(hhr, hr);
            shr = i == 0 ? hr : Math.min(shr, hr);
        }
        r.put("hr", hr);
        r.put("hhr", hhr);
        r.put("shr", shr);
        Object sbp = 0, dbp = 0;
        for (JSONObject b : ofDay(band, "blood", day, "startTime")) {
            sbp = b.opt("SBP");
            dbp = b.opt("DBP");
        }
        r.put("sbp", sbp);
        r.put("dbp", dbp);
        int deep = 0, light = 0, deepCount = 0, lightCount = 0;
        long start = 0, end = 0;
        for (JSONObject s : ofDay(band, "sleep", day, "endTime")) {   // a night counts for the day it ends on
            deep += s.optInt("deepSleepTotal");
            light += s.optInt("lightSleepTotal");
            deepCount += s.optInt("deepSleepCount");
            lightCount += s.optInt("lightSleepCount");
            start = start == 0 ? s.getLong("startTime") : Math.min(start, s.getLong("startTime"));
            end = Math.max(end, s.optLong("endTime"));
        }
        r.put("sleepStartTime", start == 0 ? "" : format("yyyy-MM-dd HH:mm:ss", start));
        r.put("sleepEndTime", end == 0 ? "" : format("yyyy-MM-dd HH:mm:ss", end));
        r.put("sleepLen", deep + light);
        r.put("deepSleepTotal", deep);
        r.put("lightSleepTotal", light);
        r.put("deepSleepCount", deepCount);
        r.put("lightSleepCount", lightCount);
        return r;
    }

    private static long stepsOn(String band, String day) {
        long step = 0;
        for (JSONObject s : ofDay(band, "step", day, "startTime")) {
            step += s.optLong("step");
        }
        return step;
    }

    /** Today's first place by steps: {px, name, code, data}. */
    private static JSONObject topRow() throws JSONException {
        final String today = day(System.currentTimeMillis());
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = seed.getJSONArray("students");
        for (int i = 0; i < all.length(); i++) {
            JSONObject st = all.getJSONObject(i);
            rows.add(new JSONObject().put("name", st.get("name")).put("code", st.get("code"))
                    .put("data", stepsOn(norm(st.optString("mac")), today)));
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("data"), a.optLong("data"));
            }
        });
        return rows.get(0).put("px", 1);
    }

    /** {list: [{queryDate, status}]} for each day of the month up to today: 0 none, 1 goal met, 2 not met. */
    private static JSONObject month(JSONObject st, String mt) throws Exception {
        if (!mt.matches("\\d{4}-\\d{2}")) {
            return fail("月份格式错误");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat("yyyy-MM").parse(mt));
        String today = day(System.currentTimeMillis());
        TreeMap<String, String> mine = clockIns(st.getString("code"));
        JSONArray list = new JSONArray();
        while (format("yyyy-MM", cal.getTimeInMillis()).equals(mt) && day(cal.getTimeInMillis()).compareTo(today) <= 0) {
            String d = day(cal.getTimeInMillis());
            int status = 0;
            if (mine.containsKey(d)) {
                status = stepsOn(norm(st.optString("mac")), d) >= seed.getLong("stepGoal") ? 1 : 2;
            }
            list.put(new JSONObject().put("queryDate", d).put("status", status));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ok(new JSONObject().put("list", list));
    }

    private static TreeMap<String, String> clockIns(String code) {
        if (!clockIns.containsKey(code)) {
            clockIns.put(code, new TreeMap<String, String>());
        }
        return clockIns.get(code);
    }

    /** The seed place whose radius (metres) holds the point, or null. */
    private static JSONObject placeAt(double lat, double lon) throws JSONException {
        JSONArray places = seed.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = Math.toRadians(lat - p.getDouble("lat"));
            double dLon = Math.toRadians(lon - p.getDouble("lon"));
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(p.getDouble("lat"))) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            if (2 * 6371000 * Math.asin(Math.sqrt(a)) <= p.getDouble("radius")) {
                return p;
            }
        }
        return null;
    }

    private static byte[] apkBytes() throws JSONException {
        JSONObject app = seed.getJSONObject("app");
        // The download is a one-line text holding the apk name and versionCode. It is not an
        // Android package archive, which is a ZIP file, even though the handler sends it with the
        // package-archive content type.
        return ("PK-stub " + app.getString("apk") + " versionCode " + app.getInt("versionCode")).getBytes();
    }

    // ---------------------------------------------------------------- device socket

    private static void acceptDevices(final ServerSocket server) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread conn = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                talk(s);
                            }
                        });
                        conn.setDaemon(true);
                        conn.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }, "school-device");
        t.setDaemon(true);
        t.start();
    }

    /** Greets, then answers each frame FC..FE with FC 00 06 <frame type> 00 FE. */
    private static void talk(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write(GREETING);
            out.flush();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
                byte[] all = buf.toByteArray();
                int start = 0;
                for (int i = 0; i < all.length; i++) {
                    // a frame ends at an FE that ends the bytes read so far or is followed by the next FC
                    if (all[i] == (byte) 0xFE && (i + 1 == all.length || all[i + 1] == (byte) 0xFC)) {
                        if (all[start] == (byte) 0xFC) {
                            byte type = i - start > 15 ? all[start + 15] : 0;   // FC, length(2), imei(6), band(6), type
                            System.out.println("[school] device frame of " + (i - start + 1) + " bytes, type " + (type & 0xFF));
                            out.write(new byte[]{(byte) 0xFC, 0x00, 0x06, type, 0x00, (byte) 0xFE});
                            out.flush();
                        }
                        start = i + 1;
                    }
                }
                buf.reset();
                buf.write(all, start, all.length - start);
            }
            s.close();
        } catch (IOException e) {
            System.out.println("[school] device connection: " + e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(Object result) {
        return ok("操作成功", result);
    }

    private static JSONObject ok(String message, Object result) {
        return answer(true, message, result);
    }

    private static JSONObject fail(String message) {
        return answer(false, message, "");
    }

    private static JSONObject answer(boolean success, String message, Object result) {
        try {
            return new JSONObject().put("success", success).put("message", message).put("result", result);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String day(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void readForm(String text, JSONObject into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Reads the text of java.util.AbstractMap / AbstractCollection toString(): {k=v, ...}, [a, b], plain values. */
    private static class MapText {
        private final String s;
        private int i;

        MapText(String s) {
            this.s = s.trim();
        }

        Object value() {
            if (i < s.length() && s.charAt(i) == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                while (true) {
                    skipSpaces();
                    if (s.charAt(i) == '}') {
                        i++;
                        return map;
                    }
                    int eq = s.indexOf('=', i);
                    String key = s.substring(i, eq).trim();
                    i = eq + 1;
                    map.put(key, value());
                    skipSpaces();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
            }
            if (i < s.length() && s.charAt(i) == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                while (true) {
                    skipSpaces();
                    if (s.charAt(i) == ']') {
                        i++;
                        return list;
                    }
                    list.add(value());
                    skipSpaces();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
            }
            int start = i;
            while (i < s.length() && ",}]".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            return s.substring(start, i).trim();
        }

        private void skipSpaces() {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
        }
    }
}
