/*
 * Builds a Launcher and puts a hand-made LauncherAppWidgetHostView, item id 77, into a free 1x1
 * cell of page 0 with its edit view on. It then taps the widget near its top-left corner.
 * Robolectric's record of sent broadcasts is searched for the removal action; the id must travel
 * in its extra, the view must have left its parent, and the cell must be free again.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Removing a widget from the home screen in edit mode, through its delete badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherAppWidgetHostViewTest {

    @Test
    public void badgeTapInEditModeBroadcastsTheRemovalAndFreesTheCell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, Launcher.class.getName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        StartLauncher.idle();
        launcher.allowLauncherAppDelete = true;

        Workspace workspace = launcher.getWorkspace();
        CellLayout page = (CellLayout) workspace.getPageAt(0);
        int[] cell = new int[2];
        // Finds a free 1x1 cell and writes its x and y into cell[0] and cell[1].
        assertTrue(page.findCellForSpan(cell, 1, 1));
        LauncherAppWidgetHostView widget = new LauncherAppWidgetHostView(launcher);
        // The first argument is the app-widget id; the item id 77, set next, is the value expected
        // in the broadcast extra.
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(5, new ComponentName("a", "a.W"));
        info.id = 77;
        widget.setTag(info);
        workspace.addInScreen(widget, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                workspace.getIdForScreen(page), cell[0], cell[1], 1, 1);
        widget.enableEditViewMode(null, true, false);
        StartLauncher.idle();

        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (2,2) make a short tap near the top-left corner, the spot
        // this test treats as the badge.
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        // One second of looper time lets posted removal work and animations finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent removal = null;
        // The last matching broadcast is kept.
        for (Intent i : sent) {
            if ("com.lenovo.launcherhdmarket.INTERNAL_ACTION.REMOVE_WIDGET_ANIWHERE"
                    .equals(i.getAction())) {
                removal = i;
            }
        }
        assertEquals(77, removal.getLongExtra("internal-action-stub-id", -1));
        assertNull(widget.getParent());
        assertFalse(page.isOccupied(cell[0], cell[1]));
    }
}
