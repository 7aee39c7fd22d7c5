package com.example.baoguangtiyu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.model.TiwenModel;

import java.util.List;

/**
 * 明细列表：每行显示时间、数值（有低值时为 数值/低值）和状态
 */
public class TiwenAdapter extends BaseAdapter {

    private Context context;
    private int resourceId;
    private List<TiwenModel> list;

    public TiwenAdapter(Context context, int resourceId, List<TiwenModel> list) {
        this.context = context;
        this.resourceId = resourceId;
        this.list = list;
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
            view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        }
        TiwenModel model = list.get(position);
        TextView item_time = view.findViewById(R.id.item_time);
        TextView item_value = view.findViewById(R.id.item_value);
        TextView item_status = view.findViewById(R.id.item_status);
        item_time.setText(model.getTimes());
        if (StringUtil.isNotEmpty(model.getLowNum())) {
            item_value.setText(model.getNum() + "/" + model.getLowNum());
        } else {
            item_value.setText(model.getNum());
        }
        item_status.setText(model.getStatus());
        return view;
    }
}
