package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng auto-update SDK, which no registry serves. It never contacts a server:
 * every check answers "no update" (status 1) to the listener that was set.
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener sListener;

    /**
     * Ignored here; in Umeng's agent it toggles the SDK's own update dialog.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        if (sListener != null) {
            sListener.onUpdateReturned(1, null);
        }
    }
}
