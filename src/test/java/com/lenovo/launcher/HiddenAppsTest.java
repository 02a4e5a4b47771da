/*
 * Seeds the provider with one desktop app and two dock apps, builds the Launcher activity over
 * those rows, then drives the hidden-apps dialogs as a user would. Each test opens the manager
 * fragment and picks an app with tapInManagerAndDone. It then checks the result in the workspace
 * or dock views, the model's hidden FolderInfo, the Favorites container column read by
 * containerInDatabase, and the old place kept by HiddenAppsDB. The main looper is idled after each
 * step, since fragment transactions and clicks post their work to it.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lenovo.launcherhdmarket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Hiding an app through the hidden-apps dialogs of the started Launcher: it leaves the desktop,
 * its row goes to the hidden container with its old place kept, and it starts from the hidden
 * grid; shown again, it returns to its old place.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {
    private Application mApp;
    /**
     * Components of the seeded apps: mNotes sits on desktop screen 0 at cell (2,1), and mMail and
     * mDial sit in the dock at places 0 and 1.
     */
    private ComponentName mNotes;
    private ComponentName mMail;
    private ComponentName mDial;
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Starts from a new app state so that the model and rows from an earlier test do not carry
        // over.
        LauncherTestUtil.freshAppState(mApp);
        // The hidden folder lives in the model, so it is emptied here; otherwise the later check
        // for exactly one hidden app could count leftovers.
        LauncherAppState.getInstance().getModel().getHiddenFolderInfo().contents.clear();
        mNotes = LauncherTestUtil.addLauncherApp(mApp, "com.example.notes", "com.example.notes.Notes");
        // Registers screen id 0 at rank 0, the screen the Notes row points at and the one the test
        // fetches with getScreenWithId(0).
        ContentValues screen = new ContentValues();
        screen.put(LauncherSettings.WorkspaceScreens._ID, 0L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        mApp.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        ContentValues values = new ContentValues();
        // Row id 11 is what containerInDatabase(11) reads back after hiding.
        values.put(LauncherSettings.Favorites._ID, 11L);
        values.put(LauncherSettings.Favorites.ITEM_TYPE,
                LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        values.put(LauncherSettings.Favorites.TITLE, "Notes");
        values.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(mNotes).toUri(0));
        values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        values.put(LauncherSettings.Favorites.SCREEN, 0);
        values.put(LauncherSettings.Favorites.CELLX, 2);
        values.put(LauncherSettings.Favorites.CELLY, 1);
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // The dock holds Mail, then Dial (a dock item's screen is its place).
        mMail = LauncherTestUtil.addLauncherApp(mApp, "com.example.mail", "com.example.mail.Mail");
        mDial = LauncherTestUtil.addLauncherApp(mApp, "com.example.dial", "com.example.dial.Dial");
        // The same ContentValues are reused for the dock rows, so the application type and 1x1
        // span carry over; only container, cellY and the fields set in the loop change.
        values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_HOTSEAT);
        values.put(LauncherSettings.Favorites.CELLY, 0);
        // i=0 writes Mail as row 12 at screen 0, cellX 0; i=1 writes Dial as row 13 at screen 1,
        // cellX 1.
        for (int i = 0; i < 2; i++) {
            ComponentName cn = i == 0 ? mMail : mDial;
            values.put(LauncherSettings.Favorites._ID, 12L + i);
            values.put(LauncherSettings.Favorites.TITLE, cn.getClassName());
            values.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn).toUri(0));
            values.put(LauncherSettings.Favorites.SCREEN, i);
            values.put(LauncherSettings.Favorites.CELLX, i);
            mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        }
        // Built only after every row is inserted, so its first load binds the seeded desktop and
        // dock items.
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        LauncherTestUtil.idle();
    }

    @Test
    public void anAppHiddenInTheManagerLeavesTheDesktopAndStartsFromTheHiddenGrid()
            throws Exception {
        // Cell (2,1) of screen 0 holds the Notes icon before hiding and is empty after.
        CellLayout page = mLauncher.getWorkspace().getScreenWithId(0);
        assertNotNull(page.getChildAt(2, 1));

        HiddenAppsManager.newInstance().show(mLauncher.getFragmentManager(), "HiddenAppsFragment");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tapInManagerAndDone(mNotes);

        assertNull(page.getChildAt(2, 1));
        FolderInfo hidden = LauncherAppState.getInstance().getModel().getHiddenFolderInfo();
        assertEquals(1, hidden.contents.size());
        ShortcutInfo notes = hidden.contents.get(0);
        assertEquals(LauncherSettings.Favorites.CONTAINER_HIDDEN, containerInDatabase(11));
        // The lookup key is the intent's toString form; the returned info carries the container
        // and cell Notes had before hiding.
        ShortcutInfo oldPlace = new HiddenAppsDB(mApp).dbQuerry(notes.intent.toString());
        assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, oldPlace.container);
        assertEquals(2, oldPlace.cellX);
        assertEquals(1, oldPlace.cellY);

        // Done hands over to the grid of hidden apps; a tap there starts the app.
        GridView hiddenGrid = hiddenGrid();
        assertTrue(hiddenGrid.getVisibility() == View.VISIBLE);
        // performItemClick needs the item's view, built here with getView; position 0 is Notes,
        // the only hidden app.
        hiddenGrid.performItemClick(hiddenGrid.getAdapter().getView(0, null, hiddenGrid), 0, 0);
        assertEquals(mNotes, Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent());
    }

    @Test
    public void aDockAppStartedWhileHiddenReturnsToItsDockPlace() throws Exception {
        CellLayout dock = mLauncher.getHotseat().getLayout();
        HiddenAppsManager.newInstance().show(mLauncher.getFragmentManager(), "HiddenAppsFragment");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tapInManagerAndDone(mMail);
        // With Mail gone, Dial has moved to (0,0): the dock closes up.
        assertEquals(mDial, ((ShortcutInfo) dock.getChildAt(0, 0).getTag()).intent.getComponent());

        GridView hiddenGrid = hiddenGrid();
        hiddenGrid.performItemClick(hiddenGrid.getAdapter().getView(0, null, hiddenGrid), 0, 0);
        assertEquals(mMail, Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent());
        // The cell after the hidden apps opens the manager again; there Mail is shown again.
        hiddenGrid.performItemClick(hiddenGrid.getAdapter().getView(1, null, hiddenGrid), 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tapInManagerAndDone(mMail);

        // Mail is back at (0,0) and Dial is pushed back to (1,0), the places set in setUp.
        assertEquals(mMail, ((ShortcutInfo) dock.getChildAt(0, 0).getTag()).intent.getComponent());
        assertEquals(mDial, ((ShortcutInfo) dock.getChildAt(1, 0).getTag()).intent.getComponent());
        assertEquals(LauncherSettings.Favorites.CONTAINER_HOTSEAT, containerInDatabase(12));
    }

    /** Taps the app in the open hidden-apps manager, then Done. */
    private void tapInManagerAndDone(ComponentName cn) throws InterruptedException {
        HiddenAppsManager manager = (HiddenAppsManager) mLauncher.getFragmentManager()
                .findFragmentByTag("HiddenAppsFragment");
        GridView grid = (GridView) manager.getDialog().findViewById(R.id.manage_apps_grid);
        // The manager lists the desktop apps from a background task.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        int position = -1;
        // The loop does not stop at a match, so if a component appears twice the last position is
        // tapped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (cn.equals(((ShortcutInfo) grid.getAdapter().getItem(i)).intent.getComponent())) {
                position = i;
            }
        }
        // A tap on a shown app marks it for hiding, and a tap on a hidden one marks it for
        // showing, as the two taps on Mail in the dock test show.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        manager.getDialog().findViewById(R.id.manage_apps_done).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView hiddenGrid() {
        HiddenAppsMainFragment main = (HiddenAppsMainFragment) mLauncher.getFragmentManager()
                .findFragmentByTag("HiddenAppsMainFragment");
        return (GridView) main.getDialog().findViewById(R.id.hidden_apps_gridview);
    }

    /**
     * Reads CONTAINER of the Favorites row whose _ID equals id; the id is a number, so it is
     * concatenated into the selection, and a missing row fails assertTrue.
     */
    private long containerInDatabase(long id) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { LauncherSettings.Favorites.CONTAINER },
                LauncherSettings.Favorites._ID + "=" + id, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }
}
