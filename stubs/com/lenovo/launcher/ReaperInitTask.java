package com.lenovo.launcher;

import android.content.Context;

/**
 * Stand-in for the vendor analytics SDK's start-up task (see Reaper): it only switches the stand-in on.
 */
public class ReaperInitTask implements Runnable {
    private final Context mContext;

    public ReaperInitTask(ReaperReceiver receiver, Context context) {
        mContext = context;
    }

    public void run() {
        Reaper.reaperOn(mContext);
    }
}
