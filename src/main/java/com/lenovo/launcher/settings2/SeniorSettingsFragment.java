/*
 * Builds the launcher's advanced settings list from an XML preference resource and wires each
 * entry so that a click highlights it and asks the hosting MainActivity to open a matching detail
 * pane. Most switches send their value changes to this fragment's own onPreferenceChange, which
 * stores the value through SettingsValue, sends broadcasts or Umeng switch events, and mirrors the
 * checked state. onCreateView wires the list first, then removeNoNeedSettings prunes entries, then
 * checkVersion starts an Umeng update check whose callback may restyle the about entry.
 * mLastSelcetPreference is the highlight state that every click listener reads and replaces.
 * onActivityCreated registers a package-change receiver and onDestroy unregisters it.
 */
package com.lenovo.launcher.settings2;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.settings.APKChangeReceiver;
import com.lenovo.launcher.settings2.preference.LeListPreference;
import com.lenovo.launcher.settings2.preference.LePreference;
import com.lenovo.launcher.settings2.preference.LeSwitchPreference;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;


/**
 * Implements OnPreferenceChangeListener so that most switches in setDesktopPreferences share one
 * change handler keyed by preference key. OnItemClickListener is implemented with an empty body.
 */
public class SeniorSettingsFragment extends PreferenceFragment implements OnPreferenceChangeListener,OnItemClickListener {

    private static final String TAG = "DanaSeniorSettings";

    public static final String ACTION_ENABLE_LEVOICE_CHANGED = "com.lenovo.action.ACTION_ENABLE_LEVOICE_CHANGED";
    /**
     * Sent by mHandler for MSG_SEND_EXCEPTION_CHANGED, with EXTRA_SEND_EXCEPTION_ENABLED always
     * set to false.
     */
    public static final String ACTION_SEND_EXCEPTION_CHANGED = "com.lenovo.action.ACTION_SEND_EXCEPTION_CHANGED";
    private static final String CHILDRENMODEGUIDE = "isFirstStartGuide";
    public static final String EXTRA_ENABLE_LEVOICE_ENABLED = "levoice_enabled";
    public static final String EXTRA_SEND_EXCEPTION_ENABLED = "send_exception_enabled";

    private static final int MSG_SEND_DATA_ACQU_ENABLER_CHANGED = 0x01;
    /**
     * mHandler acts only on MSG_SEND_AUTO_REORDER_CHANGED and MSG_SEND_EXCEPTION_CHANGED. Any
     * other what value reaches the default case and does nothing.
     */
    private static final int MSG_SEND_AUTO_REORDER_CHANGED = 0x02;
    private static final int MSG_SEND_EXCEPTION_CHANGED = 0x64;

    /**
     * Set to the host activity in setDesktopPreferences and set to null in onDestroy. Listeners,
     * mHandler and the worker threads below read it between those two points.
     */
    private Context mContext;
    
    /**
     * Written by resetNetworkEnabled and setNetWorkEnable. No other shown code reads it.
     */
    private boolean mIsNetworkEnabled;
    /**
     * Holds the latest auto reorder toggle until mHandler applies it through
     * setAutoReorderEnabled. Because the handler reads this field rather than the message, the
     * apply step always uses the newest value.
     */
    private boolean mIsAutoReorderEnabled;
    /**
     * Last value from the pref_key_high_configuration branch of onPreferenceChange.
     */
    private boolean mIsHighConfigurationEnabled;
    
    private APKChangeReceiver mApkChangeReceiver;

    Preference moreSettings = null;
    /**
     * Assigned in setDesktopPreferences. The update callback in checkVersion reads it, so it must
     * be set before that check starts.
     */
    Preference aboutSettings = null;
   

