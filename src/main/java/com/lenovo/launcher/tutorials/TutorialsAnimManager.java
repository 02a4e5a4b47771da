package com.lenovo.launcher.tutorials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.launcher.customui.SettingsValue;

/**
 * Runs the first-run tutorial: starts its screen (TutorialsAnimActivity) once per install, and
 * ends it when a page has played its leave animation.
 */
public class TutorialsAnimManager {
    private static TutorialsAnimManager sInstance;

    private TutorialsAnimActivity mHost;

    private TutorialsAnimManager() {
    }

    public static synchronized TutorialsAnimManager getInstance() {
        if (sInstance == null) {
            sInstance = new TutorialsAnimManager();
        }
        return sInstance;
    }

    /**
     * Starts the tutorial unless it has been played to its end before; whether it was started.
     */
    public static boolean startIfNeeded(Context context) {
        // The flag is set only by exit, so a tutorial left before its leave animation ends starts
        // again next time.
        if (getPreferences(context).getBoolean(SettingsValue.KEY_TUTORIALS_ANIM, false)) {
            return false;
        }
        Intent intent = new Intent(context, TutorialsAnimActivity.class);
        // Needed because the context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Ends the tutorial and records that it has been played.
     */
    public void exit() {
        // Without an attached screen nothing is recorded, so the tutorial will show again.
        TutorialsAnimActivity host = mHost;
        if (host != null) {
            // commit writes the flag before the screen finishes.
            getPreferences(host).edit().putBoolean(SettingsValue.KEY_TUTORIALS_ANIM, true).commit();
            host.finish();
        }
    }

    void attach(TutorialsAnimActivity host) {
        mHost = host;
    }

    void detach(TutorialsAnimActivity host) {
        // A screen destroyed after a newer one attached does not clear the newer one.
        if (mHost == host) {
            mHost = null;
        }
    }

    void setCanFlingUp(boolean canFlingUp) {
        if (mHost != null) {
            mHost.setCanFlingUp(canFlingUp);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SettingsValue.PREF_FOR_TUTORIALS_ANIM, Context.MODE_PRIVATE);
    }
}
