/*
 * Robolectric tests that a BubbleTextView inflated from the application layout shows a bound
 * shortcut's title and icon, passes a tap to its click listener with the shortcut as its tag, and
 * moves a placeholder shortcut from install-in-progress text to a replacement item. setUp builds
 * fresh launcher state with a 480x800 grid first, and each bind takes the icon cache from that
 * state. The view then sits in a 200x200 frame that is the activity's content, so touch
 * coordinates land inside it.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.launcherhdmarket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BubbleTextViewTest {
    private Activity mActivity;
    private IconCache mIconCache;
    private BubbleTextView mView;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherAppState state = LauncherTestUtil.freshAppState(app);
        state.initDynamicGrid(app, 480, 800, 480, 800, 480, 800);
        mIconCache = state.getIconCache();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating with a null parent ignores the layout root's own size parameters, so the view
        // takes its 200x200 size from the frame it is added to next.
        mView = (BubbleTextView) LayoutInflater.from(mActivity).inflate(R.layout.application,
                null);
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(mView, new FrameLayout.LayoutParams(200, 200));
        mActivity.setContentView(root);
    }

    /**
     * Builds a shortcut with only a title and a blank 48x48 ARGB bitmap as its icon, which is
     * enough for applyFromShortcutInfo to set a text and a drawable.
     */
    private static ShortcutInfo item(String title) {
        ShortcutInfo info = new ShortcutInfo();
        info.title = title;
        info.setIcon(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        return info;
    }

    @Test
    public void tapOnBoundIconReachesTheClickListenerWithItsItem() {
        ShortcutInfo info = item("Mail");
        mView.applyFromShortcutInfo(info, mIconCache);
        assertEquals("Mail", mView.getText().toString());
        // Index 1 of the compound drawables is the top slot, so the icon is drawn above the title.
        assertNotNull(mView.getCompoundDrawables()[1]);

        final View[] clicked = new View[1];
        mView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        // Runs the work queued while the view was attached and laid out, before any touch arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP both hit (10, 10) inside the view, 50 ms apart and far below the long-press
        // timeout, so the framework treats the pair as a tap.
        mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The click is delivered through the main looper after ACTION_UP, so the looper is idled
        // again before the listener's record is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertSame(mView, clicked[0]);
        assertSame(info, clicked[0].getTag());
    }

    @Test
    public void placeholderShowsInstallingThenTurnsIntoTheRealApp() {
        ShortcutInfo dummy = item("Game");
        dummy.itemType = 8;
        mView.applyFromShortcutInfo(dummy, mIconCache);

        // With installLock set, the change notification makes the bound view show the
        // install-in-progress string in place of the title.
        dummy.installLock = true;
        dummy.notifyRecommendStatusChange();
        assertEquals(mActivity.getString(R.string.recommend_install_inprogress),
                mView.getText().toString());

        ShortcutInfo real = item("Game HD");
        // After the replacement, both the tag and the text come from the real shortcut, not from
        // the placeholder the view was bound to.
        dummy.recommendReplaceReal(real, mIconCache);
        assertSame(real, mView.getTag());
        assertEquals("Game HD", mView.getText().toString());
    }
}
