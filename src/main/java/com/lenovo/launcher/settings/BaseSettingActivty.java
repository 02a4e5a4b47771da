package com.lenovo.launcher.settings;

import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base of the phone settings screens. The home button of the action bar leaves the screen.
 * title and icon belong to a custom title bar that only a screen without an action bar would set
 * up; subclasses check them for null.
 */
public class BaseSettingActivty extends PreferenceActivity {
    protected TextView title;
    protected ImageView icon;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow simply finishes this screen; every other item goes to PreferenceActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
