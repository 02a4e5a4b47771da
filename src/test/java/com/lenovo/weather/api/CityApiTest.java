package com.lenovo.weather.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.data.AddedCity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityApiTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstCityBecomesDefaultAndIsScheduledForSync() throws Exception {
        // On an empty store the first added city becomes the default.
        long id = CityApi.addNormalCity(mApp, "CHXX0008", "北京", null, 8);

        AddedCity def = CityApi.getDefCity(mApp);
        assertEquals(id, def.getmId());
        assertEquals("CHXX0008", def.getmCityServerId());
        // the first use of the store seeded the preset (asset) and hot cities of the Sina source
        assertEquals(32, CityApi.getHotCityList(mApp).size());
        assertEquals(1, CityApi.searchExactPresetCity(mApp, "北京").size());
        // a forecast task due at once and a current-conditions task are added on a thread
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AlarmTaskApi.getAllAlarmTasks(mApp, "").size() == 2;
            }
        });
        // Task "0" is the forecast task. It keeps its initial time until a sync run moves it.
        assertEquals(AlarmTaskApi.INIT_NEXT_TIME, AlarmTaskApi.getNextAlarmTaskTime(mApp, "0"));
        // without the standalone weather app the change broadcasts stay in this package
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            // Every change broadcast is limited to this package.
            assertEquals(mApp.getPackageName(), intent.getPackage());
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(BroadcastApi.ACTION_CITY_CHANGE));
        assertTrue(actions.contains(BroadcastApi.ACTION_DEF_CITY_CHANGE));

        // a later city is an ordinary one, and the same city is not added twice
        CityApi.addNormalCity(mApp, "CHXX0116", "上海", null, 8);
        assertEquals("CHXX0008", CityApi.getDefCity(mApp).getmCityServerId());
        // A server id that is already stored gives -2 instead of a row id, and the city count
        // stays at two.
        assertEquals(-2L, CityApi.addNormalCity(mApp, "CHXX0116", "上海", null, 8));
        assertNotNull(CityApi.getCityByServerId(mApp, "CHXX0116"));
        assertEquals(2, CityApi.getAllVisibleCity(mApp).size());
    }
}
