/*
 * Text draw item of type "TextWeatherTemperature" that lets the parent class build its view and
 * then sends taps on that view to the plug's Weatherlistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Text_WeatherTemperature extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_WeatherTemperature";

    DrawItem_Text_WeatherTemperature() {
        this.mType = "TextWeatherTemperature";
    }

    final void createView(View rootView, ViewGroup layout, Context context, Resources res, LayoutInflater inflater, CodeThemeScript1Plug plug) {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "createView", "View " + rootView, "ViewGroup " + layout, "Context " + context, "Resources " + res, "LayoutInflater " + inflater, "CodeThemeScript1Plug " + plug);
        }
        super.createView(rootView, layout, context, res, inflater, plug);
        // The parent may leave mView null; then no listener is attached and mOnClickListener keeps
        // whatever value it had before.
        if (this.mView != null) {
            this.mView.setOnClickListener(plug.Weatherlistener);
            this.mOnClickListener = plug.Weatherlistener;
        }
    }
}
