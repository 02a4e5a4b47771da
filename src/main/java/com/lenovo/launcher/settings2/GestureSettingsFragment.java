/*
 * Builds a preference screen from gesture_settings for three gesture lists keyed
 * pref_scroll_up_guesture, pref_scroll_down_guesture and pref_double_click_guesture, and keeps
 * them in step with SettingsValue. addPreferences first passes each list through
 * judgeAndUpdatePrefOnBU, which trims its choices on the BU_ROW project. It then loads the stored
 * value from SettingsValue, shows that value's label as the summary and registers this fragment as
 * the change listener. onPreferenceChange dispatches on the key and forwards String values to the
 * matching SettingsValue handler; for the scroll-up list it also sets the T9 search default and
 * reports that choice through UmengHelper.
 */
package com.lenovo.launcher.settings2;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

public class GestureSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

    private static final String TAG = "GestureSettings";
    protected boolean useDeviceDefaultTheme = true;
    protected ImageView icon;
    protected TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferences();
        // The header is set only when both views have been assigned; if either is null, the title
        // text and back-arrow icon are left as they are.
        if (title != null && icon != null) {
            title.setText(R.string.gesture_settings_title);
            icon.setImageResource(R.drawable.dialog_title_back_arrow);
        }
    }
    
    private void addPreferences() {
        addPreferencesFromResource(R.xml.gesture_settings);
        // scroll up gesture
        ListPreference scrollUpPref = (ListPreference)findPreference(
                "pref_scroll_up_guesture");
        // Choices are trimmed for BU_ROW before any value is applied, so setValue and getEntry
        // below work against the reduced list.
        scrollUpPref = judgeAndUpdatePrefOnBU(scrollUpPref);
        if(null != scrollUpPref){
            String scrollUpGesture = SettingsValue.getScrollUpGuestureArray(getActivity());
            // If setting the summary or the value throws, control goes to the catch. The catch
            // uses index 0 of the up-gesture choices for the summary and index 0 of the gesture
            // values for the value.
            try {
                scrollUpPref.setSummary(scrollUpPref.getEntry());
                scrollUpPref.setValue(scrollUpGesture);
            } catch (Exception e) {
                scrollUpPref.setSummary(getResources().getStringArray(
                        com.lenovo.launcherhdmarket.R.array.pref_up_gesture_choices)[0]);
                scrollUpPref.setValue(getResources().getStringArray(
                        com.lenovo.launcherhdmarket.R.array.pref_gesture_values)[0]);
            }
            scrollUpPref.setOnPreferenceChangeListener(this);
        }
        // scroll down gesture
        ListPreference scrollDownPref = (ListPreference)findPreference(
                "pref_scroll_down_guesture");
        scrollDownPref = judgeAndUpdatePrefOnBU(scrollDownPref);
        if(null != scrollDownPref){
            String scrollDownGesture = SettingsValue.getScrollDownGuestureArray(getActivity());
            // The value is set before the summary so that getEntry returns the label of the stored
            // value. ListPreference's getEntry returns null when the value is not among the entry
            // values.
            scrollDownPref.setValue(scrollDownGesture);
            scrollDownPref.setSummary(scrollDownPref.getEntry());
            scrollDownPref.setOnPreferenceChangeListener(this);
        }
        // double click pref
        ListPreference doubleClickPref = (ListPreference)findPreference(
                "pref_double_click_guesture");
        doubleClickPref = judgeAndUpdatePrefOnBU(doubleClickPref);
        if(null != doubleClickPref){
            String doubleClickGesture = SettingsValue.getDoubleClickGuestureArray(getActivity());
            doubleClickPref.setValue(doubleClickGesture);
            doubleClickPref.setSummary(doubleClickPref.getEntry());
            doubleClickPref.setOnPreferenceChangeListener(this);
        }
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // Returning true lets the ListPreference persist the new value. False is returned only for
        // unrecognised keys and rejects the change.
        boolean result = true;
        final String key = preference.getKey();
        if(key.equals("pref_scroll_up_guesture")){
            if(objValue instanceof String){
                // Index 2 of pref_up_gesture_values makes T9 the search view default, and index 3
                // clears it; any other value leaves that flag alone. The array must hold at least
                // four items, or this lookup throws.
                if (getResources().getStringArray(R.array.pref_up_gesture_values)[2].equals(objValue)) {
                    UmengHelper.onSwitchCommit(getActivity(), "Up_Gesture_Selected", "T9");
                    SettingsValue.setsTNineViewDefault(getActivity(), true);
                } else if (getResources().getStringArray(R.array.pref_up_gesture_values)[3]
                        .equals(objValue)) {
                    UmengHelper.onSwitchCommit(getActivity(), "Up_Gesture_Selected", "Find");
                    SettingsValue.setsTNineViewDefault(getActivity(), false);
                }
                // Every String value reaches SettingsValue, after the T9 flag has been updated.
                SettingsValue.onScrollUpGuestureArrayPreferenceChange(preference, (String)objValue,
                        getActivity());
            }
        }else if(key.equals("pref_scroll_down_guesture")){
            if(objValue instanceof String){
                SettingsValue.onScrollDownGuestureArrayPreferenceChange(
                        preference, (String)objValue, getActivity());
            }
        }
        else if(key.equals("pref_double_click_guesture")){
            if(objValue instanceof String){
                SettingsValue.onDoubleClickGuesturePreferenceChange(
                        preference, (String)objValue, getActivity());
            }
        }else{
            result = false;
        }
        return result;
    }
    
    /**
     * Mutates lpf in place and returns the same object; the entries and entry values are rebuilt
     * only when LenovoAppFeature.mProject is "BU_ROW". lpf must be non-null, because getKey is
     * called before any check.
     */
    public ListPreference judgeAndUpdatePrefOnBU(ListPreference lpf){
        String lpKey = lpf.getKey();
        if(LenovoAppFeature.mProject.equals("BU_ROW")){
            if("pref_scroll_up_guesture".equals(lpKey)){
                CharSequence[] chs = lpf.getEntries();
                CharSequence[] entryValues = lpf.getEntryValues();
                // The scroll-up list drops its first and last choices: with 6 entries, cs gets 4
                // items, chs[1] to chs[4]. With fewer than 2 entries the array size goes negative
                // and this throws.
                CharSequence[] cs = new CharSequence[chs.length -2];
                CharSequence[] csValues = new CharSequence[entryValues.length -2];
                for(int i = 0; i < cs.length; i++){
                    cs[i] = chs[i+1];
                    csValues[i] =entryValues[i+1];
                }
                lpf.setEntryValues(csValues);
                lpf.setEntries(cs);
                return lpf;
            }else{
                CharSequence[] chs = lpf.getEntries();
                CharSequence[] entryValues = lpf.getEntryValues();
                // Other lists drop only index 4: with 6 entries, cs[0..3] copy chs[0..3] and cs[4]
                // takes chs[5]. Entry values are copied at the same indexes, so both arrays must
                // be at least cs.length + 1 long.
                CharSequence[] cs = new CharSequence[chs.length -1];
                CharSequence[] csValues = new CharSequence[entryValues.length -1];
                for(int i = 0; i < cs.length; i++){
                    if(i < 4){
                        cs[i] = chs[i];
                        csValues[i] = entryValues[i];
                    }else{
                        cs[i] = chs[i + 1];
                        csValues[i] = entryValues[i + 1];
                    }
                }
                lpf.setEntryValues(csValues);
                lpf.setEntries(cs);
                return lpf;
            }
        }
        return lpf;
    }
}
