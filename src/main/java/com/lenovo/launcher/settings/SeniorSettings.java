/*
 * An advanced launcher settings screen: it inflates a preference hierarchy from XML, attaches this
 * activity as the change listener of most entries, hides entries that do not apply to the current
 * device or build, and handles each change by saving it through SettingsValue, sending broadcasts
 * to the launcher and recording analytics events. In onCreate the order matters. The XML is loaded
 * first. setDesktopPreferences then assigns mContext, wires the listeners, captures the about
 * entry and prunes the screen. Next a package-change receiver is registered, and last comes an
 * update check whose asynchronous result may redraw the about entry. onDestroy unregisters the
 * receiver and clears mContext, which the listeners and worker threads read.
 */
package com.lenovo.launcher.settings;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Every change listener set in setDesktopPreferences points back here, so onPreferenceChange is
 * the single dispatch point, branching on the preference key.
 */
public class SeniorSettings
extends BaseSettingActivty
implements Preference.OnPreferenceChangeListener {
    public static final String ACTION_ENABLE_LEVOICE_CHANGED = "com.lenovo.action.ACTION_ENABLE_LEVOICE_CHANGED";
    public static final String ACTION_SEND_EXCEPTION_CHANGED = "com.lenovo.action.ACTION_SEND_EXCEPTION_CHANGED";
    public static final String EXTRA_ENABLE_LEVOICE_ENABLED = "levoice_enabled";
    public static final String EXTRA_SEND_EXCEPTION_ENABLED = "send_exception_enabled";
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired, or the activity leaks the receiver.
     */
    private APKChangeReceiver mApkChangeReceiver;
    /**
     * Set to this at the top of setDesktopPreferences and nulled in onDestroy; click handlers,
     * change handling and the background runnables all reach the context through this field.
     */
    private Context mContext;
    private boolean mIsNetworkEnabled;
    /**
     * Assigned in setDesktopPreferences before checkVersion runs, because the update callback
     * removes and re-adds this exact preference object.
     */
    Preference aboutSettings = null;

    /**
     * Auto popup is switched off so the update result is handled only by the listener below. The
     * listener is registered before update() starts the check, so the result cannot arrive without
     * a handler.
     */
    private void checkVersion() {
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                try {
                    // Status 0 is treated as a newer version being available, and 1 to 3 clear the
                    // flag; any other status returns without touching UmengHelper.mIsNewVersion.
                    switch (updateStatus) {
                        default: {
                            return;
                        }
                        case 0: {
                            // A newer version exists: re-add the about entry with the "new" layout
                            UmengHelper.mIsNewVersion = true;
                            // The order is saved before removal and restored before re-adding, so
                            // the entry comes back in the same slot; removing and re-adding makes
                            // the screen build the row again with the new layout resource.
                            int order = SeniorSettings.this.aboutSettings.getOrder();
                            PreferenceScreen preferenceScreen = (PreferenceScreen)SeniorSettings.this.findPreference("pref_senior_screen");
                            preferenceScreen.removePreference(SeniorSettings.this.aboutSettings);
                            SeniorSettings.this.aboutSettings.setLayoutResource(R.layout.custom_preference_new);
                            SeniorSettings.this.aboutSettings.setOrder(order);
                            preferenceScreen.addPreference(SeniorSettings.this.aboutSettings);
                            return;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            UmengHelper.mIsNewVersion = false;
                            return;
                        }
                    }
                }
                catch (Exception exception) {
                    // Any exception, such as a null aboutSettings or a missing screen lookup, is
                    // printed and the callback simply ends, leaving the about row unchanged.
                    exception.printStackTrace();
                }
            }
        });
        // Starts the asynchronous check; the outcome arrives later in onUpdateReturned above.
        UmengUpdateAgent.update(this);
    }

    /**
     * Prunes the screen after listeners are attached. The three default-desktop branches leave at
     * most one of pref_defaultdesktop and pref_miui_default: both go when this launcher is already
     * default, otherwise exactly one is kept depending on Utilities.isMiui.
     */
    private void removeNoNeedSettings() {
        PreferenceScreen preferenceScreen = (PreferenceScreen)this.findPreference("pref_senior_screen");
        Preference preference = this.findPreference("pref_icon_size");
        // Reads mContext, so this method must only run after setDesktopPreferences has assigned
        // it.
        if (SettingsValue.isDefaultDesktop(this.mContext)) {
            Preference defaultDesktop = this.findPreference("pref_defaultdesktop");
            if (defaultDesktop != null) {
                preferenceScreen.removePreference(defaultDesktop);
            }
            if ((defaultDesktop = this.findPreference("pref_miui_default")) != null) {
                preferenceScreen.removePreference(defaultDesktop);
            }
        } else if (Utilities.isMiui(this.mContext)) {
            preference = this.findPreference("pref_defaultdesktop");
            if (preference != null) {
                preferenceScreen.removePreference(preference);
            }
        } else {
            preference = this.findPreference("pref_miui_default");
            if (preference != null) {
                preferenceScreen.removePreference(preference);
            }
        }
        // The search-mode list is removed whenever it is present, even though
        // setDesktopPreferences attached a listener to it just before.
        preference = (ListPreference)this.findPreference("pref_t_nine_or_more");
        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }
        // For the BU_ROW project the feedback entry is taken off the screen.
        if (LenovoAppFeature.mProject.equals("BU_ROW")) {
            preference = this.findPreference("pref_key_desktop_feedback");
            preferenceScreen.removePreference(preference);
        }
        if (Build.VERSION.SDK_INT != 18) return;
        // On API 18 the CYLINDER slide effect is dropped from the list
        ListPreference effectPreference = (ListPreference)this.findPreference("pref_workspace_slide_effect");
        CharSequence[] entryValues = effectPreference.getEntryValues();
        CharSequence[] entries = effectPreference.getEntries();
        // Linear search for the position of the CYLINDER value; for example, entryValues [A,
        // CYLINDER, B] give found = 1.
        int found = -1;
        int i = 0;
        do {
            if (i >= entryValues.length) break;
            if ("CYLINDER".equals(entryValues[i])) {
                found = i;
                break;
            }
            ++i;
        } while (true);
        // If CYLINDER is not offered, both arrays are left as they are.
        if (found < 0) return;
        // Copies the values before found, then shifts the ones after it down by one slot: with
        // found = 1, [A, CYLINDER, B] becomes [A, B].
        CharSequence[] entryValuesTemp = new CharSequence[entryValues.length - 1];
        i = 0;
        do {
            if (i >= found) break;
            entryValuesTemp[i] = entryValues[i];
            ++i;
        } while (true);
        i = found + 1;
        do {
            if (i >= entryValues.length) break;
            entryValuesTemp[i - 1] = entryValues[i];
            ++i;
        } while (true);
        effectPreference.setEntryValues(entryValuesTemp);
        // The labels are trimmed at the same index, because a ListPreference pairs entries with
        // entryValues by position; trimming only one array would put the wrong labels on the
        // remaining values.
        CharSequence[] entriesTemp = new CharSequence[entries.length - 1];
        i = 0;
        do {
            if (i >= found) break;
            entriesTemp[i] = entries[i];
            ++i;
        } while (true);
        i = found + 1;
        do {
            if (i >= entries.length) break;
            entriesTemp[i - 1] = entries[i];
            ++i;
        } while (true);
        effectPreference.setEntries(entriesTemp);
    }

    private void setDesktopPreferences() {
        // Must come first: the click handlers below, removeNoNeedSettings and onPreferenceChange
        // all use mContext.
        this.mContext = this;
        Preference preference = this.findPreference("pref_miui_default");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent2 = new Intent();
                // Opens the system Settings preferred-apps list by explicit component, shows a
                // hint toast and closes this screen so the user continues there.
                ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.applications.PreferredListSettings");
                intent2.setComponent(componentName);
                SeniorSettings.this.startActivity(intent2);
                Toast.makeText(SeniorSettings.this.mContext, R.string.set_miui_default, 10000).show();
                SeniorSettings.this.finish();
                return true;
            }
        });
        SwitchPreference switchPreference = (SwitchPreference)this.findPreference("pref_defaultdesktop");
        // onPreferenceChange returns false for this key, so toggling never changes the stored
        // value; it opens the chooser dialog instead.
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true consumes the click, so no further click handling such as a
                // preference intent runs.
                return true;
            }
        });
        ListPreference listPreference = (ListPreference)this.findPreference("pref_workspace_slide_effect");
        if (listPreference != null) {
            // The current effect comes from SettingsValue rather than the stored preference value,
            // and the summary is set to the label that matches it.
            String slideValue = SettingsValue.getWorkspaceSlideValue(this);
            listPreference.setValue(slideValue);
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(this);
        }
        switchPreference = (SwitchPreference)this.findPreference("pref_edit_mode");
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference = (SwitchPreference)this.findPreference("pref_workspace_loop");
        switchPreference.setSummaryOn(R.string.workspace_loop_on);
        switchPreference.setSummaryOff(R.string.workspace_loop_settings_off);
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference = (SwitchPreference)this.findPreference("pref_wallpaper_slide");
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference = (SwitchPreference)this.findPreference("pref_auto_reorder");
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference = (SwitchPreference)this.findPreference("pref_high_performance");
        // These switches are seeded from SettingsValue, so the screen reflects the launcher's live
        // values even if the stored preference differs.
        switchPreference.setChecked(SettingsValue.isHighPerformanceEnabled(this));
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference = (SwitchPreference)this.findPreference("pref_auto_change_textcolor");
        switchPreference.setChecked(SettingsValue.getAutoChangeTextColor(this));
        switchPreference.setOnPreferenceChangeListener(this);
        switchPreference = (SwitchPreference)this.findPreference("pref_new_app_has_class");
        switchPreference.setChecked(SettingsValue.isAppAutoClassEnabled(this));
        switchPreference.setOnPreferenceChangeListener(this);
        listPreference = (ListPreference)this.findPreference("pref_font_size");
        if (listPreference != null) {
            listPreference.setOnPreferenceChangeListener(this);
        }
        listPreference = (ListPreference)this.findPreference("pref_icon_size");
        if (listPreference != null) {
            listPreference.setOnPreferenceChangeListener(this);
        }
        ListPreference listPreference2 = (ListPreference)this.findPreference("pref_t_nine_or_more");
        listPreference2.setOnPreferenceChangeListener(this);
        // Captured here so checkVersion, called later in onCreate, finds it set.
        this.aboutSettings = this.findPreference("pref_key_about_desktop");
        preference = this.findPreference("pref_key_desktop_feedback");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent2 = new Intent(SeniorSettings.this, UmengConversationActivity.class);
                SeniorSettings.this.startActivity(intent2);
                return true;
            }
        });
        // Runs last, so that every lookup above still finds its preference before any entry is
        // removed.
        this.removeNoNeedSettings();
    }

    /**
     * Returns true for any context; the argument is not read.
     */
    public static final boolean getDataAcquisitionEnabled(Context context) {
        return true;
    }

    /**
     * Returns false for any context; the argument is not read.
     */
    public static final boolean getSendExceptionEnabled(Context context) {
        return false;
    }

    private Launcher getLauncher() {
        // Reaches the running launcher through the app-state singleton's model; used below to
        // refit text shadows.
        LauncherAppState launcherAppState = LauncherAppState.getInstance();
        return launcherAppState.getModel().getLauncherInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            // Toggle the home-as-up display option
            int options = actionBar.getDisplayOptions();
            // XOR flips the home-as-up bit rather than setting it: options 0x0C become 0x08, and
            // 0x08 becomes 0x0C.
            actionBar.setDisplayOptions(options ^ 4);
        } else if (this.title != null && this.icon != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE; the title and icon views used in this branch
            // come from the base activity.
            this.getWindow().requestFeature(1);
            this.title.setText(R.string.menu_desktop_settings);
            // Visibility 8 is View.GONE, so the icon takes no space.
            this.icon.setVisibility(8);
        }
        // Must come before setDesktopPreferences, which looks every preference up by key and
        // dereferences most results without a null check.
        this.addPreferencesFromResource(R.xml.senior_settings);
        this.setDesktopPreferences();
        this.mApkChangeReceiver = new APKChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.INSTALL_PACKAGE");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: URI and reach only filters with that scheme.
        intentFilter.addDataScheme("package");
        this.registerReceiver(this.mApkChangeReceiver, intentFilter);
        // Last, so that aboutSettings is already assigned when the update callback fires.
        this.checkVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.mApkChangeReceiver);
        this.mApkChangeReceiver = null;
        // Cleared only after the receiver is gone, so the receiver sees a valid context while
        // registered.
        this.mContext = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = true;
        if (preference.getKey().equals("pref_defaultdesktop")) {
            result = false;
            // A non-Boolean value is rejected with result, which is already false here.
            if (!(newValue instanceof Boolean)) return result;
            // The switch keeps its old state; the actual choice is made in the dialog.
            SettingsValue.startChooseDialog(this.mContext);
            return false;
        }
        if (preference.getKey().equals("pref_workspace_slide_effect")) {
            if (newValue instanceof String) {
                String slideEffect = (String)newValue;
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference)preference;
                    // Updates the list right away so that getEntry on the next line returns the
                    // label of the new value rather than the old one.
                    listPreference.setValue(slideEffect);
                }
                preference.setSummary(((ListPreference)preference).getEntry());
                // The effect is handed to SettingsValue, which the launcher reads, in addition to
                // the framework storing it after the true return.
                SettingsValue.setWorkspaceSlide(slideEffect);
            }
            return true;
        }
        if (preference.getKey().equals("pref_edit_mode")) {
            if (newValue instanceof Boolean) {
                // Edit mode is only mirrored on the switch here; persistence comes from returning
                // true.
                boolean editModeEnabled = (Boolean)newValue;
                if (preference instanceof SwitchPreference) {
                    SwitchPreference switchPreference = (SwitchPreference)preference;
                    switchPreference.setChecked(editModeEnabled);
                }
            }
            return true;
        }
        if (preference.getKey().equals("pref_workspace_loop")) {
            if (newValue instanceof Boolean) {
                boolean workspaceLoop = (Boolean)newValue;
                // The launcher learns the new loop flag through this broadcast; analytics records
                // the state as the string "true" or "false".
                Intent intent = new Intent("com.lenovo.launcherhdmarket.action.workspace_loop");
                intent.putExtra("com.lenovo.launcherhdmarket.extra.workspace_is_loop", workspaceLoop);
                this.sendBroadcast(intent);
                String state = workspaceLoop ? "true" : "false";
                UmengHelper.onSwitchCommit(this.mContext, "Settings_WorkspaceLoop", state);
            }
            return true;
        }
        if (preference.getKey().equals("pref_wallpaper_slide")) {
            if (newValue instanceof Boolean) {
                SettingsValue.enableWallpaperSlide((Boolean)newValue, this);
                String state = (Boolean)newValue ? "true" : "false";
                UmengHelper.onSwitchCommit(this.mContext, "Settings_WallpaperSlide", state);
            }
            return true;
        }
        if (preference.getKey().equals("pref_auto_reorder")) {
            if (newValue instanceof Boolean) {
                Boolean autoReorderEnabled = (Boolean)newValue;
                String string2 = autoReorderEnabled ? "true" : "false";
                UmengHelper.onSwitchCommit(this, "Settings_AutoReorder", string2);
                if (preference instanceof SwitchPreference) {
                    ((SwitchPreference)preference).setChecked(autoReorderEnabled);
                }
                // The setting is updated before the reorder broadcast, so receivers see the new
                // value when they act on it.
                this.setAutoReorderEnabled(autoReorderEnabled);
                Intent intent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_AUTO_REORDER");
                this.sendBroadcast(intent);
            }
            return true;
        }
        if ("pref_high_performance".equals(preference.getKey())) {
            // This branch and the next two cast without checking the type first, relying on switch
            // preferences always delivering a Boolean.
            boolean highPerformanceEnabled = (Boolean)newValue;
            if (preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked(highPerformanceEnabled);
            }
            SettingsValue.setHighPerformanceEnabled(this.mContext, highPerformanceEnabled);
            Log.d("", "Mara - Set highPerformanceEnabled to " + highPerformanceEnabled);
            if ((newValue instanceof Boolean)) {
                String state = highPerformanceEnabled ? "true" : "false";
                UmengHelper.onSwitchCommit(this.mContext, "Settings_HighPerformance", state);
            }
            return true;
        }
        if ("pref_auto_change_textcolor".equals(preference.getKey())) {
            boolean textShadowEnabled = (Boolean)newValue;
            if (preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked(textShadowEnabled);
            }
            SettingsValue.setAutoChangeTextColor(this.mContext, textShadowEnabled);
            // Saving the color flag alone is not enough; the running launcher is told to refit its
            // text shadows, which requires a launcher instance in the model.
            this.getLauncher().getTextShadowsHelper().autoFitTextShadows(true);
            return true;
        }
        if ("pref_new_app_has_class".equals(preference.getKey())) {
            boolean autoClassEnabled = (Boolean)newValue;
            if (preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked(autoClassEnabled);
            }
            SettingsValue.setAppAutoClassEnabled(this.mContext, autoClassEnabled);
            Log.d("", "Tobin - Set setAppAutoClassEnabled to " + autoClassEnabled);
            if ((newValue instanceof Boolean)) {
                String state = autoClassEnabled ? "true" : "false";
                UmengHelper.onSwitchCommit(this.mContext, "Settings_App_auto_class", state);
            }
            return true;
        }
        if (preference.getKey().equals("pref_font_size")) {
            if (newValue instanceof String) {
                String fontSize = (String)newValue;
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference)preference;
                    listPreference.setValue(fontSize);
                }
                preference.setSummary(((ListPreference)preference).getEntry());
                // The size is stored before the broadcast so that receivers read the new value.
                SettingsValue.setsFontSizeDefault(this, fontSize);
                Intent intent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_FONT_SIZE");
                this.sendBroadcast(intent);
            }
            return true;
        }
        if (preference.getKey().equals("pref_icon_size")) {
            if (newValue instanceof String) {
                String iconSize = (String)newValue;
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference)preference;
                    listPreference.setValue(iconSize);
                }
                preference.setSummary(((ListPreference)preference).getEntry());
                SettingsValue.setsIconSizeDefault(this, iconSize);
                // Analytics receives the raw list value, not the display label.
                UmengHelper.onSwitchCommit(this.mContext, "ICON_SIZE", iconSize);
                Intent intent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_ICON_SIZE");
                this.sendBroadcast(intent);
            }
            return true;
        }
        // Any key not handled above is rejected.
        if (!preference.getKey().equals("pref_t_nine_or_more")) return false;
        if (!(newValue instanceof String)) return result;
        String searchMode = (String)newValue;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference)preference;
            listPreference.setValue(searchMode);
        }
        preference.setSummary(((ListPreference)preference).getEntry());
        // T9 mode is chosen when the value equals the first element of the pref_t_nine_or_more
        // array; any other value counts as full pinyin. For example, picking that first value
        // stores true and logs "T9".
        SettingsValue.setsTNineViewDefault(this, searchMode.equals(this.getResources().getStringArray(R.array.pref_t_nine_or_more)[0]));
        UmengHelper.onSwitchCommit(this, "NewSearch_Default_Selected", searchMode.equals(this.getResources().getStringArray(R.array.pref_t_nine_or_more)[0]) ? "T9" : "QuanPin");
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, before the switch summaries are refreshed.
        SettingsValue.addorRemoveAllNewTag(this, 1, "-1");
        // Paired with MobclickAgent.onPause in onPause so the analytics session for this screen
        // opens and closes together.
        MobclickAgent.onResume(this);
        // Summaries are refreshed on each resume, so states changed elsewhere show up when the
        // user comes back.
        SettingsValue.setSwitchSummary(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Updates the field and the checkbox on the calling thread, then writes the stored flag on a
     * worker thread, because commit() writes to disk synchronously.
     */
    protected void resetNetworkEnabled(final boolean enabled) {
        this.mIsNetworkEnabled = enabled;
        ((CheckBoxPreference)this.findPreference("pref_network_enabler")).setChecked(this.mIsNetworkEnabled);
        new Thread(new Runnable(){

            @Override
            public void run() {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SeniorSettings.this.mContext).edit();
                editor.putBoolean("pref_network_enabler", enabled);
                editor.commit();
            }
        }, "resetNetworkEnabled").start();
    }

    protected void setAutoReorderEnabled(boolean enabled) {
        // Only forwards to SettingsValue; onPreferenceChange calls it before broadcasting the
        // auto-reorder action.
        SettingsValue.enableAutoReorder(enabled);
    }

    protected void setNetWorkEnable(boolean enabled) {
        // SettingsValue is updated synchronously, so the worker thread below re-reads the new
        // state from there rather than from the captured argument.
        this.mIsNetworkEnabled = enabled;
        SettingsValue.enableNetwork(this.mIsNetworkEnabled);
        new Thread(new Runnable(){

            @Override
            public void run() {
                if (SettingsValue.isNetworkEnabled(SeniorSettings.this)) {
                    // The flag is mirrored into Settings.System as 1 for enabled and 0 for
                    // disabled, so other components can read it from the system settings store.
                    Settings.System.putInt(SeniorSettings.this.mContext.getContentResolver(), "pref_network_enabler", 1);
                } else {
                    Settings.System.putInt(SeniorSettings.this.mContext.getContentResolver(), "pref_network_enabler", 0);
                }
                // The broadcast carries the re-read state, so receivers get the same value that
                // was written just above.
                Intent intent = new Intent("com.lenovo.action.ACTION_NETWORK_ENABLER_CHANGED");
                intent.putExtra("network_enabled", SettingsValue.isNetworkEnabled(SeniorSettings.this));
                SeniorSettings.this.mContext.sendBroadcast(intent);
            }
        }).start();
    }
}
