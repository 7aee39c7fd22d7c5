/*
 * Reads device identifiers, returning an empty string instead of null or an exception.
 */
package com.example.baoguangtiyu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 *  获取手机信息的工具类
 */

public class MobileInfoUtil {

    /**
     * 获取设备的唯一标识，deviceId（SDK大于28时使用ANDROID_ID）
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static final String getIMEI(Context context) {
        String ret = "";
        try {
            // Above API level 28 the value comes from ANDROID_ID; the Secure key name is read
            // through Settings.System. Older versions ask TelephonyManager for the device ID.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                ret = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }else{
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ret =  telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret == null ? "" : ret;
    }

    /**
     * 获取IMSI（SubscriberId）
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getIMSI(Context context) {
        String ret = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Depends on the same permission and the same empty-string fallback as getIMEI.
            ret = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret == null ? "" : ret;
    }

}
