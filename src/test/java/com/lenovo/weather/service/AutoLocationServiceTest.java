package com.lenovo.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.AddedCity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Relocation: a network fix is looked up on the weather server (the stand-in in stubs/) and
 * becomes the location city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoLocationServiceTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        WeatherTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void networkFixBecomesTheLocationCity() throws Exception {
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(AutoLocationService.class).create().startCommand(0, 1);
        assertTrue(WeatherConfig.getLastAutoLocationTime(mApp) > 0);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.55);
        fix.setLongitude(114.05);
        fix.setAccuracy(100);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CityApi.getLocationCity(mApp) != null;
            }
        });

        AddedCity city = CityApi.getLocationCity(mApp);
        assertEquals("CHXX0120", city.getmCityServerId());
        assertEquals("深圳", city.getmCityName());
        // with no other city it is also the default one
        assertEquals(1, city.getmType());
    }
}
