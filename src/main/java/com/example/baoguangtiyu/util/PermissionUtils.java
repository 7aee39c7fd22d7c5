/*
 * Requests in one system dialog only those of the given permissions not yet granted, and makes no
 * request when all are granted; the result reaches the activity's onRequestPermissionsResult with
 * this requestCode, listing just the missing permissions.
 */
package com.example.baoguangtiyu.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 申请数组中还没有授予的权限
     */
    public static void checkPermissionArray(Activity activity, String[] permissions, int requestCode) {
        List<String> needList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needList.add(permission);
            }
        }
        if (needList.size() > 0) {
            ActivityCompat.requestPermissions(activity, needList.toArray(new String[0]), requestCode);
        }
    }
}
