package com.lenovo.launcher.search2.keyword;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lenovo.launcher.search2.SearchEntryFragment;
import com.lenovo.launcher.search2.SearchHandler;
import com.lenovo.launcher.search2.SearcherExtractor;

/**
 * "More" on the hot-apps group: the keyword page lists the hot apps of the app store as its
 * results.
 */
public class MoreClickListener implements View.OnClickListener {

    private final Fragment mFragment;

    /**
     * The title view only shows the button; the page (a SearchEntryFragment) lists the apps.
     */
    public MoreClickListener(KeyWordTitleView titleView, Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A new SearchHandler is made on every click and bound to this page. The fragment passed
        // in must be a SearchEntryFragment, or the cast throws.
        new SearchHandler((SearchEntryFragment) mFragment)
                .sendEmptyMessage(SearcherExtractor.MSG_RETURN_HOTLIST_REQUEST);
    }
}
