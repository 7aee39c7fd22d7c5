package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

import java.util.List;

/**
 * 扫描到的手环：名称、MAC、信号强度
 */
public class DeviceAdapter extends BaseAdapter {

    private Context context;
    private List<ScanDeviceBean> list;

    public DeviceAdapter(Context context, List<ScanDeviceBean> list) {
        this.context = context;
        this.list = list;
    }

    // Scan results arrive on the band SDK's thread; the list and the ListView change together on
    // the main thread.
    public void addModel(final ScanDeviceBean model) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                list.add(model);
                notifyDataSetChanged();
            }
        });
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
            view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        ScanDeviceBean device = list.get(position);
        ((TextView) view.findViewById(R.id.item_device_name)).setText(device.getDeviceName());
        ((TextView) view.findViewById(R.id.item_device_mac)).setText(device.getDeviceMac());
        ((TextView) view.findViewById(R.id.item_device_rssi)).setText(device.getDeviceRssi() + "");
        return view;
    }
}
