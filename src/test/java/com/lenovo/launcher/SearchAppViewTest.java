package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

import com.lenovo.launcher.customui.SettingsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The T9 app search as the Launcher shows it: digits typed on its pad find an app by the keypad
 * form of its pinyin or letters, and a tap on the result starts the app and keeps it in the
 * search history, which the pad shows when it is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchAppViewTest {

    @Test
    public void digitsTypedOnThePadFindAnAppAndATapStartsItAndKeepsItInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);
        // As in a new process, the search data reads the stored history of this application.
        LoadData.mLoadData = null;
        ComponentName chat = LoadDataSearchTest.addApp(app, "com.example.chat", "\u5fae\u4fe1");
        LoadDataSearchTest.addApp(app, "com.example.maps", "Maps");
        // An explicit HOME intent for the Launcher, as the system starts a home activity.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, Launcher.class.getName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        StartLauncher.idle();
        // The keypad forms of the titles are built on a background thread.
        for (Object o : LoadData.getInstance(app).getItems(true)) {
            // At most 5 s for each app. The search needs these keypad forms.
            for (int i = 0; i < 200 && ((AppInfo) o).mNumbersLookupKeys1.isEmpty(); i++) {
                Thread.sleep(25);
            }
        }

        // The scroll-up gesture set to T9 search opens the pad over the home screen.
        SettingsValue.onScrollUpGuestureArrayPreferenceChange(
                new android.preference.ListPreference(app), "t9_search", app);
        app.sendBroadcast(new Intent(SettingsValue.GUESTURE_SCROLL_UP));
        // The broadcast is delivered on the main looper. The pad is then the last child of the
        // drag layer.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layer = launcher.getDragLayer();
        SearchAppView search = (SearchAppView) layer.getChildAt(layer.getChildCount() - 1);
        idle();
        TextView noData = (TextView) search.findViewById(R.id.search_no_data);
        // With nothing typed and no history yet, the pad shows the T9 hint.
        assertEquals(app.getString(R.string.search_by_T9), noData.getText().toString());

        // 9 and 9: w and x of "wei xin" are both on key 9.
        GridView pad = (GridView) search.findViewById(R.id.gridview_search);
        // Position 8 of the pad grid is the 9 key; two taps make the title "99".
        pad.performItemClick(pad.getChildAt(8), 8, 8);
        pad.performItemClick(pad.getChildAt(8), 8, 8);
        assertEquals("99", ((TextView) search.findViewById(R.id.search_title)).getText().toString());
        ViewGroup results = (ViewGroup) search.findViewById(R.id.search_result);
        // Results come after the digits. This waits at most 200 x 10 ms = 2 s and runs the main
        // looper each time, so posted results are added.
        for (int i = 0; i < 200 && results.getChildCount() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
        assertEquals(1, results.getChildCount());
        View result = results.getChildAt(0);
        assertEquals("\u5fae\u4fe1", ((TextView) result).getText().toString());
        assertTrue(result.isShown());

        // The tap starts the app, closes the pad and stores the app under "keyword" in
        // "search_location_app".
        result.performClick();
        idle();
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(chat, started.getComponent());
        assertFalse(search.isShown());
        assertTrue(launcher.getWorkspace().isShown());
        // The history stores the component as package/class.
        assertEquals("com.example.chat/com.example.chat.Main",
                app.getSharedPreferences("search_location_app", Context.MODE_PRIVATE)
                        .getString("keyword", null));

        // Opened again, the pad starts without the old digits and lists the search history.
        app.sendBroadcast(new Intent(SettingsValue.GUESTURE_SCROLL_UP));
        idle();
        // The pad view is looked up again after the reopen, as the last child of the drag layer.
        search = (SearchAppView) layer.getChildAt(layer.getChildCount() - 1);
        assertEquals(app.getString(R.string.search_history_title),
                ((TextView) search.findViewById(R.id.search_title)).getText().toString());
        results = (ViewGroup) search.findViewById(R.id.search_result);
        assertEquals(1, results.getChildCount());
        assertEquals("\u5fae\u4fe1", ((TextView) results.getChildAt(0)).getText().toString());
    }

    /**
     * Advances the clock by 1 s, so messages delayed by up to 1 s also run.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
