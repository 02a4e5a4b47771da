package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * All apps as the Launcher shows it: the installed apps in rows under their first letter, a
 * letter bar that jumps to a letter, a search box that narrows the rows, and a tap that starts
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AllAppViewTest {

    @Test
    public void theInstalledAppsShowUnderTheirLettersAndATapStartsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);
        // 22 sample apps are installed. "360 Guard" starts with a digit, so it lands under "#".
        StartLauncher.installApps(app, 22);
        LoadDataSearchTest.addApp(app, "com.example.guard", "360 Guard");
        Launcher launcher = startWithAllApps(app);
        AllAppView allApps = allApps(launcher);
        ListView list = (ListView) allApps.findViewById(R.id.pinnedListView);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(launcher.getWorkspace().isShown());

        ListAdapter rows = list.getAdapter();
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each adapter item is the letter of its row.
            letters.add((String) rows.getItem(i));
        }
        // The message prints the letters found, so a failure shows the actual order.
        assertTrue(letters.toString(), letters.indexOf("B") < letters.indexOf("C")
                && letters.indexOf("C") < letters.indexOf("S") && letters.indexOf("B") >= 0);
        View rowC = rows.getView(letters.indexOf("C"), null, list);
        assertEquals("C", ((TextView) rowC.findViewById(R.id.header_text)).getText().toString());
        List<String> inC = texts(rowC.findViewById(R.id.app_grid));
        assertTrue(inC.toString(), inC.contains("Camera") && inC.contains("Clock")
                && inC.contains("Contacts") && !inC.contains("Gallery"));

        // A touch at the bottom of the letter bar shows the row of the last letter.
        View bar = allApps.findViewById(R.id.letterBar);
        long now = SystemClock.uptimeMillis();
        // A y of height - 1 is the last pixel of the bar, which maps to the last letter.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bar.getWidth() / 2, bar.getHeight() - 1, 0);
        bar.dispatchTouchEvent(down);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The list has scrolled: the first row is off screen and the last row is visible.
        assertEquals(rows.getCount() - 1, list.getLastVisiblePosition());
        // "#" (titles not starting with a letter) sorts first, so the top of the bar shows row 0.
        assertEquals("#", rows.getItem(0));
        MotionEvent top = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 1, 0);
        bar.dispatchTouchEvent(top);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getFirstVisiblePosition());

        // Letters typed in the search box leave the rows of the apps they spell (searched on a
        // thread).
        ((EditText) allApps.findViewById(R.id.search_app_et)).setText("gal");
        // Filtering runs on another thread, so this polls for up to about 2 s (200 × 10 ms). The
        // main looper is idled each time so the result gets delivered.
        for (int i = 0; i < 200 && rows.getCount() != 1; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("G", rows.getItem(0));
        View gallery = findItem(rows.getView(0, null, list), "Gallery");
        gallery.performClick();
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.gallery3d",
                "com.android.gallery3d.app.GalleryActivity"), started.getComponent());
        // Starting an app closes all apps and shows the workspace again.
        assertFalse(allApps.isShown());
        assertTrue(launcher.getWorkspace().isShown());
    }

    @Test
    public void aSearchMatchingAppsInEverySectionLeavesOnlyTheMatchingApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);
        LoadDataSearchTest.addApp(app, "com.example.alphanote", "Alpha Note");
        LoadDataSearchTest.addApp(app, "com.example.apple", "Apple");
        LoadDataSearchTest.addApp(app, "com.example.betanote", "Beta Note");
        LoadDataSearchTest.addApp(app, "com.example.hellonote", "Hello Note");
        AllAppView allApps = allApps(startWithAllApps(app));
        ListView list = (ListView) allApps.findViewById(R.id.pinnedListView);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListAdapter rows = list.getAdapter();
        // A, B and H (the launcher's own entry is under H).
        assertEquals(3, rows.getCount());

        // "note" matches an app under each letter: as many sections as the full list.
        ((EditText) allApps.findViewById(R.id.search_app_et)).setText("note");
        List<String> inA = null;
        // The row count stays at 3 here, so the test waits until Apple leaves the A row.
        for (int i = 0; i < 200 && (inA == null || inA.contains("Apple")); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            inA = texts(rows.getView(0, null, list).findViewById(R.id.app_grid));
        }
        assertEquals(3, rows.getCount());
        assertTrue(inA.toString(), inA.contains("Alpha Note") && !inA.contains("Apple"));
    }

    /** Starts the Launcher and opens all apps as the all-apps shortcut does. */
    private static Launcher startWithAllApps(Application app) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, Launcher.class.getName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        StartLauncher.idle();
        // The all-apps shortcut sends this; the Launcher shows the list over the home screen.
        app.sendBroadcast(new Intent("com.lenovo.action.ACTION_START_ALL_APP"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static AllAppView allApps(Launcher launcher) {
        ViewGroup layer = launcher.getDragLayer();
        // All apps is the topmost child of the drag layer.
        return (AllAppView) layer.getChildAt(layer.getChildCount() - 1);
    }

    /** The clickable app entry of a row whose texts include title. */
    private static View findItem(View v, String title) {
        // Depth-first search, returning the first clickable view whose texts include the title. A
        // matching container that is not clickable is searched further down.
        if (v.hasOnClickListeners() && texts(v).contains(title)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findItem(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Texts of every TextView, in depth-first order.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }
}
