/*
 * Runs LauncherModel's loader and package handling against the content provider, with
 * RecordingCallbacks receiving the binds in place of the Launcher activity. Each test adds
 * launcher apps to Robolectric's package manager and may seed Favorites and WorkspaceScreens rows
 * directly. It then calls startLoader and idles. The rows written, read back through componentsIn,
 * screensInRankOrder and countRows, are compared with what the model holds and what it passed to
 * the callbacks. The model comes from the shared LauncherAppState, while the recorder is new for
 * every test.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {

    private Application mApp;
    private ContentResolver mResolver;
    private LauncherModel mModel;
    /**
     * JUnit builds a new test instance per test, so each test gets an empty recorder.
     */
    private final RecordingCallbacks mCallbacks = new RecordingCallbacks();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mModel = LauncherAppState.getInstance().getModel();
        // Registers the recorder before any test calls startLoader, so the binds of the first load
        // are recorded.
        mModel.initialize(mCallbacks);
    }

    @Test
    public void firstRunWritesTheDefaultDockAndPlacesTheOtherAppsOnTheDesktop() {
        // Four system app components; the test expects exactly these, in this order, as the
        // default dock.
        ComponentName phone = LauncherTestUtil.addLauncherApp(mApp, "com.android.dialer", "com.android.dialer.DialtactsActivity");
        ComponentName messages = LauncherTestUtil.addLauncherApp(mApp, "com.android.mms", "com.android.mms.ui.ConversationList");
        ComponentName browser = LauncherTestUtil.addLauncherApp(mApp, "com.android.browser", "com.android.browser.BrowserActivity");
        ComponentName camera = LauncherTestUtil.addLauncherApp(mApp, "com.android.camera2", "com.android.camera.CameraLauncher");
        ComponentName notes = LauncherTestUtil.addLauncherApp(mApp, "com.example.notes", "com.example.notes.Notes");
        ComponentName clock = LauncherTestUtil.addLauncherApp(mApp, "com.example.clock", "com.example.clock.Clock");

        mModel.startLoader();
        LauncherTestUtil.idle();

        // Dock rows ordered by CELLX must read phone, messages, browser, camera.
        assertEquals(Arrays.asList(phone, messages, browser, camera),
                componentsIn(LauncherSettings.Favorites.CONTAINER_HOTSEAT, LauncherSettings.Favorites.CELLX));
        // Desktop rows are ordered by screen, then row, then column.
        ArrayList<ComponentName> desktop = componentsIn(LauncherSettings.Favorites.CONTAINER_DESKTOP,
                LauncherSettings.Favorites.SCREEN + "," + LauncherSettings.Favorites.CELLY + "," + LauncherSettings.Favorites.CELLX);
        // Every other launcher app (the home activity too) gets one desktop cell; the dock apps
        // are not repeated there.
        assertTrue(desktop.containsAll(Arrays.asList(notes, clock)));
        assertFalse(desktop.contains(phone) || desktop.contains(camera));
        // Each app in the all-apps list is placed once: either on the desktop or as one of the 4
        // dock rows.
        assertEquals(mModel.getAllAppsList().data.size(), desktop.size() + 4);
        // All desktop items fit on the single screen with id 0.
        assertEquals(Arrays.asList(0L), screensInRankOrder());
        // One bound item per app, dock and desktop together.
        assertEquals(mModel.getAllAppsList().data.size(), mCallbacks.items.size());
        assertTrue(mCallbacks.finished);
    }

    @Test
    public void installedAndRemovedPackagesFollowInListsDatabaseAndCallbacks() {
        LauncherTestUtil.addLauncherApp(mApp, "com.example.notes", "com.example.notes.Notes");
        mModel.startLoader();
        LauncherTestUtil.idle();

        // Installed in the package manager before the broadcast, so the model can look the new
        // package up when it handles it.
        ComponentName game = LauncherTestUtil.addLauncherApp(mApp, "com.example.game", "com.example.game.Main");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        assertEquals(game, mModel.getAllAppsList().findApp(game).componentName);
        assertEquals(Arrays.asList(game), componentsOf(mCallbacks.added));
        // The new-app mark is keyed by the flattened component string.
        assertTrue(mModel.getAllAppsList().isNewAddApk(mApp, game.flattenToString()));
        ShortcutInfo added = (ShortcutInfo) mCallbacks.added.get(0);
        // getContentUri(id, false) addresses the single Favorites row of the new item; a count of
        // one means it was saved.
        assertEquals(1, countRows(LauncherSettings.Favorites.getContentUri(added.id, false)));
        assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, added.container);

        // Removed from the package manager before the broadcast, so the model finds the package
        // gone when it handles it.
        Shadows.shadowOf(mApp.getPackageManager()).removePackage("com.example.game");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertNull(mModel.getAllAppsList().findApp(game));
        assertEquals(Arrays.asList("com.example.game"), mCallbacks.removedPackages);
        assertEquals(Arrays.asList(game), componentsOf(mCallbacks.removed));
        // The item's row is deleted along with the package.
        assertEquals(0, countRows(LauncherSettings.Favorites.getContentUri(added.id, false)));
    }

    @Test
    public void itemsAreFiledByContainerAndScreensByRank() {
        ComponentName notes = LauncherTestUtil.addLauncherApp(mApp, "com.example.notes", "com.example.notes.Notes");
        ComponentName clock = LauncherTestUtil.addLauncherApp(mApp, "com.example.clock", "com.example.clock.Clock");
        ComponentName mail = LauncherTestUtil.addLauncherApp(mApp, "com.example.mail", "com.example.mail.Inbox");
        // Screen 7 gets rank 1 and screen 3 rank 0, inserted out of order, so a bind sorted by
        // rank gives 3 then 7.
        insertScreen(7, 1);
        insertScreen(3, 0);
        // Folder 10 sits on screen 7; item 11 names 10 as its container, so it lives inside the
        // folder.
        insertItem(10, LauncherSettings.Favorites.ITEM_TYPE_FOLDER, null, LauncherSettings.Favorites.CONTAINER_DESKTOP, 7);
        insertItem(11, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, notes, 10, 0);
        insertItem(12, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, clock, LauncherSettings.Favorites.CONTAINER_HIDDEN, 0);
        insertItem(13, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, mail, LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0);

        mModel.startLoader();
        LauncherTestUtil.idle();

        // Screens are bound in rank order, not in insertion or id order.
        assertEquals(Arrays.asList(3L, 7L), mCallbacks.screens);
        // Only desktop and hotseat items are bound as items: the folder (10) and the hotseat
        // app (13), not the folder's app (11) or the hidden one (12).
        ArrayList<Long> bound = idsOf(mCallbacks.items);
        assertTrue(bound.containsAll(Arrays.asList(10L, 13L)));
        assertFalse(bound.contains(11L) || bound.contains(12L));
        // The folder map is keyed by folder id; folder 10 holds only notes.
        assertEquals(Arrays.asList(notes), componentsOf(new ArrayList<ItemInfo>(mCallbacks.folders.get(10L).contents)));
        assertEquals(Arrays.asList(clock), componentsOf(new ArrayList<ItemInfo>(mModel.getHiddenFolderInfo().contents)));
        // The hidden container is not bound as a folder, though its contents are held in
        // getHiddenFolderInfo.
        assertFalse(mCallbacks.folders.containsKey((long) LauncherSettings.Favorites.CONTAINER_HIDDEN));

        // Hiding an app moves its row to the hidden container.
        ShortcutInfo hotseatApp = (ShortcutInfo) mCallbacks.items.get(bound.indexOf(13L));
        // Adding to the hidden FolderInfo writes the row's container at once; the query right
        // after runs without idling.
        mModel.getHiddenFolderInfo().add(hotseatApp);
        Cursor c = mResolver.query(LauncherSettings.Favorites.getContentUri(13, false), null, null, null, null);
        c.moveToFirst();
        assertEquals(LauncherSettings.Favorites.CONTAINER_HIDDEN,
                c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER)));
        c.close();

        // Rewrites the ranks so that 7 gets rank 0 and 3 gets rank 1.
        mModel.updateWorkspaceScreenOrder(mApp, new ArrayList<Long>(Arrays.asList(7L, 3L)));
        assertEquals(Arrays.asList(7L, 3L), screensInRankOrder());
    }

    private void sendPackageBroadcast(String action, String packageName) {
        // The data URI package:<name> carries the package name, as the platform's package
        // broadcasts do; idling afterwards lets the model finish handling it.
        mApp.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        LauncherTestUtil.idle();
    }

    private void insertScreen(long id, int rank) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.WorkspaceScreens._ID, id);
        values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, rank);
        mResolver.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
    }

    /**
     * Every row gets cell (0,0) and a 1x1 span; only rows with a component get an intent, so the
     * folder row has none.
     */
    private void insertItem(long id, int itemType, ComponentName cn, long container, long screen) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites._ID, id);
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.TITLE, "item" + id);
        if (cn != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
            values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
        }
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLX, 0);
        values.put(LauncherSettings.Favorites.CELLY, 0);
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    /**
     * Parses each stored intent URI back to its component; a parse failure becomes an
     * AssertionError, so callers need no throws clause.
     */
    private ArrayList<ComponentName> componentsIn(long container, String order) {
        ArrayList<ComponentName> result = new ArrayList<ComponentName>();
        Cursor c = mResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { LauncherSettings.Favorites.INTENT },
                LauncherSettings.Favorites.CONTAINER + "=?", new String[] { String.valueOf(container) }, order);
        try {
            while (c.moveToNext()) {
                result.add(Intent.parseUri(c.getString(0), 0).getComponent());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Screen ids sorted by SCREEN_RANK ascending.
     */
    private ArrayList<Long> screensInRankOrder() {
        ArrayList<Long> result = new ArrayList<Long>();
        Cursor c = mResolver.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null,
                LauncherSettings.WorkspaceScreens.SCREEN_RANK);
        while (c.moveToNext()) {
            result.add(c.getLong(c.getColumnIndexOrThrow(LauncherSettings.WorkspaceScreens._ID)));
        }
        c.close();
        return result;
    }

    private int countRows(Uri uri) {
        Cursor c = mResolver.query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Expects only ShortcutInfo items, since each one is cast to read its intent.
     */
    private static ArrayList<ComponentName> componentsOf(ArrayList<ItemInfo> items) {
        ArrayList<ComponentName> result = new ArrayList<ComponentName>();
        for (ItemInfo item : items) {
            result.add(((ShortcutInfo) item).intent.getComponent());
        }
        return result;
    }

    private static ArrayList<Long> idsOf(ArrayList<ItemInfo> items) {
        ArrayList<Long> result = new ArrayList<Long>();
        for (ItemInfo item : items) {
            result.add(item.id);
        }
        return result;
    }

    /** Records what the model binds, as the Launcher activity would receive it. */
    static class RecordingCallbacks implements LauncherModel.Callbacks {
        /**
         * Replaced, not appended, by bindScreens, so it holds the last screen order bound.
         */
        ArrayList<Long> screens = new ArrayList<Long>();
        /**
         * Cleared at each startBinding, so it holds only the items of the latest bind.
         */
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        /**
         * added, removed and removedPackages are never cleared; they collect across the whole
         * test.
         */
        ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        ArrayList<ItemInfo> removed = new ArrayList<ItemInfo>();
        ArrayList<String> removedPackages = new ArrayList<String>();
        /**
         * Set by finishBindingItems and reset by startBinding, so true means the latest bind
         * completed.
         */
        boolean finished;

        public void startBinding() {
            items.clear();
            finished = false;
        }

        public void bindScreens(ArrayList<Long> orderedScreenIds) {
            screens = orderedScreenIds;
        }

        /**
         * Binds can arrive as ranges; only the [start, end) slice of the list is new.
         */
        public void bindItems(ArrayList<ItemInfo> list, int start, int end) {
            items.addAll(list.subList(start, end));
        }

        public void bindFolders(HashMap<Long, FolderInfo> map) {
            folders = map;
        }

        /**
         * Widgets are not recorded; none of these tests seeds a widget row.
         */
        public void bindAppWidget(LauncherAppWidgetInfo info) {
        }

        public void finishBindingItems() {
            finished = true;
        }

        public void bindAppsAdded(ArrayList<ItemInfo> addedItems, ArrayList<AppInfo> addedApps) {
            added.addAll(addedItems);
        }

        public void bindAppsRemoved(ArrayList<String> packageNames, ArrayList<ItemInfo> removedItems) {
            removedPackages.addAll(packageNames);
            removed.addAll(removedItems);
        }

        public void bindShortcutsUpdated(ArrayList<ShortcutInfo> shortcuts) {
        }
    }
}
