package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Menu;
import android.widget.Button;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcher.theme.data.ThemeApk;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The theme detail screen: downloading a store theme until it can be applied, applying a theme
 * through the launcher's theme engine, updating a theme to the store's version, deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    private Application mApp;
    private final ArrayList<ActivityController<ThemeDetailActivity>> mOpened =
            new ArrayList<ActivityController<ThemeDetailActivity>>();

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.resetSingletons();
        ThemeTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Closes the screens, so a loader still running cannot deliver into the next test. */
    @After
    public void tearDown() {
        for (ActivityController<ThemeDetailActivity> opened : mOpened) {
            opened.pause().stop().destroy();
        }
    }

    /** The screen a theme list opens for a theme, found as the list's intent finds it. */
    private ThemeDetailActivity openDetail(String identity, Manager.ContentType type) {
        Intent intent = new Intent("com.lenovo.launcher.action.THEME_DETAIL_MARKET");
        intent.putExtra("EXTRA_INDENTITY", identity);
        intent.putExtra("EXTRA_CONTENT_TYPE", type);
        ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ThemeDetailActivity.class.getName(), target.activityInfo.name);
        ActivityController<ThemeDetailActivity> opened =
                Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup();
        mOpened.add(opened);
        return opened.get();
    }

    private void waitForButton(final Button button, final int text) throws Exception {
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApp.getString(text).equals(button.getText().toString()) && button.isEnabled();
            }
        });
    }

    /** Loads the themes of the type until the one of identity is listed; returns it. */
    private Content loadUntilListed(final Manager.ContentType type, final String identity) throws Exception {
        final Manager manager = Manager.getInstance(mApp);
        manager.loadContentAsync(type, false);
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getContent(type, identity) != null;
            }
        });
        return manager.getContent(type, identity);
    }

    @Test
    public void aStoreThemeTriedOfflineDownloadsOnceTheNetworkIsBackAndUnpacks() throws Exception {
        loadUntilListed(Manager.ContentType.ThemeNet, "Jade");

        ThemeDetailActivity detail = openDetail("Jade", Manager.ContentType.ThemeNet);
        Button button = (Button) detail.findViewById(R.id.apply_button);
        waitForButton(button, R.string.status_download);
        // Tried first with no network: it says so and can be tried again.
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(mApp.getString(R.string.dialog_download_error_titles), ShadowToast.getTextOfLatestToast());
        assertEquals(mApp.getString(R.string.status_download), button.getText().toString());
        assertTrue(button.isEnabled());
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        button.performClick();
        waitForButton(button, R.string.apply);

        File theme = new File(Environment.getExternalStorageDirectory(),
                ".lelauncher/theme_phone/123/content/launcher/meta.json");
        assertTrue(theme.isFile());
    }

    @Test
    public void aStoreThemeTheStoreHasNoDownloadForCanBeTriedAgain() throws Exception {
        // withdrawn from the store since it was listed
        loadUntilListed(Manager.ContentType.ThemeNet, "Jade").setInfo("resId", "999");

        ThemeDetailActivity detail = openDetail("Jade", Manager.ContentType.ThemeNet);
        Button button = (Button) detail.findViewById(R.id.apply_button);
        waitForButton(button, R.string.status_download);
        button.performClick();
        waitForButton(button, R.string.status_download);
        assertEquals(mApp.getString(R.string.dialog_download_error_titles), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void anApkThemeOpenedInLandscapeAsksForPortraitAndOffersToApply() throws Exception {
        ComponentName skin = new ComponentName("com.example.skin", "com.example.skin.Main");
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(skin);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(ThemeApk.THEME_PACKAGE_CATEGORY);
        pm.addIntentFilterForActivity(skin, filter);
        loadUntilListed(Manager.ContentType.ThemeLocalProject, "com.example.skin");

        ThemeDetailActivity detail = openDetail("com.example.skin", Manager.ContentType.ThemeLocalProject);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        Button button = (Button) detail.findViewById(R.id.apply_button);
        assertEquals(mApp.getString(R.string.apply), button.getText().toString());
    }

    @Test
    public void applyingWaitsForTheThemeEngineAndCloses() throws Exception {
        loadUntilListed(Manager.ContentType.ThemeLocal, "DEFAULT THEME");

        final ThemeDetailActivity detail = openDetail("DEFAULT THEME", Manager.ContentType.ThemeLocal);
        Button button = (Button) detail.findViewById(R.id.apply_button);
        waitForButton(button, R.string.apply);
        button.performClick();

        Intent request = Shadows.shadowOf(mApp).getBroadcastIntents().get(
                Shadows.shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals("action_lelauncher_themechange", request.getAction());
        assertEquals("DEFAULT THEME", request.getStringExtra("ThemeIdentity"));
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
    }

    /** Waits until the theme on the device is listed in the given state. */
    private void waitForLocalTheme(final String identity, final Theme.ThemeState state) throws Exception {
        final Manager manager = Manager.getInstance(mApp);
        manager.loadContentAsync(Manager.ContentType.ThemeLocal, false);
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Theme theme = (Theme) manager.getContent(Manager.ContentType.ThemeLocal, identity);
                return theme != null && theme.getThemeState() == state;
            }
        });
    }

    @Test
    public void updateReplacesTheThemeWithTheStoreVersion() throws Exception {
        // the store has version 3 of it
        final String identity = ThemeActivityTest.installTheme("122", "Tundra", "1");
        waitForLocalTheme(identity, Theme.ThemeState.UPDATE);

        ThemeDetailActivity detail = openDetail(identity, Manager.ContentType.ThemeLocal);
        Button button = (Button) detail.findViewById(R.id.apply_button);
        waitForButton(button, R.string.apply);
        Menu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(3));
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Content theme = Manager.getInstance(mApp).getContent(Manager.ContentType.ThemeLocal, identity);
                return theme != null && "3".equals(theme.getInfo("versionCode"));
            }
        });
        assertEquals(Theme.ThemeState.NORMAL, ((Theme) Manager.getInstance(mApp)
                .getContent(Manager.ContentType.ThemeLocal, identity)).getThemeState());
        waitForButton(button, R.string.apply);
    }

    @Test
    public void deleteRemovesTheTheme() throws Exception {
        final String identity = ThemeActivityTest.installTheme("119", "Harbor", "2");
        waitForLocalTheme(identity, Theme.ThemeState.NORMAL);

        ThemeDetailActivity detail = deleteFromDetail(identity);

        assertTrue(detail.isFinishing());
        assertFalse(new File(identity).exists());
        assertNull(Manager.getInstance(mApp).getContent(Manager.ContentType.ThemeLocal, identity));
    }

    @Test
    public void deleteRemovesAThemeWhoseMetaHasNoName() throws Exception {
        // listing it records it as an unpacked download, with no title
        final String identity = ThemeActivityTest.installTheme("119", "Harbor", "2");
        FileOutputStream out = new FileOutputStream(identity + "content/launcher/meta.json");
        out.write("{\"resource_id\":\"119\",\"resource_version\":\"2\"}".getBytes("UTF-8"));
        out.close();
        waitForLocalTheme(identity, Theme.ThemeState.NORMAL);

        deleteFromDetail(identity);

        assertFalse(new File(identity).exists());
    }

    /** Opens a local theme's screen and deletes it from the menu, confirming the dialog. */
    private ThemeDetailActivity deleteFromDetail(String identity) throws Exception {
        final ThemeDetailActivity detail = openDetail(identity, Manager.ContentType.ThemeLocal);
        waitForButton((Button) detail.findViewById(R.id.apply_button), R.string.apply);
        Menu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return detail;
    }
}
