/*
 * Lists the user's bound bands with name and MAC, marking as connected the row whose MAC equals
 * the one last passed to addModelList.
 */
package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.model.WatchDeviceBean;

import java.util.List;

/**
 * 已绑定的手环：名称、MAC，与已连接手环的MAC相同时为已连接
 */
public class WatchOldAdapter extends RowAdapter<WatchDeviceBean> {

    /**
     * Null until addModelList is first called; while it is null every row shows as not connected.
     */
    private String connectedMac;

    public WatchOldAdapter(Context context, List<WatchDeviceBean> list) {
        super(context, R.layout.item_watch, list);
    }

    public void addModelList(List<WatchDeviceBean> models, String connectedMac) {
        this.connectedMac = connectedMac;
        setList(models);
    }

    @Override
    protected void bind(View view, WatchDeviceBean device) {
        ((TextView) view.findViewById(R.id.item_watch_name)).setText(device.getWatchName());
        ((TextView) view.findViewById(R.id.item_watch_mac)).setText(device.getWatchMac());
        // Exact, case-sensitive match, so a MAC that differs only in letter case counts as not
        // connected.
        boolean connected = connectedMac != null && connectedMac.equals(device.getWatchMac());
        ((TextView) view.findViewById(R.id.item_watch_status)).setText(connected ? "已连接" : "未连接");
    }
}
