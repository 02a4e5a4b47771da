/*
 * Builds one page of a wallpaper pager. It inflates an item layout and reads its argument Bundle.
 * Unless the default flag is set, it picks a wallpaper URL for the activity's desired wallpaper
 * size and loads it into the image view with fit and center crop. The position argument only
 * decides whether the shadow view shows. With the default flag, the inflated layout is returned
 * with nothing loaded.
 */
package com.lenovo.launcher.search2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;

public class SearchWallpaperFragment extends Fragment {

    /**
     * Argument keys shared with the adapter that creates these fragments.
     */
    public static final String WALL_KEY = "wallpaper";
    public static final String WALL_POS_KEY = "wallpaper_position";
    public static final String DEF_WALL_KEY = "default_wallpaper";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_grid_wallpaper_item, container, false);

        View shadow = view.findViewById(R.id.view_hidden);
        ImageView iv = (ImageView) view.findViewById(R.id.wallpaper_icon);

        // Arguments must be set before the view is created, or this Bundle is null and the next
        // line throws.
        Bundle args = getArguments();
        // Any nonzero value marks the default page; an absent key reads as 0, so a normal page.
        boolean isDefault = args.getInt(DEF_WALL_KEY, 0) != 0;

        if (!isDefault) {
            WallpaperContainer.Wallpaper wall = args.getParcelable(WALL_KEY);
            // Positions are 1-based as the adapter sets them, so 1 is the first page.
            int pos = args.getInt(WALL_POS_KEY);

            // The desired minimum size is what getProperWallpaper is given to choose a URL; that
            // URL is logged and then loaded.
            int dWidth = getActivity().getWallpaperDesiredMinimumWidth();
            int dHeight = getActivity().getWallpaperDesiredMinimumHeight();
            String bestDimensionWallpaperUrl = wall.getProperWallpaper(dWidth, dHeight);
            LogUtil.d(getClass(), "Choice best dimension wallpaper URL " + bestDimensionWallpaperUrl);

            // Only the first page hides the shadow; every later page shows it, and both branches
            // load the same URL the same way.
            if (pos == 1) {
                shadow.setVisibility(View.GONE);
                PicassoUtil.gen(getActivity()).load(bestDimensionWallpaperUrl).fit().centerCrop().into(iv);
            } else {
                shadow.setVisibility(View.VISIBLE);
                PicassoUtil.gen(getActivity()).load(bestDimensionWallpaperUrl).fit().centerCrop().into(iv);
            }
        }
        return view;
    }
}
