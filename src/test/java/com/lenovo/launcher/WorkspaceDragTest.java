package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Long-press an icon of the started home screen and drag it: it lands where it is dropped, on the
 * page or in the dock, and its new place is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkspaceDragTest {
    private Application mApp;
    private Launcher mLauncher;
    private DragLayer mDragLayer;
    private long mDownTime;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(mApp);
        StartLauncher.installApps(mApp, 8);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(mApp, Launcher.class.getName());
        mLauncher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        StartLauncher.idle();
        mDragLayer = mLauncher.getDragLayer();
    }

    @Test
    public void anIconDroppedOnAnEmptyCellMovesThere() {
        CellLayout page = (CellLayout) mLauncher.getWorkspace().getPageAt(0);
        View icon = page.getShortcutsAndWidgets().getChildAt(0);
        ItemInfo info = (ItemInfo) icon.getTag();
        int x = page.getCountX() - 1;
        int y = page.getCountY() - 1;

        drag(icon, cellCenter(page, x, y));

        assertSame(icon, page.getChildAt(x, y));
        assertEquals(x, info.cellX);
        assertEquals(y, info.cellY);
        assertEquals(x, saved(info.id, LauncherSettings.Favorites.CELLX));
        assertEquals(y, saved(info.id, LauncherSettings.Favorites.CELLY));
    }

    @Test
    public void anIconDroppedOnTheDockGoesBetweenTheIconsThere() {
        CellLayout page = (CellLayout) mLauncher.getWorkspace().getPageAt(0);
        HotseatLayout dock = (HotseatLayout) mLauncher.getHotseat().getLayout();
        View icon = page.getShortcutsAndWidgets().getChildAt(0);
        ItemInfo info = (ItemInfo) icon.getTag();
        ItemInfo second = (ItemInfo) dock.getChildAt(1, 0).getTag();

        // Onto the left half of the second dock icon: it becomes the second icon.
        int[] target = cellCenter(dock, 1, 0);
        target[0] -= dock.getCellWidth() / 3;
        drag(icon, target);

        assertEquals(5, dock.getItemChildCount());
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, info.container);
        assertEquals(1, info.cellX);
        assertEquals(2, second.cellX);
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT,
                saved(info.id, LauncherSettings.Favorites.CONTAINER));
        assertEquals(2, saved(second.id, LauncherSettings.Favorites.CELLX));
        assertEquals(info.title, ((TextView) dock.getChildAt(1, 0)).getText());
    }

    /** The centre of a cell, in window coordinates. */
    private int[] cellCenter(CellLayout layout, int cellX, int cellY) {
        int[] loc = new int[2];
        mDragLayer.getLocationInDragLayer(layout, loc);
        int[] center = new int[2];
        layout.cellToCenterPoint(cellX, cellY, center);
        return new int[] { loc[0] + center[0], loc[1] + center[1] };
    }

    /** Presses the middle of icon until the drag starts, moves to target and lifts. */
    private void drag(View icon, int[] target) {
        int[] loc = new int[2];
        mDragLayer.getLocationInDragLayer(icon, loc);
        int x = loc[0] + icon.getWidth() / 2;
        int y = loc[1] + icon.getHeight() / 2;
        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(MotionEvent.ACTION_MOVE, (x + target[0]) / 2, (y + target[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(MotionEvent.ACTION_UP, target[0], target[1]);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void touch(int action, int x, int y) {
        MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mLauncher.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    private int saved(long id, String column) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
                null, null, null, null);
        c.moveToFirst();
        int value = c.getInt(c.getColumnIndexOrThrow(column));
        c.close();
        return value;
    }
}
