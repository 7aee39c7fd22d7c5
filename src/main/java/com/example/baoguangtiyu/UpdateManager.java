/*
 * Reads the installed app's versionCode from the package manager; if the app's own package cannot
 * be found, it logs the exception and returns 0.
 */
package com.example.baoguangtiyu;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateManager {

    /**
     * 获取本软件的版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
