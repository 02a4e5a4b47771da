/*
 * Base activity for the theme screens. It locks them to portrait, applies the theme center style,
 * and turns on the action bar with its home icon hidden, leaving the bar in mActionBar for
 * subclasses.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.launcherhdmarket.R;

public class BaseActivity extends Activity {

    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(R.style.Theme_LeLauncher_Holo_ThemeCenter_Custom);
        // enable the action bar
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Subclasses should set their content only after super.onCreate, since window features
        // cannot be requested once content exists.
        mActionBar = getActionBar();
        // hide the home icon
        mActionBar.setDisplayShowHomeEnabled(false);
    }
}
