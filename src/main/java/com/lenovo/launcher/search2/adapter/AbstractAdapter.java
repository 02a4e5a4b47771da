/*
 * Keeps a context, an inflater and a list for subclasses. getView asks newView for a view only
 * when no recycled one is given, then always calls bindView. So bindView must set every field that
 * a reused view might still show from an earlier item.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of items: subclasses create a view once and bind an item to it, recycled
 * views are bound again.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<T> mData;

    public AbstractAdapter(Context context, List<T> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    protected abstract View newView(Context context, LayoutInflater inflater, ViewGroup container, int pos);

    protected abstract void bindView(Context context, View view, int pos, T item);

    /**
     * Replaces the items; null leaves the adapter empty.
     */
    public void swapData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getItem on it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when swapData reorders or replaces the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, mInflater, parent, position);
        }
        bindView(mContext, view, position, getItem(position));
        return view;
    }
}
