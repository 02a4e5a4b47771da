/*
 * Opens SeniorSettings with the launch action the launcher menu uses, taps rows through the list
 * view, and reads the results back through SettingsValue. Each tap goes through performItemClick
 * at the adapter position of the preference, so the preference's own click handling runs. The
 * workspace-loop tap must also leave, as the last broadcast sent, one that carries the new loop
 * state.
 */
package com.lenovo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.launcher.customui.SettingsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The phone settings list as the launcher menu opens it: a switch tapped there is what
 * SettingsValue reads, and the launcher hears of the workspace loop.
 */
@RunWith(RobolectricTestRunner.class)
public class SeniorSettingsTest {

    /**
     * Matches by identity because the adapter holds the Preference objects themselves, and fails
     * naming the key when no row holds that preference.
     */
    private static void click(SeniorSettings settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void switchesTappedInTheListAreTheLauncherSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The pad's search pane keeps T9-or-not as a boolean under the key of the list's T9 row
        SettingsValue.setsTNineViewDefault(app, true);
        // setPackage keeps the intent inside the app; handing it to the activity makes it start as
        // if opened from the menu.
        Intent intent = new Intent(SettingsValue.ACTION_DESKTOPSETTING_LAUNCH).setPackage(app.getPackageName());
        SeniorSettings settings = Robolectric.buildActivity(SeniorSettings.class, intent).setup().get();
        // Drains posted setup work before the first tap.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        click(settings, SettingsValue.PREF_HIGH_PERFORMANCE);
        // A single tap is expected to leave high performance on.
        assertTrue(SettingsValue.isHighPerformanceEnabled(app));

        click(settings, SettingsValue.PREF_WORKSPACE_LOOP);
        assertTrue(SettingsValue.isWorkspaceLoop(app));
        // The loop broadcast is read as the last one sent, so no other broadcast may follow the
        // tap.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent loop = sent.get(sent.size() - 1);
        assertEquals(SettingsValue.ACTION_WORKSPACE_LOOP, loop.getAction());
        assertTrue(loop.getBooleanExtra(SettingsValue.EXTRA_WORKSPACE_IS_LOOP, false));
    }
}
