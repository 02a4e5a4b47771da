/*
 * Drags icons on the started home screen with synthetic touch events sent to the decor view, then
 * checks the views and the saved favorites rows. setUp resets the app state, installs eight
 * launcher apps, builds the Launcher from a HOME intent and idles the loader thread and the main
 * looper. The tests then expect page 0 and the dock to hold icons. drag presses, idles a second so
 * the long press starts the drag, moves in two steps and lifts. Coordinates come from the drag
 * layer. saved reads one integer column of an item's row, so each drop can be checked against what
 * was stored.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
    /**
     * The Application of the test; its content resolver is what saved queries.
     */
    private Application mApp;
    private Launcher mLauncher;
    /**
     * The drag layer gives every coordinate that drag, middle and cellCenter compute.
     */
    private DragLayer mDragLayer;
    /**
     * The down time of the gesture under way. touch stamps it on every event so the down, moves
     * and up form one gesture.
     */
    private long mDownTime;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(mApp);
        // The eight apps get MAIN + LAUNCHER activities before the Launcher is built, so its
        // loader finds them.
        StartLauncher.installApps(mApp, 8);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(mApp, Launcher.class.getName());
        mLauncher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        // StartLauncher.idle runs the loader thread and the main looper three times each, so the
        // binds posted between them finish.
        StartLauncher.idle();
        mDragLayer = mLauncher.getDragLayer();
    }

    @Test
    public void anIconDroppedOnAnEmptyCellMovesThere() {
        CellLayout page = (CellLayout) mLauncher.getWorkspace().getPageAt(0);
        View icon = page.getShortcutsAndWidgets().getChildAt(0);
        ItemInfo info = (ItemInfo) icon.getTag();
        // The bottom-right cell is the target; the test expects it to be empty.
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
        // Moving a third of a cell width left of the centre lands in the left half of the second
        // dock icon. For example, a 120-pixel cell gives a target 40 pixels left of centre.
        target[0] -= dock.getCellWidth() / 3;
        drag(icon, target);

        // Five items: the four the dock held, as the folder test below counts, plus the dropped
        // icon.
        assertEquals(5, dock.getItemChildCount());
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, info.container);
        assertEquals(1, info.cellX);
        assertEquals(2, second.cellX);
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT,
                saved(info.id, LauncherSettings.Favorites.CONTAINER));
        assertEquals(2, saved(second.id, LauncherSettings.Favorites.CELLX));
        assertEquals(info.title, ((TextView) dock.getChildAt(1, 0)).getText());
    }

    @Test
    public void anIconDroppedOnAnotherMakesAFolderOfBothOnThePageAndInTheDock() {
        CellLayout page = (CellLayout) mLauncher.getWorkspace().getPageAt(0);
        HotseatLayout dock = (HotseatLayout) mLauncher.getHotseat().getLayout();
        View under = page.getChildAt(0, 0);
        View dropped = page.getChildAt(1, 0);

        // The drop goes onto the middle of the other icon, not onto a free cell, so the two icons
        // merge into a folder instead of moving.
        drag(dropped, middle(under));

        // The folder is stored in the place of the icon dropped on, with both apps in it.
        BaseFolderIcon icon = (BaseFolderIcon) page.getChildAt(0, 0);
        FolderInfo folder = (FolderInfo) icon.getTag();
        assertEquals(LauncherSettings.Favorites.ITEM_TYPE_FOLDER,
                saved(folder.id, LauncherSettings.Favorites.ITEM_TYPE));
        assertEquals(0, saved(folder.id, LauncherSettings.Favorites.CELLX));
        for (View v : new View[] { under, dropped }) {
            assertEquals(folder.id, saved(((ItemInfo) v.getTag()).id,
                    LauncherSettings.Favorites.CONTAINER));
        }
        // Inside a folder, CELLX holds the slot: the icon dropped on takes 0 and the one dropped
        // takes 1.
        assertEquals(1, saved(((ItemInfo) dropped.getTag()).id, LauncherSettings.Favorites.CELLX));
        icon.performClick();
        // The idle lets the folder's opening finish before its items are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        BaseFolder panel = mLauncher.getWorkspace().getOpenFolder();
        assertSame(under.getTag(), panel.getItemAt(0).getTag());
        assertSame(dropped.getTag(), panel.getItemAt(1).getTag());
        panel.animateClosed(null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // In the dock the folder takes the place of the icon dropped on; the dock keeps its count.
        View dockIcon = dock.getChildAt(1, 0);
        // The third page icon goes onto the second dock icon, so the folder is made in the dock.
        drag(page.getChildAt(2, 0), middle(dockIcon));
        assertEquals(4, dock.getItemChildCount());
        FolderInfo dockFolder = (FolderInfo) dock.getChildAt(1, 0).getTag();
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT,
                saved(dockFolder.id, LauncherSettings.Favorites.CONTAINER));
        assertEquals(2, dockFolder.contents.size());
        // The dock icon dropped on comes first in the new folder.
        assertSame(dockIcon.getTag(), dockFolder.contents.get(0));
    }

    @Test
    public void anAppDraggedOutOfAFolderLeavesItsSlotToTheNextOneDroppedIn() {
        CellLayout page = (CellLayout) mLauncher.getWorkspace().getPageAt(0);
        View first = page.getChildAt(0, 0);
        ItemInfo second = (ItemInfo) page.getChildAt(1, 0).getTag();
        drag(page.getChildAt(1, 0), middle(first));
        BaseFolderIcon icon = (BaseFolderIcon) page.getChildAt(0, 0);
        icon.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A finger on the screen puts the window in touch mode, where folder apps may be dragged.
        mLauncher.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);

        // The folder's first item is dragged out to the bottom-right cell, which frees slot 0.
        drag(mLauncher.getWorkspace().getOpenFolder().getItemAt(0),
                cellCenter(page, page.getCountX() - 1, page.getCountY() - 1));
        ItemInfo third = (ItemInfo) page.getChildAt(2, 0).getTag();
        // The third icon dropped on the folder must take the freed slot 0, while the second keeps
        // slot 1.
        drag(page.getChildAt(2, 0), middle(icon));

        FolderInfo folder = (FolderInfo) icon.getTag();
        assertEquals(2, folder.contents.size());
        assertEquals(folder.id, saved(third.id, LauncherSettings.Favorites.CONTAINER));
        assertEquals(0, saved(third.id, LauncherSettings.Favorites.CELLX));
        assertEquals(1, saved(second.id, LauncherSettings.Favorites.CELLX));
    }

    @Test
    public void anIconDroppedOnTheAddPageIsSavedOnTheNewPage() {
        Workspace workspace = mLauncher.getWorkspace();
        // As with the setting that keeps apps from being deleted: no delete badges in edit mode.
        mLauncher.allowLauncherAppDelete = false;
        workspace.enterEditViewMode();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        // The idle lets the switch to the last page finish before cells of the add page are
        // measured.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        CellLayout addPage = (CellLayout) workspace.getPageAt(workspace.getPageCount() - 1);
        View icon = ((HotseatLayout) mLauncher.getHotseat().getLayout()).getChildAt(0, 0);

        drag(icon, cellCenter(addPage, 0, 0));

        long screenId = workspace.getIdForScreen(addPage);
        // Once the icon is dropped, the add page must have a real screen id, and the icon's row
        // must store that id.
        assertNotEquals(Workspace.EXTRA_EMPTY_SCREEN_ID, screenId);
        assertEquals(screenId, saved(((ItemInfo) icon.getTag()).id, LauncherSettings.Favorites.SCREEN));
    }

    /** The middle of a view, in window coordinates. */
    private int[] middle(View v) {
        int[] loc = new int[2];
        mDragLayer.getLocationInDragLayer(v, loc);
        // The view's location in the drag layer plus half its width and height.
        return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
    }

    /** The centre of a cell, in window coordinates. */
    private int[] cellCenter(CellLayout layout, int cellX, int cellY) {
        int[] loc = new int[2];
        // The layout's location in the drag layer plus the centre that cellToCenterPoint gives
        // within the layout.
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
        // A new down time starts a new gesture, which the later touch calls reuse.
        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The one-second idle with the finger down lets the long press fire and the drag begin.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A move halfway to the target comes first, so the drag passes through an intermediate
        // point before it reaches the target.
        touch(MotionEvent.ACTION_MOVE, (x + target[0]) / 2, (y + target[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, target[0], target[1]);
        touch(MotionEvent.ACTION_UP, target[0], target[1]);
        // The idle lets the drop's animation and follow-up work finish before the tests check
        // views and rows.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void touch(int action, int x, int y) {
        // The down time is shared by the whole gesture; the event time is the current uptime.
        MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mLauncher.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Queries the favorites row of id and returns the column as an int. The row is expected to
     * exist.
     */
    private int saved(long id, String column) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
                null, null, null, null);
        c.moveToFirst();
        int value = c.getInt(c.getColumnIndexOrThrow(column));
        c.close();
        return value;
    }
}
