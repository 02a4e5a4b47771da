package com.lenovo.launcher.widgets.weatherclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.launcher.widgets.R;

/**
 * Tells the user that the weather clock uses mobile data. Accepting goes on to what the widget
 * tap was for (choosing a city when none is set, otherwise the weather details); with "display
 * once" ticked the prompt is not shown again.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

    private CheckBox mDisplayOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        mDisplayOnce = (CheckBox) findViewById(R.id.checkBox);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // The tick only counts on OK; cancelling leaves the prompt on for next time.
            if (mDisplayOnce.isChecked()) {
                WeatherClock.setDisplayDataTip(false, this);
            }
            // With no city id stored yet, accepting leads to city selection first.
            if (WeatherClock.getCityId(this) == null) {
                WeatherClock.chooseCity();
            } else {
                WeatherClock.showWeatherDetails();
            }
        }
        // Both buttons close the prompt; cancel does nothing else.
        finish();
    }
}
