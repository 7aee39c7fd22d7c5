package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.model.WatchDeviceBean;

import java.util.List;

/**
 * 已绑定的手环：名称、MAC，与已连接手环的MAC相同时为已连接
 */
public class WatchOldAdapter extends BaseAdapter {

    private Context context;
    private List<WatchDeviceBean> list;
    private String connectedMac;

    public WatchOldAdapter(Context context, List<WatchDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    public void addModelList(List<WatchDeviceBean> models, String connectedMac) {
        this.connectedMac = connectedMac;
        if (models != list) {
            list.clear();
            list.addAll(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_watch, parent, false);
        }
        WatchDeviceBean device = list.get(position);
        ((TextView) view.findViewById(R.id.item_watch_name)).setText(device.getWatchName());
        ((TextView) view.findViewById(R.id.item_watch_mac)).setText(device.getWatchMac());
        boolean connected = connectedMac != null && connectedMac.equals(device.getWatchMac());
        ((TextView) view.findViewById(R.id.item_watch_status)).setText(connected ? "已连接" : "未连接");
        return view;
    }
}
