/*
 * Shows theme albums from the network in the shared net grid. It uses theme layouts, width factors
 * of 1.6 in portrait and 0.625 in landscape, and a name label under each preview.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcherhdmarket.R;

public class FragmentThemeAlbum extends FragmentContentNet {
    private final String TAG = FragmentThemeAlbum.class.getSimpleName();

    public FragmentThemeAlbum() {
        // Set in the constructor so the values are in place before onAttach and before the first
        // view is built.
        mContentType = Manager.ContentType.ThemeNetAlbum;
        mWidthTimesPort = 1.6f;
        mWidthTimesLand = 0.625f;
        mGridViewResId = R.layout.theme_net_grid;
        mGridViewId = R.id.theme_net_grid;
        mLoadingViewId = R.id.theme_grid_loading;
        mItemResId = R.layout.theme_local_grid_item;
        mMeasureViewId = R.id.theme_preview;
    }

    @Override
    public void onGetView(View convertView, Content content) {
        // Fills the name label after the base adapter has bound the preview.
        TextView nameView = (TextView) convertView.findViewById(R.id.theme_name);
        nameView.setText(content.getName());
    }
}
