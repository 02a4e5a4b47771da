/*
 * Slides a view in a LinearLayout open or shut by moving its bottom margin between minus its
 * measured height and zero. The constructor captures the height and sets the starting margin and
 * visibility, so the view must already be measured and use LinearLayout.LayoutParams. Each frame
 * sets the margin and requests layout. The last frame snaps to the end value, and a collapse then
 * hides the view.
 */
package com.lenovo.launcher.search2.adapter.deprecated;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private View target;
    private LinearLayout.LayoutParams layoutParams;

    private int measuredHeight;
    private int mode;

    /**
     * Any mode other than EXPAND behaves as a collapse.
     */
    public ExpandCollapseAnimation(View target, int mode) {
        this.target = target;
        // An unmeasured view gives 0 here, and the margin then never moves.
        measuredHeight = this.target.getMeasuredHeight();
        layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        this.mode = mode;
        if (this.mode == EXPAND)
            layoutParams.bottomMargin = -measuredHeight;
        else
            layoutParams.bottomMargin = 0;
        target.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.f) {
            if (mode == EXPAND)
                layoutParams.bottomMargin = -measuredHeight + (int) (measuredHeight * interpolatedTime);
            else
                layoutParams.bottomMargin = -(int) (measuredHeight * interpolatedTime);
            target.requestLayout();
        } else {
            // Snapping at the end avoids an off-by-one margin left by the int casts.
            if (mode == EXPAND) {
                layoutParams.bottomMargin = 0;
                target.requestLayout();
            } else {
                layoutParams.bottomMargin = -measuredHeight;
                target.setVisibility(View.GONE);
                target.requestLayout();
            }
        }
    }
}
