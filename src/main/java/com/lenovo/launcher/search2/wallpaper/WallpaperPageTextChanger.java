/*
 * Keeps a title and description overlay in step with a ViewPager of wallpapers. As a page
 * listener, it copies the selected wallpaper's title and desc into two text views. The overlay
 * starts hidden, and show fades it in. The wallpaper list arrives later through updateWallpapers,
 * and until then page changes leave the text untouched.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcherhdmarket.R;

import java.util.List;

public class WallpaperPageTextChanger implements ViewPager.OnPageChangeListener {
    private View mPageTextView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private List<WallpaperContainer.Wallpaper> mWallpapers;

    public WallpaperPageTextChanger(View pageTextView) {
        mPageTextView = pageTextView;

        mTitleView = (TextView) mPageTextView.findViewById(R.id.wallpaper_title);
        mDescriptionView = (TextView) mPageTextView.findViewById(R.id.wallpaper_description);

        makeFirstText();
        hide();
    }

    private void makeFirstText() {
        if (mWallpapers != null) {
            // Expects a non-empty list, since the first entry fills the text to match the pager's
            // initial page before any selection event.
            WallpaperContainer.Wallpaper wallpaper = mWallpapers.get(0);
            changeText(wallpaper.title, wallpaper.desc);
        }
    }

    public void updateWallpapers(List<WallpaperContainer.Wallpaper> wallpapers) {
        mWallpapers = wallpapers;
        makeFirstText();
    }

    public void show() {
        mPageTextView.animate().alpha(1.0f);
    }

    public void hide() {
        // Sets alpha directly rather than animating, so the overlay vanishes at once while show
        // fades it back.
        mPageTextView.setAlpha(0);
    }

    private void changeText(CharSequence title, CharSequence description) {
        mTitleView.setText(title);
        mDescriptionView.setText(description);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mWallpapers != null) {
            // The position is used as an index into the list, so the list must hold an entry for
            // every page the pager shows.
            WallpaperContainer.Wallpaper wallpaper = mWallpapers.get(position);
            changeText(wallpaper.title, wallpaper.desc);
        }
    }
}
