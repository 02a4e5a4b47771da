/*
 * Lists wallpaper classifications from the network. It uses the wallpaper grid and loading view
 * but the theme item layout, so each cell has a theme_name text for onGetView to fill with the
 * content name.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

/**
 * @ClassName: FragmentWallpaperNetClassification
 * 
 * @Description:壁纸的分类列表展示
 */
public class FragmentWallpaperNetClassification extends FragmentContentNet {

	private final String TAG = "FragmentThemeNetClassification";
	
	public FragmentWallpaperNetClassification() {
		mContentType = Manager.ContentType.WallpaperNetClassification;
		mWidthTimesPort = 0.745f;
		mWidthTimesLand = 0.745f;
		mGridViewResId = R.layout.wallpaper_net_grid;
		mGridViewId = R.id.wallpaper_net_grid;
		mLoadingViewId = R.id.wallpaper_grid_loading;
		mItemResId = R.layout.theme_local_grid_item;
		mMeasureViewId = R.id.theme_preview;
	}

	@Override
	public void onGetView(View convertView, Content content) {
		// theme_name must exist in the item layout set in the constructor; otherwise findViewById
		// returns null and setText throws.
		TextView name = (TextView) convertView.findViewById(R.id.theme_name);
		name.setText(content.getName());
	}
}
