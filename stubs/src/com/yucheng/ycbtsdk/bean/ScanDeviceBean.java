// Stand-in for the band SDK's scan result: one band in range, as read from the band file.
package com.yucheng.ycbtsdk.bean;

public class ScanDeviceBean {
    private String deviceMac;
    private String deviceName;
    private int deviceRssi;

    public ScanDeviceBean(String deviceMac, String deviceName, int deviceRssi) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
        this.deviceRssi = deviceRssi;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }
}
