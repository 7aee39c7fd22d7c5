// Stand-in for the band SDK's ECG diagnosis result, filled from the band file's "ai".
package com.yucheng.ycbtsdk.bean;

public class AIDataBean {
    public short heart;
    public int qrstype;
    public boolean is_atrial_fibrillation;
}
