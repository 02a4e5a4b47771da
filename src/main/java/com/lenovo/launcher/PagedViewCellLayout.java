package com.lenovo.launcher;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An empty page that is only measured: it takes the size it is offered, and serves as the
 * template that widget previews are sized against.
 */
public class PagedViewCellLayout extends ViewGroup {

    public PagedViewCellLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the spec mode; the page has no measured content of its
        // own to size against.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
