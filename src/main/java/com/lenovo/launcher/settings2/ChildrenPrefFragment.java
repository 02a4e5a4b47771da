package com.lenovo.launcher.settings2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.childrenmode.ChildrenModeGuide;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

/**
 * Children mode pane. Opening children mode the first time runs the guide (code and app choice);
 * once the guide is done, children mode is turned on and settings close.
 */
public class ChildrenPrefFragment extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_GUIDE = 1;
    /**
     * The guide must return this code when it completes. Any other result, including leaving it
     * with back, keeps children mode off.
     */
    private static final int RESULT_GUIDE_DONE = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pad_empty, container, false);
        ((TextView) view.findViewById(R.id.content)).setText(R.string.children_mode_summary);
        TextView open = (TextView) view.findViewById(R.id.open);
        open.setText(R.string.children_mode_open);
        open.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A stored 1 means the guide was finished before; the default of 0 runs it.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt(ChildrenModeGuide.CHILDREN_MODE_GUIDE, 0) == 1) {
            startChildrenMode();
        } else {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(new Intent(getActivity(), ChildrenModeGuide.class), REQUEST_GUIDE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GUIDE && resultCode == RESULT_GUIDE_DONE) {
            startChildrenMode();
        }
    }

    /**
     * The launcher shows children mode while PREF_CHILDREN_MODE is set; the broadcast tells a
     * running launcher at once.
     */
    private void startChildrenMode() {
        // commit, not apply, so the flag is written before the broadcast goes out and the screen
        // closes.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean(SettingsValue.PREF_CHILDREN_MODE, true).commit();
        getActivity().sendBroadcast(new Intent(SettingsValue.ACTION_CHILDREN_MODE_START));
        getActivity().finish();
    }
}
