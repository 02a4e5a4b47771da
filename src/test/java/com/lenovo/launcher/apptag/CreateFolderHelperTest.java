/*
 * Checks how CreateFolderHelper groups launcher apps by tag. setUp writes a tags table into a
 * database file at the helper's path and registers one launcher activity per tagged package.
 * taggedApps() lists those activities, and placement() reads the favorites table back to show
 * where each app ended up. The first test gives an existing folder row and its ExistFolderInfo to
 * tryAddAppToExistFolder, then passes the same app list to makeFolders. The second test fills that
 * folder to its limit before trying.
 */
package com.lenovo.launcher.apptag;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.backup.ConstantAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apps that are nowhere on the desktop are grouped by their tag: into an existing folder named
 * like the tag, else into one new folder per tag after the last used desktop cell.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFolderHelperTest {

    /**
     * The Robolectric application from setUp; its package manager, resolver and resources serve
     * every helper and assertion.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Two packages share the Games tag, so one folder must take both; News and Tools each have
        // a single package.
        String[][] tags = { { "com.example.game", "Games" }, { "com.example.chess", "Games" },
                { "com.example.news", "News" }, { "com.example.clock", "Tools" } };
        // The path is ConstantAdapter's package directory plus DATABASE_SUFFIX. mkdirs runs first
        // because openOrCreateDatabase does not create missing parent directories.
        File db = new File(ConstantAdapter.getMyPackageDir(mApp) + CreateFolderHelper.DATABASE_SUFFIX);
        db.getParentFile().mkdirs();
        SQLiteDatabase sld = SQLiteDatabase.openOrCreateDatabase(db, null);
        sld.execSQL("CREATE TABLE tags (packageName TEXT, tagName TEXT)");
        for (String[] tag : tags) {
            // The two ? placeholders are bound from the pair in packageName, tagName order.
            sld.execSQL("INSERT INTO tags VALUES (?, ?)", tag);
            // Each activity is the package name plus .Main; the assertions later look these names
            // up as row titles.
            addLauncherApp(tag[0], tag[0] + ".Main");
        }
        sld.close();
    }

    /**
     * addActivityIfNotPresent keeps a repeated call from adding a second activity, and the
     * MAIN/LAUNCHER filter makes queryIntentActivities return it.
     */
    private void addLauncherApp(String packageName, String className) {
        ComponentName cn = new ComponentName(packageName, className);
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /**
     * Only com.example. packages are kept, so other launcher activities in the environment are
     * dropped; with setUp's data the list has four entries.
     */
    private List<ResolveInfo> taggedApps() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : mApp.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.packageName.startsWith("com.example.")) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** title of each folder row, and for app rows the title of their folder. */
    private Map<String, String> placement() {
        // folders maps a folder _id to its title. A folder's own value in result is
        // screen:cellX,cellY, for example 0:2,0.
        Map<Long, String> folders = new HashMap<Long, String>();
        Map<String, String> result = new HashMap<String, String>();
        // Sorting by itemType DESC returns the type-2 folder rows before lower types, so every
        // folder is in the map before any app row looks up its container.
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "_id", "title", "itemType", "container", "screen", "cellX", "cellY" },
                null, null, "itemType DESC");
        while (c.moveToNext()) {
            // Column 2 is itemType in this projection. A non-folder row maps its title to the
            // folder whose _id equals its container, or to null when there is none.
            if (c.getInt(2) == 2) {
                folders.put(c.getLong(0), c.getString(1));
                result.put(c.getString(1), c.getInt(4) + ":" + c.getInt(5) + "," + c.getInt(6));
            } else {
                result.put(c.getString(1), folders.get(c.getLong(3)));
            }
        }
        c.close();
        return result;
    }

    @Test
    public void untaggedDesktopAppsGoToTheirTagFolder() {
        // This folder row sits on screen 0 at cell (1,0) and shares id 5 with the ExistFolderInfo
        // below.
        ContentValues tools = new ContentValues();
        tools.put("_id", 5);
        tools.put("title", "Tools");
        tools.put("itemType", 2);
        tools.put("container", -100);
        tools.put("screen", 0);
        tools.put("cellX", 1);
        tools.put("cellY", 0);
        mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, tools);
        CreateFolderHelper helper = CreateFolderHelper.getInstance();
        Map<Long, ExistFolderInfo> existing = new HashMap<Long, ExistFolderInfo>();
        existing.put(5L, new ExistFolderInfo(5, "Tools"));
        List<ResolveInfo> apps = taggedApps();

        // Existing folders are tried first. The 0, 1, 0 passed to makeFolders repeat the Tools
        // folder's screen and cell, and the asserts expect new folders in the next cells of that
        // row: Games at (2,0), then News at (3,0).
        helper.tryAddAppToExistFolder(existing, apps, mApp);
        helper.makeFolders(0, 1, 0, apps, mApp);

        Map<String, String> placed = placement();
        assertEquals("Tools", placed.get("com.example.clock.Main"));
        assertEquals("Games", placed.get("com.example.game.Main"));
        assertEquals("Games", placed.get("com.example.chess.Main"));
        assertEquals("News", placed.get("com.example.news.Main"));
        // New folders follow the last used desktop cell, in tag order.
        assertEquals("0:2,0", placed.get("Games"));
        assertEquals("0:3,0", placed.get("News"));
        // A package with a tag row gives its tag, and one without a row gives an empty string.
        assertEquals("News", helper.getFolderName(mApp, "com.example.news"));
        assertEquals("", helper.getFolderName(mApp, "com.example.unknown"));
    }

    @Test
    public void aFullFolderTakesNoMoreApps() {
        // increaseItemCount runs folder_max_num_items times, so the count reaches the resource
        // limit before any app is offered.
        ExistFolderInfo folder = new ExistFolderInfo(5, "Tools");
        int max = mApp.getResources().getInteger(com.lenovo.launcherhdmarket.R.integer.folder_max_num_items);
        for (int i = 0; i < max; i++) {
            folder.increaseItemCount();
        }
        Map<Long, ExistFolderInfo> existing = new HashMap<Long, ExistFolderInfo>();
        existing.put(5L, folder);
        List<ResolveInfo> apps = taggedApps();

        CreateFolderHelper.getInstance().tryAddAppToExistFolder(existing, apps, mApp);

        // The list still has all four apps, and no folder holds the clock app.
        assertEquals(4, apps.size());
        assertEquals(null, placement().get("com.example.clock.Main"));
    }
}
