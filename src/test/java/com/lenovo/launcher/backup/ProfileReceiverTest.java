/*
 * Drives the profile receiver through broadcasts. An ACTION_BACKUP_FILE request is answered by
 * ACTION_HAVE_FILE, which carries the profile path in Profile_Name. ACTION_RESTORE with that path
 * ends in ACTION_SCENE_APPLY_FINISHED. awaitBroadcast polls for each answer, since it comes from
 * another thread. The test seeds a screen, a desktop app, a folder holding an app and a shortcut
 * with an icon, then changes the desktop and a preference after the backup. It checks that the
 * restore brings back the earlier state and starts the Launcher activity. BackupManagerTest also
 * uses addLauncherApp and item.
 */
package com.lenovo.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.launcher.LauncherSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Another app asks for the newest profile (one is made when there is none), then has it applied:
 * the desktop comes back as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileReceiverTest {

    private Application mApp;
    private ContentResolver mResolver;

    /**
     * Storage is reported as mounted and any leftover profiles are removed, so the profile named
     * in the answer is one this test made.
     */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deleteProfiles();
    }

    /**
     * Removes this test's profiles so they do not reach later tests.
     */
    @After
    public void tearDown() {
        deleteProfiles();
    }

    /**
     * The backup folders are fixed when the classes load, so they outlive a test: every test
     * that writes profiles leaves them empty.
     */
    public static void deleteProfiles() {
        // Both backup roots are cleared; a root that does not exist is simply skipped.
        delete(new File(ConstantAdapter.DIR_PARENT_OF_STORAGE_BACKUP_FILE));
        delete(new File(ConstantAdapter.DIR_PARENT_OF_STORAGE_BACKUP_FILE_HD));
    }

    /**
     * Children are deleted before their folder, since File.delete fails on a non-empty directory.
     * listFiles returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Package-private and static so BackupManagerTest can register apps too; it returns the
     * component for building launch intents.
     */
    static ComponentName addLauncherApp(Application app, String packageName, String className) {
        ComponentName cn = new ComponentName(packageName, className);
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /**
     * Every row spans 1x1. The intent is stored as its toUri(0) string, and it is left out when
     * null, as for the folder row.
     */
    static ContentValues item(long id, long container, int screen, int x, int y, int type, String title,
            Intent intent) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", x);
        v.put("cellY", y);
        v.put("spanX", 1);
        v.put("spanY", 1);
        v.put("itemType", type);
        v.put("title", title);
        if (intent != null) {
            v.put("intent", intent.toUri(0));
        }
        return v;
    }

    /** Waits for the receiver's worker thread to broadcast the given action. */
    private Intent awaitBroadcast(String action) throws InterruptedException {
        // Up to 500 rounds 20 ms apart, roughly 10 seconds. Each round runs pending main-looper
        // work, then scans every broadcast sent so far, so a match sent in an earlier round is
        // still found.
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        // The wait ran out without the action.
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void backupFileIsMadeOnRequestAndRestoringItBringsTheDesktopBack() throws Exception {
        ComponentName notes = addLauncherApp(mApp, "com.example.notes", "com.example.notes.Notes");
        ComponentName clock = addLauncherApp(mApp, "com.example.clock", "com.example.clock.Clock");
        // A single screen with id 3; the desktop rows below use screen 3.
        ContentValues screen = new ContentValues();
        screen.put("_id", 3);
        screen.put("screenRank", 0);
        mResolver.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        // Notes sits on screen 3 at cell (1,2). Tools is a type-2 row with _id 2, and Clock's
        // container 2 puts Clock inside it.
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI,
                item(1, -100, 3, 1, 2, 0, "Notes", Intent.makeMainActivity(notes)));
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, item(2, -100, 3, 0, 0, 2, "Tools", null));
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI,
                item(3, 2, 0, 0, 0, 0, "Clock", Intent.makeMainActivity(clock)));
        // An 8x8 solid bitmap, compressed to PNG, gives the shortcut a real icon blob to carry
        // through the profile.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues shortcut = item(4, -101, 0, 0, 0, 1, "Site",
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://site.example/")));
        shortcut.put("icon", png.toByteArray());
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, shortcut);
        // 7 is the value the restore must bring back over the 1 written later.
        mApp.getSharedPreferences("backup_test", 0).edit().putInt("count", 7).commit();

        mApp.sendBroadcast(new Intent("com.lenovo.action.ACTION_BACKUP_FILE"));
        String profile = awaitBroadcast("com.lenovo.action.ACTION_HAVE_FILE").getStringExtra("Profile_Name");
        // The path is the failure message; it must name an existing .lbk file.
        assertTrue(profile, profile.endsWith(".lbk") && new File(profile).isFile());

        // The desktop changes after the backup; applying the profile undoes that.
        mResolver.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
        // After every favorite is deleted, a single Clock row sits at a different cell.
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI,
                item(9, -100, 3, 3, 3, 0, "Clock", Intent.makeMainActivity(clock)));
        mApp.getSharedPreferences("backup_test", 0).edit().putInt("count", 1).commit();

        mApp.sendBroadcast(new Intent("com.lenovo.action.ACTION_RESTORE").putExtra("Profile_Name", profile));
        awaitBroadcast("com.lenovo.launcher.Intent.ACTION_SCENE_APPLY_FINISHED");

        // The selection keeps the four seeded titles, and ordering by title reads them as Clock,
        // Notes, Site, Tools.
        Cursor c = mResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "_id", "title", "container", "screen", "cellX", "cellY", "itemType", "icon" },
                "title IN ('Clock', 'Notes', 'Site', 'Tools')", null, "title");
        try {
            // (The relaunch may add the apps that have no place yet, such as the home activity.)
            assertEquals(4, c.getCount());
            c.moveToNext();
            // Clock's container is kept to compare with the folder's _id, which is read last.
            long clockContainer = c.getLong(2);
            assertEquals("Clock", c.getString(1));
            c.moveToNext();
            assertEquals("Notes", c.getString(1));
            assertEquals(-100, c.getInt(2));
            assertEquals(3, c.getInt(3));
            assertEquals(1, c.getInt(4));
            assertEquals(2, c.getInt(5));
            c.moveToNext();
            assertEquals("Site", c.getString(1));
            assertEquals(-101, c.getInt(2));
            // The shortcut's icon blob came back from the profile.
            assertNotNull(c.getBlob(7));
            c.moveToNext();
            assertEquals("Tools", c.getString(1));
            assertEquals(2, c.getInt(6));
            // The folder got a new id; its app points at it.
            assertEquals(c.getLong(0), clockContainer);
        } finally {
            c.close();
        }
        Cursor screens = mResolver.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null, null);
        // The screen table holds a single row after the restore.
        assertEquals(1, screens.getCount());
        screens.close();
        assertEquals(7, mApp.getSharedPreferences("backup_test", 0).getInt("count", 0));
        // The shadow's next started activity is the Launcher, which the profile apply launched.
        assertEquals(new ComponentName(mApp, com.lenovo.launcher.Launcher.class),
                Shadows.shadowOf(mApp).getNextStartedActivity().getComponent());
    }
}
