package com.lenovo.launcher;

import android.appwidget.AppWidgetHostView;

public class AppWidgetResizeFrame {

    /**
     * Tells the widget the size, in dp, of the spanX x spanY cells it occupies on the current
     * grid (the same size as minimum and maximum).
     */
    public static void updateWidgetSizeRanges(AppWidgetHostView widgetView, Launcher launcher,
            int spanX, int spanY) {
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        float density = launcher.getResources().getDisplayMetrics().density;
        // This converts pixels to dp, and the cast truncates. For example, 2 cells of 180 px at
        // density 2.0 give 180 dp.
        int width = (int) (spanX * grid.cellWidthPx / density);
        int height = (int) (spanY * grid.cellHeightPx / density);
        // The same size is passed as minimum and maximum, and no options bundle is passed.
        widgetView.updateAppWidgetSize(null, width, height, width, height);
    }
}
