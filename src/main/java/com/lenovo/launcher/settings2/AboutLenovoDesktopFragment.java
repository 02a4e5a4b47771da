/*
 * Fills a shared simple layout: the content text shows the package version read through the
 * settings values, and the second text either carries the new-version note or is taken out of the
 * layout.
 */
package com.lenovo.launcher.settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

/**
 * About pane: the installed version, and a note when the update check found a newer one.
 */
public class AboutLenovoDesktopFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pad_empty, container, false);
        ((TextView) view.findViewById(R.id.content)).setText(
                getString(R.string.about_version, SettingsValue.getPackageVersion(getActivity())));
        TextView newVersion = (TextView) view.findViewById(R.id.open);
        // The flag is read only when the view is built, so a check that finishes later shows
        // nothing until the pane is created again.
        if (UmengHelper.mIsNewVersion) {
            newVersion.setText(R.string.about_new_version);
        } else {
            // GONE rather than INVISIBLE, so the empty text takes no room.
            newVersion.setVisibility(View.GONE);
        }
        return view;
    }
}
