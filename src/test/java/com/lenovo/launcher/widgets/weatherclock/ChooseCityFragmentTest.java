/*
 * Hosts the city chooser fragment in a bare activity and picks a city in each of three ways: from
 * the hot-city grid, from search results, or by confirming the located city. Each pick is then
 * checked in WeatherClock's and CityApi's stores, and the host must be finishing. A fourth test
 * recreates the activity and counts overlay windows. setUp clears the weather singletons and
 * starts the weather server before building the host, so every test starts on fresh providers.
 * tearDown drains the WeatherClock worker so tasks queued by one test do not run into the next.
 */
package com.lenovo.launcher.widgets.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.StartLauncher;
import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.api.CityApi;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Choosing the weather city: a hot city, a search result or the located city becomes the city
 * of the weather clock. The fragment is hosted in a plain activity, as WeatherInfoActivity needs
 * the launcher's blur.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseCityFragmentTest {

    /**
     * Kept so that the rotation test can recreate the activity; mHost stays the instance from
     * before any recreation.
     */
    private ActivityController<Activity> mController;
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        // Cleared before anything touches the providers, otherwise they would keep the previous
        // test's context and files.
        WeatherTestSupport.resetSingletons();
        WeatherTestSupport.startServer();
        mController = Robolectric.buildActivity(Activity.class).setup();
        mHost = mController.get();
        // executePendingTransactions runs the commit at once, so the fragment's views exist when
        // the tests look them up; a plain commit would only be queued.
        mHost.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new ChooseCityFragment()).commit();
        mHost.getFragmentManager().executePendingTransactions();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, a task from this test could still be writing after the next test has reset
        // the singletons.
        WeatherTestSupport.drainExecutor();
    }

    /**
     * Clicks the row whose name column equals name, for the hot-city grid or the search list
     * alike, as both read rows with the QueryCities columns; throws if no row has that name, so a
     * missing city fails the test instead of passing silently.
     */
    private void clickCity(final AdapterView<?> list, String name) throws Exception {
        // The rows are filled later, so the loop below could see zero rows if it ran at once;
        // waitFor idles the main looper until at least one row is there, or fails after 10
        // seconds.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The item is the cursor moved to row i, so the name is read from that row.
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (name.equals(c.getString(ChooseCityFragment.QueryCities.COLUMN_INDEX_NAME))) {
                // performItemClick with a freshly built row view and the row's id reaches the
                // fragment's item click listener as a real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i,
                        list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void hotCityBecomesTheWeatherCity() throws Exception {
        clickCity((AdapterView<?>) mHost.findViewById(R.id.hotCitiesGrid), "广州");

        // Both stores must agree: WeatherClock's city and CityApi's default city carry the same
        // server id.
        assertEquals("CHXX0037", WeatherClock.getCityId(mHost));
        assertEquals("广州", WeatherClock.getCityName(mHost));
        assertEquals("CHXX0037", CityApi.getDefCity(mHost).getmCityServerId());
        assertTrue(mHost.isFinishing());
    }

    @Test
    public void typedPinyinListsTheCityToPick() throws Exception {
        ((EditText) mHost.findViewById(R.id.searchText)).setText("hangz");
        mHost.getFragmentManager().executePendingTransactions();

        // A partial pinyin such as "hangz" is enough to list the city; the results appear in the
        // fragment's list, not in the hot-city grid.
        clickCity((ListView) mHost.findViewById(android.R.id.list), "杭州");

        assertEquals("CHXX0044", WeatherClock.getCityId(mHost));
        assertTrue(mHost.isFinishing());
    }

    @Test
    public void rotatedCityListKeepsOneFirstLetterOverlay() throws Exception {
        ((EditText) mHost.findViewById(R.id.searchText)).setText("hangz");
        mHost.getFragmentManager().executePendingTransactions();
        // Idles so the typed search is handled before the activity is torn down.
        ShadowLooper.idleMainLooper();

        // recreate destroys the activity and builds a new one, as a rotation does.
        mController.recreate();
        ShadowLooper.idleMainLooper();

        // the overlay is a window of its own: the old activity's one goes with its view
        int overlays = 0;
        // Counts every window root that is a TextView; roots of any other kind are ignored.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window instanceof TextView) {
                overlays++;
            }
        }
        // Zero would mean the new activity shows no overlay; two would mean the old activity's
        // overlay window outlived it.
        assertEquals(1, overlays);
    }

    @Test
    public void autoLocateOffersTheCityWhereTheHostIs() throws Exception {
        // Places the device at these coordinates for the locating code; the test expects them to
        // resolve to 深圳 with server id CHXX0120.
        StartLauncher.placeDevice(mHost.getApplication(), 22.55, 114.05);

        mHost.findViewById(R.id.autoLocation).performClick();
        // Locating first shows a ProgressDialog, which is itself an AlertDialog, so the wait
        // passes over it and stops only at the dialog that offers the located city.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && !(shown instanceof ProgressDialog);
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run on the main looper before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("深圳", WeatherClock.getCityName(mHost));
        // it is also the location city, which relocation follows
        assertEquals("CHXX0120", CityApi.getLocationCity(mHost).getmCityServerId());
        assertTrue(mHost.isFinishing());
    }
}
