package com.lenovo.launcher;

import android.content.Context;

/**
 * A page of cells built in code, for the screen manager's grid of page thumbnails.
 */
public class AppsCustomizeCellLayout extends CellLayout {

    /**
     * There is no (Context, AttributeSet) constructor, so this layout can only be built in code,
     * not inflated.
     */
    public AppsCustomizeCellLayout(Context context) {
        super(context);
    }
}
