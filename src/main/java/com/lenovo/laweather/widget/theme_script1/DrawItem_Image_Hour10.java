/*
 * Shows one of up to ten images chosen by position. After the view is built, clicks on it go to
 * the plug's Timelistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Image_Hour10 extends DrawItem_Image_Multi {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Hour10";
	
	// 构造函数，初始化成员变量
	DrawItem_Image_Hour10() {
		// 设备类型
		mType = "ImageHour10";
		// 最大图片 ImageDrawable 数量
		mImageNumMax = 10;
	}

	@Override
	final void createView(View aView, ViewGroup aViewGroup, Context aContext, Resources aResources, LayoutInflater aLayoutInflater,
			CodeThemeScript1Plug aCodeThemeScript1Plug) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "createView",  "View "+aView,  "ViewGroup "+aViewGroup,  "Context "+aContext,  "Resources "+aResources,  "LayoutInflater "+aLayoutInflater,  "CodeThemeScript1Plug "+aCodeThemeScript1Plug);
		// The multi-image superclass ignores aView and creates its own ImageView for this item.
		super.createView(aView, aViewGroup, aContext, aResources, aLayoutInflater, aCodeThemeScript1Plug);
		if(mView!=null) {
			// Runs only after the superclass call and only when mView is non-null then. The same
			// listener is recorded in mOnClickListener.
			mView.setOnClickListener(aCodeThemeScript1Plug.Timelistener);
			mOnClickListener = aCodeThemeScript1Plug.Timelistener;
		}
	}

}
