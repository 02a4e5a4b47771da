package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.example.themeserver.ThemeServer;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.downloads.DownloadService;
import com.lenovo.launcher.theme.function.ForcedUpdateThemeUtil;
import com.lenovo.launcher.theme.function.ThemeExtractor;
import com.lenovo.launcher.theme.ui.TableViewPager;
import com.lenovo.launcherhdmarket.R;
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

    /**
     * Nulls each static holder so the next test starts without objects left by the one before. A
     * renamed field makes getDeclaredField throw NoSuchFieldException, which fails setup for every
     * test that calls this.
     */
    public static void resetSingletons() throws Exception {
        clear(Manager.class, "mManager");
        clear(DownloadManager.class, "sInstance");
        clear(ThemeExtractor.class, "sInstance");
        clear(ForcedUpdateThemeUtil.class, "sInstance");
        clear(WallpaperDimensionUtil.class, "util");
        clear(EventBus.class, "defaultInstance");
        clear(Picasso.class, "singleton");
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // The null receiver works only because each field is static. A final field would make set
        // throw IllegalAccessException.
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
        // getNextStartedService takes each intent off the queue, so every start request runs once.
        // Starts of other services are dropped without running.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each request runs on a newly built service, always with flags 0 and start id 1.
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * The view of a page of a theme or wallpaper centre, made the current page.
     */
    public static View page(Activity activity, int index) {
        TableViewPager pager = (TableViewPager) activity.findViewById(R.id.theme_table_view_pager);
        pager.setPageIndex(index);
        // The tag is the one FragmentPagerAdapter gives its pages. It is null until the pager has
        // made that page, and then getView throws.
        return activity.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.theme_table_view_pager + ":" + index).getView();
    }

    /**
     * Waits until the grid in root shows count items.
     */
    public static GridView waitForGrid(Application app, final View root, final int gridId,
            final int count) throws Exception {
        // A one-element array lets the anonymous Callable hand the grid back, since it can only
        // capture final locals.
        final GridView[] grid = new GridView[1];
        waitFor(app, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is looked up again on every poll, so one that appears only after
                // loading is still found.
                grid[0] = (GridView) root.findViewById(gridId);
                return grid[0] != null && grid[0].getAdapter() != null
                        && grid[0].getAdapter().getCount() == count;
            }
        });
        return grid[0];
    }

    /**
     * Runs the main looper (and the app's service starts) until the condition holds, for at
     * most 20 seconds.
     */
    public static void waitFor(Application app, Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, not the looper's clock, because the awaited work runs
        // on real background threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            // Service starts posted by this pass of main-thread work run before the condition is
            // checked.
            runStartedServices(app);
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that holds on the
            // last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
