package com.lenovo.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lenovo.launcher.Launcher;
import com.lenovo.laweather.widget.theme_script1.CodeThemeScript1Plug;

/**
 * The launcher's weather + clock gadget drawn by the current theme's weatherconfig.xml script.
 * On the workspace it is a live view; on a pad the shared instance is laid out off-screen and
 * shown as a snapshot (see WeatherWidgetWrapper).
 */
public class WeatherThemeLongClickView extends CodeThemeScript1Plug {

    /**
     * Kept for the life of the process and built on the application context, so it holds no
     * Activity.
     */
    private static WeatherThemeLongClickView sPadInstance;

    private boolean mCreatedDetached = false;

    public WeatherThemeLongClickView(Context context) {
        super(context);
    }

    /**
     * A themed gadget for the workspace; weather and city taps go to the launcher's listeners
     * when it has them, otherwise to the theme script's own ones.
     */
    public static View getWidgetView(Context context, Launcher launcher) {
        WeatherThemeLongClickView view = new WeatherThemeLongClickView(context);
        if (launcher != null) {
            // Each launcher listener replaces the script's own only when set; a null launcher
            // keeps both script listeners.
            if (launcher.Weatherlistener != null) {
                view.setWeatherListener(launcher.Weatherlistener);
            }
            if (launcher.Citylistener != null) {
                view.setCityListener(launcher.Citylistener);
            }
        }
        return view;
    }

    /**
     * Synchronized so concurrent first callers still share one instance.
     */
    public static synchronized WeatherThemeLongClickView getPadInstance(Context context) {
        if (sPadInstance == null) {
            sPadInstance = new WeatherThemeLongClickView(context.getApplicationContext());
        }
        return sPadInstance;
    }

    /**
     * Builds the view from the theme script, if that has not happened yet, and measures and lays
     * it out at its natural size while it is not attached to a window, so it can be drawn.
     */
    public void falseLayout() {
        // create() runs at most once through here, and not at all when a screen view already
        // exists.
        if (!mCreatedDetached && getScreenView() == null) {
            create();
            mCreatedDetached = true;
        }
        // Content is refreshed before measuring, so the size fits the current time and weather.
        timeChange();
        updateWeatherContent();
        // UNSPECIFIED with size 0 lets the view take its natural size.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * The view as it looks now; null when it has no size yet.
     */
    public Bitmap getWeatherWidgetImage() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // A new bitmap on every call, owned by the caller: 4 bytes per pixel, so 400 x 200 takes
        // 320,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void refreshWeatherWidget() {
        // Redraws with the current state only.
        invalidate();
    }
}
