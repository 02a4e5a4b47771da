/*
 * Static helpers that build an empty animator set, or one animator that drives a view with several
 * property value holders.
 */
package com.lenovo.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class LauncherAnimUtils {

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    public static ObjectAnimator ofPropertyValuesHolder(View target,
            PropertyValuesHolder... values) {
        // All holders animate the same target together.
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }
}
