package com.lenovo.launcher.lockscreen.lockpattern;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

/**
 * Hosts ChoosePattern, which saves a new pattern after it has been drawn twice.
 */
public class ChoosePatternActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be requested before the fragment adds content, or requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        // After a recreation the fragment manager restores the existing fragment.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new ChoosePattern()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just closes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) finish();
        // Every item counts as handled, not only home.
        return true;
    }
}
