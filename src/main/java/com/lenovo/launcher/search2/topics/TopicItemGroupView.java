/*
 * A LinearLayout that refuses to hold more than 666 children and stores an Animator listener given
 * by package code.
 */
package com.lenovo.launcher.search2.topics;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TopicItemGroupView extends LinearLayout {

    private Animator.AnimatorListener mAnimatorListener;

    public TopicItemGroupView(Context context) {
        this(context, null);
    }

    public TopicItemGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicItemGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        mAnimatorListener = animatorListener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other public addView overloads pass through this one, so the limit covers them too:
        // adding the 667th child throws IllegalArgumentException before it is attached.
        if (getChildCount() >= 666) {
            throw new IllegalArgumentException("child can not more than 666");
        }
        super.addView(child, index, params);
    }
}
