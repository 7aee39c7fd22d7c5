// Stand-in for the band SDK's HRV norm result, filled from the band file's "hrv" (flag -1 = no result).
package com.yucheng.ycbtsdk.bean;

public class HRVNormBean {
    public int flag;
    public float heavy_load;
    public float pressure;
    public float HRV_norm;
    public float body;
}
