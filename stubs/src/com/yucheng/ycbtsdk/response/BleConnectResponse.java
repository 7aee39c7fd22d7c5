// Stand-in for the band SDK's connect answer (0 = connected, 1 = failed), see YCBTClient.
package com.yucheng.ycbtsdk.response;

public interface BleConnectResponse {
    void onConnectResponse(int code);
}
