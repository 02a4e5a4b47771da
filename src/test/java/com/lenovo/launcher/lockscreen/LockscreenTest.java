/*
 * Starts MainActivity with a screenOn extra and finds the lock view among the windows held by the
 * shadow window manager, then drives it with synthetic touch slides. Lock state lives in static
 * Lockscreen calls (enabled, unlock type, toShow, calling flags). setUp sets it through
 * enableLockscreen, and each test reads or changes it. Pattern unlocking reuses
 * LockPatternTest.draw, and a later intent with screenOn false returns the lock to its slide page.
 * A removed window and a finishing host are the two signs of an unlock.
 */
package com.lenovo.launcher.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.launcher.lockscreen.lockpattern.LockPattern;
import com.lenovo.launcher.lockscreen.lockpattern.LockPatternTest;
import com.lenovo.launcher.lockscreen.lockpattern.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The lock screen as the screen-on receiver starts it: a window over everything, unlocked by a
 * slide in the chosen direction, then by the saved pattern if there is one.
 */
@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {
    private Application mApp;
    private ActivityController<MainActivity> mHost;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(mApp).clearStartedServices(); // those of the app's start
        // As the lock screen preview of a found wallpaper turns it on
        Lockscreen.enableLockscreen(mApp, "http://wallpaper.example/1.jpg",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "Hello");
    }

    private Activity showLock() {
        // Setting screenOn to true shows the lock; idling afterwards runs what the start posted,
        // so the window is in place before a test looks for it.
        Intent intent = new Intent(mApp, MainActivity.class).putExtra("screenOn", true);
        // The controller is kept in mHost so a test can later send it a new intent.
        mHost = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return mHost.get();
    }

    /** The lock window in the application's window manager, or null. */
    private View lockWindow() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        // The shadow's list holds every view added to the app's window manager. The lock window is
        // the one containing lockscreenView, and once an unlock removes it this returns null.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            if (v.findViewById(R.id.lockscreenView) != null) {
                return v;
            }
        }
        return null;
    }

    /** Slides from (x, y) of the lock window by (dx, dy). */
    private static void slide(View window, float x, float y, float dx, float dy) {
        // All four events share time t: a down, a move to the halfway point, a move to the end and
        // an up there. For example, slide(w, 100, 300, 0, -50) moves through (100, 275) and ends
        // at (100, 250).
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private int threshold() {
        // Slides are sized from this dimension: tests go 10 pixels past it to unlock and stay at
        // half of it to fail.
        return mApp.getResources().getDimensionPixelSize(R.dimen.unlockThreshold);
    }

    @Test
    public void slideInTheChosenDirectionUnlocks() {
        assertTrue(Lockscreen.isEnabledLock(mApp));
        // Enabling the lock in setUp started LockscreenService, the first service recorded since
        // the list was cleared.
        assertEquals(LockscreenService.class.getName(),
                Shadows.shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        Lockscreen.setUnlockType(mApp, 3); // slide up
        Activity host = showLock();
        View window = lockWindow();
        assertNotNull(window);
        // toShow is false while the lock is shown and turns true after the unlock.
        assertFalse(Lockscreen.toShow());
        assertEquals("Hello", ((TextView) window.findViewById(R.id.words)).getText().toString());

        // A short slide, or one the wrong way, leaves the lock in place
        slide(window, 100, 300, -threshold() * 2, 0);
        // This slide goes the right way, up, but only half the threshold; the one before goes
        // twice the threshold but to the left.
        slide(window, 100, 300, 0, -threshold() / 2f);
        assertNotNull(lockWindow());
        assertFalse(host.isFinishing());

        // Up by threshold + 10 passes the threshold in the chosen direction, which removes the
        // window and finishes the host.
        slide(window, 100, 300, 0, -threshold() - 10);
        assertNull(lockWindow());
        assertTrue(host.isFinishing());
        assertTrue(Lockscreen.toShow());
    }

    @Test
    public void slideStartedOnTheDialerButtonOpensTheDialer() {
        showLock();
        View window = lockWindow();
        View dialer = window.findViewById(R.id.dialer_button);
        int[] at = new int[2];
        dialer.getLocationInWindow(at);

        // The slide starts at the button's centre in window coordinates and goes left by threshold
        // + 10. Starting there makes the unlock open the dialer.
        slide(window, at[0] + dialer.getWidth() / 2f, at[1] + dialer.getHeight() / 2f, -threshold() - 10, 0);

        assertNull(lockWindow());
        assertEquals(Intent.ACTION_DIAL, Shadows.shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void withASavedPatternTheSlideAsksForIt() {
        // Each pair is a cell in the (column,row) form LockPattern stores; the final drawing in
        // this test repeats these four cells.
        LockPattern.savePattern(mApp, "(0,0),(1,0),(2,0),(2,1)");
        Activity host = showLock();
        View window = lockWindow();

        // With a pattern saved, a passing slide leaves the window up and shows the pattern view
        // inside it.
        slide(window, 300, 300, -threshold() - 10, 0);
        PatternView pattern = (PatternView) window.findViewById(R.id.pattern_view);
        assertNotNull(pattern);
        // Idling lets the new pattern view get its size, which draw needs to place its touches.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // A four-cell drawing that differs from the saved one shows the wrong-pattern header and
        // keeps the lock.
        LockPatternTest.draw(pattern, new int[][] {{0, 0}, {1, 1}, {2, 2}, {2, 1}});
        assertEquals(mApp.getString(R.string.lockpattern_need_to_unlock_wrong),
                ((TextView) window.findViewById(R.id.header)).getText().toString());
        assertNotNull(lockWindow());

        // The screen going off starts over: the pattern page goes until the next slide
        mHost.newIntent(new Intent(mApp, MainActivity.class).putExtra("screenOn", false));
        // The same window object stays after the screen-off intent; the slide below brings the
        // pattern view back.
        assertNull(window.findViewById(R.id.pattern_view));
        slide(window, 300, 300, -threshold() - 10, 0);
        pattern = (PatternView) window.findViewById(R.id.pattern_view);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // This drawing matches the saved pattern cell for cell, so the window goes and the host
        // finishes.
        LockPatternTest.draw(pattern, new int[][] {{0, 0}, {1, 0}, {2, 0}, {2, 1}});
        assertNull(lockWindow());
        assertTrue(host.isFinishing());
    }

    @Test
    public void unlockBroadcastDuringACallIsRememberedForAfterTheCall() {
        // The calling flags are static, so each is set here first, and the call flag is cleared
        // again at the end.
        Lockscreen.setCalling(true);
        Lockscreen.setCallingUnlock(false);
        showLock();
        // MainActivity itself is asked while a call runs: it unlocks and closes at once
        assertNull(lockWindow());

        // With no call the lock shows normally; the call flag is raised again only after the
        // window is up.
        Lockscreen.setCalling(false);
        showLock();
        Lockscreen.setCalling(true);
        // Idling delivers the broadcast; during a call the lock is removed and the unlock is kept
        // in isCallingUnlock.
        mApp.sendBroadcast(new Intent(Lockscreen.ACTION_UNLOCK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNull(lockWindow());
        assertTrue(Lockscreen.isCallingUnlock());
        Lockscreen.setCalling(false);
    }
}
