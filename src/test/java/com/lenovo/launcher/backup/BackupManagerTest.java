/*
 * Round-trips launcher data through BackupManager.backup and restore, with external storage
 * reported as mounted. The first test seeds three desktop apps and two preference files, then
 * backs up into a profiles folder under the app's external files directory. It clears the
 * preferences and uninstalls one app, then restores from the .lbk file the backup wrote. The
 * second test saves a slide effect and a scroll-up gesture, changes both through SettingsValue,
 * and restores. It reads the values back through SettingsValue and clears that class's cached
 * values at the end.
 */
package com.lenovo.launcher.backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.customui.SettingsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * What a restore keeps: apps still installed in cells of the grid, and every kind of setting but
 * those marked as excluded from backup.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    @Test
    public void restoreDropsAppsThatAreGoneOrOutsideTheGridAndKeepsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow reports external storage as mounted before the backup writes to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver cr = app.getContentResolver();
        // The shared ProfileReceiverTest helper registers each app as a launcher activity.
        ComponentName notes = ProfileReceiverTest.addLauncherApp(app, "com.example.notes", "com.example.notes.Notes");
        ComponentName clock = ProfileReceiverTest.addLauncherApp(app, "com.example.clock", "com.example.clock.Clock");
        ComponentName maps = ProfileReceiverTest.addLauncherApp(app, "com.example.maps", "com.example.maps.Maps");
        // Maps is placed at cellX equal to the column count. Cells are numbered from 0, so with 4
        // columns the cells run 0 to 3 and Maps sits at 4, one past the last column.
        int columns = app.getResources().getInteger(com.lenovo.launcherhdmarket.R.integer.workspace_apps_numcolumns);
        // item arguments are id, container, screen, cellX, cellY, itemType, title and intent.
        cr.insert(LauncherSettings.Favorites.CONTENT_URI,
                ProfileReceiverTest.item(1, -100, 0, 0, 0, 0, "Notes", Intent.makeMainActivity(notes)));
        cr.insert(LauncherSettings.Favorites.CONTENT_URI,
                ProfileReceiverTest.item(2, -100, 0, 1, 0, 0, "Clock", Intent.makeMainActivity(clock)));
        cr.insert(LauncherSettings.Favorites.CONTENT_URI,
                ProfileReceiverTest.item(3, -100, 0, columns, 0, 0, "Maps", Intent.makeMainActivity(maps)));
        // One key of each stored type (string set, boolean, long, float, string), so the restore
        // must carry every type.
        app.getSharedPreferences("backup_test", 0).edit()
                .putStringSet("pages", new HashSet<String>(Arrays.asList("a", "b")))
                .putBoolean("on", true).putLong("when", 5L).putFloat("scale", 1.5f).putString("name", "x")
                .commit();
        // The search history marks its file as the search screens do: it is not backed up.
        app.getSharedPreferences("search_key_word_history", 0).edit().putString("history", "maps")
                .putBoolean("exclude_from_backup", true).commit();
        String dir = new File(app.getExternalFilesDir(null), "profiles").getPath() + "/";

        // A result of 0 means success, and the profile is written as dir + "1.lbk", the path
        // restore reads.
        assertEquals(0, BackupManager.getInstance(app).backup("1", dir));
        // Everything is cleared after the backup, so any value read later can only come from the
        // restore.
        app.getSharedPreferences("backup_test", 0).edit().clear().commit();
        app.getSharedPreferences("search_key_word_history", 0).edit().clear().commit();
        // Clock stays in the backup but is no longer installed.
        Shadows.shadowOf(app.getPackageManager()).removePackage("com.example.clock");
        assertEquals(0, BackupManager.getInstance(app).restore(dir + "1.lbk",
                BackupManager.State.RESTORE_FACTORY, new EnableState()));

        // Notes is the only row left: Clock is uninstalled, and Maps lies outside the grid.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] { "title" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Notes", c.getString(0));
        c.close();
        android.content.SharedPreferences prefs = app.getSharedPreferences("backup_test", 0);
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), prefs.getStringSet("pages", null));
        assertEquals(true, prefs.getBoolean("on", false));
        assertEquals(5L, prefs.getLong("when", 0));
        assertEquals(1.5f, prefs.getFloat("scale", 0), 0);
        assertEquals("x", prefs.getString("name", null));
        // The history stays cleared because its file carried exclude_from_backup.
        assertEquals(null, app.getSharedPreferences("search_key_word_history", 0).getString("history", null));
    }

    @Test
    public void restoredSlideEffectAndGesturesAreTheOnesTheDesktopReads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both values go straight into the default preferences before the backup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingsValue.PREF_WORKSPACE_SLIDE, SettingsValue.SLIDEEFFECT_CUBE)
                .putString(SettingsValue.PREF_SCROLL_UP_GESTURE, "notification").commit();
        String dir = new File(app.getExternalFilesDir(null), "profiles").getPath() + "/";
        assertEquals(0, BackupManager.getInstance(app).backup("1", dir));
        try {
            // Other choices since the backup, made as the settings panes make them.
            SettingsValue.setWorkspaceSlide(SettingsValue.SLIDEEFFECT_SPHERE);
            // The gesture goes through the preference-change handler, with a ListPreference made
            // just for this call.
            SettingsValue.onScrollUpGuestureArrayPreferenceChange(new ListPreference(app), "t9_search", app);

            assertEquals(0, BackupManager.getInstance(app).restore(dir + "1.lbk",
                    BackupManager.State.RESTORE_FACTORY, new EnableState()));
            // The reads must reflect the restored file, not the sphere effect and t9_search set
            // after the backup.
            assertEquals(SettingsValue.SLIDEEFFECT_CUBE, SettingsValue.getWorkspaceSlideValue(app));
            assertEquals("notification", SettingsValue.getScrollUpGuestureArray(app));
        } finally {
            // Clearing runs even when an assertion fails, so cached settings from this test do not
            // reach later tests in the same process.
            SettingsValue.clearCachedValues();
        }
    }
}
