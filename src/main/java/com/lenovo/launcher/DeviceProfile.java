/*
 * Computes and holds the launcher's layout metrics: icon and text sizes, cell, hotseat, dock,
 * folder and search bar sizes, workspace padding and the all-apps grid. It derives them from
 * resources, the icon and font size preferences and the display sizes passed in. The constructor
 * reads the fixed resource values and sets iconSizePx first, then calls updateFromConfiguration
 * for the orientation-dependent values, then derives the remaining sizes. updateFromConfiguration
 * can be run again after a configuration change, and layout(Launcher) then pushes padding, gravity
 * and sizes onto the workspace, hotseat, page indicator, dock views and widget list panel. Status
 * bar height, screen height and the soft-key flag are looked up once and cached.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

class DeviceProfile {

    // Device properties
    boolean isLargeTablet;
    boolean isTablet;
    boolean transposeLayoutWithOrientation;
    /**
     * -1 until getstatusBarHeight resolves the system dimension; it stays -1 if that resource is
     * not found.
     */
    int statusBarHeight = -1;
    /**
     * -1 until getScreenHeight caches the shorter side of the display.
     */
    int screenHeight = -1;

    // Device properties in dp
    float minWidthDps;
    float minHeightDps;

    // Page cell information
    int numRows;
    int numColumns;

    // Children mode cell information
    float childrenModeNumRows;
    /**
     * Read from integer resources but stored as floats.
     */
    float childrenModeNumColumns;

    // Workspace icons
    int iconSizePx;
    int iconTextSizePx;
    float iconTextSize;
    int iconDrawablePadding;
    int iconPaddingTop;
    // Bottom padding of the uninstall icon
    int uninstallIconPaddingBottom;
    // the margin for screenMng thumbnail and top.
    int screenMngMarginTop;
    // the margin for screenMng thumbnail and left.
    int screenMngMarginLeft;
    // the bottom margin for screenMng indicator;
    int screenMngIndicatorMarginBottom;
    int workspacePaddingTop;
    int iconHotseatPaddingTop;

    // Hotseat and quick search bar can possibly have different number of items in the hotseat
    float numHotseatIcons;
    int hotseatIconSizePx;
    /**
     * Half the workspace column count by integer division, so 5 columns give rank 2 and 4 columns
     * give rank 2.
     */
    int hotseatAllAppsRank;

    int cellWidthPx;
    /**
     * Icon height plus one line of label text, rounded up; see the constructor.
     */
    int cellHeightPx;

    int searchBarSpaceWidthPx;
    int searchBarSpaceHeightPx;
    int searchBarSpaceMaxWidthPx;
    int searchBarHeightPx;

    // Folder
    int folderCellWidthPx;
    int folderCellHeightPx;
    int folderBackgroundOffset;

    int folderIconSizePx;
    int hotseatPaddingTop;
    /**
     * Thickness of the hotseat bar: its height when it sits at the bottom, its width when it sits
     * on the right.
     */
    int hotseatBarHeightPx;
    int hotseatCellHeightPx;
    int hotseatCellWidthPx;
    /**
     * Copied from the hotseat's layout params in layout() and used there to lift the page
     * indicator.
     */
    int hotseatMarginBottom;
    int dockviewBarHeightPx;
    /**
     * Top inset that centres an edit-mode-scaled icon inside the dock bar.
     */
    int dockviewTopPaddingPx;

    // Workspace
    int desiredWorkspaceLeftRightMarginPx;
    int edgeMarginPx;

    /**
     * Workspace size left after padding and the status bar; set only by layout().
     */
    int cellLayoutWidth;
    int cellLayoutHeight;

    String name;
    int widthPx;
    int heightPx;
    int availableWidthPx;
    int availableHeightPx;
    int statusBarPx;
    /**
     * Set in updateFromConfiguration; it depends on orientation and available size.
     */
    int allAppsNumRows;
    int allAppsNumCols;

    int pageIndicatorHeightPx;
    int widgetlistPaddingRight;
    int delFlagFaceSize;

    // Widget packing
    Rect defaultWidgetPadding;

    // Orientation seen at the previous widget list layout, -100 before the first one
    private int mPreviewOrientation = -100;

    boolean isLandscape;
    /**
     * Shared by all instances; null until the first hasSoftKeys call and never reset afterwards.
     */
    static Boolean sHasSoftKeys = null;

    DeviceProfile(Context context,
            float minWidth, float minHeight, int wPx, int hPx, int awPx, int ahPx, Resources r) {

        transposeLayoutWithOrientation = r.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        minWidthDps = minWidth;
        minHeightDps = minHeight;

        ComponentName cn = new ComponentName(context.getPackageName(), this.getClass().getName());
        // Default widget padding for a component named after this class in the app's own package.
        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, cn, null);

        edgeMarginPx = r.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        desiredWorkspaceLeftRightMarginPx = r.getDimensionPixelSize(R.dimen.workspace_divider_padding_left);

        pageIndicatorHeightPx = r.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);

        workspacePaddingTop = getWorkspacePaddingTop(r);

        isTablet = r.getBoolean(R.bool.is_tablet);
        isLargeTablet = r.getBoolean(R.bool.is_large_tablet);

        // Some more constants
        numRows = r.getInteger(R.integer.workspace_apps_numrows);
        numColumns = r.getInteger(R.integer.workspace_apps_numcolumns);

        childrenModeNumRows = r.getInteger(R.integer.children_mode_apps_numrows);
        childrenModeNumColumns = r.getInteger(R.integer.children_mode_apps_numcolumns);

        iconSizePx = getIconSize(context);

        // The same scaled pixel value is stored both as an int and as a float.
        iconTextSize = iconTextSizePx = getTextSize(context);

        iconPaddingTop = r.getDimensionPixelSize(R.dimen.app_icon_padding_top);
        iconHotseatPaddingTop = r.getDimensionPixelSize(R.dimen.app_icon_padding_top);
        iconDrawablePadding = r.getDimensionPixelSize(R.dimen.app_icon_drawable_padding);
        uninstallIconPaddingBottom = r.getDimensionPixelSize(R.dimen.uninstall_icon_padding_bottom);
        screenMngMarginTop = r.getDimensionPixelSize(R.dimen.screenmng_margintop);
        screenMngMarginLeft = r.getDimensionPixelSize(R.dimen.screenmng_marginleft);
        screenMngIndicatorMarginBottom = r.getDimensionPixelSize(R.dimen.screenmng_indicator_marginbottom);

        // Hotseat and quick search bar can possibly have different number of items in the hotseat
        numHotseatIcons = r.getInteger(R.integer.hotseat_apps_numcolumns);
        hotseatIconSizePx = iconSizePx;
        hotseatAllAppsRank = (numColumns) / 2;

        // Must run after iconSizePx is set, because it derives cell sizes and dock padding from
        // it; it also sets widthPx, which the search bar width below reads.
        updateFromConfiguration(context, r, wPx, hPx, awPx, ahPx);

        // Search Bar
        searchBarSpaceMaxWidthPx =
                r.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_max_width);
        searchBarHeightPx = r.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
        // Capped at the screen width: with a max of 800 and widthPx 720 the bar gets 720.
        searchBarSpaceWidthPx = Math.min(searchBarSpaceMaxWidthPx, widthPx);
        // The bar height plus an edge margin above and below, e.g. 48 + 2 * 8 = 64.
        searchBarSpaceHeightPx = searchBarHeightPx + (2 * edgeMarginPx);

        // Calculate all of the remaining variables.
        Paint textPaint = new Paint();
        textPaint.setTextSize(iconTextSizePx);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        cellWidthPx = iconSizePx;
        // The label line height is fm.bottom - fm.top, rounded up. With a 96 px icon, top -30.2
        // and bottom 7.9 the text needs 38.1, rounded to 39, so the cell is 135 px tall.
        cellHeightPx = iconSizePx + (int) Math.ceil(fm.bottom - fm.top);

        // Hotseat
        hotseatBarHeightPx = r.getDimensionPixelSize(R.dimen.hotseat_cell_height);
        hotseatCellWidthPx = iconSizePx;
        hotseatCellHeightPx = cellHeightPx;

        // Dock View
        dockviewBarHeightPx = r.getDimensionPixelSize(R.dimen.widget_list_panel_height);
        // The scale factor is stored as a string resource; Float.parseFloat throws
        // NumberFormatException if it is not numeric.
        float factor = Float.parseFloat(r.getString(R.string.editmode_scale_factor));
        // Half the space the scaled icon leaves in the bar. A 120 px bar, a 96 px icon and a
        // factor of 0.8 give (120 - 76.8) / 2 = 21.6, truncated to 21.
        dockviewTopPaddingPx = (int) ((dockviewBarHeightPx - iconSizePx * factor) / 2.0f);

        // Folder
        folderCellWidthPx = cellWidthPx + 3 * edgeMarginPx;
        // 3 * edgeMarginPx / 2 uses integer division, so an edge margin of 5 adds 7 rather than
        // 7.5.
        folderCellHeightPx = cellHeightPx + 3 * edgeMarginPx / 2;
        folderBackgroundOffset = 0;
        folderIconSizePx = iconSizePx;
    }

    /**
     * Recomputes everything that depends on orientation, window size or text size. It reuses the
     * current iconSizePx and does not recompute it; updateIconSize does that.
     */
    final void updateFromConfiguration(Context launcherContext, Resources r,
            int wPx, int hPx, int awPx, int ahPx) {

        isLandscape = r.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        isTablet = r.getBoolean(R.bool.is_tablet);
        isLargeTablet = r.getBoolean(R.bool.is_large_tablet);
        widthPx = wPx;
        heightPx = hPx;
        // Read by reflection in getBarHeight, not from the cached getstatusBarHeight value.
        statusBarPx = getBarHeight(r);
        availableWidthPx = awPx;
        availableHeightPx = ahPx;

        // recalculate custom widget layout
        float factor = Float.parseFloat(r.getString(R.string.editmode_scale_factor));
        dockviewBarHeightPx = r.getDimensionPixelSize(R.dimen.widget_list_panel_height);
        dockviewTopPaddingPx = (int) ((dockviewBarHeightPx - iconSizePx * factor) / 2.0f);

        desiredWorkspaceLeftRightMarginPx = r.getDimensionPixelSize(R.dimen.workspace_divider_padding_left);

        workspacePaddingTop = getWorkspacePaddingTop(r);
        hotseatBarHeightPx = r.getDimensionPixelSize(R.dimen.hotseat_cell_height);
        hotseatPaddingTop = r.getDimensionPixelSize(R.dimen.hotseat_layout_padding_top);
        widgetlistPaddingRight = r.getDimensionPixelSize(R.dimen.widget_list_padding_right);
        delFlagFaceSize = r.getDimensionPixelSize(R.dimen.editmode_delflag_icon_size);
        uninstallIconPaddingBottom = r.getDimensionPixelSize(R.dimen.uninstall_icon_padding_bottom);
        screenMngMarginTop = r.getDimensionPixelSize(R.dimen.screenmng_margintop);
        screenMngMarginLeft = r.getDimensionPixelSize(R.dimen.screenmng_marginleft);
        screenMngIndicatorMarginBottom = r.getDimensionPixelSize(R.dimen.screenmng_indicator_marginbottom);

        // Recalculate some params
        iconTextSize = iconTextSizePx = getTextSize(launcherContext);
        Paint textPaint = new Paint();
        textPaint.setTextSize(iconTextSizePx);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        cellWidthPx = iconSizePx;
        // Same formula as the constructor, so a text size change made through the font preference
        // reaches cellHeightPx here.
        cellHeightPx = iconSizePx + (int) Math.ceil(fm.bottom - fm.top);

        // 0 requests the landscape padding, 1 the portrait one
        Rect padding = getWorkspacePadding(isLandscape ? 0 : 1);
        // Extra vertical space held back for the all-apps page indicator in landscape.
        int SpecialPageIndicatorOffset = r.getDimensionPixelSize(R.dimen.apps_customize_page_indicator_offset);
        if (isLandscape) {
            // Landscape rows are what fits in the height after the indicator offset and four edge
            // margins, using icon + text + 2 margins per row. Height 1000, offset 40, margin 8,
            // icon 96, text 36: (1000 - 40 - 32) / 148 = 6 rows.
            allAppsNumRows = (availableHeightPx - SpecialPageIndicatorOffset - 4 * edgeMarginPx) / (iconSizePx + iconTextSizePx + 2 * edgeMarginPx);
        } else {
            // Portrait always uses one row more than the workspace grid.
            allAppsNumRows = numRows + 1;
        }
        // Columns are what fits in the width after workspace padding and two edge margins. Width
        // 1080, padding 16 + 16, margin 8, icon 96: (1080 - 32 - 16) / 112 = 9 columns.
        allAppsNumCols = (availableWidthPx - padding.left - padding.right - edgeMarginPx * 2) / (iconSizePx + 2 * edgeMarginPx);
    }

    /**
     * Refreshes only the text size; cellHeightPx keeps its old value until updateFromConfiguration
     * runs again.
     */
    public void updateTextSize(Context launcherContext) {
        iconTextSize = iconTextSizePx = getTextSize(launcherContext);
    }

    /**
     * The base dimension is scaled by the system fontScale, truncated, then scaled by the
     * pref_font_size preference and truncated again. A base of 36 with fontScale 1.15 gives 41,
     * and a preference of 1.2 then gives 49. A base of zero or less is returned unscaled. A
     * preference value that is not numeric makes Float.valueOf throw.
     */
    public int getTextSize(Context launcherContext) {
        int textSize = launcherContext.getResources().getDimensionPixelSize(R.dimen.app_icon_text_size);
        if (textSize > 0) {
            SharedPreferences mSP = PreferenceManager.getDefaultSharedPreferences(launcherContext);
            float lFontSize = Float.valueOf(mSP.getString("pref_font_size", "1.0"));
            float mFontScale = launcherContext.getResources().getConfiguration().fontScale;
            textSize = (int) (((int) (mFontScale * textSize)) * lFontSize);
        }
        return textSize;
    }

    /**
     * Updates every icon size field and cellWidthPx, but not cellHeightPx or dockviewTopPaddingPx;
     * those follow on the next updateFromConfiguration.
     */
    public void updateIconSize(Context launcherContext) {
        int iconSize = getIconSize(launcherContext);
        folderIconSizePx = iconSize;
        hotseatIconSizePx = iconSize;
        iconSizePx = iconSize;
        cellWidthPx = iconSize;
    }

    /**
     * Base icon dimension times the pref_icon_size preference, truncated: 96 * 1.25 gives 120. A
     * base of zero or less is returned unscaled.
     */
    public int getIconSize(Context launcherContext) {
        int iconSize = launcherContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        if (iconSize > 0) {
            SharedPreferences mSP = PreferenceManager.getDefaultSharedPreferences(launcherContext);
            float lIconSize = Float.valueOf(mSP.getString("pref_icon_size", "1.0"));
            iconSize = (int) (iconSize * lIconSize);
        }
        return iconSize;
    }

    /**
     * The raw icon size preference; 1.0 when it was never set.
     */
    public float getIconScale(Context launcherContext) {
        SharedPreferences mSP = PreferenceManager.getDefaultSharedPreferences(launcherContext);
        float lIconSize = Float.valueOf(mSP.getString("pref_icon_size", "1.0"));
        return lIconSize;
    }

    /**
     * An orientation of 0 asks for the landscape padding; any other value asks for portrait. The
     * bottom always reserves the page indicator. The hotseat is reserved at the bottom, except in
     * landscape with the transposed (vertical) bar and in tablet landscape, where it is reserved on
     * the right.
     */
    final Rect getWorkspacePadding(int orientation) {
        // In the tablet branch the side is picked by the isLandscape field, not by the orientation
        // argument. For a portrait phone with margin 16, top 24, hotseat 120 and indicator 40, the
        // result is (16, 24, 16, 160).
        Rect padding = new Rect();
        if (orientation == 0
                && transposeLayoutWithOrientation) {
            padding.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop, hotseatBarHeightPx
                    + desiredWorkspaceLeftRightMarginPx, pageIndicatorHeightPx);
        } else if (isTablet()) {
            // In landscape the hotseat sits on the right, so it pads the right side
            if (isLandscape) {
                padding.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop, hotseatBarHeightPx
                        + desiredWorkspaceLeftRightMarginPx, pageIndicatorHeightPx);
            } else {
                padding.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop, desiredWorkspaceLeftRightMarginPx,
                        hotseatBarHeightPx + pageIndicatorHeightPx);
            }

        } else {
            // Pad the top and bottom of the workspace with search/hotseat
            // bar sizes
            padding.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop, desiredWorkspaceLeftRightMarginPx,
                    hotseatBarHeightPx + pageIndicatorHeightPx);
        }
        return padding;
    }

    /**
     * The rect is in the coordinates of the available area: for a bottom bar with available height
     * 1800 and bar thickness 120, its top edge is at 1680.
     */
    Rect getHotseatRect() {

        // Integer.MAX_VALUE leaves the outer edge open, so any touch beyond the bar's inner edge
        // counts as inside it. The vertical-bar and tablet-landscape branches give the same rect.
        return isVerticalBarLayout() ?
                new Rect(availableWidthPx - hotseatBarHeightPx, 0,
                        Integer.MAX_VALUE, availableHeightPx)
                : (isTablet() && isLandscape) ?
                        new Rect(availableWidthPx - hotseatBarHeightPx, 0, Integer.MAX_VALUE, availableHeightPx)
                        : new Rect(0, availableHeightPx
                                - hotseatBarHeightPx, availableWidthPx, Integer.MAX_VALUE);
    }

    /**
     * Integer division drops the remainder, e.g. 1000 / 3 gives 333; a count of zero throws
     * ArithmeticException.
     */
    int calculateCellWidth(int width, int countX) {
        return (width / countX);
    }

    int calculateCellHeight(int height, int countY) {
        return (height / countY);
    }

    /**
     * Same arithmetic as calculateCellWidth; only the parameter name differs.
     */
    int calculateCellWidth2(int width, int countY) {
        return (width / countY);
    }

    /**
     * The result comes from the shared profile, not from height: the shorter screen side minus
     * status bar, workspace top padding and page indicator, divided by countX. For 1080 - 63 - 24
     * - 40 = 953 and countX 4 the result is 238.
     */
    int calculateCellHeight2(int height, int countX) {
        DeviceProfile grid = LauncherAppState.getInstance()
                .getDynamicGrid().getDeviceProfile();
        return (grid.getScreenHeight() - grid.getstatusBarHeight() - grid.workspacePaddingTop - grid.pageIndicatorHeightPx)
                / countX;
    }

    /**
     * A phone is any device that is neither a tablet nor a large tablet by the resource flags.
     */
    boolean isPhone() {
        return !isTablet && !isLargeTablet;
    }

    boolean isTablet() {
        return isTablet;
    }

    boolean isLargeTablet() {
        return isLargeTablet;
    }

    /**
     * The hotseat becomes a vertical bar only in landscape and only when the transpose resource is
     * set.
     */
    boolean isVerticalBarLayout() {
        return isLandscape && transposeLayoutWithOrientation;
    }

    /**
     * Applies the computed metrics to the launcher's views in this order: workspace padding,
     * widget list panel, hotseat, page indicator, dock view, and finally the cached cell layout
     * size. The workspace, hotseat, widget list and dock views must exist, because they are
     * dereferenced without null checks; only the page indicator is optional.
     */
    public void layout(Launcher launcher) {
        Resources res = launcher.getResources();
        boolean vertical = isVerticalBarLayout();

        View sv = launcher.findViewById(R.id.workspace);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) sv.getLayoutParams();

        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The same padding is reused at the end to derive cellLayoutWidth and cellLayoutHeight, so
        // both stay consistent with what the workspace receives.
        Rect padding = getWorkspacePadding(isLandscape ? 0 : 1);
        sv.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        sv.setLayoutParams(flp);

        final View hotseat = launcher.findViewById(R.id.hotseat);
        WidgetListPanel mWidgetCustoms = (WidgetListPanel) launcher.findViewById(R.id.widget_costum_layout);
        // Rotation is detected against the orientation stored from the previous call, so this runs
        // once per layout pass.
        reLayoutWidgetListPanel(mWidgetCustoms,res);
        flp = (FrameLayout.LayoutParams) hotseat.getLayoutParams();
        if (vertical) {

            flp.gravity = Gravity.RIGHT;
            flp.width = hotseatBarHeightPx;
            flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // In the vertical bar the side margins become horizontal insets and hotseatPaddingTop
            // offsets the first icon.
            hotseat.findViewById(R.id.layout).setPadding(desiredWorkspaceLeftRightMarginPx,
                    hotseatPaddingTop, desiredWorkspaceLeftRightMarginPx,
                    0);

            mWidgetCustoms.setPadding(widgetlistPaddingRight, 0, widgetlistPaddingRight, 0);

        } else if (isTablet()) {
            // On tablets the hotseat is vertical on the right in landscape
            // and horizontal at the bottom in portrait.
            if (isLandscape) {
                flp.gravity = Gravity.RIGHT;
                flp.width = hotseatBarHeightPx;
                flp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            } else {
                flp.gravity = Gravity.BOTTOM;
                flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                flp.height = hotseatBarHeightPx;

            }

            mWidgetCustoms.setPadding(widgetlistPaddingRight, 0, widgetlistPaddingRight, 0);
            if (isLandscape) {
                // Tablet landscape drops the inner padding and uses the side background; portrait
                // pads like a phone and uses the vertical background.
                hotseat.findViewById(R.id.layout).setPadding(0,
                        0, 0, 0);
                hotseat.setBackgroundResource(R.drawable.side_bg);

            } else {
                hotseat.findViewById(R.id.layout).setPadding(desiredWorkspaceLeftRightMarginPx,
                        hotseatPaddingTop, desiredWorkspaceLeftRightMarginPx, 0);
                hotseat.setBackgroundResource(R.drawable.side_v_bg);
            }

        } else {
            flp.gravity = Gravity.BOTTOM;
            flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            flp.height = hotseatBarHeightPx;
            hotseat.findViewById(R.id.layout).setPadding(desiredWorkspaceLeftRightMarginPx,
                    0, desiredWorkspaceLeftRightMarginPx, 0);
        }
        hotseat.setLayoutParams(flp);

        // Read back after setLayoutParams; this method does not change bottomMargin, so it holds
        // whatever the layout file set.
        hotseatMarginBottom = flp.bottomMargin;

        View pageIndicator = launcher.findViewById(R.id.page_indicator);
        if (pageIndicator != null) {
            flp = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            if (isLandscape) {
                flp.bottomMargin = 0;
            } else {
                // In portrait the indicator sits just above the hotseat, e.g. 120 + 0 = 120 px
                // from the bottom.
                flp.bottomMargin = hotseatBarHeightPx + hotseatMarginBottom;
            }
            flp.height = res.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
            if (isLandscape) {
                // Margins equal to the bar thickness on both sides keep the indicator centred
                // clear of a right-side hotseat.
                flp.leftMargin = hotseatBarHeightPx;
                flp.rightMargin = hotseatBarHeightPx;
                android.view.WindowManager.LayoutParams attrs = launcher.getWindow().getAttributes();
                // The bottom margin becomes the system navigation bar height only on KitKat or
                // later, with hardware acceleration flagged, soft keys present and the dimension
                // found; every other case uses 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if ((attrs.flags & android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
                        if (hasSoftKeys(launcher.getWindowManager())) {
                            int resourceId = launcher.getResources().getIdentifier("navigation_bar_height",
                                    "dimen", "android");
                            if (resourceId > 0) {
                                flp.bottomMargin = launcher.getResources().getDimensionPixelSize(resourceId);
                            } else {
                                flp.bottomMargin = 0;
                            }
                        } else {
                            flp.bottomMargin = 0;
                        }
                    } else {
                        flp.bottomMargin = 0;
                    }
                } else {
                    flp.bottomMargin = 0;
                }
            } else {
                flp.leftMargin = 0;
                flp.rightMargin = 0;
            }
            pageIndicator.setLayoutParams(flp);
        }

        VDockView vdockview = (VDockView) launcher.findViewById(R.id.vdockview);
        HDockView hdockview = (HDockView) launcher.findViewById(R.id.hdockview);

        // Only one dock is configured per orientation: the HDockView as a right column
        // dockviewBarHeightPx wide in landscape, or the VDockView as a bottom row that tall in
        // portrait.
        if (isLandscape) {
            flp = (FrameLayout.LayoutParams) hdockview.getLayoutParams();
            flp.gravity = Gravity.RIGHT;
            flp.width = dockviewBarHeightPx;
            flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            hdockview.findViewById(R.id.hdock_layout).setPadding(dockviewTopPaddingPx, 2 * edgeMarginPx, 0,
                    2 * edgeMarginPx);
            hdockview.setLayoutParams(flp);
        } else {
            flp = (FrameLayout.LayoutParams) vdockview.getLayoutParams();
            flp.gravity = Gravity.BOTTOM;

            flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            flp.height = dockviewBarHeightPx;
            vdockview.findViewById(R.id.vdock_layout).setPadding(2 * edgeMarginPx, dockviewTopPaddingPx,
                    2 * edgeMarginPx, 0);
            vdockview.setLayoutParams(flp);
        }

        // With width 1080 and side padding 16 + 16 the grid is 1048 wide; with height 1920, top
        // 24, bottom 160 and a 63 px status bar it is 1673 tall.
        cellLayoutWidth = availableWidthPx - (padding.left + padding.right);
        cellLayoutHeight = availableHeightPx - (padding.top + padding.bottom) - getstatusBarHeight();
        DragLayer layer = (DragLayer) launcher.findViewById(R.id.drag_layer);
    }

    /**
     * The system dimension is looked up through the application context held by LauncherAppState.
     * A missing resource leaves the value at -1, so the lookup is retried on each call and -1 is
     * returned.
     */
    public int getstatusBarHeight() {
        if (statusBarHeight == -1) {
            Context contxt = LauncherAppState.getInstance().getContext();
            Resources res = contxt.getResources();
            int resourceId = res.getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean hasSoftKeys(WindowManager windowManager) {
        if (sHasSoftKeys != null) {
            return sHasSoftKeys;
        }
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        sHasSoftKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        return sHasSoftKeys;
    }

    /*****************************************************************/
    // After the screen changes, re-lay-out the widget list and
    // recalculate its y-coordinate.
    private void reLayoutWidgetListPanel(WidgetListPanel widgetListPanel, Resources res) {

        // The first call only records the orientation; rotate becomes true only when a recorded
        // orientation differs from the current one.
        int newOrientation = res.getConfiguration().orientation;
        boolean rotate = false;
        if (mPreviewOrientation != -100 &&
                mPreviewOrientation != newOrientation) {
            rotate = true;
        }
        mPreviewOrientation = newOrientation;

        ImageView mArrowView = (ImageView) widgetListPanel.findViewById(R.id.arrow_view_id);
        LinearLayout mArrowLout = (LinearLayout) widgetListPanel.findViewById(R.id.arrow_background_id);
        View mWidgetListPanel = (View) widgetListPanel.findViewById(R.id.widget_list_panel);
        WidgetListView mGrid = (WidgetListView) widgetListPanel.findViewById(R.id.widget_list);

        FrameLayout.LayoutParams llPanel = null;
        // The casts require these views to sit in FrameLayout and LinearLayout parents as
        // declared; any other parent type throws ClassCastException.
        FrameLayout.LayoutParams llPanelBg = (FrameLayout.LayoutParams) mArrowLout.getLayoutParams();
        FrameLayout.LayoutParams llListBg = (FrameLayout.LayoutParams) mWidgetListPanel.getLayoutParams();
        LinearLayout.LayoutParams llGrid = (LinearLayout.LayoutParams) mGrid.getLayoutParams();

        llPanel = (FrameLayout.LayoutParams) widgetListPanel.getLayoutParams();
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mArrowView.setBackgroundResource(R.drawable.arrow_left);
            llPanel.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llPanel.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            llPanel.topMargin = 0;
            llPanel.gravity = Gravity.RIGHT;

            llListBg.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llListBg.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // After turning into landscape, the list and grid are pushed down by the status bar
            // height; without a rotation they start at the top.
            if (rotate) {
                mWidgetListPanel.setY(SettingsValue.getStatusBarHeight(res)); // top
            } else {
                mWidgetListPanel.setY(0);
            }
            mWidgetListPanel.setX(0);

            llPanelBg.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llPanelBg.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llPanelBg.gravity = Gravity.CENTER_HORIZONTAL;

            llGrid.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llGrid.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (rotate) {
                llGrid.topMargin = SettingsValue.getStatusBarHeight(res);
            } else {
                llGrid.topMargin = 0;
            }
            llGrid.leftMargin = res.getDimensionPixelSize(R.dimen.widget_list_margintop);
            // Landscape lists the widgets vertically, portrait horizontally.
            mGrid.setHorizontalMode(false);

        } else {
            mArrowView.setBackgroundResource(R.drawable.arrow_up);
            llPanel.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llPanel.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llPanel.leftMargin = 0;
            llPanel.gravity = Gravity.BOTTOM;

            llListBg.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llListBg.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mWidgetListPanel.setX(0);
            mWidgetListPanel.setY(0);

            llPanelBg.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llPanelBg.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llPanelBg.gravity = Gravity.CENTER_VERTICAL;

            llGrid.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            llGrid.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llGrid.leftMargin = 0;
            llGrid.topMargin = res.getDimensionPixelSize(R.dimen.widget_list_margintop);
            mGrid.setHorizontalMode(true);
        }
        // The panel receives the rotation flag and orientation as well, so it can position itself
        // on its own.
        widgetListPanel.setScreenRorate(rotate);
        widgetListPanel.setOrientation(res.getConfiguration().orientation);

        // Each params object was changed in place, so it is set again and a layout requested for
        // the change to take effect.
        widgetListPanel.setLayoutParams(llPanel);
        widgetListPanel.requestLayout();

        mWidgetListPanel.setLayoutParams(llListBg);
        mWidgetListPanel.requestLayout();

        mGrid.setLayoutParams(llGrid);
        mGrid.requestLayout();

        mArrowLout.setLayoutParams(llPanelBg);
        mArrowLout.requestLayout();
    }

    private int getWorkspacePaddingTop(Resources r) {
        int defaultPadding = r.getDimensionPixelSize(R.dimen.workspace_screen_padding_top);
        return defaultPadding;
    }

    /**
     * Returns 0 when no soft keys are detected or the navigation bar dimension does not exist.
     */
    public int getNavHeight(Activity ac) {
        int navigationBarHeight = 0;
        if (hasSoftKeys(ac.getWindowManager())) {
            int resourceId = ac.getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = ac.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return navigationBarHeight;

    }

    /**
     * Reads the status bar dimension id by reflection from the framework's internal R class. Any
     * failure is logged and the fallback of 38 is returned as is.
     */
    public int getBarHeight(Resources res) {
        int barH = 38;
        try {
            Class<?> class1 = Class.forName("com.android.internal.R$dimen");
            Object localE = class1.newInstance();
            int temp = Integer.parseInt(class1.getField("status_bar_height").get(localE).toString());
            barH = res.getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barH;
    }

    /**
     * Caches the shorter display side, so the value is the same in both orientations; 1080 x 1920
     * gives 1080. It is never refreshed after the first call.
     */
    public int getScreenHeight() {
        if (screenHeight != -1) {
            return screenHeight;
        }
        
        DisplayMetrics defaultDisplayMetrics = LauncherAppState.getInstance().getContext().getResources().getDisplayMetrics();
        int height = defaultDisplayMetrics.heightPixels;
        int width = defaultDisplayMetrics.widthPixels;
        
        screenHeight = height < width ? height : width;
        return screenHeight;
    }
}
