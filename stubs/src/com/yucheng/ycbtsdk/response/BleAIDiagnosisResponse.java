// Stand-in for the band SDK's ECG diagnosis answer (null = no result), see AITools.
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.AIDataBean;

public interface BleAIDiagnosisResponse {
    void onAIDiagnosisResponse(AIDataBean aiDataBean);
}
