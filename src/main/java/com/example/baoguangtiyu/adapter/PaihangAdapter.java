package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.baoguangtiyu.R;

import java.util.List;
import java.util.Map;

/**
 * 排行榜：名次、姓名、成绩
 */
public class PaihangAdapter extends BaseAdapter {

    private Context context;
    private List<Map> list;

    public PaihangAdapter(Context context, List<Map> list) {
        this.context = context;
        this.list = list;
    }

    public void addModelList(List<Map> models) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_paihang, parent, false);
        }
        Map map = list.get(position);
        ((TextView) view.findViewById(R.id.item_paihang_px)).setText(String.valueOf(map.get("px")));
        ((TextView) view.findViewById(R.id.item_paihang_name)).setText(String.valueOf(map.get("name")));
        ((TextView) view.findViewById(R.id.item_paihang_data)).setText(String.valueOf(map.get("data")));
        return view;
    }
}
