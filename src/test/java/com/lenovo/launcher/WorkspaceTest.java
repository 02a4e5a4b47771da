package com.lenovo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The workspace as the Launcher drives it: screens bound by id, items placed in cells, pages
 * turned by a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {
    /**
     * Pixels, used for the grid and for the measure; one page of scroll is WIDTH.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;
    private static final long DESKTOP = LauncherSettings.Favorites.CONTAINER_DESKTOP;

    private Application mApp;
    private Activity mActivity;
    private Workspace mWorkspace;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(mApp).initDynamicGrid(mApp, WIDTH, HEIGHT, WIDTH, HEIGHT,
                WIDTH, HEIGHT);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The workspace is built on a plain Activity and never attached, so the tests drive
        // measure, layout and computeScroll themselves.
        mWorkspace = new Workspace(mActivity, null);
    }

    private void layout() {
        // Exact specs make the page width WIDTH, so page n scrolls to n × WIDTH.
        mWorkspace.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        mWorkspace.layout(0, 0, WIDTH, HEIGHT);
    }

    @Test
    public void itemsOccupyTheirCellsAndFindCellForSpanLooksPastThem() {
        mWorkspace.insertNewWorkspaceScreen(7);
        CellLayout page = mWorkspace.getScreenWithId(7);
        View widget = new View(mActivity);
        // A 2×2 item at (0,0) covers cells (0,0) to (1,1); getChildAt on any of them returns it.
        mWorkspace.addInScreen(widget, DESKTOP, 7, 0, 0, 2, 2);

        assertTrue(page.isOccupied(1, 1));
        assertFalse(page.isOccupied(2, 0));
        assertSame(widget, page.getChildAt(1, 1));

        int[] cell = new int[2];
        assertTrue(page.findCellForSpan(cell, 2, 2));
        // The first free 2×2 block starts at (2,0).
        assertArrayEquals(new int[] { 2, 0 }, cell);
        // A plain search leaves the cells free.
        assertFalse(page.isOccupied(2, 0));

        // The "extra" search marks what it finds, so a second item goes further; restoring the
        // saved array undoes both marks.
        page.saveOccupiedArray();
        // The first search marks (2,0) to (3,1), so the second finds the next free 2×2 at (0,2).
        page.findCellForSpanExtra(cell, 2, 2);
        assertTrue(page.isOccupied(3, 1));
        page.findCellForSpanExtra(cell, 2, 2);
        assertArrayEquals(new int[] { 0, 2 }, cell);
        page.restoreOccupiedArray();
        assertFalse(page.isOccupied(2, 0));
        assertFalse(page.isOccupied(0, 2));

        // Wider than the grid: nothing found, the cell comes back as -1.
        assertFalse(page.findCellForSpan(cell, page.getCountX() + 1, 1));
        assertArrayEquals(new int[] { -1, -1 }, cell);

        // Removing at (1,1) removes the whole 2×2 item, freeing (0,0) too.
        page.removeViewAt(1, 1);
        assertFalse(page.isOccupied(0, 0));
        assertNull(page.getChildAt(0, 0));
        assertTrue(page.findCellForSpan(cell, 1, 1));
        assertArrayEquals(new int[] { 0, 0 }, cell);
    }

    @Test
    public void screenIdsMapToPagesAndNewScreensAreSavedInOrder() {
        // Pages follow insert order, not id order: ids 5, 9, 2 sit at pages 0, 1, 2; unknown ids
        // and pages give -1.
        mWorkspace.insertNewWorkspaceScreen(5);
        mWorkspace.insertNewWorkspaceScreen(9);
        mWorkspace.insertNewWorkspaceScreen(2);

        assertEquals(1, mWorkspace.getPageIndexForScreenId(9));
        assertEquals(2L, mWorkspace.getScreenIdForPageIndex(2));
        assertEquals(9L, mWorkspace.getIdForScreen((CellLayout) mWorkspace.getPageAt(1)));
        assertEquals(-1, mWorkspace.getPageIndexForScreenId(4));
        assertEquals(-1L, mWorkspace.getScreenIdForPageIndex(3));

        // Removing page 1 (id 9) moves id 2 down to page 1.
        mWorkspace.removeEmptyScreenAt(1);
        assertEquals(1, mWorkspace.getPageIndexForScreenId(2));
        assertNull(mWorkspace.getScreenWithId(9));

        // A new screen gets an unused id and goes last; the "+" page is no screen and comes
        // after every real one.
        assertTrue(mWorkspace.addEmptyScreen());
        // The new id is 6, one more than 5, the largest id still in use.
        assertEquals(6L, mWorkspace.getScreenIdForPageIndex(2));
        mWorkspace.addEmptyAddScreen();
        // Inserted before the "+" page: id 7 at page 3, and the "+" page moves to 4.
        mWorkspace.addEmptyScreenBeforeAddPage();
        assertEquals(7L, mWorkspace.getScreenIdForPageIndex(3));
        assertTrue(((CellLayout) mWorkspace.getPageAt(4)).isAddLayout());
        // Read back by rank, the saved order holds only real screens, without the "+" page.
        assertEquals(Arrays.asList(5L, 2L, 6L, 7L), savedScreenOrder());

        // The workspace holds at most 18 pages, the "+" page included.
        while (mWorkspace.getPageCount() < Workspace.MAX_SCREEN_COUNT) {
            assertTrue(mWorkspace.addEmptyScreen());
        }
        // Once the limit is reached the add is refused and returns false.
        assertFalse(mWorkspace.addEmptyScreen());
    }

    private ArrayList<Long> savedScreenOrder() {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor c = mApp.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                null, null, null, LauncherSettings.WorkspaceScreens.SCREEN_RANK);
        while (c.moveToNext()) {
            ids.add(c.getLong(c.getColumnIndexOrThrow(LauncherSettings.WorkspaceScreens._ID)));
        }
        c.close();
        return ids;
    }

    @Test
    public void aSwipeTurnsOnePageAndAShortDragSnapsBack() {
        for (long id = 0; id < 3; id++) {
            mWorkspace.insertNewWorkspaceScreen(id);
        }
        mWorkspace.setCurrentPage(0);
        layout();

        // Past 40% of the width to the left: the next page.
        swipe(400, 380, 250, 100);
        assertEquals(1, mWorkspace.getCurrentPage());
        assertEquals(WIDTH, mWorkspace.getScrollX());

        // 50 px, then held still before lifting: back to the same page.
        swipe(300, 275, 250, 250);
        assertEquals(1, mWorkspace.getCurrentPage());
        assertEquals(WIDTH, mWorkspace.getScrollX());

        // A quick flick, however short, turns the page.
        flick(300, 200);
        assertEquals(2, mWorkspace.getCurrentPage());

        // Nothing lies past the last page.
        swipe(400, 380, 250, 100);
        assertEquals(2, mWorkspace.getCurrentPage());
        assertEquals(2 * WIDTH, mWorkspace.getScrollX());
    }

    /** Touches down at xs[0], moves through the others 100 ms apart, then lifts. */
    private void swipe(int... xs) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        // Every event shares the down time; the lift comes 100 ms after the last move, at the same
        // x.
        touch(down, t, MotionEvent.ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length; i++) {
            t += 100;
            touch(down, t, MotionEvent.ACTION_MOVE, xs[i]);
        }
        touch(down, t + 100, MotionEvent.ACTION_UP, xs[xs.length - 1]);
        settle();
    }

    private void flick(int from, int to) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, from);
        touch(down, down + 10, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(down, down + 20, MotionEvent.ACTION_MOVE, to);
        touch(down, down + 30, MotionEvent.ACTION_UP, to);
        settle();
    }

    private void touch(long downTime, long eventTime, int action, int x) {
        // Every event is at half the height, so only x changes.
        MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, x, HEIGHT / 2, 0);
        mWorkspace.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Lets the snap animation run to its end. */
    private void settle() {
        // Up to 200 steps of 16 ms; under Robolectric SystemClock.sleep moves the clock, so the
        // scroller sees the time pass. computeScroll is called here because nothing draws the
        // workspace.
        for (int i = 0; i < 200 && mWorkspace.isPageMoving(); i++) {
            SystemClock.sleep(16);
            mWorkspace.computeScroll();
        }
        assertFalse(mWorkspace.isPageMoving());
    }
}
