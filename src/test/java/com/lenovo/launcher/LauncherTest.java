package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.launcher.childrenmode.ChildrenModeChooseApp;
import com.lenovo.launcher.childrenmode.ChildrenModeDB;
import com.lenovo.launcher.childrenmode.ChildrenModeSetting;
import com.lenovo.launcher.customui.SettingsValue;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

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
