package com.lenovo.launcher.tutorials;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * A page of the first-run tutorial (hosted by TutorialsAnimActivity): it animates its views in
 * when it is shown and out when the tutorial is left from it. The helpers below add view
 * animations to an AnimatorSet; all animations of a set start together, each after its own
 * delay.
 */
public abstract class TutorialsAnimBaseFragment extends Fragment {
    /** The set of the animation step that runs now. */
    protected AnimatorSet mCurBouncer;
    /** While false, a running demo does not start its next step. */
    protected boolean isShowing;
    protected int mScreenH;
    protected float mScreenDensity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per page so that pages can size their moves to the screen.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenH = dm.heightPixels;
        mScreenDensity = dm.density;
    }

    /**
     * Stops the running step where it is.
     */
    public void cancelAnimation() {
        if (mCurBouncer != null && mCurBouncer.isRunning()) {
            // Listeners added through onAnimationEnd then skip their action.
            mCurBouncer.cancel();
        }
    }

    /** Plays the page's entrance. */
    public abstract void runEnterAnimation();

    /** Plays the page's leave; it ends the tutorial (TutorialsAnimManager.exit). */
    public abstract void runExitAnimation();

    /** Puts the views in their state before the entrance. */
    public abstract void showAllViews();

    /** Hides the views when the page is left. */
    public abstract void hideAllViews();

    /**
     * Makes the view visible and fades it in while it moves from translation fromY to toY.
     */
    protected void showView(AnimatorSet set, View view, long delay, long duration, float fromY,
            float toY, Animator.AnimatorListener listener) {
        // Alpha and translation are set before the view becomes visible, so it does not flash at
        // its place during the start delay.
        view.setAlpha(0f);
        view.setTranslationY(fromY);
        view.setVisibility(View.VISIBLE);
        play(set, delay, duration, listener,
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY));
    }

    /**
     * Makes the view visible and fades it in where it is.
     */
    protected void showView(AnimatorSet set, View view, long delay, long duration,
            Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        play(set, delay, duration, listener, ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
    }

    /**
     * Fades the view out while it moves from translation fromY to toY, then makes it invisible.
     */
    protected void hideView(AnimatorSet set, View view, long delay, long duration, float fromY,
            float toY, Animator.AnimatorListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        // cancel() also ends an animator, so a cancelled hide still leaves the view invisible.
        fade.addListener(new HideOnEnd(view));
        play(set, delay, duration, listener, fade,
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY));
    }

    /**
     * Fades the view out where it is, then makes it invisible.
     */
    protected void hideView(AnimatorSet set, View view, long delay, long duration,
            Animator.AnimatorListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        fade.addListener(new HideOnEnd(view));
        play(set, delay, duration, listener, fade);
    }

    /**
     * Every animator gets the same delay and duration. Played with no ordering, they start
     * together. The listener goes on the first animator only, so it hears once per view rather
     * than once per animator.
     */
    private void play(AnimatorSet set, long delay, long duration, Animator.AnimatorListener listener,
            Animator... animators) {
        for (Animator animator : animators) {
            animator.setStartDelay(delay);
            animator.setDuration(duration);
            set.play(animator);
        }
        if (listener != null) {
            animators[0].addListener(listener);
        }
    }

    private static class HideOnEnd extends AnimatorListenerAdapter {
        private final View mView;

        HideOnEnd(View view) {
            mView = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the action when the set has played to its end (or was ended); not when it was
     * cancelled.
     */
    protected void onAnimationEnd(AnimatorSet set, final Runnable action) {
        set.addListener(new AnimatorListenerAdapter() {
            // Needed because cancel() is followed by onAnimationEnd. The flag is never reset, so a
            // replay of this set after a cancel does not run the action either.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    action.run();
                }
            }
        });
    }

    /**
     * Whether the wallpaper shows behind the tutorial's window.
     */
    protected boolean isWallpaperEnable() {
        Activity activity = getActivity();
        return activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0;
    }

    /**
     * Whether this is a factory test build (ro.factorytest set).
     */
    protected boolean isFactory() {
        // Any value other than "0" counts, and an unset property reads as "0".
        return !"0".equals(SystemProperties.get("ro.factorytest", "0"));
    }

    /**
     * Lets the user fling up to the next page (or out of the last one), or stops that.
     */
    protected void setCanFilngUp(boolean canFlingUp) {
        // Has no effect while no tutorial screen is attached.
        TutorialsAnimManager.getInstance().setCanFlingUp(canFlingUp);
    }
}
