/*
 * Creates a weather clock app widget, sets a city and waits for WeatherClock to load its forecasts
 * from the weather server. It then checks two things: the view the provider drew, which is reached
 * through a private static weak reference, and the image the app widget shows. The expected texts
 * come from the stored forecasts, and the day or night text follows the same isDayTime check the
 * widget uses. The CityRule sets up and tears down the shared weather state around the test.
 */
package com.lenovo.launcher.widgets.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.laweather.activity.LenovoWeatherWidget;
import com.lenovo.weather.WeatherTestSupport;
import com.lenovo.weather.data.Forcast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weather clock app widget: a chosen city is synced from the weather server (the stand-in
 * in stubs/) and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherWidgetProviderTest {

    private Application mApp;
    @Rule
    public final WeatherTestSupport.CityRule mCity = new WeatherTestSupport.CityRule();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenCityIsSyncedAndDrawnIntoTheWidget() throws Exception {
        AppWidgetManager awm = AppWidgetManager.getInstance(mApp);
        // Registers a widget instance built from the weather widget layout, so the provider's
        // redraw has a target.
        int widgetId = shadowOf(awm).createWidget(WeatherWidgetProvider.class,
                R.layout.weather_widget_layout);

        // the city broadcast reaches WeatherWidgetReceiver, which fetches the weather and redraws
        WeatherClock.updateCityInfo(mApp, "北京", "CHXX0008");
        // Setting the city and loading its weather are asynchronous, so the test polls until
        // WeatherClock reports the weather as loaded.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WeatherClock.isWeatherLoaded(mApp);
            }
        });
        // Drained after loading so that a redraw queued on the worker has finished before the
        // views are read.
        WeatherTestSupport.drainExecutor();

        List<Forcast> forcasts = WeatherClock.getForcasts(mApp);
        assertEquals(5, forcasts.size());
        Forcast today = forcasts.get(0);
        // The provider holds its drawn view only in the private static sWidgetViewRef, so
        // reflection reads it; being a weak reference, it can be cleared once nothing else holds
        // the view.
        Field ref = WeatherWidgetProvider.class.getDeclaredField("sWidgetViewRef");
        ref.setAccessible(true);
        View drawn = ((WeakReference<View>) ref.get(null)).get();
        assertEquals("北京", text(drawn, R.id.widgetCityNameText));
        // Uses the same day-time check as the widget, so the expected text is right at any hour.
        assertEquals(LenovoWeatherWidget.isDayTime() ? today.getmWeatherDay()
                : today.getmWeatherNight(), text(drawn, R.id.widgetWeatherText));
        assertEquals(String.valueOf(today.getmMinTemperature()), text(drawn, R.id.temperature_min));
        assertEquals(String.valueOf(today.getmMaxTemperature()), text(drawn, R.id.temperature_max));
        // the texts have room in the widget's size
        View city = drawn.findViewById(R.id.widgetCityNameText);
        // A zero width or height would mean the view was never measured and laid out.
        assertTrue(city.getWidth() > 0 && city.getHeight() > 0);

        // the app widget shows that view as one image the size of the widget background
        View shown = shadowOf(awm).getViewFor(widgetId);
        // The shown view holds an ImageView whose bitmap is the drawn view; its width must equal
        // the background drawable's intrinsic width.
        Bitmap image = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.image))
                .getDrawable()).getBitmap();
        assertEquals(mApp.getResources().getDrawable(R.drawable.weather_widget_bg_default)
                .getIntrinsicWidth(), image.getWidth());
    }
}
