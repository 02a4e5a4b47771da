/*
 * Holds scale targets, duration, start delay and interpolator as plain fields and hands them to
 * the view's ViewPropertyAnimator only when start runs, so changes made after start do not touch a
 * running animation. On start it registers itself as that animator's listener and update listener.
 * It relays each lifecycle callback to this Animator's own listeners, passing itself as the
 * animation. It relays each update to the listeners added through addUpdateListenerChained.
 * isRunning follows the relayed start and end callbacks.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * An Animator wrapper around View.animate(), so a view property animation can be played inside an
 * AnimatorSet. The update listeners get the ViewPropertyAnimator's own ValueAnimator, whose
 * animated value runs from 0 to 1.
 */
public class LauncherViewPropertyAnimator extends Animator implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {
    private final View mTarget;
    private ViewPropertyAnimator mViewPropertyAnimator;
    /**
     * Boxed so that null means the property is left alone; start animates only a scale that was
     * set.
     */
    private Float mScaleX;
    private Float mScaleY;
    /**
     * Milliseconds, handed to the view animator each time start runs.
     */
    private long mDuration = 300;
    private long mStartDelay = 0;
    private TimeInterpolator mInterpolator;
    /**
     * Set true by the relayed start callback and false by the relayed end callback.
     */
    private boolean mRunning;
    private final ArrayList<ValueAnimator.AnimatorUpdateListener> mUpdateListeners =
            new ArrayList<ValueAnimator.AnimatorUpdateListener>();

    public LauncherViewPropertyAnimator(View target) {
        mTarget = target;
    }

    public LauncherViewPropertyAnimator scaleX(float value) {
        mScaleX = value;
        return this;
    }

    public LauncherViewPropertyAnimator scaleY(float value) {
        mScaleY = value;
        return this;
    }

    public LauncherViewPropertyAnimator addUpdateListenerChained(
            ValueAnimator.AnimatorUpdateListener listener) {
        mUpdateListeners.add(listener);
        return this;
    }

    @Override
    public void start() {
        // View.animate hands back the view's own animator, so the settings below go onto whatever
        // that animator already holds.
        mViewPropertyAnimator = mTarget.animate();
        if (mScaleX != null) {
            mViewPropertyAnimator.scaleX(mScaleX);
        }
        if (mScaleY != null) {
            mViewPropertyAnimator.scaleY(mScaleY);
        }
        mViewPropertyAnimator.setDuration(mDuration);
        mViewPropertyAnimator.setStartDelay(mStartDelay);
        if (mInterpolator != null) {
            mViewPropertyAnimator.setInterpolator(mInterpolator);
        }
        // Replaces any listener set earlier on the view's animator, so its callbacks reach this
        // wrapper and are relayed from here.
        mViewPropertyAnimator.setListener(this);
        mViewPropertyAnimator.setUpdateListener(this);
        mViewPropertyAnimator.start();
    }

    /** Also drops the update listeners, so a reused animator does not run old callbacks. */
    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        mUpdateListeners.clear();
    }

    @Override
    public void cancel() {
        // Before start there is no view animator, so nothing is cancelled and no callback fires.
        if (mViewPropertyAnimator != null) {
            mViewPropertyAnimator.cancel();
        }
    }

    @Override
    public long getStartDelay() {
        return mStartDelay;
    }

    @Override
    public void setStartDelay(long startDelay) {
        // Only stored; it takes effect on the next start.
        mStartDelay = startDelay;
    }

    @Override
    public Animator setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        // Null leaves the view animator's own interpolator in place, because start skips it.
        mInterpolator = value;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<AnimatorListener> copyListeners() {
        // getListeners returns null when no listener was added. Looping over a copy lets a
        // listener remove itself during its callback.
        ArrayList<AnimatorListener> listeners = getListeners();
        return listeners == null ? new ArrayList<AnimatorListener>()
                : (ArrayList<AnimatorListener>) listeners.clone();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mRunning = true;
        for (AnimatorListener l : copyListeners()) {
            // Passes this, not the inner animator, so an AnimatorSet recognises the callback as
            // coming from the child it holds.
            l.onAnimationStart(this);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mRunning = false;
        for (AnimatorListener l : copyListeners()) {
            l.onAnimationEnd(this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        for (AnimatorListener l : copyListeners()) {
            l.onAnimationCancel(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        for (AnimatorListener l : copyListeners()) {
            l.onAnimationRepeat(this);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The size is read again on each pass, so a listener added during dispatch is called in
        // the same frame.
        for (int i = 0; i < mUpdateListeners.size(); i++) {
            mUpdateListeners.get(i).onAnimationUpdate(animation);
        }
    }
}
