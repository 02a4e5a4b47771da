package com.lenovo.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

import java.io.InputStream;

/**
 * Icon bitmaps at the launcher's texture size, theme composition, and device checks.
 */
public final class Utilities {
    private static final String TAG = "Launcher.Utilities";

    /**
     * Size of every icon bitmap: the app_icon_texture_size dimension scaled by the icon size
     * setting (pref_icon_size). Set by getIconWidth, and on first use of the icon helpers.
     */
    public static int sIconTextureWidth = 0;
    public static int sIconTextureHeight = 0;

    /**
     * One shared canvas for icon drawing; every use is inside synchronized (sCanvas).
     */
    private static final Canvas sCanvas = new Canvas();

    static {
        // Dithering on and bitmap filtering off for everything drawn through sCanvas.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }

    private Utilities() {
    }

    /**
     * Re-reads the icon size setting and returns the icon texture width.
     */
    public static int getIconWidth(Context context) {
        // The base size scaled by the setting, for example 72 px and "1.25" give 90. A value that
        // is not a number leaves the size unscaled.
        int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_texture_size);
        String scale = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_icon_size", "1.0");
        try {
            size = (int) (size * Float.valueOf(scale));
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad pref_icon_size " + scale);
        }
        // Icons are always square: width and height get the same value.
        sIconTextureWidth = sIconTextureHeight = size;
        return size;
    }

    private static void initStatics(Context context) {
        // 0 means not computed yet. Later changes to the setting need an explicit getIconWidth
        // call.
        if (sIconTextureWidth <= 0) {
            getIconWidth(context);
        }
    }

