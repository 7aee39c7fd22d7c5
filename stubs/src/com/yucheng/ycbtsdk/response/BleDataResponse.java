// Stand-in for the band SDK's answer to a command (code 0 = done), see YCBTClient.
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleDataResponse {
    void onDataResponse(int code, float ratio, HashMap resultMap);
}
