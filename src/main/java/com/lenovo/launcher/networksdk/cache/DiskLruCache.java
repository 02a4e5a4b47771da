package com.lenovo.launcher.networksdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lenovo.launcher.networksdk.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache of downloaded images: one PNG file per key (named by the key's MD5) in one
 * directory. When the files pass the size limit the least recently used ones are deleted.
 */
public class DiskLruCache {
    private static final String CACHE_FILENAME_PREFIX = "cache_";

    private final File mCacheDir;
    private final long mMaxCacheByteSize;
    private long mCacheByteSize = 0;
    /** file path to size, in access order */
    private final Map<String, Long> mLinkedHashMap = Collections.synchronizedMap(
            new LinkedHashMap<String, Long>(32, 0.75f, true));

    /**
     * Only files with the cache prefix are counted, so other files in the directory are kept and
     * ignored. Their starting order is that of listFiles.
     */
    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        mMaxCacheByteSize = maxByteSize;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                    mLinkedHashMap.put(file.getAbsolutePath(), file.length());
                    mCacheByteSize += file.length();
                }
            }
        }
    }

    /**
     * The cache in the directory (made if missing); null when the directory cannot be written.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // mkdirs may fail, and then this check gives null.
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir, maxByteSize);
        }
        return null;
    }

    /**
     * The directory uniqueName in the external cache directory when external storage is mounted,
     * else in the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cache = null;
        // getExternalCacheDir can give null even when mounted, hence the fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cache = context.getExternalCacheDir();
        }
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return new File(cache, uniqueName);
    }

    public Bitmap get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // The lookup only moves the entry to most recently used in the access-ordered map.
        mLinkedHashMap.get(file.getAbsolutePath());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void put(String key, Bitmap bitmap) {
        File file = fileFor(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed open leaves the map and the byte count unchanged.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // Locks the same monitor as the synchronized map, so the map and the byte count change
        // together.
        synchronized (mLinkedHashMap) {
            Long old = mLinkedHashMap.put(file.getAbsolutePath(), file.length());
            // Rewriting a key counts only the change in size.
            mCacheByteSize += file.length() - (old != null ? old : 0);
            flushCache();
        }
    }

    /** Deletes the least recently used files until the cache fits its limit. */
    private void flushCache() {
        // At least one file stays, even if it alone exceeds the limit.
        while (mCacheByteSize > mMaxCacheByteSize && mLinkedHashMap.size() > 1) {
            // In access order, the first entry is the least recently used.
            Map.Entry<String, Long> eldest = mLinkedHashMap.entrySet().iterator().next();
            new File(eldest.getKey()).delete();
            mLinkedHashMap.remove(eldest.getKey());
            mCacheByteSize -= eldest.getValue();
        }
    }

    private File fileFor(String key) {
        // Keys with the same 16-character digest share one file.
        return new File(mCacheDir, CACHE_FILENAME_PREFIX + MD5Util.md5To16(key));
    }
}
