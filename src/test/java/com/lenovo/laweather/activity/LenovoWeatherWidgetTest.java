package com.lenovo.laweather.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.weatherclock.WeatherDetailsActivity;
import com.lenovo.laweather.service.LenovoWidgetService;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.Forcast;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The old home-screen weather widget shows the default city and its first forecast day, and a tap
 * on the weather opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LenovoWeatherWidgetTest {

    private Application mApp;
    private TimeZone mZone;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        // mid-afternoon where the device is
        mZone = TimeZone.getDefault();
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone(((15 - utcHour + 36) % 24 - 12) * 3600000, "afternoon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void updateShowsDefaultCityAndItsForecast() throws Exception {
        CityApi.addNormalCity(mApp, "CHXX0116", "上海", null, 8);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AlarmTaskApi.getAllAlarmTasks(mApp, "").size() == 2;
            }
        });
        Forcast forcast = new Forcast();
        forcast.setmCityServerId("CHXX0116");
        forcast.setmEpochDate(System.currentTimeMillis() / 1000);
        forcast.setmMinTemperature(20);
        forcast.setmMaxTemperature(30);
        forcast.setmWeatherDay("晴");
        forcast.setmWeatherNight("多云");
        forcast.setmWeatherIdDay(1);
        forcast.setmWeatherIdNight(35);
        ArrayList<Forcast> forcasts = new ArrayList<Forcast>();
        forcasts.add(forcast);
        WeatherApi.fillForcastData(mApp, "CHXX0116", forcasts);

        AppWidgetManager awm = AppWidgetManager.getInstance(mApp);
        int widgetId = shadowOf(awm).createWidget(LenovoWeatherWidget.class,
                R.layout.lenovo_weather_provider);
        // the widget's update is done by its service
        Intent update = null;
        for (Intent started : shadowOf(mApp).getAllStartedServices()) {
            if (LenovoWidgetService.class.getName().equals(started.getComponent().getClassName())) {
                update = started;
            }
        }
        Robolectric.buildService(LenovoWidgetService.class, update).create().startCommand(0, 1);

        View shown = shadowOf(awm).getViewFor(widgetId);
        assertEquals("上海", text(shown, R.id.widgetCityNameText));
        assertEquals("晴", text(shown, R.id.widgetWeatherText));
        assertEquals("20", text(shown, R.id.temperature_min));
        assertEquals("30", text(shown, R.id.temperature_max));
        assertEquals("\u2103", text(shown, R.id.temperature_unit));
        assertEquals(View.GONE, shown.findViewById(R.id.progressBar).getVisibility());

        // a tap on the weather opens the weather details
        shown.findViewById(R.id.widgetWeatherLayout).performClick();
        Intent details = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WeatherDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("CHXX0116", details.getStringExtra(CityApi.KEY_CITY_SERVER_ID));
    }
}
