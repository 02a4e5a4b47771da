/*
 * Drives the launcher's edge-arc feature under Robolectric. Fake launchable apps go into the
 * shadow package manager, and rows go into the check_app table of the shared database helper. The
 * Launcher is then started and its model left to load, before the chooser activity or the left
 * edge strip is exercised. Both tests write to the same helper database, so anything left in
 * check_app by one is seen by the other.
 */
package com.lenovo.floatview.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.floatview.FloatViewLeft;
import com.lenovo.floatview.db.CommonAppDatabaseHelper;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherApplication;
import com.lenovo.launcherhdmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chooser of the edge-arc apps, opened from the settings by its action: it lists the desktop
 * apps, keeps the apps chosen before ticked, and OK saves the choice. The edge strip opens the arc
 * of the chosen apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecentActivityTest {

    /**
     * Registers a package with one exported activity, using the same label for the app and the
     * activity, so the launcher model can list it as a desktop app.
     */
    private static void install(Application app, String pkg, String cls, String label) {
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = cls;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        pm.installPackage(packageInfo);
        pm.addOrUpdateActivity(activityInfo);
        // The MAIN action with the LAUNCHER category is what makes the activity a launchable app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new android.content.ComponentName(pkg, cls), filter);
    }

    /** Runs the main looper and the model's loader thread until both are idle. */
    private static void idle() throws Exception {
        // The model's loader thread is private, so reflection reads mWorkerThread to reach its
        // looper; renaming that field breaks every test here.
        java.lang.reflect.Field worker = LauncherAppState.getInstance().getModel().getClass()
                .getDeclaredField("mWorkerThread");
        worker.setAccessible(true);
        Looper loader = ((android.os.HandlerThread) worker.get(LauncherAppState.getInstance().getModel())).getLooper();
        // Alternating loader and main-looper rounds lets work passed back and forth between the
        // two threads finish. Each main round also advances the clock by a second, so delayed
        // posts run too.
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(loader).idle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Collects the data2 value, the activity class name, of every check_app row, ordered by _id.
     */
    private static List<String> checked(SQLiteDatabase db) {
        List<String> classes = new ArrayList<String>();
        Cursor c = db.query("check_app", new String[] { "data2" }, null, null, null, null, "_id");
        while (c.moveToNext()) {
            classes.add(c.getString(0));
        }
        c.close();
        return classes;
    }

    @Test
    public void chosenAppsAreSavedAndTheEarlierChoiceStaysTicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.notes", "com.example.notes.Notes", "Notes");
        install(app, "com.example.clock", "com.example.clock.Clock", "Clock");
        install(app, "com.example.maps", "com.example.maps.Maps", "Maps");
        // The Clock row is written before the Launcher starts and stands for a choice saved
        // earlier.
        SQLiteDatabase db = CommonAppDatabaseHelper.getInstance(app).getWritableDatabase();
        ContentValues before = new ContentValues();
        before.put("package", "com.example.clock");
        before.put("data2", "com.example.clock.Clock");
        db.insert("check_app", null, before);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, Launcher.class.getName());
        // The Launcher is started and idled first, so the model has loaded the installed apps that
        // the chooser lists.
        Robolectric.buildActivity(Launcher.class, home).setup();
        idle();

        // The chooser is only opened by its action, so this first checks that the action resolves
        // to RecentActivity in this package.
        Intent open = new Intent("dialog.recentdialog").setPackage(app.getPackageName());
        assertEquals(RecentActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        RecentActivity chooser = Robolectric.buildActivity(RecentActivity.class, open).setup().get();
        idle();
        TextView count = (TextView) chooser.findViewById(R.id.select_size);
        // The counter is the customapp_select format filled with the number of chosen apps: 1
        // here, the seeded Clock.
        assertEquals(String.format(chooser.getString(R.string.customapp_select), 1), count.getText().toString());

        GridView all = (GridView) chooser.findViewById(R.id.allapplist);
        // A cell holds its app's icon and, below it, the whole label.
        TextView cell = (TextView) all.getChildAt(0);
        // The cell is at least as wide as its top drawable, which is the icon.
        assertTrue(cell.getWidth() >= cell.getCompoundDrawables()[1].getIntrinsicWidth());
        // An ellipsis count of 0 on the first line means the label is not cut short.
        assertTrue(cell.getText().length() > 0 && cell.getLayout().getEllipsisCount(0) == 0);
        // The top padding, which includes the icon, plus the laid-out text fits within the cell's
        // height, so no label line is clipped.
        assertTrue(cell.getTotalPaddingTop() + cell.getLayout().getHeight() <= cell.getHeight());
        // Finds the Notes position by the title of the ShortcutInfo tag on each adapter view; the
        // value stays -1 if nothing matches.
        int notes = -1;
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            if ("Notes".equals(String.valueOf(((com.lenovo.launcher.ShortcutInfo) all.getAdapter().getView(i, null, all)
                    .getTag()).title))) {
                notes = i;
            }
        }
        assertTrue(notes >= 0);
        // The click goes to a freshly built view, not the one inside the grid. The counter then
        // reads 2, for Clock and Notes.
        all.getAdapter().getView(notes, null, all).performClick();
        assertEquals(String.format(chooser.getString(R.string.customapp_select), 2), count.getText().toString());
        chooser.findViewById(R.id.button_ok).performClick();

        assertTrue(chooser.isFinishing());
        List<String> saved = checked(db);
        // Exactly two rows are saved, so the earlier Clock choice is not written a second time.
        assertEquals(2, saved.size());
        assertTrue(saved.contains("com.example.clock.Clock") && saved.contains("com.example.notes.Notes"));
    }
    @Test
    public void aSwipeTheSystemCancelsClosesTheArcAndTheNextPressOpensItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.clock", "com.example.clock.Clock", "Clock");
        ContentValues chosen = new ContentValues();
        chosen.put("package", "com.example.clock");
        chosen.put("data2", "com.example.clock.Clock");
        // Clock is saved as chosen before the Launcher starts, so the arc has an app to show.
        SQLiteDatabase db = CommonAppDatabaseHelper.getInstance(app).getWritableDatabase();
        db.insert("check_app", null, chosen);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, Launcher.class.getName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        idle();
        // The left edge strip, as the Launcher adds it when the arc is turned on.
        FloatViewLeft arc = new FloatViewLeft(app, launcher);
        // The strip uses the application's window params object, so width and flags are read back
        // from the same instance the strip changes.
        WindowManager.LayoutParams window = ((LauncherApplication) app).getMywmParams();
        int strip = (int) app.getResources().getDimension(R.dimen.float_margin_left);
        // The strip starts as narrow as the float_margin_left dimension.
        window.width = strip;
        ((WindowManager) app.getSystemService(Application.WINDOW_SERVICE)).addView(arc, window);

        // Synthetic events are sent straight to onTouchEvent: the down lands at x 5, inside the
        // strip, at height 300.
        long now = SystemClock.uptimeMillis();
        assertTrue(arc.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0)));
        // Dragging right to x 60 opens the arc and widens the window past the strip.
        arc.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 300, 0));
        assertTrue(window.width > strip);
        // A cancel, as the system sends when it takes over the gesture, must bring the width back
        // to the strip and leave no dim behind.
        arc.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 60, 300, 0));
        assertEquals(strip, window.width);
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A new down is accepted again, so the cancel has also reset the touch state.
        assertTrue(arc.onTouchEvent(MotionEvent.obtain(now + 200, now + 200, MotionEvent.ACTION_DOWN, 5, 300, 0)));
        // The helper's database outlives the test; the other test counts the chosen apps.
        db.delete("check_app", null, null);
    }
}
