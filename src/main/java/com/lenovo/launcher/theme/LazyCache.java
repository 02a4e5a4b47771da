package com.lenovo.launcher.theme;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process-wide cache of loaded images (AsyncImageViewLoader), keyed by string and bounded by
 * the bytes of its bitmaps: an eighth of the heap the VM may use.
 */
public class LazyCache {
    private static LruCache<String, Bitmap> sCache;

    public static synchronized LruCache<String, Bitmap> cache() {
        if (sCache == null) {
            // The budget is in bytes and clamped to int range, which LruCache needs. E.g. a 256 MB
            // heap gives a 32 MB cache.
            int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
            sCache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Must use the same unit as maxBytes.
                    return value.getByteCount();
                }
            };
        }
        return sCache;
    }
}
