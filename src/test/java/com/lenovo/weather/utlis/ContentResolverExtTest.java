package com.lenovo.weather.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.lenovo.weather.api.BroadcastApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With the standalone weather app installed, that app does the syncing and hears the weather
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentResolverExtTest {

    @Test
    public void standaloneWeatherAppTakesOverSyncAndHearsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        // A resolvable AddCity activity in another package is what marks the standalone app as
        // installed.
        ResolveInfo addCity = new ResolveInfo();
        addCity.activityInfo = new ActivityInfo();
        addCity.activityInfo.packageName = "weather.app";
        addCity.activityInfo.name = "weather.app.AddCityActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("lenovo.weather.action.AddCity"), addCity);

        // With that app present, this package does no auto-update.
        assertFalse(ContentResolverExt.isNeedAutoUpdate(app));
        BroadcastApi.sendBroadcast(app, BroadcastApi.TYPE_CITY_CHANGE, null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(BroadcastApi.ACTION_CITY_CHANGE, sent.get(0).getAction());
        // Sent without a package so the other app hears them. A city change here sends at least
        // two intents, both unpackaged.
        assertNull(sent.get(0).getPackage());
        assertNull(sent.get(1).getPackage());
    }
}
