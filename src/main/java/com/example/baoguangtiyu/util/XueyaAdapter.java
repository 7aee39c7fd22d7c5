/*
 * Adds nothing to TiwenAdapter; rows bind exactly the same, only under this class name.
 */
package com.example.baoguangtiyu.util;

import android.content.Context;

import com.example.baoguangtiyu.model.TiwenModel;

import java.util.List;

public class XueyaAdapter extends TiwenAdapter {

    public XueyaAdapter(Context context, int resourceId, List<TiwenModel> list) {
        super(context, resourceId, list);
    }
}
