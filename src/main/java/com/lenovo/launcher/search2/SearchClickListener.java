package com.lenovo.launcher.search2;

import android.view.View;

/**
 * The search button searches the typed text; with nothing typed it does nothing.
 */
public class SearchClickListener implements View.OnClickListener {

    private final SearchEntryFragment mFragment;

    public SearchClickListener(SearchEntryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Surrounding spaces are dropped, so "  " counts as nothing typed and " app " searches for
        // "app".
        String keyword = mFragment.mSearchEntryEditText.getText().toString().trim();
        if (keyword.length() > 0) {
            mFragment.setKeyWord(keyword);
        }
    }
}
