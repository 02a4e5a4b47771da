package com.lenovo.launcher.settings2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.senior.utilities.FloatViewHelper;
import com.lenovo.umeng.fb.UmengHelper;

/**
 * Pad pane of the custom app float view: the on/off switch shows or hides the other rows, and
 * choosing recent apps hides the custom list row. The on/off state is also shown as the summary of
 * the custom app row in the parent list.
 */
public class CustomAppPrefFragment extends PreferenceFragment {
    private static final int APP_STATE_CHANGE = 1;

    private PreferenceFragment mParent;
    private ListPreference mCustomOrRecent;
    private Preference mShake;
    private Preference mList;

    public void setParentPreferenceFragment(PreferenceFragment parent) {
        mParent = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.custom_app_settings_new);
        // Held in fields, because a row taken off the screen can no longer be found by key.
        mCustomOrRecent = (ListPreference) findPreference("pref_custom_or_recent");
        mShake = findPreference("pref_custom_app_shake");
        mList = findPreference("pref_custom_app_list");

        findPreference("pref_custom_app_state").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the switch's new state. The preference itself is not updated until
                // this listener returns true, so the value is passed along directly.
                SettingsValue.setisCustomAppOpen((Boolean) newValue);
                showRows((Boolean) newValue, SettingsValue.getCustomOrRecent(getActivity()));
                // mParent must be set through setParentPreferenceFragment before the switch is
                // used.
                SettingsValue.setSwitchSummary(mParent, SettingsValue.PREF_CUSTOM_APP);
                // The rebuild is delayed 200 ms. Quick repeated toggles each queue their own
                // rebuild.
                mHandler.sendEmptyMessageDelayed(APP_STATE_CHANGE, 200);
                return true;
            }
        });
        mCustomOrRecent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                UmengHelper.onSwitchCommit(getActivity(), "Settings_RecentApp", (String) newValue);
                SettingsValue.setCustomOrRecent(preference, (String) newValue, getActivity());
                // A mode can only be chosen while its row is shown, which is only with the switch
                // on, so the rows are shown as open.
                showRows(true, (String) newValue);
                return true;
            }
        });
        mCustomOrRecent.setSummary(mCustomOrRecent.getEntry());
        mShake.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsValue.setisCustomAppShake((Boolean) newValue);
                return true;
            }
        });
        mList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The list opens only while the custom app float view is on; otherwise the click
                // does nothing.
                if (SettingsValue.isCustomAppOpen(getActivity())) {
                    Intent intent = new Intent("dialog.recentdialog");
                    // REORDER_TO_FRONT brings a running instance forward instead of starting
                    // another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                return true;
            }
        });
        showRows(SettingsValue.isCustomAppOpen(getActivity()), SettingsValue.getCustomOrRecent(getActivity()));
    }

    /**
     * Rows taken off and put back keep their order from the XML.
     */
    private void showRows(boolean open, String customOrRecent) {
        PreferenceScreen screen = getPreferenceScreen();
        // Removing every row first and adding them back in order keeps the XML order. Removing a
        // row that is not on the screen does nothing.
        screen.removePreference(mCustomOrRecent);
        screen.removePreference(mShake);
        screen.removePreference(mList);
        if (open) {
            screen.addPreference(mCustomOrRecent);
            screen.addPreference(mShake);
            // Any value but "recent", null included, shows the custom list row.
            if (!"recent".equals(customOrRecent)) {
                screen.addPreference(mList);
            }
        }
    }

    /**
     * The float views are rebuilt a moment after a change, when they exist (the launcher makes
     * them).
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FloatViewHelper helper = FloatViewHelper.getInstance();
            if (helper != null) {
                helper.createView();
            }
        }
    };
}
