// Stand-in for the band SDK's HRV norm listener, see AITools.
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.HRVNormBean;

public interface BleAIDiagnosisHRVNormResponse {
    void onAIDiagnosisResponse(HRVNormBean hrvNormBean);
}
