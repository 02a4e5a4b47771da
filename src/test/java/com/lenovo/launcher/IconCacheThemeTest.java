/*
 * Checks the three sources IconCache.getIcon draws from, in order, for one app registered in
 * Robolectric's package manager with R.drawable.dummy_icon as its icon. A blue PNG in the theme
 * folder, with the zip theme type set, comes first. After the file is deleted and the cache
 * flushed, the app's own drawable run through Utilities.createIconBitmap is expected. An intent
 * for an uninstalled package yields the default icon. Icons are compared by their centre pixel,
 * which native graphics mode renders for real.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lenovo.launcherhdmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * With a zip theme, an app's icon is the theme's picture named after the app's icon resource;
 * without one it is the app's own icon in the theme frame; an app that does not resolve gets the
 * default icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconCacheThemeTest {

    /**
     * Middle pixel of the bitmap, for example (24,24) for a 48x48 one.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void zipThemeIconWinsThenTheAppIconInTheFrameThenTheDefaultIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An app of this package whose icon is R.drawable.dummy_icon.
        ComponentName cn = new ComponentName(app.getPackageName(), "com.example.Themed");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        // The activity info gets the icon id and is written back so the package manager reports
        // it.
        ActivityInfo ai = pm.addActivityIfNotPresent(cn);
        ai.icon = R.drawable.dummy_icon;
        pm.addOrUpdateActivity(ai);
        // A MAIN/LAUNCHER filter makes the component resolve as a launcher activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(cn);

        // Written before freshAppState builds the icon cache, so the cache is created with the zip
        // theme type already set.
        app.getSharedPreferences("pref_not_backup", 0).edit().putString("ThemeType", "zip").commit();
        File dir = new File(app.getFilesDir(), "themefolder/res/drawable-xxhdpi");
        dir.mkdirs();
        // The name joins the package name, dots turned to underscores, and the resource entry name
        // with a double underscore, matching R.drawable.dummy_icon of this package.
        File themed = new File(dir, "com_lenovo_launcherhdmarket__dummy_icon.png");
        Bitmap blue = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(themed);
        blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        IconCache cache = LauncherTestUtil.freshAppState(app).getIconCache();
        Bitmap icon = cache.getIcon(intent);
        // The 48-pixel picture comes back at the launcher's icon texture width.
        assertEquals(Utilities.sIconTextureWidth, icon.getWidth());
        assertEquals(Color.BLUE, centre(icon));

        // The theme has no picture for the app: its own icon, framed.
        assertTrue(themed.delete());
        // flush drops the cached blue icon so the next getIcon looks the app up again.
        cache.flush();
        icon = cache.getIcon(intent);
        assertFalse(cache.isDefaultIcon(icon));
        Bitmap own = Utilities.createIconBitmap(app.getResources().getDrawable(R.drawable.dummy_icon), app);
        assertEquals(centre(own), centre(icon));

        Intent gone = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.gone", "com.example.gone.Main"));
        assertTrue(cache.isDefaultIcon(cache.getIcon(gone)));
    }
}
