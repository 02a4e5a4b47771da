/*
 * Slides the children of a ViewGroup into or out of view with Android value animators, along Y in
 * portrait and along X in landscape. Each method builds one 500 ms ValueAnimator per child with a
 * decelerate curve of factor 2 and moves the child from its update listener. It gathers the
 * animators in an AnimatorSet, starts the set and returns it so the caller can cancel it or listen
 * to it. The entry methods stagger children by index, while the exit methods start all children at
 * once.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class XWidgetListAnimUtil {
    private static XWidgetListAnimUtil instance = null;

    private XWidgetListAnimUtil() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static XWidgetListAnimUtil getInstance() {
        if (instance == null) {
            instance = new XWidgetListAnimUtil();
        }

        return instance;
    }

    /**
     * Returns null when the parent has no children, otherwise the set already started. The height
     * is read once, so a parent that is not yet laid out gives 0 and no child moves.
     */
    public AnimatorSet animWidgetListChildIn(Context context, final ViewGroup parent) {
        int maxCount = parent.getChildCount();
        if (maxCount <= 0) {
            return null;
        }

        int tempV = 0;

        int parentHeight = parent.getHeight();
        AnimatorSet byYAniamtions = new AnimatorSet();
        long animationDuration = 500;
        // Spreads start times over one duration. With 4 children timeoff is 500/4 = 125 ms, so
        // children start at 0, 125, 250 and 375 ms and the last ends at 875 ms. With more than 500
        // children the integer division gives 0 and all start together.
        long timeoff = animationDuration / maxCount;

        // Every child is first put at the parent's bottom edge, so children whose start is still
        // delayed already sit at the start point rather than at their laid-out place.
        for (int i=0; i < maxCount; i++) {
            final View item = parent.getChildAt(i);
            item.setY(parentHeight);
        }

        for (int i=0; i < maxCount; i++) {
            final View item = parent.getChildAt(i);

            final ValueAnimator temp = ValueAnimator.ofFloat(tempV, -parentHeight);
            temp.setInterpolator(new DecelerateInterpolator(2f));
            temp.setDuration(animationDuration);
            temp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    // The value runs from 0 to -parentHeight, so Y goes from parentHeight to 0.
                    // For a 1000 px parent, a value of -500 puts the child at Y 500.
                    item.setY(parentHeight+value);
                }
            });
            temp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (item != null) {
                        // A cancelled child snaps to its end position, Y 0, so cancelling the set
                        // leaves no child stranded mid-slide or below the parent.
                        item.setY(0f);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // after(delay) makes this child's animator begin i*timeoff ms after the set starts.
            byYAniamtions.play(temp).after(i*timeoff);
        }

        byYAniamtions.start();
        return byYAniamtions;

    }

    /**
     * Same staggered entry as animWidgetListChildIn, but along X using the parent's width.
     * Children start at X parentWidth and slide to X 0, and a cancelled child also snaps to X 0.
     */
    public AnimatorSet animWidgetListChildInLandscape(Context context, final ViewGroup parent) {
        int maxCount = parent.getChildCount();
        if (maxCount <= 0) {
            return null;
        }

        int tempV = 0;

        int parentWidth = parent.getWidth();
        AnimatorSet byXAniamtions = new AnimatorSet();
        long animationDuration = 500;
        long timeoff = animationDuration / maxCount;

        for (int i=0; i < maxCount; i++) {
            final View item = parent.getChildAt(i);
            item.setX(parentWidth);
        }

        for (int i=0; i < maxCount; i++) {
            final View item = parent.getChildAt(i);

            final ValueAnimator temp = ValueAnimator.ofFloat(tempV, -parentWidth);
            temp.setInterpolator(new DecelerateInterpolator(2f));
            temp.setDuration(animationDuration);
            temp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    item.setX(parentWidth+value);
                }
            });
            temp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (item != null) {
                        item.setX(0f);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            byXAniamtions.play(temp).after(i*timeoff);
        }

        byXAniamtions.start();
        return byXAniamtions;

    }

    /**
     * There is no empty check here. With no children an empty set is still started and returned,
     * never null. All children slide together from Y 0 down to Y parentHeight.
     */
    public AnimatorSet animWidgetListOut(Context context, final ViewGroup parent) {
        int maxCount = parent.getChildCount();
        int tempV = 0;

        int parentHeight = parent.getHeight();
        AnimatorSet byYAniamtions = new AnimatorSet();
        long animationDuration = 500;
        for (int i=0; i < maxCount; i++) {
            // Children are taken from last to first, but every delay is 0, so this order does not
            // change when any child starts.
            final View item = parent.getChildAt(maxCount-1-i);
            final ValueAnimator temp = ValueAnimator.ofFloat(tempV, parentHeight);
            temp.setInterpolator(new DecelerateInterpolator(2f));
            temp.setDuration(animationDuration);
            temp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    // Y is set absolutely from the value, so a child that is not at Y 0 jumps to 0
                    // on the first frame and then moves down.
                    item.setY(value);
                }
            });
            temp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (item != null) {
                        // A cancelled child goes straight to where the exit ends, at the parent's
                        // bottom edge.
                        item.setY(parentHeight);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            byYAniamtions.play(temp).after(0);
        }

        byYAniamtions.start();
        return byYAniamtions;

    }

    /**
     * Horizontal form of animWidgetListOut. Children are visited first to last and slide together
     * from X 0 to X parentWidth, and a cancelled child is set to X parentWidth.
     */
    public AnimatorSet animWidgetListOutLandscape(Context context, final ViewGroup parent) {
        int maxCount = parent.getChildCount();
        int tempV = 0;

        int parentWidth = parent.getWidth();
        AnimatorSet byXAniamtions = new AnimatorSet();
        long animationDuration = 500;
        for (int i=0; i < maxCount; i++) {
            final View item = parent.getChildAt(i);
            final ValueAnimator temp = ValueAnimator.ofFloat(tempV, parentWidth);
            temp.setInterpolator(new DecelerateInterpolator(2f));
            temp.setDuration(animationDuration);
            temp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    item.setX(value);
                }
            });
            temp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (item != null) {
                        item.setX(parentWidth);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            byXAniamtions.play(temp).after(0);
        }

        byXAniamtions.start();
        return byXAniamtions;

    }
}
