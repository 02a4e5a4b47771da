package com.lenovo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lenovo.launcherhdmarket.R;
import com.lenovo.weather.LenovoWidgetsProviderInfo;

import java.util.HashMap;

/**
 * Makes and keeps the preview bitmaps of the widget list. A widget shows its own preview image,
 * or, without one, a tile per cell of its span with its icon in the middle; a shortcut shows its
 * activity's icon; the launcher's own widgets their icon. The widget list asks from loader
 * threads, so the cache is synchronized.
 */
public class WidgetPreviewLoader {
    /**
     * Tile fill for widgets without a preview image: white with alpha 0x55, about a third opaque.
     */
    private static final int TILE_COLOR = 0x55FFFFFF;

    private final Launcher mLauncher;
    private final PackageManager mPackageManager;
    private final IconCache mIconCache;
    private final int mAppIconSize;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mCellWidth;
    private int mCellHeight;

    private final HashMap<String, Bitmap> mLoadedPreviews = new HashMap<String, Bitmap>();

    public WidgetPreviewLoader(Launcher launcher) {
        mLauncher = launcher;
        mPackageManager = launcher.getPackageManager();
        LauncherAppState app = LauncherAppState.getInstance();
        mIconCache = app.getIconCache();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mAppIconSize = grid.iconSizePx;
        // These are the grid's cell sizes. setPreviewSize may later replace the width; the height
        // is never changed.
        mCellWidth = grid.cellWidthPx;
        mCellHeight = grid.cellHeightPx;
    }