    /**
     * The order of steps matters here. The XML must be inflated before findPreference can find
     * anything. setDesktopPreferences must run before checkVersion, because the update callback
     * uses aboutSettings. Both happen before super.onCreateView builds the list view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addPreferencesFromResource(R.xml.senior_settings2);
       
        this.setDesktopPreferences();
        checkVersion();

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * Turns off the agent's own update popup and installs a listener, so the result only changes
     * UmengHelper.mIsNewVersion and the about entry. The listener is set before update() so that
     * it is in place when the result comes back.
     */
    private void checkVersion(){
    	UmengUpdateAgent.setUpdateAutoPopup(false);
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        try{
                            UmengHelper.mIsNewVersion = true;
                            // The entry's position is saved before removal. Removing it, changing
                            // its layout resource, restoring the order and adding it back makes
                            // the new layout show while the entry keeps its place in the screen.
                            int order=aboutSettings.getOrder();
                            PreferenceScreen pg = (PreferenceScreen) findPreference("pref_senior_screen");
                            pg.removePreference(aboutSettings);
                            aboutSettings.setLayoutResource(R.layout.custom_preference_new);
                            aboutSettings.setOrder(order);
                            pg.addPreference(aboutSettings);
                            // Restores the same highlight and about-pane behaviour that
                            // setDesktopPreferences attached, so the restyled entry works like the
                            // original.
                            aboutSettings.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    if(mLastSelcetPreference!=null){
                                        setPreferenceSelect(mLastSelcetPreference,false);
                                    }
                                    mLastSelcetPreference=preference;
                                    setPreferenceSelect(preference, true);
                                    ((MainActivity) getActivity()).startAboutSettingFragment(R.string.about_lenovo_desktop_settings_title);
                                    return false;
                                }
                            });
                            
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Statuses 1 to 3 all clear the new-version flag. Any status not listed leaves
                    // the flag and the about entry unchanged.
                    case 1:
                    case 2:
                    case 3:
                        try{
                            UmengHelper.mIsNewVersion = false;
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    	// Starts the check. The outcome arrives later through the listener installed above.
    	UmengUpdateAgent.update(getActivity()); 
    }

    
    
    /**
     * Registration happens here because the activity is attached. getListView also needs the view
     * created in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mApkChangeReceiver = new APKChangeReceiver();
        IntentFilter apkfilter = new IntentFilter();
        apkfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        apkfilter.addAction(Intent.ACTION_INSTALL_PACKAGE);
        apkfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        apkfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI and reach only filters with that scheme.
        apkfilter.addDataScheme("package");
        // Registered on the host activity. onDestroy unregisters the same instance, so the two
        // calls must stay paired.
        getActivity().registerReceiver(mApkChangeReceiver, apkfilter);
        
        // Clears the list view's padding so the rows run to the edges.
        getListView().setPadding(0, 0, 0, 0);
        
        super.onActivityCreated(savedInstanceState);
    }

    /* Initialize panel UI views. */
    private void setDesktopPreferences() {
        // mContext is first set here. Every listener below and removeNoNeedSettings use it.
        mContext = getActivity();
        
        /* Default desktop settings. */
        Preference miuiDefault = (Preference) findPreference("pref_miui_default");
        // Every click listener in this method follows the same pattern: unhighlight the previous
        // entry, store the clicked one in mLastSelcetPreference, highlight it, then open a pane in
        // MainActivity. A return of true stops the framework's default click handling, and false
        // lets it continue.
        miuiDefault.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                
                ((MainActivity)getActivity()).startNothingsFragment(R.string.about_lenovo_defaultdesk, R.string.about_lenovo_defaultdesk_selected);
                Intent intent = new Intent();
                // Explicit component for the system Settings screen that lists preferred apps.
                // Once it is started, the settings activity finishes itself two lines below.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.PreferredListSettings"));
                ((MainActivity)getActivity()).startActivity(intent);
                Toast.makeText(mContext, R.string.set_miui_default, 10000).show();
                getActivity().finish();
                return false;
            }
        });  
        
        
        SwitchPreference defaultDeskPre = (SwitchPreference) findPreference("pref_defaultdesktop");
        // Returning false rejects the new value, so the switch keeps its state.
        // SettingsValue.startChooseDialog handles the choice instead.
        defaultDeskPre.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsValue.startChooseDialog(mContext);
                return false;
            }
        });
        defaultDeskPre.setOnPreferenceClickListener(new OnPreferenceClickListener() {           
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                // The explanation pane opens only while this launcher is not the default home app.
                // Otherwise the click only moves the highlight.
                if (!SettingsValue.isDefaultDesktop(mContext)) {
                    ((MainActivity)getActivity()).startNothingsFragment(R.string.about_lenovo_defaultdesk, R.string.about_lenovo_defaultdesk_selected);
                }
                return true;
            }
        });
        
        
        /* Workspace slide. */
        Preference workspaceSlidePref = (Preference) findPreference("pref_workspace_slide_effect");
        workspaceSlidePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startSlideFragment(R.string.workspace_slide_settings_title);
                return true;
            }
        });
        
        /* Edit mode switch. */
        SwitchPreference editModeEnabled = (SwitchPreference) findPreference("pref_edit_mode");
        // The initial state is read from SettingsValue, not from the switch's own stored value.
        // Toggles reach the pref_edit_mode branch of onPreferenceChange.
        editModeEnabled.setChecked(SettingsValue.isEditModeLocked(getActivity()));
        editModeEnabled.setOnPreferenceChangeListener(this);
        editModeEnabled.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startNothingsFragment(R.string.prf_desk_layout_lock_title, R.string.prf_desk_layout_lock_summary);
                return true;
            }
        });
        
        /* Workspace loop. */
        SwitchPreference workspaceLoop = (SwitchPreference) findPreference("pref_workspace_loop");
        // Summaries are set in code so the text follows the checked state. Changes go to the
        // pref_workspace_loop branch, which broadcasts the new value.
        workspaceLoop.setSummaryOn(R.string.workspace_loop_on);
        workspaceLoop.setSummaryOff(R.string.workspace_loop_settings_off);
        workspaceLoop.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startNothingsFragment(R.string.workspace_loop_settings_title, R.string.workspace_loop_settings_content);
                return true;
            }
        });
        // Handled by onPreferenceChange, which broadcasts the loop flag rather than storing it
        // through SettingsValue.
        workspaceLoop.setOnPreferenceChangeListener(this);

        /* Wallpaper loop. */
        SwitchPreference wallpaperLoop = (SwitchPreference) findPreference("pref_wallpaper_slide");
        wallpaperLoop.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startNothingsFragment(R.string.wallpaper_slide_settings_title, R.string.wallpaper_slide_settings_content);
                return true;
            }
        });
        // Handled by the pref_wallpaper_slide branch, which calls
        // SettingsValue.enableWallpaperSlide.
        wallpaperLoop.setOnPreferenceChangeListener(this);

        
        /* Auto reorder switch. */
        SwitchPreference autoReorderEnabled = (SwitchPreference) findPreference("pref_auto_reorder");
        // Toggles are applied through mHandler, not directly, so repeated toggles collapse into
        // one reorder.
        autoReorderEnabled.setChecked(SettingsValue.isAutoReorderEnabled(getActivity()));
        autoReorderEnabled.setOnPreferenceChangeListener(this);
        autoReorderEnabled.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                    ((MainActivity)getActivity()).startNothingsFragment(R.string.auto_reorder_title, R.string.auto_reorder_summary);
                return true;
            }
        });
        
        /* High performance switch. */
        SwitchPreference highPerformanceEnabled = (SwitchPreference) findPreference("pref_high_performance");
        // Seeded from SettingsValue. The change branch writes back through
        // SettingsValue.setHighPerformanceEnabled.
        highPerformanceEnabled.setChecked(SettingsValue.isHighPerformanceEnabled(getActivity()));
        highPerformanceEnabled.setOnPreferenceChangeListener(this);
        highPerformanceEnabled.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startNothingsFragment(R.string.high_performance_title, R.string.high_performance_summary);
            return true;
        }
        });

        /* New app has class. */
        SwitchPreference newAppFolderClass = (SwitchPreference) findPreference("pref_new_app_has_class");
        // The change branch stores the value through SettingsValue.setAppAutoClassEnabled and
        // sends an Umeng switch event.
        newAppFolderClass.setChecked(SettingsValue.isAppAutoClassEnabled(getActivity()));
        newAppFolderClass.setOnPreferenceChangeListener(this);
        newAppFolderClass.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startNothingsFragment(R.string.installed_app_class, R.string.installed_app_class_summary);
            return true;
        }
        });
        
        /* Auto change text color. */
        SwitchPreference textShadow = (SwitchPreference) findPreference("pref_auto_change_textcolor");
        // Its change branch also re-fits text shadows on the running Launcher obtained through
        // getLauncher.
        textShadow.setChecked(SettingsValue.getAutoChangeTextColor(getActivity()));
        textShadow.setOnPreferenceChangeListener(this);
        textShadow.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        
        @Override
        public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startNothingsFragment(R.string.auto_change_textcolor_title, R.string.auto_change_textcolor_title);
            return true;
        }
        });
        
        /* Multi-touch gesture. */
        Preference gesture= (Preference) findPreference("pref_gesture_setting");
        gesture.setOnPreferenceClickListener(new OnPreferenceClickListener() {           
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startGestureFragment(R.string.gesture_settings_title);
            // Returns false, so the framework's default click handling continues after the gesture
            // pane opens.
            return false;
            }
        });
        
        /* Font size settings. */
        Preference tFontSize = (Preference) findPreference("pref_font_size");
        tFontSize.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startFontSettingsFragment(R.string.font_size_settings);
                return true;
            }
        });
        
        /* Icon size settings. */
        Preference tIconSize = (Preference) findPreference("pref_icon_size");
        tIconSize.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startIconSettingsFragment(R.string.icon_size_settings);
                return true;
            }
        });
        /* Children mode. */
        Preference childrenMode = (Preference) findPreference("pref_children_mode");
        // The children mode pane opens through MainActivity.startChildrenFragment. The highlight
        // is updated first, as in the other listeners.
        childrenMode.setOnPreferenceClickListener(new OnPreferenceClickListener() {          
            @Override
            public boolean onPreferenceClick(Preference preference){
                if (mLastSelcetPreference != null) {
                    setPreferenceSelect(mLastSelcetPreference, false);
                }
                mLastSelcetPreference = preference;

                setPreferenceSelect(preference, true);
                ((MainActivity) getActivity())
                   .startChildrenFragment(R.string.children_Mode_title);
                
                return true; 
            }
        });
        /* Search settings. */
        Preference tNineOrMore = (Preference) findPreference("pref_t_nine_or_more");
        // This entry is wired here, but removeNoNeedSettings removes it from the screen at the end
        // of this method.
        tNineOrMore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mLastSelcetPreference != null) {
                    setPreferenceSelect(mLastSelcetPreference, false);
                }
                mLastSelcetPreference = preference;

                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startSearchSettingsFragment(R.string.search_settings);

                return true;
            }

        });
  
        /* Custom app. */
        Preference customPre = (Preference) findPreference("pref_custom_app");
        // The summary of this entry is filled in by SettingsValue.setSwitchSummary right after the
        // listener is attached.
        customPre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startCustomAppFragment(R.string.customapp_title);
                return false;
            }
        });
        //setting the custom app summary
        SettingsValue.setSwitchSummary(this, "pref_custom_app");
        
        /* Backup & Restore */
        Preference backup = (Preference) findPreference("pref_scence_setting");
        // The key pref_scence_setting opens the backup pane titled menu_sense_settings.
        backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startBackupFragment(R.string.menu_sense_settings);
                return false;
            }
        });
        
        
        /* Lockscreen settings */
        Preference lockscreenSettings = (Preference) findPreference("lockscreen_settings");
        // Returns false like the other pane-only entries that leave default click handling on.
        lockscreenSettings.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startLockscreenSettingsFragment(R.string.lockscreen_settings);
                return false;
            }
        });

      
        /* About desktop. */
        aboutSettings = (Preference) findPreference("pref_key_about_desktop");
        // When checkVersion reports an update, this listener is replaced on the re-added entry by
        // an identical one.
        aboutSettings.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startAboutSettingFragment(R.string.about_lenovo_desktop_settings_title);
                return false;
            }
        });

        /* Feedback. */
        Preference feedBack = (Preference) findPreference("pref_key_desktop_feedback");
        // Returns true, so the framework's default click handling stops after the feedback pane
        // opens.
        feedBack.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity)getActivity()).startFeedbackFragment(R.string.settings_feedback_title);
                return true;
            }
        });

        /* Hidden folder mode. */
        SwitchPreference folderHiddenMode = (SwitchPreference) findPreference("pref_hidden_folder_mode");
        // The switch is seeded and wired here, but removeNoNeedSettings then removes it from the
        // screen. Its pref_hidden_folder_mode change branch applies only while the preference is
        // still attached.
        folderHiddenMode.setChecked(SettingsValue.isFolderHiddenMode(getActivity()));
        folderHiddenMode.setOnPreferenceChangeListener(this);
        folderHiddenMode.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(mLastSelcetPreference!=null){
                    setPreferenceSelect(mLastSelcetPreference,false);
                }
                mLastSelcetPreference=preference;
                setPreferenceSelect(preference, true);
                ((MainActivity) getActivity()).startNothingsFragment(R.string.prf_hidden_folder_title, R.string.prf_hidden_folder_summary);
                return true; 
            }
        });
        
        
        /* Remove some unused settings. */
        
        removeNoNeedSettings();
    }
    
    /**
     * Unregisters the receiver from onActivityCreated and drops both references before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy(){
        getActivity().unregisterReceiver(mApkChangeReceiver);
        mApkChangeReceiver = null;
        mContext = null;
        super.onDestroy();
    }

    /* Preference change action. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        
        // Branches are chosen by preference key. Each known key returns true so the framework
        // accepts and stores the new value. Unknown keys return false and the change is rejected.
        if (preference.getKey().equals("pref_workspace_slide_effect")) {
            if(newValue instanceof String) {
                String sPrefWorkspaceSlide = (String) newValue;
                // For a ListPreference, the summary is set to the label of the chosen entry.
                // SettingsValue receives the raw string value in any case.
                if(preference instanceof ListPreference) {
                    ((ListPreference)preference).setValue(sPrefWorkspaceSlide);
                    ((ListPreference)preference).setSummary(((ListPreference)preference).getEntry());
                }
                SettingsValue.setWorkspaceSlide(sPrefWorkspaceSlide);
            }
            return true;
        } else if (preference.getKey().equals("pref_workspace_loop")) {
            // Non-Boolean values skip the broadcast but still return true.
            if(newValue instanceof Boolean) {
                boolean workspaceSlideLoop = (Boolean) newValue;
                Intent intent = new Intent("com.lenovo.launcherhdmarket.action.workspace_loop");
                intent.putExtra("com.lenovo.launcherhdmarket.extra.workspace_is_loop", workspaceSlideLoop);
                getActivity().sendBroadcast(intent);
                UmengHelper.onSwitchCommit(mContext, "Settings_WorkspaceLoop", workspaceSlideLoop ? "true" : "false");
            }
            return true;
        } else if (preference.getKey().equals("pref_wallpaper_slide")) {
            if(newValue instanceof Boolean) {
                boolean wallpaperSwitch = (Boolean) newValue;
                // Stores the wallpaper slide flag through SettingsValue and then reports it to
                // Umeng as "true" or "false".
                SettingsValue.enableWallpaperSlide((Boolean) newValue,getActivity());
                UmengHelper.onSwitchCommit(mContext, "Settings_WallpaperSlide", wallpaperSwitch ? "true" : "false");
            }
            return true;
        } else if ("pref_auto_reorder".equals(preference.getKey())) {
            /* Do auto reorder immediately. */
            mIsAutoReorderEnabled = (Boolean)newValue;
            if( preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked( mIsAutoReorderEnabled);
            }
            // Pending messages are cleared before a new one is sent. Toggling on and then off
            // before the handler runs leaves one message, which applies false, the latest
            // mIsAutoReorderEnabled.
            mHandler.removeMessages(MSG_SEND_AUTO_REORDER_CHANGED);
            mHandler.sendEmptyMessage(MSG_SEND_AUTO_REORDER_CHANGED);
            if(newValue instanceof Boolean) {
                UmengHelper.onSwitchCommit(mContext, "Settings_AutoReorder", (Boolean)newValue ? "true" : "false");
            }
            return true;
        } else if ("pref_high_performance".equals(preference.getKey())) {
            boolean highPerformanceEnabled = (Boolean)newValue;
            if( preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked(highPerformanceEnabled);
            }
            // Persists the flag through SettingsValue after the switch is mirrored. Only Boolean
            // values are then reported to Umeng.
            SettingsValue.setHighPerformanceEnabled(mContext,highPerformanceEnabled);
            Log.d(TAG,"Alex - Set highPerformanceEnabled to " + highPerformanceEnabled);
            if(newValue instanceof Boolean) {
                UmengHelper.onSwitchCommit(mContext, "Settings_HighPerformance", (Boolean)newValue ? "true" : "false");
            }
            return true;
        } else if ("pref_auto_change_textcolor".equals(preference.getKey())) {
            boolean textShadowEnable = (Boolean)newValue;
            if( preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked(textShadowEnable);
            }
            SettingsValue.setAutoChangeTextColor(mContext, textShadowEnable);
            // Stores the flag first so autoFitTextShadows on the running Launcher sees the new
            // setting.
            getLauncher().getTextShadowsHelper().autoFitTextShadows(true);
            return true;
        } else if ("pref_new_app_has_class".equals(preference.getKey())) {
            boolean value = (Boolean) newValue;
            if (preference instanceof SwitchPreference) {
                ((SwitchPreference) preference).setChecked(value);
            }
            // Persists the auto class flag. The Umeng event below is sent only for Boolean values.
            SettingsValue.setAppAutoClassEnabled(mContext, value);
            Log.d(TAG,"Robin - setAppAutoClassEnabled to " + value );
            if(newValue instanceof Boolean) {
                UmengHelper.onSwitchCommit(mContext, "Settings_App_auto_class", (Boolean)newValue ? "true" : "false");
            }
            return true;
        } else if ("pref_edit_mode".equals(preference.getKey())) {
            // Only mirrors the switch and reports to Umeng. No setting is written in this branch.
            if( preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked((Boolean)newValue);
            }
            if(newValue instanceof Boolean) {
                boolean autoSwitch = (Boolean) newValue;
                String state = autoSwitch ? "true" : "false";
                UmengHelper.onSwitchCommit(mContext, "Settings_EditMode", state);
            }
            return true;
        } else if ("pref_key_high_configuration".equals(preference.getKey())) {
            // The value reaches SettingsValue only when the preference is a SwitchPreference.
            mIsHighConfigurationEnabled = (Boolean)newValue;
            if( preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked(mIsHighConfigurationEnabled);
                setHighConfigurationEnabled(mIsHighConfigurationEnabled);
            }
            return true;
        } else if (preference.getKey().equals("pref_hidden_folder_mode")) {
            if( preference instanceof SwitchPreference) {
                ((SwitchPreference)preference).setChecked((Boolean)newValue);
                // Stored only when the preference is a SwitchPreference.
                SettingsValue.setFolderHiddenMode(mContext,(Boolean)newValue);
            }
            return true;
        }
        // Reached for any key not matched above, so the switch keeps its previous state.
        return false;
    }
    
    /**
     * Created without a Looper argument, so it runs messages on the looper of the thread that
     * builds the fragment. For auto reorder, that defers the apply step until after
     * onPreferenceChange returns.
     */
    private Handler mHandler = new Handler() {   
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
            case MSG_SEND_EXCEPTION_CHANGED:
                intent = new Intent(ACTION_SEND_EXCEPTION_CHANGED);
                // The extra is always false, whatever toggled the message.
                intent.putExtra(EXTRA_SEND_EXCEPTION_ENABLED, false);
                mContext.sendBroadcast(intent);
                break;
                
            case MSG_SEND_AUTO_REORDER_CHANGED:
                // The new state is stored through setAutoReorderEnabled before the reorder
                // broadcast is sent, so receivers see the updated flag.
                setAutoReorderEnabled(mIsAutoReorderEnabled);
                intent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_AUTO_REORDER");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Returns true for any context, without reading settings.
     */
    public static final boolean getDataAcquisitionEnabled(Context context) {
        return true;
    }
    
    /**
     * Returns false for any context, without reading settings.
     */
    public static final boolean getSendExceptionEnabled(Context context) {
        return false;
    }
    
    /**
     * Updates the checkbox on the calling thread, then writes the same key to default
     * SharedPreferences on a named worker thread. commit() blocks only that worker.
     */
    protected void resetNetworkEnabled(final boolean enabled) {
        mIsNetworkEnabled = enabled;
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("pref_network_enabler");
        preference.setChecked(mIsNetworkEnabled);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                e.putBoolean("pref_network_enabler", enabled);
                e.commit();
            }
        }, "resetNetworkEnabled").start();
    }

    /**
     * The value written to Settings.System is 1 or 0 taken from SettingsValue.isNetworkEnabled,
     * not from the enabled argument, which only sets mIsNetworkEnabled. The broadcast carries that
     * same SettingsValue reading.
     */
    protected void setNetWorkEnable(final boolean enabled) {
        mIsNetworkEnabled = enabled;
        new Thread(new Runnable() {
            public void run() {
                if ( SettingsValue.isNetworkEnabled(getActivity())){
                    Settings.System.putInt(mContext.getContentResolver(), "pref_network_enabler",  1);
        		}
        		else {
                    Settings.System.putInt(mContext.getContentResolver(), "pref_network_enabler",  0);
        		}
                
                Intent intent = new Intent("com.lenovo.action.ACTION_NETWORK_ENABLER_CHANGED");
                intent.putExtra("network_enabled", SettingsValue.isNetworkEnabled(getActivity()));
                mContext.sendBroadcast(intent);
            }
        }).start();
            
    }
    /* Remove the settings that are not needed. */
    private  void  removeNoNeedSettings() {
        // Decides which default-home entry stays. If this launcher is already the default, both
        // pref_defaultdesktop and pref_miui_default are removed. Otherwise pref_miui_default stays
        // when Utilities.isMiui is true, and pref_defaultdesktop stays when it is false. So at
        // most one of them remains.
        PreferenceScreen pg = (PreferenceScreen) this.findPreference("pref_senior_screen");

        Preference tempdefaultdesktop;
        
        /* Remove the preference about default home settings. */
        if (SettingsValue.isDefaultDesktop(mContext)) {
            tempdefaultdesktop = (Preference) findPreference("pref_defaultdesktop");
            // Null checks let this run when a key is missing from the XML or was already removed.
            if (tempdefaultdesktop != null) {
                pg.removePreference(tempdefaultdesktop);
            }
            
            Preference miuiDefault = (Preference) findPreference("pref_miui_default");    
            if (miuiDefault != null) {
                pg.removePreference(miuiDefault);
            }
        } else {
            if(Utilities.isMiui(mContext)) {
                tempdefaultdesktop = (Preference) findPreference("pref_defaultdesktop");
                if (tempdefaultdesktop != null) {
                    pg.removePreference(tempdefaultdesktop);
                }
            } else {
                Preference miuiDefault = (Preference) findPreference("pref_miui_default");    
                if (miuiDefault != null) {
                    pg.removePreference(miuiDefault);
                }
            }
        }

        
        /* Hide T9 search settings. */
        Preference tNineOrMore = (Preference) findPreference("pref_t_nine_or_more");
        // The T9 search and hidden folder entries are removed whenever present, after their
        // listeners were attached.
        if (tNineOrMore != null) {
            pg.removePreference(tNineOrMore);
        }
        
        /* Hide hidden folder mode settings. */
        SwitchPreference hiddenFolderPreference  = (SwitchPreference) findPreference("pref_hidden_folder_mode");        
        if (hiddenFolderPreference != null) {
            pg.removePreference(hiddenFolderPreference);
        }
    }

    @Override
    public void onResume() {       
        super.onResume();
        // Passes index 1 and order "-1" to SettingsValue.addorRemoveAllNewTag on each resume, so
        // the new tags are refreshed every time the screen returns.
        int newtagindex=1;
        String orderInParent="-1";
        SettingsValue.addorRemoveAllNewTag(this,newtagindex,orderInParent,getActivity());
    }
    
    
    /**
     * The one highlighted entry. Each click listener unhighlights it through setPreferenceSelect
     * before replacing it, so at most one entry shows as selected.
     */
    private Preference mLastSelcetPreference=null;
    
    /**
     * Required by OnItemClickListener. The body is empty, so item clicks do nothing here.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    /**
     * Null is ignored. Only the three custom preference types support selection, so entries of any
     * other type get no highlight.
     */
    private void setPreferenceSelect(Preference pref,boolean select){
        if(pref!=null){
            if(pref instanceof LeListPreference){
                ((LeListPreference) pref).setSelect(select);
            }else if(pref instanceof LePreference){
                ((LePreference) pref).setSelect(select);
            }else if(pref instanceof LeSwitchPreference){
                ((LeSwitchPreference)pref).setSelect(select);
            }
        }
    }
        
    /**
     * Called from mHandler. It stores the flag and passes it to SettingsValue.enableAutoReorder
     * before the reorder broadcast.
     */
    protected void setAutoReorderEnabled(final boolean enabled) {
        mIsAutoReorderEnabled = enabled;
        SettingsValue.enableAutoReorder(mIsAutoReorderEnabled);
    }
    
    /**
     * Writes the flag through SettingsValue using the host activity as context.
     */
    protected void setHighConfigurationEnabled(final boolean enabled) {
        SettingsValue.setHighConfigurationEnabled(getActivity(),enabled);
    }
        
    /**
     * Reaches the running Launcher through the LauncherAppState singleton and its model.
     */
    private Launcher getLauncher() {
        LauncherAppState app = LauncherAppState.getInstance();
        return app.getModel().getLauncherInstance();
    }
}
