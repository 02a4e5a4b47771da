package com.lenovo.launcher.search2;

import android.view.View;
import android.widget.AdapterView;

/**
 * A suggestion picked from the drop-down of the search field is searched.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

    private final SearchEntryFragment mFragment;

    public ItemClickListener(SearchEntryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picked item's toString is searched, so the drop-down's items must print as the
        // keyword itself.
        mFragment.setKeyWord(parent.getItemAtPosition(position).toString());
    }
}
