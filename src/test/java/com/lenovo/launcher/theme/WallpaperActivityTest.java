package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wallpaper centre: the store's new wallpapers, its categories and the wallpapers of one
 * category, and the wallpapers on the device. (The centre ends its process when it is closed,
 * so these tests never close it.)
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.resetSingletons();
        ThemeTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    private <T extends Activity> T open(Intent intent, Class<T> activityClass) {
        ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
        assertEquals(activityClass.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static Intent click(Activity activity, GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsStoreAndDeviceWallpapers() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), ".lelauncher/wallpaper/beach.jpg");
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        WallpaperActivity activity = open(
                new Intent("com.lenovo.launcher.action.WALLPAPER_SETTING_MARKET"), WallpaperActivity.class);

        // the newest twenty of the store; a tap previews the picture in full size
        GridView store = ThemeTestSupport.waitForGrid(mApp, ThemeTestSupport.page(activity, 0), R.id.wallpaper_net_grid, 20);
        Intent preview = click(activity, store, 0);
        assertEquals("com.lenovo.launcher.action.WALLPAPER_PREVIEW_MARKET", preview.getAction());
        assertEquals("http://images.example/static/wp/1046_2160x1920.jpg",
                preview.getStringExtra("EXTRA_INDENTITY"));

        GridView local = ThemeTestSupport.waitForGrid(mApp, ThemeTestSupport.page(activity, 2), R.id.wallpaper_local_grid, 1);
        assertEquals("beach", ((Content) local.getAdapter().getItem(0)).getInfo("name"));
    }

    @Test
    public void aCategoryListsItsWallpapers() throws Exception {
        WallpaperActivity activity = open(
                new Intent("com.lenovo.launcher.action.WALLPAPER_SETTING_MARKET"), WallpaperActivity.class);

        // the store's first page of thirty categories but the one never shown
        GridView categories = ThemeTestSupport.waitForGrid(mApp, ThemeTestSupport.page(activity, 1), R.id.wallpaper_net_grid, 29);
        assertEquals("Space", ((Content) categories.getAdapter().getItem(3)).getName());
        Intent open = click(activity, categories, 3);
        assertEquals("Space", open.getStringExtra("nm"));

        NetWallpaperClassificationActivity category = open(open, NetWallpaperClassificationActivity.class);
        assertEquals("Space", category.getActionBar().getTitle());
        ThemeTestSupport.waitForGrid(mApp, category.getWindow().getDecorView(), R.id.wallpaper_net_grid, 5);
    }

    @Test
    public void theCategoriesGoOnPastAPageHoldingTheOneNeverShown() throws Exception {
        Manager manager = Manager.getInstance(mApp);
        manager.loadContent(Manager.ContentType.WallpaperNetClassification, false);
        assertTrue(manager.hasMore(Manager.ContentType.WallpaperNetClassification));
        // the next page starts after the thirty listed, the hidden one among them
        assertEquals(31, manager.loadContent(Manager.ContentType.WallpaperNetClassification, true).size());
        assertFalse(manager.hasMore(Manager.ContentType.WallpaperNetClassification));
    }

    @Test
    public void madeAgainForANewConfigurationItKeepsItsTab() throws Exception {
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent("com.lenovo.launcher.action.WALLPAPER_SETTING_MARKET")).setup();
        ThemeTestSupport.page(controller.get(), 2);

        Configuration larger = new Configuration(mApp.getResources().getConfiguration());
        larger.fontScale = 1.3f;
        controller.configurationChange(larger);

        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.theme_table_view_pager)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneTheLocalTabShowsAndOpensItsPage() throws Exception {
        WallpaperActivity activity = open(
                new Intent("com.lenovo.launcher.action.WALLPAPER_SETTING_MARKET"), WallpaperActivity.class);
        ShadowLooper.idleMainLooper();

        // the three tabs share the action bar beside its menu
        View local = ((ViewGroup) activity.getActionBar().getCustomView()).getChildAt(2);
        Rect shown = new Rect();
        assertTrue(local.getGlobalVisibleRect(shown));
        assertEquals(local.getWidth(), shown.width());
        local.performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.theme_table_view_pager)).getCurrentItem());
    }
}
