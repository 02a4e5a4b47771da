/*
 * Shows locally stored themes by reusing the local wallpaper fragment with a theme-specific state.
 * The state replaces the layout ids, column count, width factors and content type with theme
 * values. On each matching content event, it passes the ThemeFile entries to the ThemeLocal
 * loader's tryUpdateToDB before the inherited handling runs. Each cell shows the theme name and an
 * applied or update badge.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.ContentLoadThemeLocal;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcher.theme.data.ThemeFile;
import com.lenovo.launcher.theme.event.EventContent;
import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentThemeLocal extends FragmentWallpaperLocal {
    @Override
    protected void setState(ViewGroup rootView, Bundle bundle) {
        // The hosting activity is passed through to the state.
        mUI.setState(new StateShowThemeLocal(rootView, bundle, getActivity()));
    }

    protected static class StateShowThemeLocal extends StateShowContentLocal {
        private final Context mContext;

        public StateShowThemeLocal(ViewGroup rootView, Bundle bundle, Activity activity) {
            super(rootView, bundle, activity);
            mContext = rootView.getContext();
            // These assignments run after the parent constructor, replacing the values it left.
            mWidthTimesPort = 1.6f;
            mWidthTimesLand = 0.625f;
            mNumColumnsResId = R.integer.theme_local_grid_column_number;
            mContentType = Manager.ContentType.ThemeLocal;
            mGridViewResId = R.layout.theme_net_grid;
            mGridViewId = R.id.theme_net_grid;
            mItemResId = R.layout.theme_local_grid_item;
            mMeasureViewId = R.id.theme_preview;
        }

        @Override
        public void onEventMainThread(EventContent eventContent) {
            // Only events for this content type are handled.
            if (eventContent == null || eventContent.mContentType != mContentType) {
                return;
            }
            List<Content> contentList = eventContent.mContentList;
            // An empty list returns without calling the parent handler.
            if (contentList == null || contentList.isEmpty()) {
                return;
            }
            // Only ThemeFile entries go to the database update. Other Content kinds in the list
            // are skipped.
            List<ThemeFile> themeFileList = new ArrayList<ThemeFile>();
            for (Content content : contentList) {
                if (content instanceof ThemeFile) {
                    themeFileList.add((ThemeFile) content);
                }
            }
            Manager manager = Manager.getInstance(mContext);
            // The loader registered for this type must be a ContentLoadThemeLocal, or this cast
            // throws ClassCastException.
            ContentLoadThemeLocal contentLoad = (ContentLoadThemeLocal) manager.getContentLoad(mContentType);
            contentLoad.tryUpdateToDB(themeFileList);
            // The database update finishes before the parent handles the list.
            super.onEventMainThread(eventContent);
        }

        @Override
        protected void onGetView(View convertView, Content content) {
            TextView nameView = (TextView) convertView.findViewById(R.id.theme_name);
            nameView.setText(content.getName());
            ImageView applied = (ImageView) convertView.findViewById(R.id.theme_applied);
            // Every item is cast to Theme. NORMAL hides the badge, APPLIED shows the applied icon,
            // UPDATE shows the update icon, and any other state hides it.
            Theme.ThemeState themeState = ((Theme) content).getThemeState();
            switch (themeState) {
                case NORMAL:
                applied.setVisibility(View.GONE);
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
            }
        }
    }
}
