/*
 * Drives the edit-mode widget list of a started Launcher under Robolectric. Each test resets the
 * app state, inserts one workspace screen row with id 0 and rank 0, builds the Launcher and idles
 * its model. It then installs widget providers, packages or placeholder rows through the shadow
 * AppWidgetManager, the package manager and the content resolver. Entries are tapped with
 * performItemClick, and each intent the Launcher starts for a result is answered with
 * receiveResult, as the picker, bind or shortcut activity would answer it. Results are checked on
 * the page's cells and in the favorites rows read back through the content resolver.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.customizer.AllAppShortCut;
import com.lenovo.launcherhdmarket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The edit-mode widget list of the started Launcher: installed widget providers and the app's
 * own shortcuts are listed; a tap on a shortcut entry runs its CREATE_SHORTCUT activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetListTest {
    /**
     * The Application these tests run in, fetched anew in setUp before each test; the shadows and
     * the content resolver are reached through it.
     */
    private Application mApp;
    /**
     * The Launcher built in setUp. Every test taps its views and hands results to it through its
     * shadow.
     */
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(mApp);
        // The screen row is inserted before the Launcher is built, so its model loads a desktop
        // page with id 0, which getScreenWithId(0) and getCellLayout(..., 0) find later.
        ContentValues screen = new ContentValues();
        screen.put(LauncherSettings.WorkspaceScreens._ID, 0L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        mApp.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        // setup() runs create, start and resume. The idle after it lets the model finish loading
        // before any test looks at pages or the list.
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        LauncherTestUtil.idle();
    }

    @Test
    public void installedWidgetsAndOwnShortcutsAreListedAndATapRunsTheShortcutActivity() {
        // The clock has a label and a 100 x 50 minimum size, so unlike the broken provider below
        // it qualifies for the list.
        AppWidgetProviderInfo clock = installClock();
        // A widget without a minimum size is never listed.
        AppWidgetProviderInfo broken = new AppWidgetProviderInfo();
        broken.provider = new ComponentName("com.example.broken", "com.example.broken.Widget");
        broken.label = "Broken";
        Shadows.shadowOf(AppWidgetManager.getInstance(mApp)).addInstalledProvider(broken);

        // The list is refilled after both providers are installed; filling it earlier would miss
        // them.
        WidgetListView list = refreshedList();
        ArrayList<String> names = names(list);
        assertFalse(names.contains("Broken"));
        // names reads the children in order, so an index into names is also a child index of the
        // list.
        int widget = names.indexOf("World clock");
        PendingAddItemInfo info = (PendingAddItemInfo) list.getChildAt(widget).getTag();
        assertEquals(clock.provider, info.componentName);
        assertEquals(LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET, info.itemType);
        // Sorted by label, but the recommended-apps shortcut goes to index 3, or right after the
        // entries before it when they are fewer.
        ArrayList<String> others = new ArrayList<String>(names);
        others.remove(mApp.getString(R.string.recommend_apps));
        ArrayList<String> sorted = new ArrayList<String>(others);
        Collections.sort(sorted, Collator.getInstance());
        assertEquals(sorted, others);
        // Counts the entries that collate before the recommended-apps label. For example, five
        // such entries give an expected index of min(3, 5) = 3, and two give 2.
        int before = 0;
        while (before < others.size()
                && Collator.getInstance().compare(others.get(before), mApp.getString(R.string.recommend_apps)) < 0) {
            before++;
        }
        assertEquals(Math.min(3, before), names.indexOf(mApp.getString(R.string.recommend_apps)));

        int allApps = names.indexOf(mApp.getString(R.string.all_app));
        // The shadow queues the intent the Launcher starts for a result;
        // getNextStartedActivityForResult takes the next one from that queue.
        list.performItemClick(list.getChildAt(allApps), allApps, allApps);
        Intent intent = Shadows.shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, intent.getAction());
        assertEquals(new ComponentName(mApp, AllAppShortCut.class), intent.getComponent());
    }

    @Test
    public void thePlaceholderOfAWidgetThatMayNotBeBoundIsReplacedByTheWidgetPickedForIt() {
        // Unlike installClock, this provider is not added to the AppWidgetManager yet, and it has
        // no label; only its package is installed, so the Launcher cannot bind it when
        // bindAppWidget runs.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.minWidth = 100;
        clock.minHeight = 50;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.clock";
        Shadows.shadowOf(mApp.getPackageManager()).installPackage(pkg);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(mApp));
        // NO_ID means the item has no widget id yet. The cell (0, 2) with a 2 x 1 span is where
        // the tests look for the view.
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(LauncherAppWidgetInfo.NO_ID, clock.provider);
        item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        item.screenId = 0;
        item.cellX = 0;
        item.cellY = 2;
        item.spanX = 2;
        item.spanY = 1;

        // The app is installed, its widget cannot be bound: a placeholder shows; a tap on it opens
        // the widget picker.
        mLauncher.bindAppWidget(item);
        CellLayout page = mLauncher.getCellLayout(item.container, 0);
        assertTrue(page.getChildAt(0, 2) instanceof DummyAppWidgetView);
        assertTrue(item.subItemType + " " + item.appWidgetId + " " + page.getShortcutsAndWidgets().getChildCount() + page.getShortcutsAndWidgets().getChildAt(page.getShortcutsAndWidgets().getChildCount()-1), page.getChildAt(0, 2) instanceof DummyAppWidgetView);
        page.getChildAt(0, 2).performClick();
        Intent pick = Shadows.shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The pick intent carries the widget id the Launcher allocated. The -1 default would only
        // show if the extra were missing.
        int appWidgetId = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // Installing and binding before receiveResult do what a picker would do, so the Launcher's
        // result handling finds a bound widget for that id.
        widgets.addInstalledProvider(clock);
        widgets.bindAppWidgetId(appWidgetId, clock.provider);
        Shadows.shadowOf(mLauncher).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));

        // The same cell is read again: the placeholder must have been replaced there, not merely
        // joined by a new view.
        View widget = page.getChildAt(0, 2);
        assertTrue(String.valueOf(widget), widget instanceof AppWidgetHostView);
        assertEquals(appWidgetId, ((AppWidgetHostView) widget).getAppWidgetId());
    }

    @Test
    public void theListOpenedInEditModeShowsItsEntriesWhole() {
        // A long press on an empty place of the page opens edit mode with the list's arrow; a tap
        // on the arrow opens the list.
        View page = mLauncher.getWorkspace().getPageAt(mLauncher.getCurrentWorkspaceScreen());
        // The press point is the page's centre in window coordinates, because the events go to the
        // decor view.
        int[] at = new int[2];
        page.getLocationInWindow(at);
        View window = mLauncher.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + page.getWidth() / 2, at[1] + page.getHeight() / 2, 0));
        // The down and up share one down time, with a one-second idle between them, so the
        // long-press timeout fires before the up arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP,
                at[0] + page.getWidth() / 2, at[1] + page.getHeight() / 2, 0));
        assertTrue(mLauncher.getWorkspace().isInEditViewMode());
        // The id is spelled widget_costum_layout in the resources; refreshedList finds the panel
        // by the same id.
        WidgetListPanel panel = (WidgetListPanel) mLauncher.findViewById(R.id.widget_costum_layout);
        panel.findViewById(R.id.arrow_view_id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View name = panel.getWidgetListView().getChildAt(0).findViewById(R.id.widget_name);
        Rect shown = new Rect();
        assertTrue(name.getGlobalVisibleRect(shown));
        // A visible rectangle as tall as the view shows that the first entry's name is not clipped
        // by the panel.
        assertEquals(name.getHeight(), shown.height());
    }

    @Test
    public void entriesAreAddedOneAfterAnotherWhetherAnAddIsRefusedOrDone() {
        installClock();
        WidgetListView list = refreshedList();
        ArrayList<String> names = names(list);

        // The user refuses to let the launcher bind the widget.
        Intent bind = tap(list, names.indexOf("World clock"));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        Shadows.shadowOf(mLauncher).receiveResult(bind, Activity.RESULT_CANCELED, null);
        // The shortcut activity makes its shortcut, which is placed.
        Intent create = tap(list, names.indexOf(mApp.getString(R.string.all_app)));
        // create() runs the shortcut activity's onCreate, which sets its result. getResultIntent
        // then hands that result to the Launcher as the created shortcut.
        AllAppShortCut made = Robolectric.buildActivity(AllAppShortCut.class, create).create().get();
        Shadows.shadowOf(mLauncher).receiveResult(create, Activity.RESULT_OK,
                Shadows.shadowOf(made).getResultIntent());
        // If the third tap still starts an activity, neither the refused add nor the finished one
        // left the list unable to start the next.
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, tap(list, names.indexOf(mApp.getString(R.string.recommend_apps))).getAction());
    }

    @Test
    public void aShortcutAddedToTheAddPageIsSavedOnThePageItBecomes() {
        Workspace workspace = mLauncher.getWorkspace();
        // Edit mode is entered first. The last page is made current so that the shortcut lands on
        // the add page.
        workspace.enterEditViewMode();
        workspace.setCurrentPage(workspace.getPageCount() - 1);
        CellLayout addPage = (CellLayout) workspace.getPageAt(workspace.getPageCount() - 1);
        WidgetListView list = refreshedList();

        Intent create = tap(list, names(list).indexOf(mApp.getString(R.string.all_app)));
        AllAppShortCut made = Robolectric.buildActivity(AllAppShortCut.class, create).create().get();
        Shadows.shadowOf(mLauncher).receiveResult(create, Activity.RESULT_OK,
                Shadows.shadowOf(made).getResultIntent());

        // The shortcut is found by its item type, since the cell it takes is not fixed by the
        // test.
        ItemInfo info = (ItemInfo) added(addPage, LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT).getTag();
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(info.id, false),
                null, null, null, null);
        c.moveToFirst();
        // The screen id is read after the add; the stored SCREEN column must name the page the add
        // page has become.
        assertEquals(workspace.getIdForScreen(addPage),
                c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN)));
        c.close();
    }

    /**
     * Clicks the entry at position and returns the intent the Launcher started for a result in
     * answer.
     */
    private Intent tap(WidgetListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return Shadows.shadowOf(mLauncher).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPlaceholderWidgetShowsTheLabelSavedWithIt() {
        // The placeholder row is written straight into the database for the clock component with
        // its label. No clock provider is installed in this test.
        LauncherTestUtil.insertPlaceholderWidget(mApp, "com.example.clock/.ClockWidget", "World clock", 2);

        // The model loads the desktop again, as after a restore.
        LauncherAppState.getInstance().getModel().restartLauncher();
        LauncherTestUtil.idle();

        // Cell (0, 2) of the desktop page with id 0 is where the placeholder is expected after the
        // reload.
        View placeholder = mLauncher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, 0)
                .getChildAt(0, 2);
        assertTrue(String.valueOf(placeholder), placeholder instanceof DummyAppWidgetView);
        assertEquals("World clock",
                ((TextView) placeholder.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPlaceholderWidgetBoundAtOnceKeepsItsWidgetOverRestarts() {
        installClock();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.clock";
        // With the provider and package installed and binding allowed, the loader can bind the
        // placeholder itself, without starting any activity.
        Shadows.shadowOf(mApp.getPackageManager()).installPackage(pkg);
        Shadows.shadowOf(AppWidgetManager.getInstance(mApp)).setAllowedToBindAppWidgets(true);
        long id = LauncherTestUtil.insertPlaceholderWidget(mApp, "com.example.clock/.ClockWidget",
                "World clock", 2);

        // bound holds the widget id seen on the previous load, or -1 before the first load.
        int bound = -1;
        for (int start = 0; start < 2; start++) {
            LauncherAppState.getInstance().getModel().restartLauncher();
            LauncherTestUtil.idle();
            View widget = mLauncher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, 0)
                    .getChildAt(0, 2);
            assertTrue(String.valueOf(widget), widget instanceof AppWidgetHostView);
            int appWidgetId = ((AppWidgetHostView) widget).getAppWidgetId();
            Cursor c = mApp.getContentResolver().query(
                    LauncherSettings.Favorites.getContentUri(id, false), null, null, null, null);
            assertTrue(c.moveToFirst());
            // The id shown on screen must also be stored in APPWIDGET_ID, so that the next load
            // reads it back instead of binding a new widget.
            assertEquals(appWidgetId,
                    c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID)));
            c.close();
            // The next start binds the same widget again.
            assertTrue(bound == -1 || bound == appWidgetId);
            bound = appWidgetId;
        }
    }

    @Test
    public void inEditModeAddedItemsShowDeleteBadgesAndAShortcutsBadgeRemovesIt() {
        AppWidgetProviderInfo clock = installClock();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(mApp));
        // Edit mode is entered before the adds, so the items added while it is on must come with
        // their badges.
        mLauncher.getWorkspace().enterEditViewMode();
        WidgetListView list = refreshedList();
        CellLayout page = mLauncher.getWorkspace().getScreenWithId(0);

        // A widget tapped in the list (its binding allowed) gets its badge at once.
        int clockEntry = names(list).indexOf("World clock");
        list.performItemClick(list.getChildAt(clockEntry), clockEntry, clockEntry);
        Intent bind = Shadows.shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        // The id is taken from the bind intent and bound on the shadow. RESULT_OK is then sent
        // with an empty intent, so the Launcher must use the id it allocated itself.
        int appWidgetId = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        widgets.bindAppWidgetId(appWidgetId, clock.provider);
        Shadows.shadowOf(mLauncher).receiveResult(bind, Activity.RESULT_OK, new Intent());
        assertTrue(((LauncherAppWidgetHostView) added(page,
                LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET)).isInEditViewMode());

        // The all-apps shortcut, as its activity returns it.
        int allApps = names(list).indexOf(mApp.getString(R.string.all_app));
        list.performItemClick(list.getChildAt(allApps), allApps, allApps);
        Intent create = Shadows.shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        // setup() runs the shortcut activity through resume. Its result intent carries the
        // shortcut to add.
        Activity shortcutActivity = Robolectric.buildActivity(AllAppShortCut.class, create).setup().get();
        Shadows.shadowOf(mLauncher).receiveResult(create, Activity.RESULT_OK,
                Shadows.shadowOf(shortcutActivity).getResultIntent());
        // The idle lets the work posted by the add finish before the shortcut view is looked up on
        // the page.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BubbleTextView shortcut = (BubbleTextView) added(page,
                LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        ItemInfo info = (ItemInfo) shortcut.getTag();

        // A tap on the badge over the icon's top left corner, then OK in the dialog.
        int[] loc = new int[2];
        shortcut.getLocationInWindow(loc);
        // x is the left edge of the top drawable, which is centred in the view, and y is the top
        // padding. For example, a width of 180 with a 96-wide icon puts x 42 pixels right of the
        // view's left edge.
        int x = loc[0] + (shortcut.getWidth()
                - shortcut.getCompoundDrawables()[1].getIntrinsicWidth()) / 2;
        int y = loc[1] + shortcut.getPaddingTop();
        long down = SystemClock.uptimeMillis();
        // Down and up come at the same point with the same down time, so the Launcher sees a tap,
        // not a long press.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent ev = MotionEvent.obtain(down, down, action, x, y, 0);
            mLauncher.getWindow().getDecorView().dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Idling lets the tap post its confirmation dialog. The second idle lets the work started
        // by OK run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The view must be detached from its parent and its row gone from the favorites table.
        assertEquals(null, shortcut.getParent());
        Cursor c = mApp.getContentResolver().query(
                LauncherSettings.Favorites.getContentUri(info.id, false), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** The view of the page's item of itemType. */
    private static View added(CellLayout page, int itemType) {
        // Returns the first child of that item type, or null if none. Every child is expected to
        // carry an ItemInfo tag.
        ShortcutAndWidgetContainer items = page.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((ItemInfo) items.getChildAt(i).getTag()).itemType == itemType) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /** Installs the "World clock" widget. */
    private AppWidgetProviderInfo installClock() {
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.label = "World clock";
        clock.minWidth = 100;
        clock.minHeight = 50;
        Shadows.shadowOf(AppWidgetManager.getInstance(mApp)).addInstalledProvider(clock);
        return clock;
    }

    /** The list, filled again as the Launcher does when widgets or packages change. */
    private WidgetListView refreshedList() {
        // onPackagesUpdated refills the panel. The idle after it lets the refill run before the
        // list's children are read.
        WidgetListPanel panel = (WidgetListPanel) mLauncher.findViewById(R.id.widget_costum_layout);
        panel.onPackagesUpdated();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return panel.getWidgetListView();
    }

    private static ArrayList<String> names(WidgetListView list) {
        ArrayList<String> names = new ArrayList<String>();
        // Each entry's widget_name text is read, in child order, so the indices line up with
        // getChildAt.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.widget_name)).getText()
                    .toString());
        }
        return names;
    }
}
