/*
 * Tests a CheckLongPressHelper that long-clicks its target view from a check posted on a different
 * host view. One test lets the long-press timeout pass and expects exactly one long click; the
 * other cancels first and expects none. setUp attaches both views to a resumed, visible, focused
 * activity, and the target's listener counts long clicks in mLongClicks.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CheckLongPressHelperTest {
    private View mTarget;
    private View mHost;
    private int mLongClicks;

    @Before
    public void setUp() {
        org.robolectric.android.controller.ActivityController<Activity> controller =
                Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        mTarget = new View(activity);
        mHost = new View(activity);
        root.addView(mTarget);
        root.addView(mHost);
        activity.setContentView(root);
        // The activity is taken through start, resume, visible and window focus, so both views are
        // attached to a shown window before any check is posted on the host.
        controller.start().resume().visible().windowFocusChanged(true);
        mTarget.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mLongClicks++;
                // Returning true marks the long click as handled.
                return true;
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitLongPressTimeout() {
        // Advances the main looper by the system long-press timeout plus a 10 ms margin, so a
        // check delayed by exactly that timeout has run.
        Shadows.shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
    }

    @Test
    public void checkPostedOnHostLongClicksTheTargetAfterTimeout() {
        CheckLongPressHelper helper = new CheckLongPressHelper(mTarget);
        helper.postCheckForLongPress(mHost);
        waitLongPressTimeout();
        assertEquals(1, mLongClicks);
        assertTrue(helper.hasPerformedLongPress());
    }

    @Test
    public void cancelBeforeTimeoutPreventsTheLongClick() {
        CheckLongPressHelper helper = new CheckLongPressHelper(mTarget);
        helper.postCheckForLongPress(mHost);
        // Cancelling right after posting, before the looper advances, must leave the delayed check
        // without effect.
        helper.cancelLongPress();
        waitLongPressTimeout();
        assertEquals(0, mLongClicks);
    }
}
