/*
 * Supplies a list with one KeyWordGroupView per entry, where each entry is a map that the view
 * reads for a "title" and a comma-separated "keyword" string. The fragment given at construction
 * is passed on each bind, so every group's title and keyword views receive it for their click
 * listeners.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.keyword.KeyWordGroupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyWordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List items;
    private Fragment fragment;

    public KeyWordAdapter(Context context,Fragment frag,List data) {
        inflater = LayoutInflater.from(context);
        // A null data list falls back to an empty list, so getCount returns 0 instead of failing.
        items = new ArrayList();
        if (null != data) {
            items = data;
        }
        fragment = frag;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this layout must be a KeyWordGroupView, because the bind below casts
            // convertView to that type without checking.
            convertView = inflater.inflate(R.layout.key_word_group_view, null);
        }
        ((KeyWordGroupView) convertView).updateKeyWords((HashMap)items.get(position),fragment);
        return convertView;
    }
}
