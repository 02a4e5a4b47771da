package com.lenovo.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Holds the device profile built from the display sizes measured at application start.
 */
public class DynamicGrid {

    private DeviceProfile mProfile;

    /**
     * The minimum sizes come in pixels and are handed to the profile in dp.
     */
    public DynamicGrid(Context context, Resources resources, int minWidthPx, int minHeightPx,
            int widthPx, int heightPx, int availableWidthPx, int availableHeightPx) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // dp = px / density. For example, 720 px at density 2.0 gives 360 dp. The other four sizes
        // are passed on in pixels.
        mProfile = new DeviceProfile(context, minWidthPx / dm.density, minHeightPx / dm.density,
                widthPx, heightPx, availableWidthPx, availableHeightPx, resources);
    }

    DeviceProfile getDeviceProfile() {
        return mProfile;
    }

    public int getStatusBarPx() {
        return mProfile.statusBarPx;
    }

    /**
     * The current orientation of the application's configuration, one of the
     * Configuration.ORIENTATION_* values.
     */
    public static int getOrientation() {
        // Needs LauncherAppState.getInstance() to be set up before this is called.
        return LauncherAppState.getInstance().getContext().getResources()
                .getConfiguration().orientation;
    }

    public static boolean isLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }
}
