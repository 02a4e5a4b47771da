/*
 * Shows a wallpaper behind a three-page ViewPager and pans the wallpaper sideways as the pages are
 * swiped, so the preview moves like a home screen. The inflated layout supplies the scroller,
 * image and pager. setWallpaper shows the bitmap and attaches a ScreenScrollListener sized from
 * it, and setPreviewAdapater installs the page content and opens on the middle page. Swiping moves
 * the wallpaper only after setWallpaper has attached the listener.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;

/**
 *  Wallpaper previewer
 */
public class WallpaperPreviewer extends FrameLayout {

    CenterHorizontalScrollView mWallpaperScroller;
    ImageView mWallpaper;
    Bitmap mWallpaperBitmap;
    ViewPager mScreenContent;
    PreviewContentAdapter mScreenContentAdapter;

    public WallpaperPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.wallpaper_previewer, this, true);

        mWallpaperScroller = (CenterHorizontalScrollView) findViewById(R.id.wallpaper_scroller);
        mWallpaper = (ImageView) findViewById(R.id.wallpaper);
        mScreenContent = (ViewPager) findViewById(R.id.screen_content);
    }

    /**
     * Replaces any earlier page-change listener with one built from this bitmap's width; the
     * bitmap must be non-null because its width is read.
     */
    public void setWallpaper(Bitmap wallpaper) {
        mWallpaperBitmap = wallpaper;
        mWallpaper.setImageBitmap(wallpaper);
        mScreenContent.setOnPageChangeListener(new ScreenScrollListener(wallpaper.getWidth(),
                getScreenWidth()));
    }

    /**
     * Reads the full width of the default display in pixels, not the width of this view.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public void setPreviewAdapater(PreviewContentAdapter adapter) {
        mScreenContentAdapter = adapter;
        mScreenContent.setAdapter(adapter);
        // Opens on page 1 of pages 0 to 2, so there is one page to swipe to on each side; the
        // listener also starts at page 1.
        mScreenContent.setCurrentItem(PreviewContentAdapter.SUPPORT_START_POSITION);
    }

    public static abstract class PreviewContentAdapter extends FragmentStatePagerAdapter {
        public static final int SUPPORT_CONTENT_NUM = 3;
        public static final int SUPPORT_START_POSITION = 1;

        public PreviewContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return SUPPORT_CONTENT_NUM;
        }
    }

    /**
     * Turns the pager's pixel scroll into a matching wallpaper scroll, where one page stands for a
     * third of the wallpaper width.
     */
    public class ScreenScrollListener implements ViewPager.OnPageChangeListener {
        private int mWallpaperScreenWidth;
        private int mPositionOffset;
        private int mScreenWidth;
        private int mPagePosition;

        public ScreenScrollListener(int wallpaperWidth, int screenWidth) {
            mWallpaperScreenWidth = wallpaperWidth / PreviewContentAdapter.SUPPORT_CONTENT_NUM;
            mPagePosition = 1;
            mScreenWidth = screenWidth;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // we don't care the state change
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The first callback after the reported page index changes only records a new baseline
            // offset, so no wallpaper scroll is applied for that callback.
            if (mPagePosition != position) {
                mPagePosition = position;
                mPositionOffset = positionOffsetPixels;
            } else {
                int deltaOffSet = positionOffsetPixels - mPositionOffset;
                // Example: a 1440 px wallpaper gives 480 px per page; on a 720 px screen, an
                // offset change from 100 to 280 gives a ratio of 0.25 and scrolls the wallpaper by
                // 120 px.
                float ratio = (float) deltaOffSet / mScreenWidth;
                int offset = (int) (mWallpaperScreenWidth * ratio);
                mWallpaperScroller.smoothScrollBy(offset, 0);
                mPositionOffset = positionOffsetPixels;
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // we don't care the state change
        }
    }
}
