/*
 * Abstract base activity: applies the light theme-center style, requests an action bar, and hides
 * its home icon for subclasses.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.launcherhdmarket.R;

public abstract class ThemeLightActivity extends Activity {
    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_LeLauncher_Holo_Light_ThemeCenter_Custom);
        // Window features must be requested before any content is set, so subclasses call
        // super.onCreate before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
    }
}
