/*
 * Two checks on DragLayer. One confirms that getDescendantRectRelativeToSelf maps a child's bounds
 * through its parent's margins, scroll, translation and scale into layer coordinates and returns
 * the combined scale. The other confirms that a touch-complete listener is not called on the first
 * DOWN, and that it has been called exactly once after two full down-up gestures.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DragLayerTest {

    @Test
    public void descendantRectFollowsPositionScrollTranslationAndScale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragLayer layer = new DragLayer(activity, null);
        FrameLayout page = new FrameLayout(activity);
        View child = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(40, 20);
        lp.leftMargin = 30;
        lp.topMargin = 10;
        page.addView(child, lp);
        layer.addView(page, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(layer);
        // Lets layout run, so the child has its margin-based position before the page is
        // transformed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // A pivot at (0, 0) keeps scaling anchored at the page's top-left, so scale multiplies
        // positions without shifting them.
        page.setPivotX(0);
        page.setPivotY(0);
        page.setScaleX(0.5f);
        page.setScaleY(0.5f);
        page.setTranslationX(100);
        // Scrolling the page by 10 moves the child 10 px left in the page's drawn content before
        // scale and translation apply.
        page.scrollTo(10, 0);

        Rect r = new Rect();
        float scale = layer.getDescendantRectRelativeToSelf(child, r);
        // The returned value is the product of the scales on the path from the child to the layer:
        // 1 for the child times 0.5 for the page.
        assertEquals(0.5f, scale, 0.001f);
        // ((30 - 10) * 0.5 + 100, 10 * 0.5), 40 x 20 at half size.
        assertEquals(new Rect(110, 5, 130, 15), r);
    }

    @Test
    public void touchCompleteListenerIsToldOnceWhenTheGestureEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragLayer layer = new DragLayer(activity, null);
        activity.setContentView(layer);
        // A one-element array lets the anonymous listener change a count the test method can read.
        final int[] calls = new int[1];
        layer.setTouchCompleteListener(new DragLayer.TouchCompleteListener() {
            public void onTouchComplete() {
                calls[0]++;
            }
        });
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A DOWN alone leaves the gesture open, so no completion is reported yet.
        assertEquals(0, calls[0]);
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, calls[0]);
    }
}
