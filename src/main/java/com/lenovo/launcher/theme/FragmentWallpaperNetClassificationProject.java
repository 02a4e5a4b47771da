/*
 * Uses the mobile-data prompt from FragmentWallpaperNetProject for classification content. It
 * switches to the theme item layout so each cell's theme_name text can show the content name.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

public class FragmentWallpaperNetClassificationProject extends FragmentWallpaperNetProject {
	private final String TAG = "FragmentWallpaperAlbumProject";

	public FragmentWallpaperNetClassificationProject() {
		mContentType = Manager.ContentType.WallpaperNetClassification;
		mItemResId = R.layout.theme_local_grid_item;
		mMeasureViewId = R.id.theme_preview;
	}

	@Override
	public void onGetView(View convertView, Content content) {
		TextView name = (TextView) convertView.findViewById(R.id.theme_name);
		name.setText(content.getName());
	}

}
