/*
 * Sets up a network-backed grid of themes by filling in the layout ids, column resource and width
 * ratios that FragmentContentNet reads. It then decorates each grid cell with the theme's name and
 * a badge for its state.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcherhdmarket.R;

/**
 * @ClassName: FragmentThemeNet
 * @Description:网络获取内容展示界面
 * 内容信息来自远程的网络
 */
public class FragmentThemeNet extends FragmentContentNet {

	private final String TAG = "FragmentThemeNetList";
	
	public FragmentThemeNet() {
		mContentType = Manager.ContentType.ThemeNet;
		mWidthTimesPort = 1.6f;
		mWidthTimesLand = 0.625f;
		mNumColumnsResId = R.integer.theme_local_grid_column_number;
		mGridViewResId = R.layout.theme_net_grid;
		mGridViewId = R.id.theme_net_grid;
		mLoadingViewId = R.id.theme_grid_loading;
		mItemResId = R.layout.theme_local_grid_item;
		mMeasureViewId = R.id.theme_preview;
	}

	@Override
	public void onGetView(View convertView, Content content) {
		TextView name = (TextView) convertView.findViewById(R.id.theme_name);
		name.setText(content.getName());

		// show apply flag
		ImageView applied = (ImageView) convertView.findViewById(R.id.theme_applied);
		// The cast assumes every Content in this grid is a Theme; any other type throws
		// ClassCastException.
		Theme.ThemeState s = ((Theme) content).getThemeState();
		// Cells are recycled, so every branch sets the badge visibility: NORMAL and unlisted
		// states hide it, and the other three show their own drawable.
		switch (s) {
		case NORMAL:
			applied.setVisibility(View.GONE);
			break;
		case DOWNLOADED:
			applied.setVisibility(View.VISIBLE);
			applied.setImageResource(R.drawable.theme_downloaded);
			break;
		case APPLIED:
			applied.setVisibility(View.VISIBLE);
			applied.setImageResource(R.drawable.theme_applied);
			break;
		case UPDATE:
			applied.setVisibility(View.VISIBLE);
			applied.setImageResource(R.drawable.theme_update);
			break;
		default:
			applied.setVisibility(View.GONE);
			break;
		}
	}

}
