package com.lenovo.launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Debug tool: shows or hides the launcher's memory monitor, then closes. The hidden-apps grid
 * does the same directly through Launcher.toggleShowWeightWatcher.
 */
public class ToggleWeightWatcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Launcher launcher = LauncherAppState.getInstance().getModel().getLauncherInstance();
        // Without a launcher instance there is nothing to toggle, but the activity still closes.
        if (launcher != null) {
            launcher.toggleShowWeightWatcher();
        }
        finish();
    }
}
