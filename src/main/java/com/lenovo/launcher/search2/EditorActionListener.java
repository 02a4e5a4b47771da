package com.lenovo.launcher.search2;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The search key of the keyboard (or Enter) searches the typed text.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

    private final SearchEntryFragment mFragment;

    public EditorActionListener(SearchEntryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Soft keyboard actions arrive with a null event and are handled below.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            // The key up of Enter follows its key down, which has searched already.
            return true;
        }
        String keyword = view.getText().toString().trim();
        if (keyword.length() > 0) {
            mFragment.setKeyWord(keyword);
        }
        // Returning true consumes the action, even for blank text, so the keyboard's default for
        // it does not run.
        return true;
    }
}
