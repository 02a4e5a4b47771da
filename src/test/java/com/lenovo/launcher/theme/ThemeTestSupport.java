package com.lenovo.launcher.theme;

import android.app.Application;
import android.content.Intent;

import com.example.themeserver.ThemeServer;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.downloads.DownloadService;
import com.lenovo.launcher.theme.function.ForcedUpdateThemeUtil;
import com.lenovo.launcher.theme.function.ThemeExtractor;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the theme centre tests: process-wide singletons made anew for each test (as in
 * a new process), the store stand-in server, the download service run as Android would run it,
 * and waiting for the background threads.
 */
public final class ThemeTestSupport {

    private ThemeTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        clear(Manager.class.getName(), "mManager");
        clear(DownloadManager.class.getName(), "sInstance");
        clear(ThemeExtractor.class.getName(), "sInstance");
        clear(ForcedUpdateThemeUtil.class.getName(), "sInstance");
        clear("com.lenovo.launcher.theme.WallpaperDimensionUtil", "util");
        clear(EventBus.class.getName(), "defaultInstance");
        clear(Picasso.class.getName(), "singleton");
    }

    private static void clear(String className, String field) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return; // not in this build
        }
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void startServer() throws Exception {
        ThemeServer.startIfAbsent();
    }

    /**
     * Starts the download service for each start request the app has made so far.
     */
    public static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Runs the main looper (and the app's service starts) until the condition holds, for at
     * most 20 seconds.
     */
    public static void waitFor(Application app, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            runStartedServices(app);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
