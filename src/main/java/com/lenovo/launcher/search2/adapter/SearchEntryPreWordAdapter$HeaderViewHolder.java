/*
 * Holds a sticky group header's title and delete-label views, cached as the header's tag so
 * recycled headers skip view lookups.
 */
package com.lenovo.launcher.search2.adapter;

import android.widget.TextView;

public class SearchEntryPreWordAdapter$HeaderViewHolder {
    public TextView mTextView;
    public TextView mDeleteTextView;
    final SearchEntryPreWordAdapter adapter;

    public SearchEntryPreWordAdapter$HeaderViewHolder(
            SearchEntryPreWordAdapter adapter) {
        this.adapter = adapter;
    }
}
