/*
 * Shows one of up to eleven images chosen by position, adding nothing to the multi-image behaviour
 * beyond that cap.
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Image_Weather_Background extends DrawItem_Image_Multi {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_CallNum";
	
	// 构造函数，初始化成员变量
	DrawItem_Image_Weather_Background() {
		// 设备类型
		mType = "ImageWeatherBackground";
		// 最大图片 ImageDrawable 数量
		mImageNumMax = 11;
	}

}
