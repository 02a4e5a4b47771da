/*
 * Hooks itself onto the pager it is given and redraws when a page is selected. The width left
 * after padding and gaps is split evenly between the page lines. The fade is one Runnable posted
 * on the view itself: it lowers a shared alpha step by step, and scroll and idle events cancel and
 * restart it. The page count is read from the pager's adapter at every draw, so
 * notifyDataSetChanged only has to keep the current page in range.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of a ViewPager: one line per page side by side across the width, the current
 * page's line in the selected colour. With fades on, the lines fade out once the pager has been
 * idle for a moment and come back while it is scrolled.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Times in milliseconds: the wait before fading starts, the whole fade, and the time between
     * fade steps.
     */
    private static final int FADE_DELAY = 300;
    private static final int FADE_LENGTH = 400;
    private static final int FADE_FRAME = 30;

    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mGapWidth;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private boolean mFades;
    private int mAlpha = 0xFF;

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFades) {
                return;
            }
            // Each step takes 255 * 30 / 400 = 19 (integer division) off the alpha, so from 255 it
            // reaches 0 after 14 steps, about 420 ms.
            mAlpha = Math.max(0, mAlpha - 0xFF * FADE_FRAME / FADE_LENGTH);
            invalidate();
            // Reposting stops once the alpha is 0; onDraw then draws nothing at all.
            if (mAlpha > 0) {
                postDelayed(this, FADE_FRAME);
            }
        }
    };

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The 4 dp gap between lines, converted to pixels.
        mGapWidth = 4 * density;
        mPaintUnselected.setColor(0x66FFFFFF);
        mPaintSelected.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        // The old pager is unhooked so its page changes no longer move this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setSelectedColor(int color) {
        mPaintSelected.setColor(color);
        invalidate();
    }

    public void setFades(boolean fades) {
        if (fades == mFades) {
            return;
        }
        mFades = fades;
        // Switching fades either way cancels a pending step and shows the lines at full alpha;
        // turning fades on starts the delay before the first step.
        removeCallbacks(mFadeRunnable);
        mAlpha = 0xFF;
        if (fades) {
            postDelayed(mFadeRunnable, FADE_DELAY);
        }
        invalidate();
    }

    /**
     * To be called when the pager's adapter changed its page count.
     */
    public void notifyDataSetChanged() {
        int count = getPageCount();
        // Example: on page 4 when the count drops to 3, the current page becomes 2; with a count
        // of 0 it becomes 0.
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(0, count - 1);
        }
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0 || mAlpha == 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float available = getWidth() - left - getPaddingRight();
        // Example: 100 px available, 3 pages and an 8 px gap give lines of (100 - 16) / 3 = 28 px,
        // starting at 0, 36 and 72.
        float lineWidth = (available - mGapWidth * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            Paint paint = i == mCurrentPage ? mPaintSelected : mPaintUnselected;
            // The paint's own colour alpha is scaled by the fade alpha for this line, then put
            // back, so fading never builds up in the paint. Example: colour alpha 0x66 (102) with
            // mAlpha 128 draws at 102 * 128 / 255 = 51.
            int colorAlpha = paint.getColor() >>> 24;
            paint.setAlpha(colorAlpha * mAlpha / 0xFF);
            float x = left + i * (lineWidth + mGapWidth);
            canvas.drawRect(x, top, x + lineWidth, bottom, paint);
            paint.setAlpha(colorAlpha);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only a real drag offset brings the lines back; a callback with a zero pixel offset
        // leaves the fade running.
        if (mFades && positionOffsetPixels > 0) {
            removeCallbacks(mFadeRunnable);
            mAlpha = 0xFF;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each time scrolling settles, the fade waits the full delay again before it starts.
        if (mFades && state == ViewPager.SCROLL_STATE_IDLE) {
            removeCallbacks(mFadeRunnable);
            postDelayed(mFadeRunnable, FADE_DELAY);
        }
    }
}
