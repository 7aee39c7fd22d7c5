/*
 * Shared base of the list adapters: holds the data list and a row layout id, inflates a row only
 * when the ListView has none to recycle, and passes each row with its item to the subclass's bind.
 */
package com.example.baoguangtiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：一个数据列表、一个行布局，子类只填写一行
 */
public abstract class RowAdapter<T> extends BaseAdapter {

    private Context context;
    private int resourceId;
    /**
     * Kept by reference, not copied: the caller's list is the one that setList clears and refills.
     */
    protected List<T> list;

    public RowAdapter(Context context, int resourceId, List<T> list) {
        this.context = context;
        this.resourceId = resourceId;
        this.list = list;
    }

    /** 换成新的数据（可以是本适配器自己的列表）并刷新 */
    protected void setList(List<T> models) {
        // Passing the adapter's own list skips the clear, which would empty it before addAll
        // copies from it; either way the view is refreshed.
        if (models != list) {
            list.clear();
            list.addAll(models);
        }
        notifyDataSetChanged();
    }

    protected abstract void bind(View view, T item);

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
            // attachToRoot is false because the ListView adds the row itself; parent is passed so
            // the row's layout params are still applied.
            view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        }
        bind(view, list.get(position));
        return view;
    }
}
