/*
 * Loads shortcut icons on a worker thread through a soft-reference cache keyed by component name,
 * and creates app widget host views. Each result is reported through an ImageDowload callback.
 * Each callback runs on the thread that called fetchData or createAppWidget, because each call
 * creates its own Handler there.
 */
package com.lenovo.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 由于allAppItem中的数据是优化后的数据，无法再获取到图标的原始资源，因此无法更换shortcut的icon。
 * 因此在此再取一份数据回来手动实现图标的查找更换而不影响原始数据。
 * 图标的缓存同样可以在这里实现。
 */
public class LoadImageHelper {
    /**
     * Synchronized because fetchData worker threads read and write it concurrently. Soft
     * references let the garbage collector reclaim cached bitmaps.
     */
    private Map<ComponentName, SoftReference<Bitmap>> mImageCache;
    private IconCache mIconCache;

    public static class BubbleImageHolder {
        public ShortcutInfo info;
        public View view;
    }

    public static class AppWidgetHolder {
        public LauncherAppWidgetInfo item;
        public View view;
        public AppWidgetProviderInfo appWidgetInfo;
    }

    public interface ImageDowload {
        public void downloadImage(BubbleImageHolder holder);
        public void downloadWidget(AppWidgetHolder widgetHolder);
    }

    public LoadImageHelper() {
        mImageCache = Collections.synchronizedMap(new HashMap<ComponentName, SoftReference<Bitmap>>());
        mIconCache = LauncherAppState.getInstance().getIconCache();
    }

    /**
     * Only empties the cache; icons already set on ShortcutInfo objects stay.
     */
    public void clear() {
        if (mImageCache != null) {
            mImageCache.clear();
        }
    }

    public void fetchData(final BubbleImageHolder holder, final ImageDowload callbacks) {
        // Created on the calling thread, which therefore needs a Looper; downloadImage runs there,
        // not on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callbacks.downloadImage(holder);
            }
        };

        // 一个不短的过程应该另起线程
        new Thread() {
            @Override
            public void run() {
                    Bitmap bitmap = null;
                    ShortcutInfo info = holder.info;
                    ComponentName cn = info.getIntent().getComponent();

                    // On a cache hit with a bitmap still alive, the icon is applied and the
                    // callback sent, and the method returns before the buffer reset at the end.
                    SoftReference<Bitmap> softReference = mImageCache.get(cn);
                    if (softReference != null) {
                        bitmap = softReference.get();
                        if (bitmap != null) {
                            info.setIcon(bitmap);
                            info.customIcon = false;
                            handler.sendEmptyMessageDelayed(0, 0);
                            return;
                        }
                    }
                    // On a miss, IconCache fills in the icon. A result is cached and reported only
                    // when the icon is non-null, so a null icon produces no callback.
                    mIconCache.getShortcutTitleAndIcon(info);

                    if (info.getIcon() != null) {
                        mImageCache.put(cn, new SoftReference<Bitmap>(info.getIcon()));
                        handler.sendEmptyMessageDelayed(0, 0);
                    }

                    // This reset runs only on the cache-miss path.
                    info.mUseBuffer = false;
                    info.resolveInfo = null;
            }
        }.start();
    }

    /**
     * 和前面info一样，给出malformed问题在后台找不到widget，手动创建一份
     */
    public void createAppWidget(final Context context, final AppWidgetHost host, final AppWidgetHolder holder,
            final ImageDowload callbacks) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callbacks.downloadWidget(holder);
            }
        };
        // Runs on the caller's thread as a later message, not immediately.
        handler.post(new Runnable() {

            @Override
            public void run() {
                LauncherAppWidgetInfo item = holder.item;
                AppWidgetProviderInfo appWidgetInfo = holder.appWidgetInfo;

                item.hostView = host.createView(context, item.appWidgetId, appWidgetInfo);
                holder.view = item.hostView;
                // The context is cast to Launcher, so callers must pass the Launcher activity.
                item.onBindAppWidget((Launcher) context);
                // downloadWidget is called only when a host view was actually created.
                if (item.hostView != null) {
                    handler.sendEmptyMessageDelayed(0, 0);
                }

            }
        });

    }
}
