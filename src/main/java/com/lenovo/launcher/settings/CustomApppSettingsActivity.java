/*
 * Builds the settings screen for the floating custom-app view from an XML preference resource and
 * links each control to a SettingsValue setter. The on/off switch and the location list also post
 * a delayed message to mHandler, which rebuilds the floating view through FloatViewHelper after
 * the listener has returned and the new value has been stored. The app-list entry opens the
 * "dialog.recentdialog" activity only while the feature is on. The show-name switch is wired up
 * and then removed from the screen at the end of setup.
 */
package com.lenovo.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.senior.utilities.FloatViewHelper;

public class CustomApppSettingsActivity extends BaseSettingActivty {
	
	private static final String TAG = "CustomApp";
	private static final int APP_STATE_CHANGE = 1 ;
	private static final int APP_LOCATION_CHANGE = 2;
	protected boolean useDeviceDefaultTheme = true;
	PreferenceScreen mRootPg;
	/**
	 * Assigned in addPreferences, so it is null until onCreate has run.
	 */
	Preference pref_custom_app_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		addPreferences();
		
	}
	
	
	

	private void addPreferences() {

		// The XML must declare every key looked up below. findPreference returns null for a
		// missing key, and the setOnPreferenceChangeListener call that follows would then throw a
		// NullPointerException.
		addPreferencesFromResource(R.xml.custom_app_settings);
        mRootPg = (PreferenceScreen) findPreference("pref_custom_app_preference");
        SwitchPreference pref_custom_app_state = (SwitchPreference)findPreference("pref_custom_app_state");
	    
        pref_custom_app_state.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // The cast assumes a SwitchPreference always passes a Boolean. The rebuild waits
                // 200 ms so it runs after this method returns true, which is when the preference
                // stores the new value.
                SettingsValue.setisCustomAppOpen((Boolean)newValue);
            	mHandler.sendEmptyMessageDelayed(APP_STATE_CHANGE, 200);
                return true;
            }
            
        });
        ListPreference pref_custom_app_location = (ListPreference)findPreference("pref_custom_app_location");
	    
        pref_custom_app_location.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){
                // A value that is not a String is still accepted, but it is neither stored through
                // SettingsValue nor followed by a rebuild. Location changes wait 500 ms before the
                // rebuild.
                if (newValue instanceof String) {
                	SettingsValue.setLocation(preference, (String)newValue,CustomApppSettingsActivity.this);
                	mHandler.sendEmptyMessageDelayed(APP_LOCATION_CHANGE, 500);
                }
                return true;
            }
        });
        // The summary shows the label of the stored entry as read once at setup. getEntry returns
        // null when the stored value matches no entry.
        pref_custom_app_location.setSummary(pref_custom_app_location.getEntry());
    

	  SwitchPreference pref_custom_app_show_name = (SwitchPreference)findPreference("pref_custom_app_show_name");
	    
      pref_custom_app_show_name.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue){
          	SettingsValue.setisCustomAppShowName((Boolean)newValue);
              return true;
          }
      });
      
	  SwitchPreference pref_custom_app_shake = (SwitchPreference)findPreference("pref_custom_app_shake");
	    
      pref_custom_app_shake.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue){
          	SettingsValue.setisCustomAppShake((Boolean)newValue);
              return true;
          }
      });
      
      CheckBoxPreference user_custom_app_or_recent= (CheckBoxPreference) findPreference("user_custom_app_or_recent");
      user_custom_app_or_recent.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue){
          SettingsValue.setisCustomAppUse((Boolean) newValue);
              return true;
          }
      });

      pref_custom_app_list = (Preference)findPreference("pref_custom_app_list");
      
      pref_custom_app_list.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

          @Override
          public boolean onPreferenceClick(Preference preference) {
              // This checks the stored on/off state, not the switch widget, so a tap does nothing
              // while the feature is off. REORDER_TO_FRONT brings an existing instance of the
              // dialog activity forward instead of stacking a new one.
              if(SettingsValue.isCustomAppOpen(CustomApppSettingsActivity.this))
              {
            	  Intent intent = new Intent();
                  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                  intent.setAction("dialog.recentdialog");
                  startActivity(intent);
              }
              return true;
          }
          
          
      });
      
      // This runs last, after the show-name listener is attached, so that switch is wired but
      // never appears on this screen.
      removeItem();
      
	}
	
	/**
	 * It is static so any component with a Context can call it. It reads the default shared
	 * preferences, where a CheckBoxPreference saves under its key, and returns false when nothing
	 * has been saved yet.
	 */
	public static boolean isUseRecentApp(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("user_custom_app_or_recent", false);
	}
	
	private void removeItem(){
		PreferenceScreen pg = (PreferenceScreen) findPreference("pref_custom_app_preference");
		SwitchPreference tempHighConfig = (SwitchPreference)findPreference("pref_custom_app_show_name");
		pg.removePreference(tempHighConfig);
	}
	
	
	/**
	 * Created during activity construction, so messages are handled on the main thread. Both
	 * message kinds do the same rebuild and differ only in their posting delay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case APP_STATE_CHANGE:
				FloatViewHelper.getInstance().createView();
				break;
				
			case APP_LOCATION_CHANGE:
				FloatViewHelper.getInstance().createView();
				break;
			}
		}
	};
}