    /**
     * Draws the drawable into a new texture-sized bitmap, centred and scaled to fit with its
     * aspect ratio kept.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        // Guards the shared canvas and the static sizes against drawing from several threads.
        synchronized (sCanvas) {
            initStatics(context);
            int width = sIconTextureWidth;
            int height = sIconTextureHeight;

            if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Without a density, a bitmap's intrinsic size would not be in display pixels.
                // Setting the target density makes it so.
                if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // An unknown size (0 or less) fills the whole texture.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // The longer side fills the texture. For a 90 px texture and a 200 x 100 source,
                // height becomes 45 and top becomes 22.
                if (sourceWidth > sourceHeight) {
                    height = (int) (width * sourceHeight / (float) sourceWidth);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * sourceWidth / (float) sourceHeight);
                }
            }

            // The bitmap is always the full texture size; the picture is centred inside it.
            final Bitmap bitmap = Bitmap.createBitmap(sIconTextureWidth, sIconTextureHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);

            final int left = (sIconTextureWidth - width) / 2;
            final int top = (sIconTextureHeight - height) / 2;
            // The drawable may be shown elsewhere, so its bounds are restored after drawing.
            Rect oldBounds = new Rect(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(oldBounds);
            // Detaches the result so the static canvas does not hold on to it.
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    /**
     * Returns the bitmap itself when it already has the texture size, else a resized copy; null
     * for null.
     */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        if (icon == null) {
            return null;
        }
        initStatics(context);
        // The same instance comes back, not a copy.
        if (icon.getWidth() == sIconTextureWidth && icon.getHeight() == sIconTextureHeight) {
            return icon;
        }
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }

    /**
     * Puts an icon into a theme frame: the background, the icon cut to the mask's shape, and the
     * foreground on top. Missing layers are skipped.
     */
    public static Bitmap composeIcon(Drawable icon, Bitmap bg, Bitmap fg, Bitmap mask,
            Context context) {
        Bitmap iconBitmap = createIconBitmap(icon, context);
        if (bg == null && fg == null && mask == null) {
            return iconBitmap;
        }
        final int width = sIconTextureWidth;
        final int height = sIconTextureHeight;
        final Rect dst = new Rect(0, 0, width, height);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        if (mask != null) {
            Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(masked);
            maskCanvas.drawBitmap(iconBitmap, 0, 0, paint);
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the icon only where the mask is opaque, scaled by the mask's alpha.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskCanvas.drawBitmap(mask, null, dst, maskPaint);
            maskCanvas.setBitmap(null);
            iconBitmap = masked;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (bg != null) {
            canvas.drawBitmap(bg, null, dst, paint);
        }
        // Drawn at 0,0 unscaled because createIconBitmap already made it texture-sized.
        canvas.drawBitmap(iconBitmap, 0, 0, paint);
        if (fg != null) {
            canvas.drawBitmap(fg, null, dst, paint);
        }
        canvas.setBitmap(null);
        return result;
    }

    /**
     * Draws the theme frame (background and foreground) of an icon whose picture is drawn live.
     */
    public static void drawThemedActiveIcon(Canvas canvas, Bitmap bg, Bitmap fg, Bitmap mask) {
        final Rect dst = new Rect(0, 0, sIconTextureWidth, sIconTextureHeight);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (bg != null) {
            canvas.drawBitmap(bg, null, dst, paint);
        }
        if (fg != null) {
            canvas.drawBitmap(fg, null, dst, paint);
        }
    }

    public static Drawable createIconDrawable(Bitmap icon) {
        FastBitmapDrawable d = new FastBitmapDrawable(icon);
        resizeIconDrawable(d);
        return d;
    }

    public static void resizeIconDrawable(Drawable icon) {
        icon.setBounds(0, 0, sIconTextureWidth, sIconTextureHeight);
    }

    /**
     * The icon darkened where it is opaque, as laid over a dummy app that is downloading.
     */
    public static Bitmap getDarkFogBitmap(Bitmap bmp) {
        return DummyProgressView.getDarkFogBitmap(bmp);
    }

    /**
     * True when the intent starts the app that handles dialing (its icon shows missed calls).
     */
    public static boolean isCallIcon(Intent intent) {
        // Only the packages are compared, so any activity of the dialer's package counts.
        return isDefaultHandler(intent, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    }

    /**
     * True when the intent starts the app that handles SMS (its icon shows unread messages).
     */
    public static boolean isSmsIcon(Intent intent) {
        return isDefaultHandler(intent, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }

    private static boolean isDefaultHandler(Intent intent, Intent action) {
        ComponentName cn = intent == null ? null : intent.getComponent();
        if (cn == null) {
            return false;
        }
        Context context = LauncherAppState.getInstance().getContext();
        // With no default set, the resolved activity is the system chooser. Its package does not
        // match, so the result is false.
        ResolveInfo ri = context.getPackageManager().resolveActivity(action,
                PackageManager.MATCH_DEFAULT_ONLY);
        return ri != null && ri.activityInfo != null
                && cn.getPackageName().equals(ri.activityInfo.packageName);
    }

    /**
     * The icon of a launcher-made shortcut (all apps, recommended apps): the theme's drawable of
     * the same name if the theme has one, else resId in the theme frame.
     */
    public static Bitmap getCustomFolderIcon(int resId) {
        LauncherAppState app = LauncherAppState.getInstance();
        String name = app.getContext().getResources().getResourceEntryName(resId);
        return app.getLauncherContext().getIconBitmap(name, resId);
    }

    public static boolean checkSDKEqual15() {
        return Build.VERSION.SDK_INT == 15;
    }

    /**
     * True for a 1920 x 1080 display.
     */
    public static boolean isFHD() {
        Context context = LauncherAppState.getInstance().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        // Matches either orientation, using the full display size including system bars.
        return Math.max(size.x, size.y) == 1920 && Math.min(size.x, size.y) == 1080;
    }

    /**
     * True on the tablet whose system keeps a separate landscape lock-screen wallpaper: its
     * WallpaperManager offers setHorizontalLockScreenStreamByteFile.
     */
    public static boolean isYogaTablet2() {
        return hasWallpaperMethod("setHorizontalLockScreenStreamByteFile");
    }

    /**
     * True when the system can take a lock-screen wallpaper (WallpaperManager offers
     * setLockScreenStream), so the wallpaper preview offers where to apply it.
     */
    public static boolean isNeedLockScreen() {
        return hasWallpaperMethod("setLockScreenStream");
    }

    private static boolean hasWallpaperMethod(String name) {
        try {
            // Only a method with exactly one InputStream parameter counts.
            WallpaperManager.class.getMethod(name, InputStream.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * True on a MIUI system, which names its version in ro.miui.ui.version.name.
     */
    public static boolean isMiui(Context context) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // counts as not MIUI.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return value != null && value.toString().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Trims leading and trailing white space, non-breaking spaces included; null stays null.
     */
    public static String trimString(String s) {
        if (s == null) {
            return null;
        }
        // \s alone misses the non-breaking space; \p{javaSpaceChar} (Character.isSpaceChar) covers
        // it.
        return s.replaceAll("^[\\s\\p{javaSpaceChar}]+", "")
                .replaceAll("[\\s\\p{javaSpaceChar}]+$", "");
    }

    /**
     * Logs the view and each of its parents up to the root.
     */
    public static void dumpViewHierarchy(String tag, View view) {
        ViewParent parent = view.getParent();
        Log.d(tag, "view " + view);
        // Stops at the root, whose parent is not a View.
        while (parent instanceof View) {
            Log.d(tag, "  parent " + parent);
            parent = parent.getParent();
        }
    }

    /**
     * Starts the activity; when it is missing or not allowed, says so in a toast.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent,
            int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch " + intent, e);
        }
    }
}
