// Stand-in for the band SDK's log helper.
package com.yucheng.ycbtsdk.utils;

import android.util.Log;

public class YCBTLog {
    public static void e(String msg) {
        Log.e("YCBT", msg);
    }
}
