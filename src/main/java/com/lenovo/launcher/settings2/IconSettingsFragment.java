/*
 * Supplies the icon-size key and its pair of choice arrays to the shared size list. After a tapped
 * size is stored, it records that size as the icon default, logs the switch with UmengHelper and
 * broadcasts ACTION_DO_ICON_SIZE.
 */
package com.lenovo.launcher.settings2;

import android.content.Intent;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

/**
 * Pad pane for the icon size; the launcher applies it on ACTION_DO_ICON_SIZE.
 */
public class IconSettingsFragment extends SizeSettingsFragment {

    @Override
    String getKey() {
        return SettingsValue.PREF_ICON_SIZE;
    }

    @Override
    int getEntriesRes() {
        return R.array.pref_icon_size_choices;
    }

    @Override
    int getValuesRes() {
        return R.array.pref_icon_size_values;
    }

    @Override
    void onSizeChanged(String size) {
        SettingsValue.setsIconSizeDefault(getActivity(), size);
        UmengHelper.onSwitchCommit(getActivity(), "ICON_SIZE", size);
        getActivity().sendBroadcast(new Intent(SettingsValue.ACTION_DO_ICON_SIZE));
    }
}
