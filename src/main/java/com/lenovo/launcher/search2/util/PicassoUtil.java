/*
 * Keeps one lazily built, process-wide Picasso instance together with its memory cache, so callers
 * can read a cached bitmap directly by key.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class PicassoUtil {

	private static Picasso mPicasso;
	private static LruCache mCache;

	public static Picasso gen(Context context) {
		if (mPicasso == null) {
			mCache = new LruCache(context); // Create a cache manually
			mPicasso = new Picasso.Builder(context).memoryCache(mCache)
					.build();
		}
		return mPicasso;
	}

	/**
	 * Clears both fields after shutdown, so the next gen builds a fresh instance and cache.
	 */
	public static void shutDown() {
		if (mPicasso != null) {
			mPicasso.shutdown();
			mPicasso = null;
			mCache = null;
		}
	}

	public static Bitmap get(String url) {
		if (mPicasso != null && mCache != null) {
			return mCache.get(url);
		} else {
			return null;
		}
	}

}
