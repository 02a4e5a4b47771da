/*
 * Shows one of up to ten images chosen by position, wiring clicks on the resulting view to the
 * plug's Timelistener.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class DrawItem_Image_Min1 extends DrawItem_Image_Multi {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Min1";
	
	// 构造函数，初始化成员变量
	DrawItem_Image_Min1() {
		// 设备类型
		mType = "ImageMin1";
		// 最大图片 ImageDrawable 数量
		mImageNumMax = 10;
	}

	@Override
	final void createView(View aView, ViewGroup aViewGroup, Context aContext, Resources aResources, LayoutInflater aLayoutInflater,
			CodeThemeScript1Plug aCodeThemeScript1Plug) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "createView",  "View "+aView,  "ViewGroup "+aViewGroup,  "Context "+aContext,  "Resources "+aResources,  "LayoutInflater "+aLayoutInflater,  "CodeThemeScript1Plug "+aCodeThemeScript1Plug);
		// aView has no effect here, because the multi-image superclass builds its own ImageView
		// instead.
		super.createView(aView, aViewGroup, aContext, aResources, aLayoutInflater, aCodeThemeScript1Plug);
		if(mView!=null) {
			// Attached after the superclass call, and only if mView is then non-null. The listener
			// is also stored in mOnClickListener.
			mView.setOnClickListener(aCodeThemeScript1Plug.Timelistener);
			mOnClickListener = aCodeThemeScript1Plug.Timelistener;
		}
	}

}
