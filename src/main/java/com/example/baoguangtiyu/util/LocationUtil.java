/*
 * Reports the device location to a callback. Without fine or coarse permission it fails at once;
 * otherwise it returns the last known fix from GPS, then from the network provider, and only when
 * both are empty asks the first enabled of those two for a single update, delivered on the main
 * thread.
 */
package com.example.baoguangtiyu.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * 获取设备当前位置：先取GPS、再取网络的最近位置，都没有时请求一次定位
 */
public class LocationUtil {

    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String msg);
    }

    public static void getCurrentLocation(Context context, final LocationCallBack callBack) {
        // Either permission is enough; the check fails only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callBack.onFail("没有定位权限");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        String[] order = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : order) {
            if (providers.contains(provider)) {
                // A cached fix is returned without any check of its age, so it can be old.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    callBack.onSuccess(location);
                    return;
                }
            }
        }
        String provider = null;
        // The same GPS-then-network order picks the provider for a fresh request.
        for (String p : order) {
            if (locationManager.isProviderEnabled(p)) {
                provider = p;
                break;
            }
        }
        if (provider == null) {
            callBack.onFail("没有可用的定位服务");
            return;
        }
        // No timeout is set: if the provider never produces a fix, neither onSuccess nor onFail is
        // called.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callBack.onSuccess(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            // The provider being turned off during the wait is ignored, so onFail is not called
            // for it.
            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
