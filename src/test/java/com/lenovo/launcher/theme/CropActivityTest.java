/*
 * Follows a local wallpaper from the theme Manager's list through PreviewActivity into
 * CropActivity, then checks the bitmap that Robolectric's wallpaper shadow received. Loading,
 * preview setup, crop setup and the apply step all finish asynchronously. Each step therefore
 * waits on a condition through ThemeTestSupport.waitFor before the next one starts. The final
 * check compares the desktop bitmap with the shape of the suggested wallpaper size.
 */
package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Cropping a wallpaper from its preview: the desktop gets the part inside the frame, which has
 * the shape of the suggested wallpaper size.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search for the first Button in the view tree, since the crop screen's apply
     * button is looked up here without an id; it returns null when there is none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // Delegates to the shared helper using this test's application.
        ThemeTestSupport.waitFor(mApp, condition);
    }

    @Test
    public void appliesTheCroppedPartToTheDesktop() throws Exception {
        // The file is placed in the folder that the local wallpaper list is loaded from, and the
        // wait below shows that the Manager finds it there.
        final File file = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper/dunes.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 600 by 600 square, so the crop keeps the full width and trims only the height.
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final Manager manager = Manager.getInstance(mApp);
        manager.loadContentAsync(Manager.ContentType.WallpaperLocal, false);
        // The preview is opened only after the Manager lists this path.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getContent(Manager.ContentType.WallpaperLocal, file.getPath()) != null;
            }
        });
        Intent intent = new Intent("com.lenovo.launcher.action.WALLPAPER_PREVIEW_MARKET");
        intent.putExtra("EXTRA_INDENTITY", file.getPath());
        intent.putExtra("EXTRA_CONTENT_TYPE", Manager.ContentType.WallpaperLocal);
        final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // An enabled apply button is taken as the sign that the preview has loaded the picture.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.findViewById(R.id.wallsetloadButton).isEnabled();
            }
        });

        // The crop menu item starts CropActivity, which Robolectric records rather than launches,
        // so the test builds it from the recorded intent.
        Shadows.shadowOf(preview).clickMenuItem(R.id.menu_crop);
        Intent cropIntent = Shadows.shadowOf(preview).getNextStartedActivity();
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        final Button apply = findButton(crop.getWindow().getDecorView());
        // The apply button of the crop screen becomes enabled once the crop is ready.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apply.isEnabled();
            }
        });
        // Confirms that the button found by the search is the apply button and not some other one
        // in the tree.
        assertEquals(mApp.getString(R.string.apply), apply.getText().toString());
        apply.performClick();
        // Finishing is taken as the sign that the wallpaper has been set.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });

        WallpaperDimensionUtil size = WallpaperDimensionUtil.getInstance(mApp);
        Bitmap desktop = Shadows.shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Width-to-height ratio of the suggested wallpaper size. For example, 2160 by 1920 gives
        // 1.125, and the expected height is then round(600 / 1.125) = 533.
        float shape = (float) size.getWallpaperDimensionWidth() / size.getWallpaperDimensionHeight();
        // the whole width of the square picture, cut to the shape
        assertEquals(600, desktop.getWidth());
        // A delta of 1 absorbs rounding in the crop.
        assertEquals(Math.round(600 / shape), desktop.getHeight(), 1);
    }
}
