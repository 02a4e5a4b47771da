package com.lenovo.launcher.search2;

import android.view.View;

/**
 * The header's icon opens the header over the whole screen, or closes it again when it is open.
 */
public class HeaderClickListener implements View.OnClickListener {

    private final SearchCustomHeaderGridView mGridView;

    public HeaderClickListener(SearchCustomHeaderGridView gridView) {
        mGridView = gridView;
    }

    @Override
    public void onClick(View view) {
        // blockTouch stands for the header being open, so the same icon closes it.
        // ShrinkAnimListener clears the flag once the header is closed.
        if (mGridView.blockTouch) {
            mGridView.shrinkList();
        } else {
            mGridView.expendList();
        }
    }
}
