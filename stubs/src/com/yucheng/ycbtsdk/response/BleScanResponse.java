// Stand-in for the band SDK's scan listener: one call per band found, see YCBTClient.
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

public interface BleScanResponse {
    void onScanResponse(int rssi, ScanDeviceBean scanDeviceBean);
}
