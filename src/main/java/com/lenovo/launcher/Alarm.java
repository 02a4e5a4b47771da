package com.lenovo.launcher;

import android.os.Handler;

/**
 * One pending timeout on the main thread: setAlarm (re)arms it, cancelAlarm drops it, and the
 * listener is called when it goes off.
 */
public class Alarm implements Runnable {
    // Time the listener is due; 0 once cancelled.
    private long mAlarmTriggerTime;

    // True while a run() is posted, so re-arming never posts a second one.
    private boolean mWaitingForCallback;

    private Handler mHandler;
    private OnAlarmListener mAlarmListener;
    private boolean mAlarmPending = false;

    public Alarm() {
        // Handler() binds to the looper of the creating thread. An Alarm must be built on a looper
        // thread, and run() and the listener run there.
        mHandler = new Handler();
    }

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    /**
     * Sets the alarm to go off in millisecondsInFuture; a pending alarm is moved to that time.
     */
    public void setAlarm(long millisecondsInFuture) {
        long currentTime = System.currentTimeMillis();
        mAlarmPending = true;
        mAlarmTriggerTime = currentTime + millisecondsInFuture;
        if (!mWaitingForCallback) {
            // The first delay equals millisecondsInFuture. Suppose a run() is already posted and
            // the alarm is moved earlier. Nothing new is posted, so the alarm goes off when that
            // posted run() arrives.
            mHandler.postDelayed(this, mAlarmTriggerTime - currentTime);
            mWaitingForCallback = true;
        }
    }

    public void cancelAlarm() {
        // 0 is the mark that run() checks. The posted run() still arrives but does nothing and
        // posts nothing.
        mAlarmTriggerTime = 0;
        mAlarmPending = false;
    }

    public void run() {
        mWaitingForCallback = false;
        if (mAlarmTriggerTime != 0) {
            long currentTime = System.currentTimeMillis();
            if (mAlarmTriggerTime > currentTime) {
                // Re-armed to a later time after this run() was posted: wait for the rest.
                mHandler.postDelayed(this, Math.max(0, mAlarmTriggerTime - currentTime));
                mWaitingForCallback = true;
            } else {
                // Pending is cleared before the listener runs, so the listener may call setAlarm
                // again.
                mAlarmPending = false;
                if (mAlarmListener != null) {
                    mAlarmListener.onAlarm(this);
                }
            }
        }
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }
}
