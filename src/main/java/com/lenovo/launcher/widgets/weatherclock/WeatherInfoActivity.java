/*
 * Hosts two swipeable pages, a city chooser and the weather details, starting on details when the
 * intent extra showWeatherDetails is true. When blur is off, a fresh start gets a dim window
 * background. Each pause reports seconds on screen since creation, and the blur is cleared once,
 * in finish when it is accepted, with onDestroy as a fallback.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lenovo.launcher.widgets.R;

import java.util.Locale;

public class WeatherInfoActivity extends Activity {
    private static final String UMENG_EVENT = "WeatherInfo";
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    private long mStartTime = 0;
    private boolean clearedBlur = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only at creation, so every onPause reports whole seconds since onCreate, not since
        // the last resume.
        mStartTime = System.currentTimeMillis();

        setContentView(R.layout.activity_weather_info);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        if (getIntent().getBooleanExtra("showWeatherDetails", false)) {
            mViewPager.setCurrentItem(1);
        }

        // The dim background is applied only on a fresh start, not when restored from saved state.
        if (savedInstanceState == null) {
            boolean showBlur = WeatherClock.showBlur();
            if (!showBlur) {
                getWindow().getDecorView()
                        .setBackgroundColor(getResources().getColor(R.color.blur_dim_color));
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        WeatherClock.onPageCommit(this,UMENG_EVENT,
                (System.currentTimeMillis()-mStartTime)/1000);        
    }

    @Override
    public void finish() {
        super.finish();
        // clearedBlur records that finish already cleared the blur so onDestroy does not clear it
        // again.
        if (isFinishing()) {
            clearedBlur = true;
            WeatherClock.clearBlur();
        }
        // Zero resources turn off the closing transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !clearedBlur) {
            WeatherClock.clearBlur();
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ChooseCityFragment();
            } else if (position == 1) {
                return new WeatherDetailsFragment();
            }
            // getCount is 2, so positions other than 0 and 1 are never requested.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();

            switch (position) {
            case 0:
                // Titles are uppercased using the default locale's case rules.
                return getString(
                        R.string.weather_city_setting).toUpperCase(l);
            case 1:
                return getString(R.string.weather_details).toUpperCase(l);
            }
            return null;
        }
    }
}
