package com.lenovo.launcher;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects a long press on a view whose own touch handling is custom. The check is posted on a
 * host view (the workspace in the tree), so cancelLongPress removes it from that same host.
 */
public class CheckLongPressHelper {
    private View mView;
    private View mHost;
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    class CheckForLongPress implements Runnable {
        public void run() {
            // Fires only while the view is still attached and its window has focus.
            if ((mView.getParent() != null) && mView.hasWindowFocus()
                    && !mHasPerformedLongPress) {
                if (mView.performLongClick()) {
                    // Once the long click is handled, the view drops its pressed look. The flag
                    // makes any later run() of the same check do nothing.
                    mView.setPressed(false);
                    mHasPerformedLongPress = true;
                }
            }
        }
    }

    public CheckLongPressHelper(View v) {
        mView = v;
    }

    /**
     * Starts a new check; the long press fires after the system long-press timeout unless
     * cancelLongPress is called first. A null host posts on the view itself.
     */
    public void postCheckForLongPress(View host) {
        // Reset before posting so that a long press from an earlier gesture cannot stop run() from
        // firing for this one.
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // The runnable may still be queued on the previous host. Removing it there keeps at most
        // one check pending, even when the host changes between calls.
        if (mHost != null) {
            mHost.removeCallbacks(mPendingCheckForLongPress);
        }
        mHost = host != null ? host : mView;
        mHost.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelLongPress() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null && mHost != null) {
            mHost.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }
}
