package com.lenovo.launcher.settings2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lenovo.launcher.customui.SettingsValue;

/**
 * Base of the pad settings screens: they keep to portrait on devices that do not allow rotation.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once in onCreate, so a change to the setting applies only to screens created
        // afterwards.
        if (!SettingsValue.isRotationEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
