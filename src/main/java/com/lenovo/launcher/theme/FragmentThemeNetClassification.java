/*
 * Shows theme classifications fetched from the network, reusing the wallpaper grid, loading view
 * and item layouts rather than theme ones.
 */
package com.lenovo.launcher.theme;

import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

/**
 * @ClassName: FragmentThemeNetClassification
 * @Description:网络获取内容分类展示界面
 * 内容信息来自远程的网络
 */
public class FragmentThemeNetClassification extends FragmentContentNet {

    private final String TAG = "FragmentThemeNetClassification";

    public FragmentThemeNetClassification() {
        mContentType = Manager.ContentType.ThemeNetClassification;
        // The same ratio in both orientations keeps cell proportions unchanged when the screen
        // rotates.
        mWidthTimesPort = 0.422f;
        mWidthTimesLand = 0.422f;
        mGridViewResId = R.layout.wallpaper_net_grid;
        mGridViewId = R.id.wallpaper_net_grid;
        mLoadingViewId = R.id.wallpaper_grid_loading;
        mItemResId = R.layout.wallpaper_local_grid_item;
        mMeasureViewId = R.id.wallpaper_preview;
    }
}
