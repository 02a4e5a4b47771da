package com.lenovo.launcher.search2.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall into groups, each shown under a header: items with the same
 * header id share one header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /** The id of the header the item at the position sits under. */
    long getHeaderId(int position);

    /** The header view of the group of the item at the position. */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
