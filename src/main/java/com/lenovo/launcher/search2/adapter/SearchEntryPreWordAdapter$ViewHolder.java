/*
 * Caches an item row's title view as the row's tag, so recycled rows and click handling can reuse
 * it.
 */
package com.lenovo.launcher.search2.adapter;

import android.widget.TextView;

public class SearchEntryPreWordAdapter$ViewHolder {
    public TextView mTitleTxt;
    final SearchEntryPreWordAdapter adapter;

    public SearchEntryPreWordAdapter$ViewHolder(SearchEntryPreWordAdapter adapter) {
        this.adapter = adapter;
    }
}
