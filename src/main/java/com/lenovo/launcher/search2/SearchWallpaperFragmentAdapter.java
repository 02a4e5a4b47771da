/*
 * Supplies SearchWallpaperFragment pages to a pager from a raw list of Parcelable wallpapers set
 * through setWallpapers. Until a list is set, it reports one page flagged as default. Once a list
 * is set, each page gets its wallpaper and a 1-based position. POSITION_NONE makes the pager
 * rebuild every page after notifyDataSetChanged, and saveState keeps no state.
 */
package com.lenovo.launcher.search2;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lenovo.launcher.search2.bean.WallpaperContainer;

import java.util.List;

public class SearchWallpaperFragmentAdapter extends FragmentStatePagerAdapter {

    private List wallpapers;

    public SearchWallpaperFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // A null list still yields one placeholder page, but an empty list yields zero pages.
        return wallpapers != null ? wallpapers.size() : 1;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new SearchWallpaperFragment();
        Bundle args = new Bundle();
        if (wallpapers == null) {
            args.putInt(SearchWallpaperFragment.DEF_WALL_KEY, 1);
        } else {
            // Index 0 becomes position 1, which the fragment uses to hide its shadow.
            args.putInt(SearchWallpaperFragment.WALL_POS_KEY, i + 1);
            // Elements must be Parcelable, or this cast throws ClassCastException.
            args.putParcelable(SearchWallpaperFragment.WALL_KEY, (Parcelable) wallpapers.get(i));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public WallpaperContainer.Wallpaper getWallpaper(int position) {
        // Returns null while no list is set; an out-of-range position throws from the list.
        return (WallpaperContainer.Wallpaper) (wallpapers != null ? wallpapers.get(position) : null);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setWallpapers(List wallpapers) {
        this.wallpapers = wallpapers;
        // Notifying makes the pager recount and, through POSITION_NONE, recreate all pages.
        notifyDataSetChanged();
    }
}
