package com.lenovo.launcher.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first-run tutorial: its pages, turned by flinging up once a page allows it, and its end,
 * after which it is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialsAnimActivityTest {

    private static void flingUp(TutorialsAnimActivity activity) {
        // Every event shares down time t. The finger goes from y 700 to y 200 in 40 ms, a
        // 500-pixel upward fling.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 450, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        // Idling runs the page change that the fling posts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsItsPagesOnceAndEnds() {
        Application app = RuntimeEnvironment.getApplication();
        // The first call starts the tutorial, and after the end it returns false.
        assertTrue(TutorialsAnimManager.startIfNeeded(app));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<TutorialsAnimActivity> controller =
                Robolectric.buildActivity(TutorialsAnimActivity.class, started).create().start().resume();
        TutorialsAnimActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.start_page_line_0));

        // not while the first page comes in (the window is not drawn yet, so no frame has run)
        flingUp(activity);
        assertNull(activity.findViewById(R.id.search_page_title));
        // drawing runs the animations to their end
        controller.visible();
        ShadowLooper.idleMainLooper();
        flingUp(activity);
        assertNotNull(activity.findViewById(R.id.search_page_title));

        // the search demo: key 8 brings up the icons, keys 4 and 2 take all but one away
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_page_icon_a).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_page_icon_d).getVisibility());

        // flinging up on the last page leaves the tutorial, after its leave animation
        flingUp(activity);
        // The leave animation ran during flingUp's idle, so the activity has already finished.
        assertTrue(activity.isFinishing());
        assertFalse(TutorialsAnimManager.startIfNeeded(app));
    }
}
