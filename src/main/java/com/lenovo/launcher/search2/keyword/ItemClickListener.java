package com.lenovo.launcher.search2.keyword;

import android.view.View;
import android.view.ViewParent;

/**
 * A chip's own click: it searches the chip's text through the keyword view holding it. A chip
 * outside a keyword view does nothing.
 */
public class ItemClickListener implements View.OnClickListener {

    private final KeyWordItemView mItemView;

    public ItemClickListener(KeyWordItemView itemView) {
        mItemView = itemView;
    }

    @Override
    public void onClick(View view) {
        ViewParent parent = mItemView.getParent();
        // Walks up through any layouts between the chip and its keyword view. The walk stops at
        // the root, whose parent is null.
        while (parent != null && !(parent instanceof AutoKeyWordView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            // The chip's text is read at click time, so a chip refilled with another word searches
            // for the new word.
            new KeyWordClickListener((AutoKeyWordView) parent, mItemView.getText().toString()).onClick(view);
        }
    }
}
