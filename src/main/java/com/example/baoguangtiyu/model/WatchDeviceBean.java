/*
 * Holds one watch's MAC address, display name, status text, image reference and signal strength as
 * plain mutable fields with getters and setters. The constructor sets only the MAC and the name,
 * so status and image start null and RSSI starts at zero until a setter runs. MyWatchActivity
 * builds one from the bound watch's MAC and gives it a connection label as its status.
 */
package com.example.baoguangtiyu.model;

public class WatchDeviceBean {

    private  String watchMac;
    private  String watchName;
    private  String watchStatus;
    private  int  deviceRssi;

    public WatchDeviceBean(String watchMac, String watchName) {
        this.watchMac = watchMac;
        this.watchName = watchName;
    }

    public String getWatchMac() {
        return watchMac;
    }

    public void setWatchMac(String watchMac) {
        this.watchMac = watchMac;
    }

    public String getWatchImg() {
        return watchImg;
    }

    public void setWatchImg(String watchImg) {
        this.watchImg = watchImg;
    }

    public String getWatchName() {
        return watchName;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    /**
     * Declared after its accessors, which has no effect on behavior; it stays null because the
     * constructor never sets it.
     */
    private  String watchImg;

    public String getWatchStatus() {
        return watchStatus;
    }

    public void setWatchStatus(String watchStatus) {
        this.watchStatus = watchStatus;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }
}
