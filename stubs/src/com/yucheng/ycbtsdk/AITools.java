/*
 * Stand-in for the band SDK's ECG analysis. Its results are the connected band's "ai" and "hrv"
 * from the band file, left here by YCBTClient when an ECG test ends; no result is null.
 * Callbacks run on YCBTClient's threads (see there).
 */
package com.yucheng.ycbtsdk;

import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HRVNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisHRVNormResponse;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;

import org.json.JSONObject;

public class AITools {

    private static final AITools instance = new AITools();

    private volatile AIDataBean aiData;
    private volatile HRVNormBean hrvNorm;
    private volatile BleAIDiagnosisHRVNormResponse hrvNormResponse;

    public static AITools getInstance() {
        return instance;
    }

    /** Forgets the last test's results. */
    public void init() {
        aiData = null;
        hrvNorm = null;
    }

    /** Called with the HRV norm when a test ends with one. */
    public void setAIDiagnosisHRVNormResponse(BleAIDiagnosisHRVNormResponse resp) {
        hrvNormResponse = resp;
    }

    public HRVNormBean getHrvNorm() {
        return hrvNorm;
    }

    public void getAIDiagnosisResult(final BleAIDiagnosisResponse resp) {
        YCBTClient.post(new YCBTClient.Task() {
            @Override
            public void run() {
                resp.onAIDiagnosisResponse(aiData);
            }
        });
    }

    // runs on the band thread when an ECG test ends
    void testDone(JSONObject ai, JSONObject hrv) throws Exception {
        aiData = null;
        hrvNorm = null;
        if (ai != null) {
            AIDataBean bean = new AIDataBean();
            bean.heart = (short) ai.getInt("heart");
            bean.qrstype = ai.getInt("qrstype");
            bean.is_atrial_fibrillation = ai.getBoolean("is_atrial_fibrillation");
            aiData = bean;
        }
        if (hrv != null) {
            HRVNormBean bean = new HRVNormBean();
            bean.flag = hrv.getInt("flag");
            bean.heavy_load = (float) hrv.getDouble("heavy_load");
            bean.pressure = (float) hrv.getDouble("pressure");
            bean.HRV_norm = (float) hrv.getDouble("HRV_norm");
            bean.body = (float) hrv.getDouble("body");
            hrvNorm = bean;
            if (hrvNormResponse != null) {
                hrvNormResponse.onAIDiagnosisResponse(bean);
            }
        }
    }
}
