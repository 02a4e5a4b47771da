package com.lenovo.launcher.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The lock screen face: wallpaper, clock, date, words and unlock buttons on a cover that follows
 * the finger in the chosen unlock direction. Releasing it past the unlock threshold reports an
 * unlock, together with the RoundButton the slide started on, if any.
 */
public class LockscreenView extends FrameLayout {

    /**
     * Receives the RoundButton the slide began on, or null when it began anywhere else.
     */
    interface OnUnlockListener {
        void onUnlock(RoundButton button);
    }

    private static final int[] DIGITS = {
        R.drawable.clock_digit_0, R.drawable.clock_digit_1, R.drawable.clock_digit_2,
        R.drawable.clock_digit_3, R.drawable.clock_digit_4, R.drawable.clock_digit_5,
        R.drawable.clock_digit_6, R.drawable.clock_digit_7, R.drawable.clock_digit_8,
        R.drawable.clock_digit_9
    };

    private final int mThreshold;
    private int mUnlockType = Lockscreen.UNLOCK_SLIDE_LEFT;
    private boolean mPreview;
    private RoundButton mUnlockButton;
    private OnUnlockListener mListener;
    private float mDownX;
    private float mDownY;

    /**
     * Registered only while attached. Ticks arrive once a minute; time and zone changes arrive at
     * once.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    public LockscreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels the cover must travel before a release counts as an unlock.
        mThreshold = getResources().getDimensionPixelSize(R.dimen.unlockThreshold);
    }

    /**
     * Called by a RoundButton on touch down, so a slide started on it opens that button's app.
     */
    public void setUnlockButton(RoundButton button) {
        mUnlockButton = button;
    }

    /**
     * A preview only shows the lock screen; it cannot be slid.
     */
    public void setPreview(boolean preview) {
        mPreview = preview;
    }

    public void setWords(String words) {
        ((TextView) findViewById(R.id.words)).setText(words);
    }

    public void setWallpaper(Bitmap wallpaper) {
        ((ImageView) findViewById(R.id.wallpaper)).setImageBitmap(wallpaper);
    }

    /**
     * Like setWallpaper, optionally fading the new picture in.
     */
    public void setLockscreenWallpaper(Bitmap wallpaper, boolean animate) {
        setWallpaper(wallpaper);
        if (animate) {
            View view = findViewById(R.id.wallpaper);
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300);
        }
    }

    /**
     * Shows the arrows of the given unlock type: 1 slide left, 2 mirror (left or right), 3 slide up.
     */
    void setUnlockType(int type) {
        mUnlockType = type;
        // Left arrows show for slide left and mirror; right arrows show only for mirror.
        findViewById(R.id.unlock_left_array).setVisibility(type != Lockscreen.UNLOCK_SLIDE_UP ? VISIBLE : GONE);
        findViewById(R.id.unlock_right_array).setVisibility(type == Lockscreen.UNLOCK_MIRROR ? VISIBLE : GONE);
        findViewById(R.id.unlock_up_array).setVisibility(type == Lockscreen.UNLOCK_SLIDE_UP ? VISIBLE : GONE);
    }

    void setOnUnlockListener(OnUnlockListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touches of a preview pass to the views below.
        if (mPreview) {
            return false;
        }
        View cover = findViewById(R.id.lockCover);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Consuming the down is what makes this view receive the following moves and the
                // up.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mUnlockType == Lockscreen.UNLOCK_SLIDE_UP) {
                    cover.setTranslationY(getSlide(event));
                } else {
                    cover.setTranslationX(getSlide(event));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The abs is needed because slide-left and slide-up give negative values, and
                // mirror gives either sign. Without a listener, a release past the threshold just
                // springs back.
                if (Math.abs(getSlide(event)) >= mThreshold && mListener != null) {
                    mListener.onUnlock(mUnlockButton);
                } else {
                    // reset also forgets the button, so a later slide that starts off a button
                    // reports null.
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return false;
    }

    /**
     * The distance moved in the unlock direction; the cover never moves the other way, except in
     * mirror mode, which slides both ways.
     */
    private float getSlide(MotionEvent event) {
        if (mUnlockType == Lockscreen.UNLOCK_SLIDE_UP) {
            // Upward movement is negative: a finger 50 px below its start gives 0, and one 80 px
            // above gives -80.
            return Math.min(0, event.getY() - mDownY);
        }
        float dx = event.getX() - mDownX;
        // In slide-left mode, 40 px to the right gives 0, so the cover stays put.
        return mUnlockType == Lockscreen.UNLOCK_MIRROR ? dx : Math.min(0, dx);
    }

    /**
     * Puts the cover back in place and forgets the pressed button.
     */
    void reset() {
        mUnlockButton = null;
        // Animates both offsets back over 200 ms, whatever the unlock type.
        findViewById(R.id.lockCover).animate().translationX(0).translationY(0).setDuration(200);
    }

    void updateClock() {
        Calendar now = Calendar.getInstance();
        // Twelve-hour mode shows midnight and noon as 12, so 00:05 gives the digits 1, 2, 0, 5.
        int hour = DateFormat.is24HourFormat(getContext())
                ? now.get(Calendar.HOUR_OF_DAY) : (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR));
        // Each number fills two digit images with a leading zero, so 9:07 shows 0, 9, 0, 7.
        int minute = now.get(Calendar.MINUTE);
        ((ImageView) findViewById(R.id.hour01)).setImageResource(DIGITS[hour / 10]);
        ((ImageView) findViewById(R.id.hour02)).setImageResource(DIGITS[hour % 10]);
        ((ImageView) findViewById(R.id.minute01)).setImageResource(DIGITS[minute / 10]);
        ((ImageView) findViewById(R.id.minute02)).setImageResource(DIGITS[minute % 10]);
        ((TextView) findViewById(R.id.date)).setText(DateFormat.format("EEEE, MMMM d", now));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // The application context both registers and unregisters, so the same receiver is found
        // again on detach.
        getContext().getApplicationContext().registerReceiver(mTimeReceiver, filter);
        // Ticks come only on the minute, so the clock is drawn at once on attach.
        updateClock();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each attach must be matched by this; unregistering a receiver that is not registered
        // throws.
        getContext().getApplicationContext().unregisterReceiver(mTimeReceiver);
    }
}
