package com.lenovo.launcher.networksdk.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded images, sized by bytes: an eighth of the heap the VM allows.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

    public BitmapLruCache() {
        // The limit is in bytes; a 256 MB heap allows 32 MB of images.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Counts bytes to match the byte limit: 100×100 at 4 bytes per pixel counts 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }
}
