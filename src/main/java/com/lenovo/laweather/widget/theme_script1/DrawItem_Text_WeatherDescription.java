/*
 * Weather description text item: it tags itself with type "TextWeatherDescription" and, after the
 * inherited createView has built its view, makes that view respond to clicks with the plug's
 * Weatherlistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Text_WeatherDescription extends DrawItem_Text {
	private static final String LOG_CLASS_NAME = "DrawItem_Text_WeatherDescription";

	DrawItem_Text_WeatherDescription() {
		this.mType = "TextWeatherDescription";
	}

	@Override
	final void createView(View view, ViewGroup viewgroup, Context context, Resources resources, LayoutInflater layoutinflater, CodeThemeScript1Plug codethemescript1plug) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewgroup, "Context " + context, "Resources " + resources,
					"LayoutInflater " + layoutinflater, "CodeThemeScript1Plug " + codethemescript1plug);
		}
		super.createView(view, viewgroup, context, resources, layoutinflater, codethemescript1plug);
		// The listener is set on the view and also stored in mOnClickListener; both steps are
		// skipped when super.createView left mView null.
		if (mView != null) {
			mView.setOnClickListener(codethemescript1plug.Weatherlistener);
			mOnClickListener = codethemescript1plug.Weatherlistener;
		}
	}
}
