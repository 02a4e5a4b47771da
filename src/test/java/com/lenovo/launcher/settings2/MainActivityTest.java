/*
 * Starts MainActivity with the second settings launch action and exercises its panes. A row of the
 * left list fragment is clicked, the fragment placed in the content container is picked up, and
 * the pane's own controls are driven. The checks read the stored values through SettingsValue, the
 * default shared preferences or Lockscreen, and look at the last broadcast the app sent. Values
 * that SettingsValue keeps statically, and profiles on storage, are reset after each test so that
 * one test's choices do not carry into the next.
 */
package com.lenovo.launcher.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.launcher.backup.ProfileReceiverTest;
import com.lenovo.launcher.childrenmode.ChildrenModeGuide;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.lockscreen.Lockscreen;
import com.lenovo.launcher.lockscreen.LockscreenService;
import com.lenovo.launcher.lockscreen.SettingsFragment;
import com.lenovo.launcherhdmarket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The pad settings screen as the launcher menu opens it: a row of the left list opens its pane,
 * and what the pane stores is what SettingsValue and the launcher read.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application mApp;
    /**
     * Built fresh in setUp; its mListFragment is the left list that openRow clicks.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(SettingsValue.ACTION_DESKTOPSETTING_LAUNCH2).setPackage(mApp.getPackageName());
        mActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets the posted fragment transactions finish, so the list fragment has its views
        // before a test clicks it.
        idle();
    }

    @After
    public void tearDown() {
        ProfileReceiverTest.deleteProfiles();
        // Values SettingsValue keeps in memory for the process
        SettingsValue.setWorkspaceSlide(null);
        SettingsValue.setisCustomAppOpen(false);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the row of the key in the left list and returns whatever fragment then sits in
     * R.id.content_setting. It idles first so that the transaction the click posts is committed.
     */
    private Fragment openRow(String key) {
        PreferenceFragment list = mActivity.mListFragment;
        clickItem(list.getListView(), list.findPreference(key));
        idle();
        return mActivity.getFragmentManager().findFragmentById(R.id.content_setting);
    }

    private static void clickItem(ListView list, Object item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row matches either as the very item object or, when a String is passed, by the
            // item's text, so panes whose items are labels can be clicked by name.
            if (adapter.getItem(i) == item || (item instanceof String && item.equals(adapter.getItem(i).toString()))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + item);
    }

    @Test
    public void slideEffectChosenInItsPaneIsTheWorkspaceEffect() {
        Fragment pane = openRow(SettingsValue.PREF_WORKSPACE_SLIDE);
        assertTrue(pane instanceof PagedviewSildeFragment);

        // The slide pane shows its choices in its own list, which is clicked by label here.
        clickItem((ListView) pane.getView().findViewById(R.id.preference_list), "Cube");
        assertEquals(SettingsValue.SLIDEEFFECT_CUBE, SettingsValue.getWorkspaceSlideValue(mApp));
    }

    @Test
    public void fontSizeChosenInItsPaneReachesTheLauncher() {
        Fragment pane = openRow(SettingsValue.PREF_FONT_SIZE);
        assertTrue(pane instanceof FontSettingsFragment);

        clickItem((ListView) pane.getView().findViewById(R.id.preference_list), "Large");
        // Choosing Large is expected to store the scale 1.15 under pref_font_size and then send
        // the font-size broadcast.
        assertEquals("1.15", PreferenceManager.getDefaultSharedPreferences(mApp).getString("pref_font_size", null));
        assertEquals(SettingsValue.ACTION_DO_FONT_SIZE, lastBroadcast().getAction());
    }

    @Test
    public void scrollUpGestureSetToT9MakesT9TheSearchDefault() {
        // Starts with T9 off, so the later true can only come from the gesture change.
        SettingsValue.setsTNineViewDefault(mApp, false);
        PreferenceFragment pane = (PreferenceFragment) openRow("pref_gesture_setting");
        ListPreference scrollUp = (ListPreference) pane.findPreference(SettingsValue.PREF_SCROLL_UP_GESTURE);

        // Index 2 of the up-gesture values is the one this test treats as the T9 choice.
        String t9 = mApp.getResources().getStringArray(R.array.pref_up_gesture_values)[2];
        // The listener is called first and the value is set only if it accepts, as a
        // ListPreference does on a user's choice; setValue alone does not call the listener.
        if (scrollUp.getOnPreferenceChangeListener().onPreferenceChange(scrollUp, t9)) {
            scrollUp.setValue(t9);
        }
        assertEquals(t9, SettingsValue.getScrollUpGuestureArray(mApp));
        assertTrue(SettingsValue.issTNineViewDefault(mApp));
        assertEquals(SettingsValue.ACTION_SCROLL_UP_GESTURE_CHANGED, lastBroadcast().getAction());
    }

    @Test
    public void customAppSwitchShowsItsRowsAndTheStateInTheList() {
        PreferenceFragment pane = (PreferenceFragment) openRow(SettingsValue.PREF_CUSTOM_APP);
        // The custom-or-recent row is absent while custom apps are off.
        assertNull(pane.findPreference(SettingsValue.PREF_CUSTOM_OR_RECENT));

        // Clicking the state switch is expected to turn custom apps on, add that row to the pane
        // and update the summary of the row in the left list.
        clickItem(pane.getListView(), pane.findPreference(SettingsValue.PREF_CUSTOM_APP_STATE));
        assertTrue(SettingsValue.isCustomAppOpen(mApp));
        assertTrue(pane.findPreference(SettingsValue.PREF_CUSTOM_OR_RECENT) != null);
        assertEquals(mApp.getString(R.string.workspace_loop_on),
                mActivity.mListFragment.findPreference(SettingsValue.PREF_CUSTOM_APP).getSummary());
    }

    @Test
    public void childrenModeRunsTheGuideOnceThenStarts() {
        Fragment pane = openRow(SettingsValue.PREF_CHILDREN_MODE);
        // The open button starts the guide for a result instead of switching the mode on directly.
        pane.getView().findViewById(R.id.open).performClick();

        ShadowActivity shadow = Shadows.shadowOf(mActivity);
        ShadowActivity.IntentForResult guide = shadow.getNextStartedActivityForResult();
        assertEquals(ChildrenModeGuide.class.getName(), guide.intent.getComponent().getClassName());
        // Feeding result code 1001 back is expected to store the mode as on, send the start
        // broadcast and finish the settings screen.
        shadow.receiveResult(guide.intent, 1001, null);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(SettingsValue.PREF_CHILDREN_MODE, false));
        assertEquals(SettingsValue.ACTION_CHILDREN_MODE_START, lastBroadcast().getAction());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void lockScreenSwitchTurnsTheLockOn() {
        Fragment pane = openRow("lockscreen_settings");
        assertTrue(pane instanceof SettingsFragment);
        // The lock starts off, so the switch change is what turns it on.
        assertFalse(Lockscreen.isEnabledLock(mApp));
        Shadows.shadowOf(mApp).clearStartedServices(); // those of the app's start

        ((Switch) pane.getView().findViewById(com.lenovo.launcher.lockscreen.R.id.enableLock)).setChecked(true);
        assertTrue(Lockscreen.isEnabledLock(mApp));
        assertEquals(LockscreenService.class.getName(),
                Shadows.shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // Words are saved half a second after the last key
        TextView words = (TextView) pane.getView().findViewById(com.lenovo.launcher.lockscreen.R.id.wordsEditor);
        words.setText("Good night");
        // Advancing the looper by 600 ms passes the save delay without waiting in real time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("Good night", Lockscreen.getWords(mApp));
    }

    @Test
    public void backupPaneOpensOnNewStorageAndShowsTheBackupTheServiceWrote() throws Exception {
        // Starts with no profiles, so the first opening of the pane shows the no-profile text.
        ProfileReceiverTest.deleteProfiles();
        PreferenceFragment pane = (PreferenceFragment) openRow("pref_scence_setting");
        // The folders are made before the rows read them, so the cloud row can keep its record.
        assertTrue(new File(BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD,
                BackupAndRestoreUtil.NO_PROFILE_NAME + BackupAndRestoreUtil.CLOUD_SUFFIX).isFile());
        assertEquals(mApp.getString(R.string.no_profile_num), pane.findPreference("pref_local_backup").getSummary());

        // An empty file named like a backup is enough for the pane to show it as the latest once
        // the pane is reopened.
        new File(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, "1400000000000" + BackupAndRestoreUtil.LBK_SUFFIX)
                .createNewFile();
        // The pane is opened again so that its rows read the folder anew.
        pane = (PreferenceFragment) openRow("pref_scence_setting");
        String latest = mApp.getString(R.string.lastest_backup_tips, "");
        assertTrue(pane.findPreference("pref_local_backup").getSummary().toString().startsWith(latest));
    }

    /**
     * The last item in the recorded broadcast list; it throws when nothing has been sent yet.
     */
    private Intent lastBroadcast() {
        java.util.List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
