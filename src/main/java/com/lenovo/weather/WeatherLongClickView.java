package com.lenovo.weather;

import android.content.Context;

import com.lenovo.laweather.activity.WeatherWidgetDefaultView;

/**
 * The launcher's plain weather + clock gadget (the one without a theme script): the default
 * weather widget view, whose weather and city taps the launcher sets.
 */
public class WeatherLongClickView extends WeatherWidgetDefaultView {

    /**
     * Only this constructor exists, so the view is built in code; XML inflation would need a
     * (Context, AttributeSet) one.
     */
    public WeatherLongClickView(Context context) {
        super(context);
    }
}
