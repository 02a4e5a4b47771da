package com.lenovo.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lenovo.launcher.widgets.weatherclock.WeatherClock;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.BroadcastApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.DateUtil;

import java.util.ArrayList;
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
 * The scheduled sync: due tasks fetch from the weather server (the stand-in in stubs/) into the
 * stored tables and the next run is armed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmTaskServiceTest {

    private Application mApp;
    /**
     * Each test gets fresh singletons, the running server and Asia/Shanghai as the default zone.
     * The worker is drained after the test.
     */
    @Rule
    public final WeatherTestSupport.CityRule mCity = new WeatherTestSupport.CityRule();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Adds a city, waits for its two tasks, runs the sync service once, then waits until that run
     * has rescheduled.
     */
    private void addCityAndRunDueTasks(final String cityServerId) throws Exception {
        CityApi.addNormalCity(mApp, cityServerId, "城市", null, 8);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AlarmTaskApi.getAllAlarmTasks(mApp, "").size() == 2;
            }
        });
        // One start command runs every task that is due.
        Robolectric.buildService(AlarmTaskService.class).create().startCommand(0, 1);
        // the worker stores the forecast task's next time last
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A forecast time past now shows the run stored its last step. An armed alarm
                // shows the next run is set.
                return AlarmTaskApi.getNextAlarmTaskTime(mApp, "0") > DateUtil.getCurrentEpochDate()
                        && shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE))
                                .peekNextScheduledAlarm() != null;
            }
        });
    }

    @Test
    public void dueCityGetsForecastAndConditionsFromServer() throws Exception {
        addCityAndRunDueTasks("CHXX0008");

        List<Forcast> forcasts = WeatherApi.getForcasts(mApp, "CHXX0008");
        // Five forecast days, the first one being today.
        assertEquals(5, forcasts.size());
        assertTrue(WeatherClock.isSameDay(forcasts.get(0).getmEpochDate()));
        for (Forcast forcast : forcasts) {
            assertTrue(forcast.getmMinTemperature() <= forcast.getmMaxTemperature());
            assertNotNull(forcast.getmWeatherDay());
            assertTrue(forcast.getmSunEpochRise() < forcast.getmSunEpochSet());
        }
        CurrentConditions now = WeatherApi.getCurrentConditions(mApp, "CHXX0008");
        assertNotNull(now);

        // next forecast run in three hours; the alarm goes off for the earliest task, the
        // current conditions in an hour
        long next = AlarmTaskApi.getNextAlarmTaskTime(mApp, "0");
        // Now + 3 × 3600 = now + 10,800 s, within 60 s. The run and this check happen at slightly
        // different moments.
        assertEquals(DateUtil.getCurrentEpochDate() + 3 * 3600, next, 60);
        AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Tasks store epoch seconds and the alarm takes milliseconds, hence × 1000. The id ""
        // gives the earliest of all tasks.
        assertEquals(AlarmTaskApi.getNextAlarmTaskTime(mApp, "") * 1000,
                shadowOf(am).peekNextScheduledAlarm().triggerAtTime);

        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(BroadcastApi.ACTION_FORCAST_UPDATE));
        assertTrue(actions.contains(BroadcastApi.ACTION_CURRENT_CONDITIONS_UPDATE));
    }

    @Test
    public void failedFetchKeepsStoredForecastAndStillReschedules() throws Exception {
        Forcast old = new Forcast();
        old.setmCityServerId("XXXX0001");
        // A fixed old epoch second, so the kept row can be told apart from any fetched one.
        old.setmEpochDate(1400000000L);
        ArrayList<Forcast> stored = new ArrayList<Forcast>();
        stored.add(old);
        WeatherApi.fillForcastData(mApp, "XXXX0001", stored);

        // the server does not know the city and answers 404
        addCityAndRunDueTasks("XXXX0001");

        List<Forcast> forcasts = WeatherApi.getForcasts(mApp, "XXXX0001");
        // The failed fetch leaves the single stored row as it was and stores no current
        // conditions. The helper above still passed, so the task was rescheduled.
        assertEquals(1, forcasts.size());
        assertEquals(1400000000L, forcasts.get(0).getmEpochDate());
        assertEquals(null, WeatherApi.getCurrentConditions(mApp, "XXXX0001"));
    }
}
