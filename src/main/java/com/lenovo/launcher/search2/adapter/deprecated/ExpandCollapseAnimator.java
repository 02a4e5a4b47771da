/*
 * Animator counterpart of a margin-based expand or collapse. It animates a float from 0 to 1 and
 * listens to itself, turning each value into a bottom margin between minus the view's measured
 * height and zero. The constructor reads the height and sets the starting margin, so the view must
 * be measured and use LinearLayout.LayoutParams. The caller still starts the animator and may set
 * duration or interpolator. The final value snaps the margin, and a collapse then hides the view.
 */
package com.lenovo.launcher.search2.adapter.deprecated;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandCollapseAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private View target;
    private LinearLayout.LayoutParams layoutParams;

    private int measuredHeight;
    private int mode;

    public ExpandCollapseAnimator(View target, int mode) {
        this.target = target;
        measuredHeight = this.target.getMeasuredHeight();
        layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        this.mode = mode;
        if (this.mode == EXPAND)
            layoutParams.bottomMargin = -measuredHeight;
        else
            layoutParams.bottomMargin = 0;
        target.setVisibility(View.VISIBLE);
        // The animated value serves directly as the progress fraction read in onAnimationUpdate.
        setFloatValues(0.f, 1.f);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Values come from the float range set above, so the cast to Float holds.
        float interpolatedTime = (Float) animation.getAnimatedValue();
        // Example with height 120 at value 0.5: expand gives -120 + 60 = -60 and collapse gives
        // -60.
        if (interpolatedTime < 1.f) {
            if (mode == EXPAND)
                layoutParams.bottomMargin = -measuredHeight + (int) (measuredHeight * interpolatedTime);
            else
                layoutParams.bottomMargin = -(int) (measuredHeight * interpolatedTime);
            target.requestLayout();
        } else {
            // At value 1, expand ends fully shown at margin 0; collapse ends fully hidden and
            // GONE.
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
