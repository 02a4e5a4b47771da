/*
 * Adds WeatherDetailsFragment to a bare activity and checks what it renders. With a chosen city it
 * shows the city name, today's temperature range and a later day's night weather, all compared
 * with the forecasts WeatherClock stored; with no city it shows a prompt. The CityRule gives each
 * test fresh singletons, the weather server and a fixed time zone, and drains the worker
 * afterwards.
 */
package com.lenovo.launcher.widgets.weatherclock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.data.Forcast;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weather details of the chosen city. The fragment is hosted in a plain activity, as
 * WeatherDetailsActivity needs the launcher's blur.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherDetailsFragmentTest {

    private Application mApp;
    @Rule
    public final WeatherTestSupport.CityRule mCity = new WeatherTestSupport.CityRule();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new host on each call and adds the fragment at once, so its views can be looked up
     * straight away.
     */
    private Activity showDetails() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new WeatherDetailsFragment()).commit();
        host.getFragmentManager().executePendingTransactions();
        return host;
    }

    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayAndTheFiveDaysOfTheChosenCity() throws Exception {
        // Setting the city starts the weather fetch; the wait idles the main looper until
        // WeatherClock reports the weather as loaded.
        WeatherClock.updateCityInfo(mApp, "上海", "CHXX0116");
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WeatherClock.isWeatherLoaded(mApp);
            }
        });
        // Expected values are read back from the stored forecasts, so the test does not depend on
        // the numbers the server sends.
        List<Forcast> forcasts = WeatherClock.getForcasts(mApp);
        Forcast today = forcasts.get(0);

        final Activity host = showDetails();
        // The details view is hidden until the fragment has its data, which arrives only after the
        // fragment has been added.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.findViewById(R.id.details).getVisibility() == View.VISIBLE;
            }
        });

        String celsius = mApp.getString(R.string.celsiur);
        assertEquals("上海", text(host, R.id.cityName));
        // Today's range reads min~max followed by the celsius string, for example 3~9 and then the
        // unit.
        assertEquals(today.getmMinTemperature() + "~" + today.getmMaxTemperature() + celsius,
                text(host, R.id.temperature));
        // Index 4, the fifth forecast day, shows its night weather and its minimum temperature on
        // two lines.
        assertEquals(forcasts.get(4).getmWeatherNight() + "\n"
                + forcasts.get(4).getmMinTemperature() + celsius, text(host, R.id.minTemp4));
    }

    @Test
    public void asksForACityWhenNoneIsChosen() {
        // No city is set in this test, so the info text is shown instead of the details.
        Activity host = showDetails();

        assertEquals(mApp.getString(R.string.set_city_first), text(host, R.id.info));
        assertEquals(View.VISIBLE, host.findViewById(R.id.info).getVisibility());
    }
}
