/*
 * Date text item: it tags itself with type "TextDate" and makes its view respond to clicks with
 * the plug's DateAndWeeklistener once the inherited createView has built that view.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Text_Date extends DrawItem_Text {
	private static final String LOG_CLASS_NAME = "DrawItem_Text_Date";

	DrawItem_Text_Date() {
		this.mType = "TextDate";
	}

	@Override
	final void createView(View view, ViewGroup viewgroup, Context context, Resources resources, LayoutInflater layoutinflater,
			CodeThemeScript1Plug codethemescript1plug) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewgroup, "Context " + context, "Resources " + resources,
					"LayoutInflater " + layoutinflater, "CodeThemeScript1Plug " + codethemescript1plug);
		}
		super.createView(view, viewgroup, context, resources, layoutinflater, codethemescript1plug);
		// The listener is set on the view and also stored in mOnClickListener; both steps are
		// skipped when super.createView left mView null.
		if (mView != null) {
			mView.setOnClickListener(codethemescript1plug.DateAndWeeklistener);
			mOnClickListener = codethemescript1plug.DateAndWeeklistener;
		}
	}
}
