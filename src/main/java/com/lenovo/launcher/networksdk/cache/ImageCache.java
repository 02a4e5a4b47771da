/*
 * Contract for storing and fetching Bitmap images by string key.
 */
package com.lenovo.launcher.networksdk.cache;

import android.graphics.Bitmap;

/**
 * 图片缓存接口类
 */
public interface ImageCache {
	public void putBitmap(String key, Bitmap bitmap);
	public Bitmap getBitmap(String key);
}
