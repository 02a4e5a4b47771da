/*
 * Supplies the size pane with the font size key and the resources of its choices and stored
 * values. A chosen size is saved as the default through the settings values first, and only then
 * is the broadcast sent.
 */
package com.lenovo.launcher.settings2;

import android.content.Intent;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

/**
 * Pad pane for the icon label font size; the launcher applies it on ACTION_DO_FONT_SIZE.
 */
public class FontSettingsFragment extends SizeSettingsFragment {

    @Override
    String getKey() {
        return SettingsValue.PREF_FONT_SIZE;
    }

    @Override
    int getEntriesRes() {
        return R.array.pref_font_size_choices;
    }

    @Override
    int getValuesRes() {
        return R.array.pref_font_size_values;
    }

    @Override
    void onSizeChanged(String size) {
        SettingsValue.setsFontSizeDefault(getActivity(), size);
        getActivity().sendBroadcast(new Intent(SettingsValue.ACTION_DO_FONT_SIZE));
    }
}
