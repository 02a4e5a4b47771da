/*
 * Checks PreviewActivity for local and store wallpapers. Each test loads the list of its type in
 * the Manager, checks that the preview intent resolves to PreviewActivity, and builds it. It then
 * waits for apply to be enabled, clicks it and waits for the activity to finish. The bitmap the
 * wallpaper shadow received is compared with the source picture. The store test also waits for a
 * copy of the wallpaper to appear among the ones on the device.
 */
package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Button;

import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The wallpaper preview: applying a wallpaper to the desktop, and keeping a store wallpaper
 * among the ones on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.resetSingletons();
        ThemeTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Loads the list of the given type as its page does and previews the item. */
    private PreviewActivity preview(final Manager.ContentType type, final String identity)
            throws Exception {
        // Starts the asynchronous load and waits until the identity is listed, so the preview is
        // opened only for an item the list already holds.
        final Manager manager = Manager.getInstance(mApp);
        manager.loadContentAsync(type, false);
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getContent(type, identity) != null;
            }
        });
        Intent intent = new Intent("com.lenovo.launcher.action.WALLPAPER_PREVIEW_MARKET");
        intent.putExtra("EXTRA_INDENTITY", identity);
        intent.putExtra("EXTRA_CONTENT_TYPE", type);
        // Resolving the action first checks that the manifest routes it to PreviewActivity, before
        // the test builds that class directly.
        ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
        assertEquals(PreviewActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * Waits for apply to be enabled, clicks it and waits until the preview finishes, which is when
     * the tests read the wallpaper.
     */
    private void apply(final PreviewActivity preview) throws Exception {
        final Button apply = (Button) preview.findViewById(R.id.wallsetloadButton);
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apply.isEnabled();
            }
        });
        apply.performClick();
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isFinishing();
            }
        });
    }

    @Test
    public void appliesAWallpaperOfTheDeviceToTheDesktop() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper/dunes.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 64 by 48 picture is expected to reach the desktop at that same size when applied
        // without cropping.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        apply(preview(Manager.ContentType.WallpaperLocal, file.getAbsolutePath()));

        Bitmap desktop = Shadows.shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(desktop);
        assertEquals(64, desktop.getWidth());
        assertEquals(48, desktop.getHeight());
    }

    @Test
    public void appliesTheBlurChosenInTheMenu() throws Exception {
        // black on the left, white on the right
        File file = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper/halves.png");
        file.getParentFile().mkdirs();
        // 200 by 100: first filled white, then the left 100 columns painted black.
        Bitmap halves = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                halves.setPixel(x, y, Color.BLACK);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        PreviewActivity preview = preview(Manager.ContentType.WallpaperLocal, file.getAbsolutePath());
        final Button apply = (Button) preview.findViewById(R.id.wallsetloadButton);
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apply.isEnabled();
            }
        });
        // The heavy blur is chosen through the menu handler directly, after the picture has
        // loaded.
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.blur_heavy));
        apply(preview);

        Bitmap desktop = Shadows.shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(200, desktop.getWidth());
        // the edge between the halves is grey now
        int edge = Color.red(desktop.getPixel(100, 50));
        assertTrue(edge > 40 && edge < 215);
    }

    @Test
    public void keepsAStoreWallpaperOnTheDevice() throws Exception {
        // the centre's page of the wallpapers on the device, open behind the preview
        final Manager manager = Manager.getInstance(mApp);
        // getContentLoad is called for the local type, so that list exists while the store item is
        // applied.
        manager.getContentLoad(Manager.ContentType.WallpaperLocal);

        // A store item is identified by its address rather than by a file path.
        apply(preview(Manager.ContentType.WallpaperNet, "http://images.example/static/wp/1046_2160x1920.jpg"));
        Bitmap desktop = Shadows.shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(2160, desktop.getWidth());

        // The name the test expects for the kept copy in the local wallpaper folder.
        final File kept = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper/1046.jpg");
        // The copy shows up asynchronously, so the test waits until the local list holds it, then
        // checks that it is not empty.
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getContent(Manager.ContentType.WallpaperLocal, kept.getPath()) != null;
            }
        });
        assertTrue(kept.length() > 0);
    }
}
