/*
 * Binds one measurement row from a TiwenModel with time, value and status; the row layout comes
 * from the caller and must contain item_time, item_value and item_status.
 */
package com.example.baoguangtiyu.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.baoguangtiyu.R;
import com.example.baoguangtiyu.adapter.RowAdapter;
import com.example.baoguangtiyu.model.TiwenModel;

import java.util.List;

/**
 * 明细列表：每行显示时间、数值（有低值时为 数值/低值）和状态
 */
public class TiwenAdapter extends RowAdapter<TiwenModel> {

    public TiwenAdapter(Context context, int resourceId, List<TiwenModel> list) {
        super(context, resourceId, list);
    }

    @Override
    protected void bind(View view, TiwenModel model) {
        TextView item_time = view.findViewById(R.id.item_time);
        TextView item_value = view.findViewById(R.id.item_value);
        TextView item_status = view.findViewById(R.id.item_status);
        item_time.setText(model.getTimes());
        // Example: num 120 with lowNum 80 shows 120/80; with an empty lowNum the row shows just
        // 120.
        if (StringUtil.isNotEmpty(model.getLowNum())) {
            item_value.setText(model.getNum() + "/" + model.getLowNum());
        } else {
            item_value.setText(model.getNum());
        }
        item_status.setText(model.getStatus());
    }
}
