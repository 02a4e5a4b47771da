/*
 * Works out once per process how large the wallpaper should be and passes that size to the system
 * WallpaperManager. getInstance builds the singleton and runs caculateDimension, which reads the
 * real display size as long and short sides. It then runs suggestWallpaperDimension, which hands a
 * width and height to suggestDesiredDimensions. Later callers only read the stored suggested size,
 * lock-screen ratio and display size through the getters.
 */
package com.lenovo.launcher.theme;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.theme.data.Constants;

public class WallpaperDimensionUtil {
    private Context mContext;
    /**
     * Created on the first getInstance call; the Context given then is kept for the life of the
     * process, and Contexts passed later are ignored.
     */
    private static WallpaperDimensionUtil util = null;
    private int mSuggestHeight = 0;
    private int mSuggestWidth = 0;
    /**
     * Long side over short side of the display, or 1.55 on tablets outside the isYogaTablet2 case.
     */
    private float mLockScreenRatio = 1.0f;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private WallpaperManager mWallpaperManager = null;

    private WallpaperDimensionUtil(Context c) {
        mContext = c;
        mWallpaperManager = WallpaperManager.getInstance(mContext);
    }

    public synchronized static WallpaperDimensionUtil getInstance(Context c) {
        if (util == null) {
            util = new WallpaperDimensionUtil(c);
            util.setWallPaperDimension();
        }
        return util;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void caculateDimension() {
        if (mContext == null)
            return;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas and exists only after Jelly Bean, hence the
        // fallback to getMetrics.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        // if is tablet, suggest width = 1.55 * height
        int max = Math.max(metrics.heightPixels, metrics.widthPixels);
        int min = Math.min(metrics.heightPixels, metrics.widthPixels);

        // Width and height are stored as the long and short sides, whatever the current rotation.
        mDisplayWidth = max;
        mDisplayHeight = min;

        mLockScreenRatio = (max * 1.0f) / min;

        // Example for a 1080x1920 phone: max is 1920, min is 1080 and the ratio is about 1.778,
        // giving width (int)(1920*1.778) = 3413 and height 1920. A non-FHD 800x1280 tablet gets
        // (int)(1280*1.55) = 1984 by 1280.
        if (Utilities.isYogaTablet2() || !Constants.isTablet(mContext)) {
            mSuggestWidth = (int) (max * mLockScreenRatio);
        } else {
            if (Utilities.isFHD()) {
                mSuggestWidth = 2975;
                mLockScreenRatio = 1.55f;
            } else {
                mSuggestWidth = (int) (max * 1.55);
                mLockScreenRatio = 1.55f;
            }
        }
        mSuggestHeight = max;
    }

    private void setWallPaperDimension() {
        caculateDimension();
        suggestWallpaperDimension();
    }

    public int getWallpaperDimensionHeight() {
        return mSuggestHeight;
    }

    public int getWallpaperDimensionWidth() {
        return mSuggestWidth;
    }

    public void suggestWallpaperDimension() {
        // The width is rebuilt from mSuggestHeight instead of being read from mSuggestWidth.
        // Tablets get 2975 if FHD and height*1.55 otherwise. Non-tablets get height times the
        // ratio, which matches the width from caculateDimension.
        int w = (Utilities.isFHD())?2975:(int) (mSuggestHeight * 1.55);
        if (!Constants.isTablet(mContext)) {
            w = (int) (mSuggestHeight * mLockScreenRatio);
        }
        int h = mSuggestHeight;
        mWallpaperManager.suggestDesiredDimensions(w, h);
    }

    public float getLockScreenRatio() {
        return mLockScreenRatio;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }
}
