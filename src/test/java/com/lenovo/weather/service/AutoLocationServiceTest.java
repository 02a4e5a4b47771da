package com.lenovo.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.lenovo.launcher.LauncherApplication;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.location.Habit;

import java.util.ArrayList;
import java.util.List;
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
        // Without these permissions the service could not listen for fixes.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Accuracy, time and elapsed realtime are all set so the simulated fix is complete, as
     * Location.isComplete requires.
     */
    private void hostIsAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(100);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void networkFixBecomesTheLocationCity() throws Exception {
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // The service listens to the network provider, so it must be enabled before the service
        // starts.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(AutoLocationService.class).create().startCommand(0, 1);
        // The attempt time is recorded on start, before any fix has arrived.
        assertTrue(WeatherConfig.getLastAutoLocationTime(mApp) > 0);

        // The fix comes after startCommand, so it reaches the listener the service registered.
        hostIsAt(22.55, 114.05);
        // The server lookup is asynchronous, so this polls until a location city exists.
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

    @Test
    public void cachedFixOfTheSameCellIdInAnotherAreaIsNotUsed() throws Exception {
        // the habit cache knows cell 100 of area 1 in Shenzhen; the phone is on cell 100 of area 2
        ContentValues cell = new ContentValues();
        cell.put(Habit.CID, 100);
        cell.put(Habit.LAC, 1);
        cell.put(Habit.LATITUD, 22.55);
        cell.put(Habit.LONGITUD, 114.05);
        cell.put(Habit.FREQ, 1);
        mApp.getContentResolver().insert(Habit.LOCATION_CONTENT_URI, cell);
        GsmCellLocation here = new GsmCellLocation();
        // Same cid 100 as the cached cell but LAC 2 instead of 1. A match on cid alone would
        // wrongly take the cached Shenzhen position.
        here.setLacAndCid(2, 100);
        TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setCellLocation(here);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Robolectric.buildService(AutoLocationService.class).create().startCommand(0, 1);
        // The real fix is Guangzhou, so a Guangzhou result shows the cached cell was skipped.
        hostIsAt(23.13, 113.26);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CityApi.getLocationCity(mApp) != null;
            }
        });

        assertEquals("广州", CityApi.getLocationCity(mApp).getmCityName());
    }

    /**
     * LauncherApplication is used so that the app's own receivers are registered.
     */
    @Test
    @Config(application = LauncherApplication.class)
    public void screenOnRelocatesAfterTheHostMoved() throws Exception {
        // located in Shenzhen (as the choose-city screen saves it); the host is now in Guangzhou
        CityApi.addUpdateLocationCity(mApp, "CHXX0120", "深圳", null, 8);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // both receivers the app registers (the weather clock's and the weather package's) hear
        // the screen go on and start the relocation
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Delivers the screen-on broadcast to both receivers.
        ShadowLooper.idleMainLooper();
        List<Intent> relocations = new ArrayList<Intent>();
        for (Intent started : shadowOf(mApp).getAllStartedServices()) {
            // Other services may be started too, so only AutoLocationService intents are counted.
            if (AutoLocationService.class.getName().equals(started.getComponent().getClassName())) {
                relocations.add(started);
            }
        }
        // Exactly two intents, one from each receiver.
        assertEquals(2, relocations.size());
        Robolectric.buildService(AutoLocationService.class, relocations.get(0)).create()
                .startCommand(0, 1);
        hostIsAt(23.13, 113.26);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A location city already exists, so this waits for its id to change to the
                // Guangzhou one.
                return "CHXX0037".equals(CityApi.getLocationCity(mApp).getmCityServerId());
            }
        });
        assertEquals("广州", CityApi.getLocationCity(mApp).getmCityName());
    }
}
