package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.storeserver.StoreServer;
import com.lenovo.launcher.childrenmode.ChildrenModeChooseApp;
import com.lenovo.launcher.childrenmode.ChildrenModeDB;
import com.lenovo.launcher.childrenmode.ChildrenModeSetting;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.SearchTestSupport;
import com.lenovo.launcher.settings.SeniorSettings;
import com.lenovo.launcher.tutorials.TutorialsAnimActivity;
import com.lenovo.launcher.widgets.weatherclock.WeatherInfoActivity;
import com.lenovo.launcher.widgets.weatherclock.WeatherWidgetProvider;
import com.lenovo.weather.WeatherTestSupport;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The home screen as the app starts it: the HOME activity from its intent, the apps of the device
 * bound by the model onto pages and the dock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {
    private Application mApp;
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(mApp);
    }

    /** The device has count apps; the HOME activity starts and binds them. */
    private void startHome(int count) {
        StartLauncher.installApps(mApp, count);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(mApp.getPackageName());
        ComponentName cn = mApp.getPackageManager().resolveActivity(home, 0)
                .activityInfo.getComponentName();
        assertEquals(Launcher.class.getName(), cn.getClassName());
        mController = Robolectric.buildActivity(Launcher.class, home.setComponent(cn)).setup();
        mLauncher = mController.get();
        StartLauncher.idle();
    }

    @Test
    public void theHomeScreenShowsTheAppsOnAPageTheDockAndThePageIndicator() {
        startHome(8);

        Workspace workspace = mLauncher.getWorkspace();
        assertEquals(1, workspace.getPageCount());
        ArrayList<String> page = texts(workspace.getPageAt(0));
        assertTrue(page.toString(), page.contains("Gallery"));
        assertTrue(page.toString(), page.contains("Settings"));
        // The default layout fills the dock with the phone, messaging and browser apps.
        ArrayList<String> dock = texts(mLauncher.getHotseat());
        assertTrue(dock.toString(), dock.contains("Phone"));
        assertTrue(dock.toString(), dock.contains("Browser"));
        assertTrue(dock.toString(), !dock.contains("Gallery"));
        assertTrue(mLauncher.getHotseat().isShown());
        assertTrue(mLauncher.mIndicator.isShown());
        assertSame(mLauncher.mIndicator, workspace.getPageIndicator());
    }

    @Test
    public void tappingAnAppIconStartsItsApp() {
        startHome(8);

        View gallery = findText(mLauncher.getWorkspace(), "Gallery");
        assertNotNull(gallery);
        gallery.performClick();

        Intent started = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.gallery3d",
                "com.android.gallery3d.app.GalleryActivity"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aTapOnTheCityOfTheWeatherClockWidgetOpensTheChooseCityScreen() throws Exception {
        startHome(8);
        AppWidgetManager awm = AppWidgetManager.getInstance(mApp);
        int widgetId = Shadows.shadowOf(awm).createWidget(WeatherWidgetProvider.class,
                R.layout.weather_widget_layout);
        WeatherTestSupport.drainExecutor();

        Shadows.shadowOf(awm).getViewFor(widgetId).findViewById(R.id.city_click).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WeatherInfoActivity.class.getName(),
                Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheDesktopSettings() {
        startHome(2);

        RoboMenu menu = new RoboMenu(mLauncher);
        mLauncher.onCreateOptionsMenu(menu);

        Intent settings = menu.findItem(2).getIntent();
        assertEquals(SeniorSettings.class.getName(),
                mApp.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void onATenInchTabletTheMenuKeyOpensThePadSettings() {
        startHome(2);

        View window = mLauncher.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(Shadows.shadowOf(popup).isShowing());
        assertEquals(4, popup.getMenu().size());
        popup.getMenu().performIdentifierAction(2, 0);

        Intent settings = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(com.lenovo.launcher.settings2.MainActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
    }

    @Test
    public void theScreenManagerOpensFromTheMenuAndClosesOntoTheHomePage() {
        startHome(8);
        RoboMenu menu = new RoboMenu(mLauncher);
        mLauncher.onCreateOptionsMenu(menu);

        mLauncher.onOptionsItemSelected(menu.findItem(3));
        StartLauncher.idle();
        ScreenMngPagedView screens = mLauncher.getScreenMngPagedView();
        assertEquals(View.VISIBLE, screens.getVisibility());
        assertTrue(mLauncher.isDraggingEnabled());

        mLauncher.exitScreenManagementMode(true, false);
        StartLauncher.idle();
        assertTrue(screens.getVisibility() != View.VISIBLE);
        assertTrue(mLauncher.getWorkspace().isShown());
    }

    @Test
    public void eachThumbnailDragInTheOverviewReordersThePagesForGoodAndBackClosesIt()
            throws Exception {
        for (int i = 0; i < 20; i++) {
            LauncherTestUtil.addLauncherApp(mApp, "com.example.app" + i, "com.example.app" + i + ".Main");
        }
        startHome(22);
        Workspace workspace = mLauncher.getWorkspace();
        View[] pages = { workspace.getPageAt(0), workspace.getPageAt(1), workspace.getPageAt(2) };
        ArrayList<String> thirdApps = texts(pages[2]);
        ArrayList<Long> order = new ArrayList<Long>(workspace.getScreenOrder());
        RoboMenu menu = new RoboMenu(mLauncher);
        mLauncher.onCreateOptionsMenu(menu);
        mLauncher.onOptionsItemSelected(menu.findItem(3));
        StartLauncher.idle();

        // The first thumbnail goes onto the second, then the third onto the first.
        dragThumbnail(0, 1);
        dragThumbnail(2, 0);

        assertSame(pages[2], workspace.getPageAt(0));
        assertSame(pages[1], workspace.getPageAt(1));
        assertSame(pages[0], workspace.getPageAt(2));
        assertEquals((long) order.get(2), workspace.getScreenIdForPageIndex(0));
        mLauncher.onBackPressed();
        StartLauncher.idle();
        assertTrue(mLauncher.getScreenMngPagedView().getVisibility() != View.VISIBLE);

        // After a restart (a new process) the pages come in the stored order.
        LauncherTestUtil.freshAppState(mApp);
        startHome(22);
        assertEquals(thirdApps, texts(mLauncher.getWorkspace().getPageAt(0)));
    }

    /** Holds the thumbnail at position from (reading order) and lets it go on the one at to. */
    private void dragThumbnail(int from, int to) throws Exception {
        CellLayout thumbnails = (CellLayout) mLauncher.getScreenMngPagedView().getPageAt(0);
        int columns = thumbnails.getCountX();
        View window = mLauncher.getWindow().getDecorView();
        int[] start = middle(thumbnails.getChildAt(from % columns, from / columns));
        int[] end = middle(thumbnails.getChildAt(to % columns, to / columns));
        long down = SystemClock.uptimeMillis();
        touch(window, down, down, MotionEvent.ACTION_DOWN, start[0], start[1]);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(window, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, end[0] - 1, end[1]);
        touch(window, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, end[0], end[1]);
        // The thumbnails make way once the drag has rested (an Alarm on the wall clock).
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(window, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end[0], end[1]);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Frames are drawn: the overview's page snap comes to its end.
        mLauncher.getScreenMngPagedView().computeScroll();
        mLauncher.getScreenMngPagedView().computeScroll();
    }

    @Test
    public void aSwipeTurnsThePageAndThePageIndicatorFollows() {
        // 4 apps go to the dock, 18 to the desktop: a full page and a second one.
        startHome(22);
        Workspace workspace = mLauncher.getWorkspace();
        StretchPageIndicator indicator = (StretchPageIndicator) mLauncher.mIndicator;
        assertEquals(2, workspace.getPageCount());
        assertEquals(0, workspace.getCurrentPage());

        View window = mLauncher.getWindow().getDecorView();
        int width = window.getWidth();
        int y = window.getHeight() / 3;
        long down = SystemClock.uptimeMillis();
        touch(window, down, down, MotionEvent.ACTION_DOWN, width * 3 / 4, y);
        touch(window, down, down + 100, MotionEvent.ACTION_MOVE, width / 2, y);
        touch(window, down, down + 200, MotionEvent.ACTION_MOVE, width / 4, y);
        touch(window, down, down + 300, MotionEvent.ACTION_UP, width / 4, y);
        for (int i = 0; i < 100 && workspace.isPageMoving(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            workspace.computeScroll();
        }

        assertEquals(1, workspace.getCurrentPage());
        assertEquals(1, indicator.getCurrentPage());
        assertTrue(texts(workspace.getPageAt(1)).size() > 0);
    }

    @Test
    public void rotatingLaysTheWindowOutForLandscapeWithTheDockOnTheRight() {
        startHome(8);
        View hotseat = mLauncher.getHotseat();
        assertEquals(Gravity.BOTTOM, lp(hotseat).gravity);

        // The window stays (configChanges): onConfigurationChanged lays it out again.
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange(mApp.getResources().getConfiguration());
        assertSame(mLauncher, mController.get());
        StartLauncher.idle();

        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        assertTrue(grid.isLandscape);
        hotseat = mLauncher.getHotseat();
        assertEquals(Gravity.RIGHT, lp(hotseat).gravity);
        assertEquals(grid.hotseatBarHeightPx, lp(hotseat).width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp(hotseat).height);
        assertEquals(Gravity.RIGHT, lp(mLauncher.findViewById(
                com.lenovo.launcherhdmarket.R.id.hdockview)).gravity);
        assertTrue(texts(hotseat).contains("Phone"));
        // The pages end where the dock begins.
        Workspace workspace = mLauncher.getWorkspace();
        assertTrue(workspace.getRight() - workspace.getPaddingRight() <= hotseat.getLeft());
    }

    @Test
    public void aLargerIconSizeDrawsTheDesktopIconsLarger() {
        startHome(8);

        // As the icon size pane does: store the size, then tell the launcher.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(SettingsValue.PREF_ICON_SIZE, "1.15").commit();
        try {
            mApp.sendBroadcast(new Intent(SettingsValue.ACTION_DO_ICON_SIZE));
            StartLauncher.idle();
            assertEquals((int) (mApp.getResources().getDimensionPixelSize(
                    com.lenovo.launcherhdmarket.R.dimen.app_icon_texture_size) * 1.15f),
                    ((TextView) findText(mLauncher.getWorkspace(), "Gallery"))
                            .getCompoundDrawables()[1].getIntrinsicWidth());
        } finally {
            // The icon size is kept for the process; later tests start at the stored default.
            Utilities.sIconTextureWidth = 0;
        }
    }

    @Test
    public void confirmingTheRemoveDialogOfAnAppStartsItsUninstall() {
        startHome(8);
        ShortcutInfo gallery = (ShortcutInfo) findText(mLauncher.getWorkspace(), "Gallery").getTag();

        Intent remove = new Intent("com.lenovo.launcherhdmarket.INTERNAL_ACTION_SHOW_REMOVE_DIALOG");
        remove.putExtra("internal-action-stub-id", gallery.id);
        remove.putExtra("internal-action-stub-title", gallery.title);
        mApp.sendBroadcast(remove);
        StartLauncher.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartLauncher.idle();

        Intent started = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.android.gallery3d", started.getDataString());
    }

    @Test
    public void anItemIsRemovedByTheAppsOwnRequestButNotByAnotherApps() throws Exception {
        startHome(8);
        ShortcutInfo gallery = (ShortcutInfo) findText(mLauncher.getWorkspace(), "Gallery").getTag();
        Intent remove = new Intent("com.lenovo.launcherhdmarket.INTERNAL_ACTION.REMOVE_WIDGET_ANIWHERE")
                .putExtra("internal-action-stub-id", gallery.id);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        Shadows.shadowOf(mApp.getPackageManager()).installPackage(other);

        mApp.createPackageContext("com.example.other", 0).sendBroadcast(remove);
        StartLauncher.idle();
        assertSame(gallery, LauncherModel.sBgItemsIdMap.get(gallery.id));

        mApp.sendBroadcast(remove);
        StartLauncher.idle();
        assertNull(LauncherModel.sBgItemsIdMap.get(gallery.id));
    }

    @Test
    public void locatingAnAppTurnsToItsPage() {
        startHome(22);
        Workspace workspace = mLauncher.getWorkspace();
        ShortcutInfo onSecondPage = (ShortcutInfo) ((CellLayout) workspace.getPageAt(1))
                .getShortcutsAndWidgets().getChildAt(0).getTag();

        Intent locate = new Intent("com.lenovo.action.ACTION_LOCATE_APP");
        locate.putExtra("component", onSecondPage.intent.getComponent());
        mApp.sendBroadcast(locate);
        StartLauncher.idle();
        for (int i = 0; i < 100 && workspace.isPageMoving(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            workspace.computeScroll();
        }

        assertEquals(1, workspace.getCurrentPage());
        assertTrue(mLauncher.mIsLocationEnd);
    }

    @Test
    public void theStoredHomePageIsTheStartPage() {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt("workspace_default_page", 1).commit();
        // A later start of the process loads the home data too: with the Launcher up before
        // that load has run, the items are bound twice.
        Shadows.shadowOf(LauncherAppState.getInstance().getModel().mWorkerThread.getLooper())
                .pause();
        ((LauncherApplication) mApp).onCreate();
        startHome(22);

        assertEquals(1, mLauncher.getWorkspace().getCurrentPage());
    }

    @Test
    public void anUpdatedAppShowsItsNewTitleAndIconOnTheDesktopAndInTheDatabase() {
        startHome(8);
        ShortcutInfo gallery = (ShortcutInfo) findText(mLauncher.getWorkspace(), "Gallery").getTag();
        Bitmap oldIcon = gallery.getIcon();

        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.android.gallery3d";
        activity.name = "com.android.gallery3d.app.GalleryActivity";
        activity.nonLocalizedLabel = "Photos";
        activity.applicationInfo = mApp.getPackageManager().resolveActivity(gallery.intent, 0)
                .activityInfo.applicationInfo;
        Shadows.shadowOf(mApp.getPackageManager()).addOrUpdateActivity(activity);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED,
                Uri.parse("package:com.android.gallery3d")));
        StartLauncher.idle();

        assertSame(gallery, findText(mLauncher.getWorkspace(), "Photos").getTag());
        assertTrue(oldIcon != gallery.getIcon());
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(
                gallery.id, false), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Photos", c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE)));
        c.close();
    }

    @Test
    public void aDoubleTapOnEmptyDesktopSpaceRunsTheDoubleClickGesture() {
        startHome(2);
        View window = mLauncher.getWindow().getDecorView();
        int x = window.getWidth() / 2;
        int y = window.getHeight() / 2;
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(window, down, down, MotionEvent.ACTION_DOWN, x, y);
            touch(window, down, down + 50, MotionEvent.ACTION_UP, x, y);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // The default double-click gesture locks the screen, asking first for device admin.
        Intent started = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started.getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAppInstalledAfterTheStartShowsTheNewMarkUntilItIsOpened() {
        startHome(8);
        LauncherTestUtil.addLauncherApp(mApp, "com.example.game", "com.example.game.Main");
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.game")));
        StartLauncher.idle();
        View game = findText(mLauncher.getWorkspace(), "com.example.game.Main");
        View gallery = findText(mLauncher.getWorkspace(), "Gallery");
        assertTrue(hasNewMark(game));
        assertTrue(!hasNewMark(gallery));

        game.performClick();
        assertEquals("com.example.game.Main",
                Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!hasNewMark(game));
    }

    /** Whether the view paints the red "new" tip. */
    private static boolean hasNewMark(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // As its parent does, the canvas follows the view's scroll.
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == 0xffe53935) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theFirstStartShowsTheTutorial() {
        mApp.getSharedPreferences(SettingsValue.PREF_FOR_TUTORIALS_ANIM, 0).edit().clear().commit();
        startHome(2);

        assertEquals(TutorialsAnimActivity.class.getName(),
                Shadows.shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void childrenModeShowsOnlyTheChildrensAppsUntilItsSettingsLeaveIt() {
        startHome(8);
        ChildrenModeChooseApp.setSystemAppListChanged(true);
        ShortcutInfo gallery = new ShortcutInfo();
        gallery.title = "Gallery";
        new ChildrenModeDB(mApp).dbInsertItem(gallery);

        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(SettingsValue.PREF_CHILDREN_MODE, true).commit();
        mApp.sendBroadcast(new Intent(SettingsValue.ACTION_CHILDREN_MODE_START));
        StartLauncher.idle();
        Workspace workspace = mLauncher.getWorkspace();
        assertEquals("[Gallery]", texts(workspace).toString());
        assertTrue(!mLauncher.getHotseat().isShown());

        // The menu key asks for the code instead of opening the menu.
        assertTrue(!mLauncher.onPrepareOptionsMenu(new RoboMenu(mLauncher)));
        Intent setting = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(ChildrenModeSetting.class.getName(), setting.getComponent().getClassName());
        Shadows.shadowOf(mLauncher).receiveResult(setting, 1002, null);
        StartLauncher.idle();

        assertTrue(!mLauncher.isChildrenMode());
        assertTrue(texts(workspace).toString(), texts(workspace).contains("Settings"));
        assertTrue(mLauncher.getHotseat().isShown());
    }

    /**
     * A desktop of placeholder apps (not installed; title and package each), one per cell of the
     * first row, as a restored desktop holds them; the Launcher starts on it.
     */
    private void startWithPlaceholders(String... titlesAndPackages) throws Exception {
        StoreServer.startIfAbsent();
        ContentValues screen = new ContentValues();
        screen.put(LauncherSettings.WorkspaceScreens._ID, 0L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        mApp.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        for (int i = 0; i < titlesAndPackages.length; i += 2) {
            ContentValues item = new ContentValues();
            item.put(LauncherSettings.Favorites.TITLE, titlesAndPackages[i]);
            item.put(LauncherSettings.Favorites.INTENT, new Intent(Intent.ACTION_MAIN)
                    .setComponent(new ComponentName(titlesAndPackages[i + 1], "forDummy")).toUri(0));
            item.put(LauncherSettings.Favorites.ITEM_TYPE, 8);
            item.put(LauncherSettings.Favorites.SUB_ITEM_TYPE, 1);
            item.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
            item.put(LauncherSettings.Favorites.SCREEN, 0);
            item.put(LauncherSettings.Favorites.CELLX, i / 2);
            item.put(LauncherSettings.Favorites.CELLY, 0);
            item.put(LauncherSettings.Favorites.SPANX, 1);
            item.put(LauncherSettings.Favorites.SPANY, 1);
            mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, item);
        }
        mController = Robolectric.buildActivity(Launcher.class).setup();
        mLauncher = mController.get();
        StartLauncher.idle();
    }

    /** A tap on the placeholder, then on the download button of the dialog it shows. */
    private void tapAndAgreeToDownload(View placeholder) {
        placeholder.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.lenovo.launcherhdmarket.R.id.le_dialog_positive)
                .performClick();
    }

    @Test
    public void aPlaceholderAppDownloadsFromTheStoreWithPauseAndResumeThenAsksForItsInstall()
            throws Exception {
        startWithPlaceholders("跑酷", "com.example.games.runner");
        View icon = findText(mLauncher.getWorkspace(), "跑酷");
        final ShortcutInfo runner = (ShortcutInfo) icon.getTag();
        tapAndAgreeToDownload(icon);

        // The download starts once the store has answered; a tap then pauses it.
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; !runner.isStartDownload; Thread.sleep(2)) {
            assertTrue(System.currentTimeMillis() < end);
            if (!main.isIdle()) {
                main.runOneTask();
            }
        }
        icon.performClick();
        assertTrue(runner.isDownloadPause);
        Thread.sleep(300);
        main.idle();
        assertTrue(runner.downloadProgress < 100);
        assertEquals(null, Shadows.shadowOf(mLauncher).getNextStartedActivity());

        icon.performClick();
        waitForInstallPrompt(393216);
        assertEquals(100, runner.downloadProgress);
    }

    @Test
    public void aPlaceholderWidgetAsksToDownloadThenAsksForItsInstall() throws Exception {
        LauncherTestUtil.insertPlaceholderWidget(mApp, "com.example.widgets.stocks/.Stocks", "股票", 1);
        startWithPlaceholders();

        tapAndAgreeToDownload(mLauncher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, 0)
                .getChildAt(0, 1));
        waitForInstallPrompt(172032);
    }

    /** Waits for the install of the downloaded package (of length bytes) to be asked for. */
    private void waitForInstallPrompt(long length) throws Exception {
        final Intent[] install = new Intent[1];
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = Shadows.shadowOf(mLauncher).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(length, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void aPlaceholderTheStoreLacksOrCannotBeReachedForSaysSoWithoutACrash() throws Exception {
        startWithPlaceholders("旧游戏", "com.example.games.gone");
        View icon = findText(mLauncher.getWorkspace(), "旧游戏");
        tapAndAgreeToDownload(icon);
        waitForToast(mApp.getString(com.lenovo.launcherhdmarket.R.string.dummy_app_search_not_found, "旧游戏"));

        // The store is out of reach: its requests go through a host that does not resolve.
        HttpParams params = HttpUtil.getHttpClient().getParams();
        ConnRouteParams.setDefaultProxy(params, new HttpHost("store.invalid"));
        try {
            tapAndAgreeToDownload(icon);
            waitForToast(mApp.getString(com.lenovo.launcherhdmarket.R.string.dummy_app_search_failure, "旧游戏"));
        } finally {
            ConnRouteParams.setDefaultProxy(params, null);
        }
        assertTrue(!((ShortcutInfo) icon.getTag()).isStartDownload);
    }

    private static void waitForToast(final String text) throws Exception {
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private int[] middle(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
    }

    private static FrameLayout.LayoutParams lp(View v) {
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    private static void touch(View target, long downTime, long time, int action, int x, int y) {
        MotionEvent ev = MotionEvent.obtain(downTime, time, action, x, y, 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static ArrayList<String> texts(View v) {
        ArrayList<String> texts = new ArrayList<String>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
