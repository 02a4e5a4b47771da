package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (the SDK is not served by any registry). There is
 * no Baidu location service behind it, so it never reports a position: once started, it answers
 * every registered listener, on its own thread as the SDK does, with a result that has no fix
 * (type BDLocation.TypeServerError, coordinates Double.MIN_VALUE). stop() ends a pending request
 * without an answer.
 */
public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private String mAk;
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setAK(String ak) {
        mAk = ak;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        new Thread("BDLocationClient") {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation noFix = new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE,
                        Double.MIN_VALUE, null);
                List<BDLocationListener> listeners;
                synchronized (mListeners) {
                    listeners = new ArrayList<BDLocationListener>(mListeners);
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(noFix);
                }
            }
        }.start();
    }

    public void stop() {
        mStarted = false;
    }
}
