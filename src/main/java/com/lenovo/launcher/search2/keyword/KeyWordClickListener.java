package com.lenovo.launcher.search2.keyword;

import android.view.View;

import com.lenovo.launcher.search2.SearchEntryFragment;

/**
 * A keyword chip searches its word on the keyword page that shows it.
 */
public class KeyWordClickListener implements View.OnClickListener {

    private final AutoKeyWordView mKeyWordView;
    private final String mWord;

    public KeyWordClickListener(AutoKeyWordView keyWordView, String word) {
        mKeyWordView = keyWordView;
        mWord = word;
    }

    /**
     * The page must be a SearchEntryFragment; any other fragment makes this cast throw a
     * ClassCastException on click.
     */
    @Override
    public void onClick(View view) {
        ((SearchEntryFragment) mKeyWordView.fragment).setKeyWord(mWord);
    }
}
