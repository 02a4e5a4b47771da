/*
 * An image button that paints a white anti-aliased circle behind its image and fades that circle's
 * alpha up to 100 on touch-down and back to 0 on touch-up. On touch-down it also passes itself to
 * the LockscreenView found by id in the root view. The show and hide calls fade the parent view's
 * alpha instead of the button's own, and each one cancels the previous fade before starting.
 */
package com.lenovo.launcher.lockscreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

public class RoundButton extends ImageButton {
    public static final int MSG_SHOW = 1;
    public static final int MSG_HIDE = 2;
    public static final int MSG_SHOW_BG = 3;
    public static final int MSG_HIDE_BG = 4;

    private Paint mPaint;
    /**
     * Holds the last parent fade started by show or hide, so the next call can cancel it first.
     */
    private ObjectAnimator mCurrentAnim;

    public RoundButton(Context context) {
        super(context);
        init();
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The alpha starts at 0, so the circle stays invisible until the first touch-down.
        mPaint.setAlpha(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            showBg();
            LockscreenView mLockscreen = (LockscreenView) getRootView().findViewById(R.id.lockscreenView);
            mLockscreen.setUnlockButton(this);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hideBg();
        }
        // Returns false without calling super, so the base button's own touch handling is not run
        // and the event is reported as not consumed.
        return false;
    }

    /**
     * ObjectAnimator drives this setter through the "bgAlpha" property name, and invalidate makes
     * onDraw repaint the circle with the new alpha.
     */
    public void setBgAlpha(int bgAlpha) {
        mPaint.setAlpha(bgAlpha);
        invalidate();
    }

    public synchronized void show() {
        if(mCurrentAnim != null) {
            mCurrentAnim.cancel();
        }
        // The start value is this button's alpha, not the parent's, and the end value is 1 after
        // 100 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getParent(),"alpha",getAlpha(),1f);
        animator.setInterpolator(new DecelerateInterpolator(1.f));
        animator.setDuration(100);
        animator.start();
        mCurrentAnim = animator;
    }

    public synchronized void hide() {
        if(mCurrentAnim != null) {
            mCurrentAnim.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(getParent(),"alpha",getAlpha(),0f);
        animator.setInterpolator(new AccelerateInterpolator(1.f));
        animator.setDuration(100);
        animator.start();
        mCurrentAnim = animator;
    }

    public void showBg() {
        // The fade starts from the paint's current alpha, so from 40 it rises to 100 over 100 ms,
        // and unlike show and hide it is never cancelled.
        ObjectAnimator animator = ObjectAnimator.ofInt(this,"bgAlpha",mPaint.getAlpha(),100);
        animator.setDuration(100);
        animator.start();
    }

    public void hideBg() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this,"bgAlpha",mPaint.getAlpha(),0);
        animator.setDuration(100);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division sets both centre and radius, so a width of 101 gives a radius of 50.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, mPaint);
    }
}
