package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.launcher.theme.ThemeDetailActivity;
import com.lenovo.launcher.theme.ThemeTestSupport;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The theme engine answers the theme center's broadcasts in the app's own (main) process, and a
 * theme from the store, applied, gives the home screen its icons and colours.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherContextThemeTest {

    @Test
    public void zipThemeRequestIsAnsweredFromTheAppProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        LauncherTestUtil.freshAppState(app);
        // Another app's request is not taken: only the app's own processes hold the permission.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent(LauncherContext.ACTION_LAUNCHER_THEME_ZIP)
                        .putExtra(LauncherContext.ACTION_LAUNCHER_THEME_IDENTITY, "t0"));
        assertNull(themeCenterReply(app, tasks));

        // No theme file given: the apply fails and the theme center is told so.
        app.sendBroadcast(new Intent(LauncherContext.ACTION_LAUNCHER_THEME_ZIP)
                .putExtra(LauncherContext.ACTION_LAUNCHER_THEME_IDENTITY, "t1"));
        Intent reply = themeCenterReply(app, tasks);
        assertNotNull(reply);
        assertFalse(reply.getBooleanExtra("extra_zip_theme_apply", true));
        assertEquals("t1", reply.getStringExtra(LauncherContext.ACTION_LAUNCHER_THEME_IDENTITY));
    }

    /** Runs the requests sent so far to their end; the answer the theme center got, if any. */
    private static Intent themeCenterReply(Application app, PausedExecutorService tasks) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tasks.runAll();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("action_themecenter_themechange_lelauncher_done".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    /** The picture of the first app icon on the first page. */
    private static Bitmap icon(Launcher launcher) {
        ViewGroup items = ((CellLayout) launcher.getWorkspace().getPageAt(0)).getShortcutsAndWidgets();
        for (int i = 0; ; i++) {
            if (items.getChildAt(i) instanceof BubbleTextView) {
                TextView view = (TextView) items.getChildAt(i);
                return ((FastBitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStoreThemeAppliedChangesTheIconsAndTheTextColour() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);
        StartLauncher.installApps(app, 8);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartLauncher.idle();
        ThemeTestSupport.resetSingletons();
        ThemeTestSupport.startServer();
        final Manager manager = Manager.getInstance(app);
        manager.loadContentAsync(Manager.ContentType.ThemeNet, false);
        ThemeTestSupport.waitFor(app, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getContent(Manager.ContentType.ThemeNet, "Tundra") != null;
            }
        });
        Bitmap before = icon(launcher);

        // Tundra is downloaded, then applied; its res.zip lists no folders.
        final ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent("com.lenovo.launcher.action.THEME_DETAIL_MARKET")
                        .putExtra("EXTRA_INDENTITY", "Tundra")
                        .putExtra("EXTRA_CONTENT_TYPE", Manager.ContentType.ThemeNet)).setup().get();
        final Button button = (Button) detail.findViewById(R.id.apply_button);
        for (final int text : new int[] { R.string.status_download, R.string.apply }) {
            ThemeTestSupport.waitFor(app, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return app.getString(text).equals(button.getText().toString()) && button.isEnabled();
                }
            });
            button.performClick();
        }
        ThemeTestSupport.waitFor(app, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        StartLauncher.idle();

        assertFalse(before.sameAs(icon(launcher)));
        assertEquals(0xFFFFF2CC, LauncherAppState.getInstance().getLauncherContext().getTextColor());
    }

    @Test
    public void anAppliedThemeIsNotAppliedAgainAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        LauncherTestUtil.freshAppState(app);
        WallpaperManager wm = WallpaperManager.getInstance(app);

        // The theme center applies the built-in theme, which sets its wallpaper.
        app.sendBroadcast(new Intent(LauncherContext.ACTION_LAUNCHER_THEME)
                .putExtra(LauncherContext.ACTION_LAUNCHER_THEME_NAME, app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tasks.runAll();
        assertNotNull(Shadows.shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The user picks a wallpaper of their own; the next start keeps it.
        Bitmap own = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        wm.setBitmap(own);
        LauncherTestUtil.freshAppState(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tasks.runAll();
        assertSame(own, Shadows.shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
