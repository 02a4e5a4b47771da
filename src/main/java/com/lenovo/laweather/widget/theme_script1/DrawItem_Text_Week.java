/*
 * Text draw item of type "TextWeek" that builds its view through the parent class and then sends
 * taps on that view to the plug's DateAndWeeklistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Text_Week extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_Week";

    DrawItem_Text_Week() {
        this.mType = "TextWeek";
    }

    final void createView(View rootView, ViewGroup layout, Context context, Resources res, LayoutInflater inflater, CodeThemeScript1Plug plug) {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "createView", "View " + rootView, "ViewGroup " + layout, "Context " + context, "Resources " + res, "LayoutInflater " + inflater, "CodeThemeScript1Plug " + plug);
        }
        super.createView(rootView, layout, context, res, inflater, plug);
        // Skipped when the parent made no view, so the listener is stored only when it is also
        // attached to mView.
        if (this.mView != null) {
            this.mView.setOnClickListener(plug.DateAndWeeklistener);
            this.mOnClickListener = plug.DateAndWeeklistener;
        }
    }
}
