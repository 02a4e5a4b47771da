package com.lenovo.launcher;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lenovo.launcher.customui.SettingsValue;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/**
 * Shared steps of the model tests: a fresh app state as in a new process, launcher apps in the
 * package manager, and waiting for the loader thread.
 */
final class LauncherTestUtil {

    private LauncherTestUtil() {
    }

    /**
     * Drops the app state so it is built again for the same application, as in a new process.
     */
    static LauncherAppState freshAppState(Application app) throws Exception {
        // LauncherAppState keeps its singleton in the static INSTANCE. Clearing it by reflection
        // makes the next getInstance build a new state, so a test does not see the model of an
        // earlier test in the same JVM.
        Field instance = LauncherAppState.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // The context is set before getInstance, which builds the new state for this application.
        LauncherAppState.setApplicationContext(app);
        // The tutorial has been played; a Launcher started by a test shows the home screen alone.
        app.getSharedPreferences(SettingsValue.PREF_FOR_TUTORIALS_ANIM, 0).edit()
                .putBoolean(SettingsValue.KEY_TUTORIALS_ANIM, true).commit();
        return LauncherAppState.getInstance();
    }

    /**
     * Registers an activity with a MAIN + LAUNCHER filter so the model lists it as an installed
     * app. An activity already present is kept.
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
     * Stores a placeholder widget of provider (a widget row without a widget id) on desktop page
     * 0 at cell (0, cellY), 2 x 1; returns its id.
     */
    static long insertPlaceholderWidget(Application app, String provider, String title, int cellY) {
        ContentValues row = new ContentValues();
        row.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
        row.put(LauncherSettings.Favorites.APPWIDGET_ID, LauncherAppWidgetInfo.NO_ID);
        row.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, provider);
        row.put(LauncherSettings.Favorites.TITLE, title);
        row.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        row.put(LauncherSettings.Favorites.SCREEN, 0);
        row.put(LauncherSettings.Favorites.CELLX, 0);
        row.put(LauncherSettings.Favorites.CELLY, cellY);
        row.put(LauncherSettings.Favorites.SPANX, 2);
        row.put(LauncherSettings.Favorites.SPANY, 1);
        // parseId reads the new row id from the last segment of the uri the provider returns.
        return ContentUris.parseId(app.getContentResolver().insert(
                LauncherSettings.Favorites.CONTENT_URI, row));
    }

    /** Runs the model's loader thread and then the main thread until both are idle. */
    static void idle() {
        // Order: main first, so work posted to the loader reaches it; then the loader; then main
        // again for the results the loader posted back.
        Looper worker = LauncherAppState.getInstance().getModel().mWorkerThread.getLooper();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(worker).idle();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
