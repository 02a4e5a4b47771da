/*
 * Hosts the ConfirmPattern fragment, handing it the stored pattern and the optional clear_pattern
 * flag from the launching intent. The fragment calls onPatternConfirmed when the drawn pattern
 * matches, which returns RESULT_OK and closes.
 */
package com.lenovo.launcher.lockscreen.lockpattern;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

public class ConfirmPatternActivity extends Activity implements PatternConfirmedCallback {
    
    private String mPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requested before any content is added, as requestFeature requires.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        
        mPattern = LockPattern.getPattern(this);
        // With no stored pattern there is nothing to confirm, so the activity closes at once.
        if (mPattern == null) {
            finish();
        } else {
            // After recreation the fragment manager restores the earlier fragment, so a new one is
            // added only when the container is empty.
            if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
                Fragment fragment = new ConfirmPattern();
                Bundle args = new Bundle();
                args.putString("pattern", mPattern);
                // clear the pattern once the user successfully enters the existing one
                if (getIntent().getBooleanExtra("clear_pattern", false)) {
                    args.putBoolean("clear_pattern", true);
                }
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        // Returns true for every item; only the up button finishes the screen.
        return true;
    }

    @Override
    public void onPatternConfirmed() {
        setResult(RESULT_OK);
        finish();
    }
}
