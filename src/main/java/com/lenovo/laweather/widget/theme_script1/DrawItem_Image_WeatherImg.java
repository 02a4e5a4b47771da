/*
 * Shows one of up to nineteen images chosen by position. After the superclass has built the view,
 * it routes clicks to the plug's Weatherlistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Image_WeatherImg extends DrawItem_Image_Multi {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_MessageNum";
	
	// 构造函数，初始化成员变量
	DrawItem_Image_WeatherImg() {
		// 设备类型
		mType = "ImageMessageNum";
		// 最大图片 ImageDrawable 数量
		mImageNumMax = 19;
	}

	@Override
	final void createView(View aView, ViewGroup aViewGroup, Context aContext, Resources aResources, LayoutInflater aLayoutInflater, CodeThemeScript1Plug aCodeThemeScript1Plug) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "createView",  "View "+aView,  "ViewGroup "+aViewGroup,  "Context "+aContext,  "Resources "+aResources,  "LayoutInflater "+aLayoutInflater,  "CodeThemeScript1Plug "+aCodeThemeScript1Plug);
		// aView is ignored because the multi-image superclass creates its own ImageView.
		super.createView(aView, aViewGroup, aContext, aResources, aLayoutInflater, aCodeThemeScript1Plug);
		if(mView!=null) {
			// Happens after the superclass call and only if mView is then non-null. The listener
			// is also recorded in mOnClickListener.
			mView.setOnClickListener(aCodeThemeScript1Plug.Weatherlistener);
			mOnClickListener = aCodeThemeScript1Plug.Weatherlistener;
		}
	}

}
