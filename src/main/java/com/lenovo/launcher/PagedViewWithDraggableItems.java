package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PagedView whose items are dragged out by their subclass (on a long click).
 */
public abstract class PagedViewWithDraggableItems extends PagedView {

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
        // A default style of 0 means no default style attribute is applied from the theme.
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
