/*
 * Builds the custom-app settings screen from its own XML resource and shows or hides dependent
 * items based on two stored settings: whether the feature is on, and whether it uses custom or
 * recent apps. The custom-or-recent list, the shake switch and the app-list entry are kept in
 * fields so they can be removed from and re-added to the root PreferenceScreen. removeItem applies
 * the stored state once at setup, and the state and list listeners repeat the same logic as the
 * user changes them. Turning the feature on or off also stores the value through SettingsValue and
 * posts a delayed rebuild of the floating view via mHandler.
 */
package com.lenovo.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.senior.utilities.FloatViewHelper;
import com.lenovo.umeng.fb.UmengHelper;

public class CustomApppSettingsNewActivity extends BaseSettingActivty {
	
	private static final String TAG = "CustomApp";
	private static final int APP_STATE_CHANGE = 1 ;
	private static final int APP_LOCATION_CHANGE = 2;
	protected boolean useDeviceDefaultTheme = true;
	PreferenceScreen mRootPg;
	Preference pref_custom_app_list;
	/**
	 * These are kept as fields because a preference removed from the screen can only be re-added
	 * through its object, not found again by key.
	 */
	ListPreference pref_custom_app_location;
	SwitchPreference pref_custom_app_shake;
	SwitchPreference pref_custom_app_state;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferences();
		
	}
	
	
	

	private void addPreferences() {

		addPreferencesFromResource(R.xml.custom_app_settings_new);
        
        mRootPg = (PreferenceScreen) findPreference("pref_custom_app_preference");
        pref_custom_app_state = (SwitchPreference)findPreference("pref_custom_app_state");
        pref_custom_app_state.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // The new state is stored before the layout is recomputed. The recent/custom check
                // below reads only its own setting, not this one.
                SettingsValue.setisCustomAppOpen((Boolean)newValue);
                PreferenceScreen pg = (PreferenceScreen) findPreference("pref_custom_app_preference");
                if((Boolean)newValue){
                    // Presence is checked by key before adding, so switching on twice never adds a
                    // duplicate item.
                    if (pg.findPreference("pref_custom_or_recent") == null) {
                        pg.addPreference(pref_custom_app_location);
                    }
                    if (pg.findPreference("pref_custom_app_shake") == null) {
                        pg.addPreference(pref_custom_app_shake);
                    }
                    // if is recent, do not add custom app item
                    if (SettingsValue.getCustomOrRecent(CustomApppSettingsNewActivity.this).equals("recent")) {
                        if (pg.findPreference("pref_custom_app_list") != null) {
                            pg.removePreference(pref_custom_app_list);
                        }
                    } else if (pg.findPreference("pref_custom_app_list") == null) {
                        pg.addPreference(pref_custom_app_list);
                    }
                }else{
                    // removePreference returns false for an item that is already absent, so these
                    // three calls need no presence check.
                    pg.removePreference(pref_custom_app_location);
                    pg.removePreference(pref_custom_app_shake);
                    pg.removePreference(pref_custom_app_list);
                }
            
                // This runs 200 ms later, after this method returns true and the switch has stored
                // its value.
                mHandler.sendEmptyMessageDelayed(APP_STATE_CHANGE, 200);
                return true;
            }
            
        });
        // Despite its name, this field holds the custom-or-recent list. Its key,
        // "pref_custom_or_recent", is the one that the state listener and removeItem look up.
        pref_custom_app_location = (ListPreference)findPreference("pref_custom_or_recent");
	    
        pref_custom_app_location.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue){
                if (newValue instanceof String) {
                    // The chosen value is reported under the "Settings_RecentApp" event before it
                    // is stored.
                    UmengHelper.onSwitchCommit(CustomApppSettingsNewActivity.this, "Settings_RecentApp", (String) newValue);
                	SettingsValue.setCustomOrRecent(preference, (String)newValue,CustomApppSettingsNewActivity.this);
                	// if custom app selected, add custom app item to the list
                    PreferenceScreen pg = (PreferenceScreen) findPreference("pref_custom_app_preference");
                    // For example, choosing "recent" removes the app-list entry if it is shown,
                    // and choosing any other value adds it back if it is missing. No floating-view
                    // rebuild is posted for this change.
                    if (((String) newValue).equals("recent")) {
                        if (pg.findPreference("pref_custom_app_list") != null) {
                            pg.removePreference(pref_custom_app_list);
                        }
                    } else if (pg.findPreference("pref_custom_app_list") == null) {
                        pg.addPreference(pref_custom_app_list);
                    }
                }
                return true;
            }
        });
        // Set once from the stored value at setup. getEntry returns null when that value matches
        // no entry.
        pref_custom_app_location.setSummary(pref_custom_app_location.getEntry());
        
        pref_custom_app_shake = (SwitchPreference)findPreference("pref_custom_app_shake");
	    
        pref_custom_app_shake.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue){
          	SettingsValue.setisCustomAppShake((Boolean)newValue);
              return true;
          }
      });
      
        pref_custom_app_list = (Preference)findPreference("pref_custom_app_list");
      
        pref_custom_app_list.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

          @Override
          public boolean onPreferenceClick(Preference preference) {
              // The dialog activity opens only when the stored state is on. Since removeItem and
              // the state listener hide this entry while the feature is off, the check mainly
              // covers stale taps.
              if(SettingsValue.isCustomAppOpen(CustomApppSettingsNewActivity.this))
              {
            	  Intent intent = new Intent();
                  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                  intent.setAction("dialog.recentdialog");
                  startActivity(intent);
              }
              return true;
          }
          
          
      });
      // This must run after all three dependent fields are assigned, because it adds or removes
      // them by object reference. Calling it earlier would pass null to the PreferenceScreen.
      removeItem();
      
      // title and icon belong to the base class and are set only when both exist.
      if(title != null && icon != null){
          title.setText(R.string.customapp_title);
          icon.setImageResource(R.drawable.dialog_title_back_arrow);
      }
	}
	
	/**
	 * Reads the boolean stored under "user_custom_app_or_recent" in the default shared preferences
	 * and defaults to false when it is absent.
	 */
	public static boolean isUseRecentApp(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("user_custom_app_or_recent", false);
	}
	
	private void removeItem(){
        PreferenceScreen pg = (PreferenceScreen) findPreference("pref_custom_app_preference");
        // The stored state decides, so the screen opens showing the same items the state listener
        // would leave after its last change.
        if (!SettingsValue.isCustomAppOpen(this)) {
            pg.removePreference(pref_custom_app_location);
            pg.removePreference(pref_custom_app_shake);
            pg.removePreference(pref_custom_app_list);
        }else{
            if (pg.findPreference("pref_custom_or_recent") == null) {
                pg.addPreference(pref_custom_app_location);
            }
            if (pg.findPreference("pref_custom_app_shake") == null) {
                pg.addPreference(pref_custom_app_shake);
            }
            // if is recent, do not add custom app item
            if (SettingsValue.getCustomOrRecent(this).equals("recent")) {
                if (pg.findPreference("pref_custom_app_list") != null) {
                    pg.removePreference(pref_custom_app_list);
                }
            } else if (pg.findPreference("pref_custom_app_list") == null) {
                pg.addPreference(pref_custom_app_list);
            }
        }
	}
	
	/**
	 * Bound to the main thread through field initialisation. Both cases rebuild the floating view.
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
