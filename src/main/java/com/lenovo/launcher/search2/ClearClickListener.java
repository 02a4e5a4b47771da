package com.lenovo.launcher.search2;

import android.view.View;

/**
 * Empties the search field, which brings the history and recommended keywords back.
 */
public class ClearClickListener implements View.OnClickListener {

    private final SearchEntryFragment mFragment;

    public ClearClickListener(SearchEntryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Empty text passes through the field's text-change listeners just as typing would.
        mFragment.mSearchEntryEditText.setText("");
    }
}
