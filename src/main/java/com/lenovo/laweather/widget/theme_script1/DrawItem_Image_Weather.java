/*
 * Shows one of up to fifteen images chosen by position. Once the multi-image superclass has built
 * the view, clicks on it are handed to the plug's Weatherlistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Image_Weather extends DrawItem_Image_Multi {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Weather";
	private static final int MaxNum = 15;
	DrawItem_Image_Weather() {
		// 设备类型
		mType = "ImageWeather";
		// 最大图片 ImageDrawable 数量
		mImageNumMax = 15;
	}

	@Override
	final void createView(View aView, ViewGroup aViewGroup, Context aContext, Resources aResources, LayoutInflater aLayoutInflater,
			CodeThemeScript1Plug aCodeThemeScript1Plug) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "createView",  "View "+aView,  "ViewGroup "+aViewGroup,  "Context "+aContext,  "Resources "+aResources,  "LayoutInflater "+aLayoutInflater,  "CodeThemeScript1Plug "+aCodeThemeScript1Plug);
		// The superclass builds its own ImageView, so aView is not used.
		super.createView(aView, aViewGroup, aContext, aResources, aLayoutInflater, aCodeThemeScript1Plug);
		if(mView!=null) {
			// Set only when mView is non-null after the superclass call. The same listener is kept
			// in mOnClickListener.
			mView.setOnClickListener(aCodeThemeScript1Plug.Weatherlistener);
			mOnClickListener = aCodeThemeScript1Plug.Weatherlistener;
		}
	}

}
