// Stand-in for the band SDK's real-time packet listener, see YCBTClient.
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleRealDataResponse {
    void onRealDataResponse(int dataType, HashMap dataMap);
}
