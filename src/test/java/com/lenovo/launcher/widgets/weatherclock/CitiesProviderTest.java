/*
 * Queries the cities content provider the way the chooser's loaders do, with the QueryCities
 * projection and sorted by pinyin, and checks what the typed-text search and the full and hot
 * listings return.
 */
package com.lenovo.launcher.widgets.weatherclock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.lenovo.weather.WeatherTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The city list of the choose-city screen, queried as its loaders do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CitiesProviderTest {

    /**
     * Selection for typed text: a city matches when any of its name_lookup rows is LIKE the
     * argument, and distinct lists a city only once even when several of its lookup names match.
     */
    private static final String SEARCH =
            "_id in (select distinct city_id from name_lookup where name like ?)";

    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.resetSingletons();
        mResolver = ((Application) RuntimeEnvironment.getApplication()).getContentResolver();
    }

    /**
     * Returns the name column of each row in result order, closing the cursor after reading.
     */
    private List<String> names(String selection, String... args) {
        Cursor c = mResolver.query(WeatherContract.Cities.CONTENT_URI,
                ChooseCityFragment.QueryCities.PROJECTION, selection, args, "pinyin asc");
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(ChooseCityFragment.QueryCities.COLUMN_INDEX_NAME));
        }
        c.close();
        return names;
    }

    @Test
    public void typedPrefixMatchesNamePinyinOrInitials() {
        assertEquals(Arrays.asList("北京"), names(SEARCH, "bj%"));
        assertEquals(Arrays.asList("北京"), names(SEARCH, "beiji%"));
        assertEquals(Arrays.asList("哈尔滨"), names(SEARCH, "哈%"));
        // Two cities share these initials, so both come back, in pinyin order.
        assertEquals(Arrays.asList("深圳", "苏州"), names(SEARCH, "sz%"));
    }

    @Test
    public void listsAllAndHotCitiesByPinyin() {
        // An empty selection lists every city: 32 rows, with 澳门 first in pinyin order.
        List<String> all = names("");
        assertEquals(32, all.size());
        assertEquals("澳门", all.get(0));
        // Every listed city is marked hot, so the hot filter returns the identical list.
        assertEquals(all, names("hot = ?", "1"));
    }
}