    /**
     * Size of the list's preview boxes; the measured spacing layout, when it has a size, gives
     * the width of one cell (its width over the grid's columns).
     */
    public void setPreviewSize(int previewWidth, int previewHeight,
            PagedViewCellLayout widgetSpacingLayout) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        // The grid's cell width stays until the layout has been measured. For example, 1000 px
        // over 5 columns gives 200 px cells.
        if (widgetSpacingLayout.getMeasuredWidth() > 0 && grid.numColumns > 0) {
            mCellWidth = widgetSpacingLayout.getMeasuredWidth() / grid.numColumns;
        }
    }

    /** The widest preview a widget of spanX cells gets in the list. */
    public int maxWidthForWidgetPreview(int spanX) {
        // A span of 0 or less counts as one cell. With 300 px boxes and 120 px cells, span 2 gives
        // 240 and span 4 gives 300.
        return Math.min(mPreviewWidth, Math.max(1, spanX) * mCellWidth);
    }

    /** The cached preview of a list entry, made on first use. */
    public Bitmap getPreview(Object o) {
        String key = getObjectName(o);
        synchronized (mLoadedPreviews) {
            Bitmap b = mLoadedPreviews.get(key);
            // A bitmap that was recycled after it was stored is made again.
            if (b != null && !b.isRecycled()) {
                return b;
            }
        }
        // The preview is made outside the lock, so lookups don't wait on it. Two callers asking
        // for the same entry at once may both make it, and the last one stored stays.
        Bitmap b = generatePreview(o);
        synchronized (mLoadedPreviews) {
            mLoadedPreviews.put(key, b);
        }
        return b;
    }

    /** Drops the cached preview of o, so it is made again (its package changed). */
    public void updateWidget(Object o) {
        synchronized (mLoadedPreviews) {
            mLoadedPreviews.remove(getObjectName(o));
        }
    }

    public void clearLoadedPreviews() {
        synchronized (mLoadedPreviews) {
            mLoadedPreviews.clear();
        }
    }

    /** The package of a list entry, or null for the "other widgets" entry. */
    public String getObjectPackage(Object o) {
        if (o instanceof AppWidgetProviderInfo) {
            return ((AppWidgetProviderInfo) o).provider.getPackageName();
        } else if (o instanceof ResolveInfo) {
            return ((ResolveInfo) o).activityInfo.packageName;
        } else if (o instanceof LenovoWidgetsProviderInfo) {
            return ((LenovoWidgetsProviderInfo) o).appPackageName;
        }
        return null;
    }

    /** Whether the widget has a preview image of its own that loads. */
    public boolean loadPreviewImage(PackageManager pm, AppWidgetProviderInfo info) {
        // 0 means the widget declares no preview image. The drawable is loaded only to test that
        // it exists.
        return info.previewImage != 0
                && pm.getDrawable(info.provider.getPackageName(), info.previewImage, null) != null;
    }

    /**
     * These are the cache keys. The prefix keeps the kinds apart, and every entry of no known kind
     * shares the one key "Other".
     */
    private String getObjectName(Object o) {
        if (o instanceof AppWidgetProviderInfo) {
            return "Widget:" + ((AppWidgetProviderInfo) o).provider.flattenToString();
        } else if (o instanceof ResolveInfo) {
            ResolveInfo info = (ResolveInfo) o;
            return "Shortcut:" + info.activityInfo.packageName + "/" + info.activityInfo.name;
        } else if (o instanceof LenovoWidgetsProviderInfo) {
            LenovoWidgetsProviderInfo info = (LenovoWidgetsProviderInfo) o;
            return "Lenovo:" + info.appPackageName + "/" + info.widgetView;
        }
        return "Other";
    }

    private Bitmap generatePreview(Object o) {
        if (o instanceof AppWidgetProviderInfo) {
            AppWidgetProviderInfo info = (AppWidgetProviderInfo) o;
            // span[0] and span[1] are the cells across and down. The box height is passed, but
            // generateWidgetPreview does not limit to it.
            int[] span = Launcher.getSpanForWidget(mLauncher, info);
            return generateWidgetPreview(info.provider, info.previewImage, info.icon, span[0],
                    span[1], maxWidthForWidgetPreview(span[0]), mPreviewHeight, null, null);
        }
        Drawable icon;
        if (o instanceof ResolveInfo) {
            icon = mIconCache.getFullResIcon((ResolveInfo) o);
        } else if (o instanceof LenovoWidgetsProviderInfo
                && ((LenovoWidgetsProviderInfo) o).icon != null) {
            icon = ((LenovoWidgetsProviderInfo) o).icon;
        } else if (o instanceof LenovoWidgetsProviderInfo) {
            icon = mLauncher.getResources().getDrawable(R.drawable.weather_view);
        } else {
            icon = mIconCache.getFullResDefaultActivityIcon();
        }
        // An icon centred in the preview box, at most the app icon size.
        int w = Math.max(1, mPreviewWidth);
        int h = Math.max(1, mPreviewHeight);
        // For example, 64 px icons in a 200x48 box are drawn 48 px square at (76, 0).
        int size = Math.min(mAppIconSize, Math.min(w, h));
        Bitmap preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        renderDrawable(icon, preview, (w - size) / 2, (h - size) / 2, size, size);
        return preview;
    }

    /**
     * The preview of a widget: its preview image, or a tile per cell with its icon, scaled down
     * to maxPreviewWidth (the height is not limited by maxPreviewHeight, the list clips it).
     * preScaledWidthOut gets the width before scaling; preview, when given, is drawn into.
     */
    public Bitmap generateWidgetPreview(ComponentName provider, int previewImage, int iconId,
            int cellHSpan, int cellVSpan, int maxPreviewWidth, int maxPreviewHeight,
            Bitmap preview, int[] preScaledWidthOut) {
        String packageName = provider.getPackageName();
        // previewImage 0 means there is none. A resource that fails to load falls back to the
        // tiles as well.
        Drawable drawable = previewImage != 0
                ? mPackageManager.getDrawable(packageName, previewImage, null) : null;

        int previewWidth;
        int previewHeight;
        Bitmap defaultPreview = null;
        if (drawable != null) {
            previewWidth = Math.max(1, drawable.getIntrinsicWidth());
            previewHeight = Math.max(1, drawable.getIntrinsicHeight());
        } else {
            int spanX = Math.max(1, cellHSpan);
            int spanY = Math.max(1, cellVSpan);
            // The tiles fill the span at the current cell size: 2x1 at 200x180 px cells gives a
            // 400x180 bitmap.
            previewWidth = Math.max(1, mCellWidth) * spanX;
            previewHeight = Math.max(1, mCellHeight) * spanY;
            defaultPreview = Bitmap.createBitmap(previewWidth, previewHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(defaultPreview);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(TILE_COLOR);
            // This is each tile's inset, and half its corner radius. A 200 px cell gives tiles 10
            // px in from each side with 20 px corners.
            int gap = Math.max(1, mCellWidth / 20);
            for (int x = 0; x < spanX; x++) {
                for (int y = 0; y < spanY; y++) {
                    c.drawRoundRect(new RectF(x * mCellWidth + gap, y * mCellHeight + gap,
                            (x + 1) * mCellWidth - gap, (y + 1) * mCellHeight - gap), gap * 2,
                            gap * 2, p);
                }
            }
            // The canvas is detached so it keeps no hold on the bitmap.
            c.setBitmap(null);
            Drawable icon = null;
            if (iconId != 0) {
                try {
                    icon = mIconCache.getFullResIcon(
                            mPackageManager.getResourcesForApplication(packageName), iconId);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // icon stays null when iconId is 0 or the package is not found; then only the tiles
            // show.
            if (icon != null) {
                int size = Math.min(mAppIconSize, Math.min(previewWidth, previewHeight));
                renderDrawable(icon, defaultPreview, (previewWidth - size) / 2,
                        (previewHeight - size) / 2, size, size);
            }
        }

        // The width is reported before scaling, so the caller sees the size the preview was made
        // at.
        if (preScaledWidthOut != null) {
            preScaledWidthOut[0] = previewWidth;
        }
        // Only the width is capped, and the aspect is kept: 400x300 with a 200 limit becomes
        // 200x150. A maxPreviewWidth of 0 or less means no cap.
        if (maxPreviewWidth > 0 && previewWidth > maxPreviewWidth) {
            float scale = maxPreviewWidth / (float) previewWidth;
            previewWidth = maxPreviewWidth;
            previewHeight = Math.max(1, (int) (previewHeight * scale));
        }
        if (preview == null) {
            preview = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        }
        // This centres the image in a given bitmap wider than the preview. With a new bitmap, x is
        // 0.
        int x = (preview.getWidth() - previewWidth) / 2;
        if (drawable != null) {
            renderDrawable(drawable, preview, x, 0, previewWidth, previewHeight);
        } else {
            Canvas c = new Canvas(preview);
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            c.drawBitmap(defaultPreview, null, new Rect(x, 0, x + previewWidth, previewHeight), p);
            c.setBitmap(null);
            // The tile bitmap is only a step toward preview, so it is freed here.
            defaultPreview.recycle();
        }
        return preview;
    }

    private static void renderDrawable(Drawable d, Bitmap bitmap, int x, int y, int w, int h) {
        Canvas c = new Canvas(bitmap);
        // Bounds are set only for this draw and then put back, so the drawable is left with the
        // bounds it came with.
        Rect oldBounds = new Rect(d.getBounds());
        d.setBounds(x, y, x + w, y + h);
        d.draw(c);
        d.setBounds(oldBounds);
        c.setBitmap(null);
    }
}
