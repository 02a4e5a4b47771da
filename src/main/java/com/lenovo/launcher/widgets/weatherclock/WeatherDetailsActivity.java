/*
 * Shows WeatherDetailsFragment in the activity's content area, turns on the WeatherClock blur on a
 * fresh start and clears it once the activity is finishing. Each pause reports the seconds since
 * creation under the WeatherDetails event.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class WeatherDetailsActivity extends Activity {

    public static final String TAG = "WeatherDetailsActivity";
    
    private static final String UMENG_EVENT = "WeatherDetails";

    /**
     * Set only in onCreate, so every pause reports time since creation, not since the last resume.
     */
    private long mStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mStartTime = System.currentTimeMillis();

        FragmentManager fm = getFragmentManager();
        Fragment frag = fm.findFragmentById(android.R.id.content);
        // After recreation the restored fragment is reused instead of adding a second copy.
        if (frag == null) {
            frag = new WeatherDetailsFragment();
            fm.beginTransaction().add(android.R.id.content, frag).commit();
        }

        // A non-null bundle means recreation, where the blur is assumed to be already shown.
        if (savedInstanceState == null) {
            WeatherClock.showBlur();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Close without a transition animation
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the blur only when leaving for good, not on a pause that will be followed by
        // resume.
        if (this.isFinishing()) {
            WeatherClock.clearBlur();
        }
        
        // Integer division truncates milliseconds to whole seconds; 2500 ms is reported as 2.
        WeatherClock.onPageCommit(this, UMENG_EVENT,
                (System.currentTimeMillis() - mStartTime) / 1000);
    }
}
