/*
 * Keeps one shared helper that owns the launcher's left and right edge overlay views and attaches
 * them to the window manager as full-height strips. The first getInstance(Context) call fixes the
 * context and launcher that every later call uses, so it must come before any other method.
 * createView builds each view once and then reuses it, detaching it before re-adding it. The
 * remove and destroy methods detach views but keep the objects, so a later createView can attach
 * the same instances again.
 */
package com.lenovo.senior.utilities;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lenovo.floatview.FloatViewLeft;
import com.lenovo.floatview.FloatViewRight;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherApplication;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

public class FloatViewHelper {
    private FloatViewLeft mFloatViewLeft = null;
    private FloatViewRight mFloatViewRight = null;
    /**
     * Set only by the first getInstance(Context) call; it is also where the window manager and
     * resources come from.
     */
    private static Context mContext;
    /**
     * Same object as mContext, cast to Launcher, so the first context passed in must be a Launcher
     * or the cast throws ClassCastException.
     */
    private static Launcher mLauncher;
    private static FloatViewHelper instance;
    private FloatViewHelper(){}
    /**
     * Later calls ignore their context argument, so passing a different activity does not rebind
     * the helper.
     */
    public static FloatViewHelper getInstance(Context context){
        if(instance == null){
            instance = new FloatViewHelper();
            mContext = context;
            mLauncher = (Launcher) context;
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static FloatViewHelper getInstance(){
        if(instance != null){
        return instance;
        }
        else{
            return null;
        }
    }
    public void removeLeftFloatView() {
        WindowManager wManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (mFloatViewLeft != null) {
            // An IllegalArgumentException here means the window manager does not hold the view,
            // and it is ignored.
            try {
                // 从界面上移除已添加的View
                wManager.removeViewImmediate(mFloatViewLeft);
            } catch (IllegalArgumentException ex) {
            }
        }
        // This rebuilds rather than only removing: createView detaches both views and re-adds both
        // when the custom-app setting is on, so the left view comes back too.
        createView();
    }

    public void removeRightFloatView() {
        final WindowManager wManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (mFloatViewRight != null) {
            try {
                // 从界面上移除已添加的View
                wManager.removeViewImmediate(mFloatViewRight);
            } catch (IllegalArgumentException ex) {
            }
        }
        // As in removeLeftFloatView, both sides are rebuilt, not only the right one.
        createView();
    }

    public void removeAllView() {

        //取得系统窗体
        final WindowManager wManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Each removal is tried on its own, so a failure on one side still lets the other be
        // removed; only a failure on the left side is logged.
        try {
            // 从界面上移除已添加的View
            wManager.removeViewImmediate(mFloatViewRight);
        } catch (IllegalArgumentException ex) {

        }
        try {
            // 从界面上移除已添加的View
            wManager.removeViewImmediate(mFloatViewLeft);
        } catch (IllegalArgumentException ex) {
            Log.i("FloatRowan", "remove error");
        }

    }

    /**
     * Uses removeView rather than removeViewImmediate and leaves both fields set, so the views are
     * kept for reuse by createView.
     */
    public void destroyView() {
        final WindowManager wManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (mFloatViewLeft != null) {
            try {
                // 从界面上移除已添加的View
                wManager.removeView(mFloatViewLeft);
            } catch (IllegalArgumentException ex) {
            }
        }
        if (mFloatViewRight != null) {
            try {
                // 从界面上移除已添加的View
                wManager.removeView(mFloatViewRight);
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    public void createView() {
        final WindowManager wManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // addView rejects a view that is still attached, so an existing view is detached first;
        // the caught exception only means it was not attached.
        if (mFloatViewRight == null) {

            mFloatViewRight = new FloatViewRight(mContext.getApplicationContext(), mLauncher);
        } else {
            // 从界面上移除已添加的View
            try {
                wManager.removeViewImmediate(mFloatViewRight);
            } catch (IllegalArgumentException ex) {

            }
        }
        // When the setting is off the view is created but left detached.
        if (SettingsValue.isCustomAppOpen(mContext)) {
            // The layout params object comes from the application and is changed in place, so
            // these values stay on it between calls.
            LayoutParams mWatchingBarLayout = ((LauncherApplication) mLauncher.getApplication()).getMywmParamsRight();
            mWatchingBarLayout.type = LayoutParams.TYPE_SYSTEM_ALERT;
            // Plain assignment drops any flags set earlier; not-focusable keeps key input with the
            // launcher, and not-touch-modal lets touches outside the strip pass to the windows
            // behind it.
            mWatchingBarLayout.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL| LayoutParams.FLAG_NOT_FOCUSABLE;
            //允许窗口超出屏幕范围
            mWatchingBarLayout.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            //添加format属性
            mWatchingBarLayout.format = PixelFormat.RGBA_8888;
            //设置浮动窗口的gravity
            mWatchingBarLayout.gravity = Gravity.TOP| Gravity.RIGHT;

            mWatchingBarLayout.height =  LayoutParams.MATCH_PARENT;
            // getDimension returns pixels as a float and the cast truncates, e.g. 12.75 gives a
            // strip 12 pixels wide.
            mWatchingBarLayout.width = (int) mContext.getResources().getDimension(R.dimen.float_margin_right);
            mWatchingBarLayout.setTitle("WatchingBar");
            wManager.addView(mFloatViewRight, mWatchingBarLayout);
        }

        if (mFloatViewLeft == null) {

            mFloatViewLeft = new FloatViewLeft(mContext.getApplicationContext(), mLauncher);
        } else {
            // 从界面上移除已添加的View
            try {
                wManager.removeViewImmediate(mFloatViewLeft);
            } catch (IllegalArgumentException ex) {
                Log.i("FloatRowan", "remove error");
            }
        }
        if (SettingsValue.isCustomAppOpen(mContext)) {
            // Same setup as the right strip, but with the left params object, top-left gravity and
            // the left width.
            LayoutParams mWatchingBarLayout = ((LauncherApplication) mLauncher.getApplication()).getMywmParams();
            mWatchingBarLayout.type = LayoutParams.TYPE_SYSTEM_ALERT;
            mWatchingBarLayout.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL| LayoutParams.FLAG_NOT_FOCUSABLE;
            //允许窗口超出屏幕范围
            mWatchingBarLayout.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            //添加format属性
            mWatchingBarLayout.format = PixelFormat.RGBA_8888;
            //设置浮动窗口的gravity
            mWatchingBarLayout.gravity = Gravity.LEFT| Gravity.TOP;

            mWatchingBarLayout.height =  LayoutParams.MATCH_PARENT;
            mWatchingBarLayout.width = (int) mContext.getResources().getDimension(R.dimen.float_margin_left);
            mWatchingBarLayout.setTitle("WatchingBar");
            wManager.addView(mFloatViewLeft, mWatchingBarLayout);
        }
    }
}
