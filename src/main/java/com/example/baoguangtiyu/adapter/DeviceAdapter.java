/*
 * Lists band devices found by a scan, one row per ScanDeviceBean with name, MAC and signal
 * strength; addModel appends rows, and RowAdapter holds the list and recycles rows.
 */
package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

import java.util.List;

/**
 * 扫描到的手环：名称、MAC、信号强度
 */
public class DeviceAdapter extends RowAdapter<ScanDeviceBean> {

    public DeviceAdapter(Context context, List<ScanDeviceBean> list) {
        super(context, R.layout.item_device, list);
    }

    // Scan results arrive on the band SDK's thread; the list and the ListView change together on
    // the main thread.
    public void addModel(final ScanDeviceBean model) {
        // A new main-looper Handler is made for each call; results are appended in arrival order
        // with no check for a device already listed, so a band reported twice gets two rows.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                list.add(model);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void bind(View view, ScanDeviceBean device) {
        ((TextView) view.findViewById(R.id.item_device_name)).setText(device.getDeviceName());
        ((TextView) view.findViewById(R.id.item_device_mac)).setText(device.getDeviceMac());
        ((TextView) view.findViewById(R.id.item_device_rssi)).setText(device.getDeviceRssi() + "");
    }
}
