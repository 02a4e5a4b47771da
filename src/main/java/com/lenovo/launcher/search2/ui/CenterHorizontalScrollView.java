package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that shows the middle of its content: each time the content gets a new
 * width it scrolls so that the centre of the content is in the centre of the view.
 */
public class CenterHorizontalScrollView extends HorizontalScrollView {

    /**
     * -1 matches no real width, so the first layout with a child always centres it.
     */
    private int mCenteredWidth = -1;

    public CenterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int childWidth = child.getWidth();
        // Only a change of width recentres, so the user's own scrolling survives later layouts at
        // the same width.
        if (childWidth != mCenteredWidth) {
            mCenteredWidth = childWidth;
            // For content 900 wide in a 300 view this scrolls to 300. Narrower content gives a
            // negative offset, which is clamped to 0.
            scrollTo(Math.max(0, (childWidth - getWidth()) / 2), 0);
        }
    }
}
