/*
 * Shows a ranking list from maps keyed "px", "name" and "data"; addModelList replaces all rows
 * through RowAdapter.setList.
 */
package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.baoguangtiyu.R;

import java.util.List;
import java.util.Map;

/**
 * 排行榜：名次、姓名、成绩
 */
public class PaihangAdapter extends RowAdapter<Map> {

    public PaihangAdapter(Context context, List<Map> list) {
        super(context, R.layout.item_paihang, list);
    }

    public void addModelList(List<Map> models) {
        setList(models);
    }

    @Override
    protected void bind(View view, Map map) {
        ((TextView) view.findViewById(R.id.item_paihang_px)).setText(String.valueOf(map.get("px")));
        ((TextView) view.findViewById(R.id.item_paihang_name)).setText(String.valueOf(map.get("name")));
        ((TextView) view.findViewById(R.id.item_paihang_data)).setText(String.valueOf(map.get("data")));
    }
}
