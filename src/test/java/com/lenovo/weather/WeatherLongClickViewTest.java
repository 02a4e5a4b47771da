/*
 * Shows WeatherLongClickView in a bare activity after adding a default city. It checks that the
 * city name appears at once with placeholder temperatures, and that the temperatures change once a
 * forecast is stored. A tap on the weather area must reach the listener the host set.
 */
package com.lenovo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.Forcast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher's plain weather gadget: it shows the default city, follows forecast updates, and
 * hands weather taps to the host's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherLongClickViewTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDefaultCityAndFollowsForecastUpdates() throws Exception {
        // Adds the first city, which becomes the default, and waits until its two sync tasks exist
        // so that no background work is still pending.
        CityApi.addNormalCity(mApp, "CHXX0116", "上海", null, 8);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AlarmTaskApi.getAllAlarmTasks(mApp, "").size() == 2;
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array so the anonymous listener can record the tap in a variable that is
        // final.
        final boolean[] weatherTapped = new boolean[1];
        WeatherLongClickView gadget = new WeatherLongClickView(host);
        gadget.setWeatherlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weatherTapped[0] = true;
            }
        });
        host.setContentView(gadget);
        // Idles so the gadget has read the default city before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("上海", text(host, R.id.widgetCityNameText));
        // "--" is shown while no forecast is stored for the city.
        assertEquals("--", text(host, R.id.temperature_min));

        Forcast forcast = new Forcast();
        forcast.setmCityServerId("CHXX0116");
        forcast.setmEpochDate(System.currentTimeMillis() / 1000);
        // A negative minimum checks the sign is kept: -3 must read "-3".
        forcast.setmMinTemperature(-3);
        forcast.setmMaxTemperature(6);
        ArrayList<Forcast> forcasts = new ArrayList<Forcast>();
        forcasts.add(forcast);
        WeatherApi.fillForcastData(mApp, "CHXX0116", forcasts);
        // Storing the forecast is enough for the gadget to redraw; idling runs that update before
        // the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("-3", text(host, R.id.temperature_min));
        assertEquals("6", text(host, R.id.temperature_max));
        // The tap goes to the listener set above, not to a built-in action.
        host.findViewById(R.id.widgetWeatherLayout).performClick();
        assertTrue(weatherTapped[0]);
    }
}
