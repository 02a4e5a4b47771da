/*
 * Checks LauncherApplication start-up under Robolectric. The first test reads the state left by
 * the onCreate Robolectric already ran. It then adds a launcher app, replaces the app state, and
 * calls onCreate again as the next process start. After that it checks the device profile, the
 * all-apps list, a Favorites row for the app, and LoadData's items. The second test, with shadows
 * for absent services, finds the start request for TimeTickService, runs that service once, and
 * checks for one tick broadcast and an alarm within the minute.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.lenovo.launcher.deamon.Deamon;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.TimeTickApi;
import com.lenovo.weather.service.TimeTickService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void firstStartOnlyClearsTheFlagAndTheNextStartLoadsTheHomeInTheBackground() throws Exception {
        // Robolectric creates the application and runs its onCreate before the test body, so this
        // is the state after the first start.
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // The first start ran through onCreate: the first-launch flag is cleared, nothing loaded.
        assertFalse(Deamon.isFirstLaunch(app));
        assertNull(LauncherAppState.getInstance().getDynamicGrid());

        ComponentName notes = LauncherTestUtil.addLauncherApp(app, "com.example.notes", "com.example.notes.Notes");
        // The next process start: new app state, onCreate again.
        LauncherAppState state = LauncherTestUtil.freshAppState(app);
        app.onCreate();
        LauncherTestUtil.idle();

        assertNotNull(state.getDynamicGrid().getDeviceProfile());
        assertNotNull(state.getModel().getAllAppsList().findApp(notes));
        // The LIKE pattern matches any stored intent URI containing the package name; a count of
        // one means the app got exactly one item.
        Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.Favorites.INTENT + " LIKE ?", new String[] { "%com.example.notes%" }, null);
        assertEquals(1, c.getCount());
        c.close();
        assertTrue(LoadData.getInstance(app).getItems(true).size() >= 1);
    }

    @Test
    @Config(shadows = WeatherTestSupport.ShadowAbsentServices.class)
    public void theWeatherMinuteTickerRunsFromTheStart() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // no weather server app holds the ticker, so the start asked for the app's own
        Intent ticker = null;
        // Keeps the last started intent whose component class is TimeTickService.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (TimeTickService.class.getName().equals(started.getComponent().getClassName())) {
                ticker = started;
            }
        }
        assertNotNull(ticker);
        final List<Intent> ticks = new ArrayList<Intent>();
        // Registered before the service runs so its first tick broadcast is caught.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.add(intent);
            }
        }, new IntentFilter(TimeTickApi.ACTION_TIME_TICK));
        // Runs the service with the very intent the app asked to start, no flags and start id 1.
        Robolectric.buildService(TimeTickService.class, ticker).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(1, ticks.size());
        // the next tick is due within the minute
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // triggerAtTime is compared with wall-clock milliseconds, so the difference is the delay,
        // for example 35000 when the next minute starts in 35 seconds.
        long due = shadowOf(am).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(due > 0 && due <= 60000);
    }
}
