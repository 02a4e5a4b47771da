/*
 * Draws a row of page markers for a PagedView and lets the user touch, long-press or drag over
 * that row to move between pages. Size fields (gap, width, height, padding) are turned into one
 * Rect per page in mRectList by reArrangeChild or its two drag variants. onDraw then paints those
 * rects plus a highlight rect, mEnterRect, whose x follows the offset passed to
 * updateScrollingIndicatorPosition. mState runs a machine of four resting states and four
 * STATE_ANIM_TO_* targets: the change*State methods set a target and start one leg on the shared
 * mAnimator, and each on*AnimationEnd callback either settles or starts the next leg toward
 * whatever target mState holds by then. Touch and drag-over positions are mapped to page indexes
 * that mPagedView scrolls or snaps to, while an optional ScrollTextView fades in and out with the
 * page text.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;

public class StretchPageIndicator extends View implements DropTarget {
	/**
	 * Duration in milliseconds of most state transitions; showPageCount snaps pages in half of it.
	 */
	static private final int ANIMATION_TIME = 200;
	/**
	 * Even values are resting states. Each odd value is a transition target that settles into the
	 * even value just below it once the on*AnimationEnd chain arrives there.
	 */
	static private final int STATE_NORMAL = 0;
	static private final int STATE_ANIM_TO_NORMAL = 1;
	static private final int STATE_ENTER = 2;
	static private final int STATE_ANIM_TO_ENTER = 3;
	static private final int STATE_DRAG = 4;
	static private final int STATE_ANIM_TO_DRAG = 5;
	static private final int STATE_DRAG_ON = 6;
	static private final int STATE_ANIM_TO_DRAG_ON = 7;

	/**
	 * Static, so shared by every instance. initData loads only the ones still null, which is why
	 * initNormalModeData and clearBitmap null them to force a reload.
	 */
	static private Drawable mNormalDrawable = null;
	static private Drawable mShowingDrawable = null;
	static private Drawable mStretchNormalDrawable = null;
	static private Drawable mStretchShowingDrawable = null;
	static private Drawable mDragOverDrawable = null;
	
	/**
	 * Taken from the constructor's context by a cast, so the view can only be built with a
	 * Launcher context.
	 */
	private Launcher mLauncher;
	/**
	 * Set through setPagedView. onUpdatePage, changePage and the enter and drag end callbacks call
	 * it without a null check, so it must be set before those run.
	 */
	private PagedView mPagedView;

	// page count
	private int mPageCount;
	// current page index
	private int mCurrentPage = -1;
	// scroll offset of the indicator relative to mOffsetPage
	private float mOffsetX;
	// page the scroll offset is relative to
	private int mOffsetPage;
	// record each page bounds
	private ArrayList<Rect> mRectList = new ArrayList<Rect>();
	// expandable
	private boolean mEnterEnable = false;

	private ScrollTextView mPageTextView;

	/**
	 * Single animator shared by every state transition; each start method cancels it before
	 * building a new one.
	 */
	private ValueAnimator mAnimator;

	/**
	 * Left x of the laid-out row and its total width, recomputed on every rearrange.
	 */
	private int mPadding = 0;
	private int mEnterPadding;
	private int mShowWidth = 0;
	private int mEnterShowWidth;
	/**
	 * Live point gap, width and height, interpolated between the normal and enter values during
	 * transitions.
	 */
	private int mPointGap;
	private int mPointWidth;
	private int mPointHeight;
	/**
	 * Top of the point rects; reArrangeChild re-centres it vertically from the current point
	 * height.
	 */
	private int mPonitPaddingTop;
	/**
	 * Resting sizes for the normal state, filled by getNormalWidthAndGap.
	 */
	private int mNormalPointGap;
	private int mNormalPointWidth;
	private int mNormalPointHeight;
	/**
	 * Stretched sizes for the enter and drag states, filled by calculateEnterGap so the row spans
	 * the view width.
	 */
	private int mEnterPointGap;
	private int mEnterPointWidth;

	/**
	 * Point heights: mSmallHeight for enter, mDragHeight for drag, and mBigHeight is the
	 * normal-side start of the enter and drag height interpolation.
	 */
	private int mSmallHeight = 0;
	private int mBigHeight = 0;
	private int mDragHeight = 0;

	/**
	 * mDragExtWidth is the extra width the current page's rect gets in the drag-on state;
	 * mCurrentDragExtWidth is the part of it that has moved to the new page during onDragShow.
	 */
	private int mDragExtWidth = 0;
	private int mCurrentDragExtWidth = 0;
	/**
	 * mOriginDragExtWidth is the full extension, at least mInitDragExtWidth, which comes from
	 * resources.
	 */
	private int mOriginDragExtWidth = 0;
	private int mInitDragExtWidth = 0;

	private int mState = STATE_NORMAL;

	/**
	 * Last drag position from onDragOver; only the x value is read, by showPageCount.
	 */
	private float[] mDragViewVisualCenter = new float[2];

	/**
	 * Delays the switch to the drag-on state until a drag has hovered for PAGE_SCROLL_TIMEOUT.
	 */
	private final Alarm mPageScrollAlarm = new Alarm();

	private ValueAnimator mTextViewVisibleAnimator;
	private ValueAnimator mTextViewInVisbleAnimator;

	/**
	 * Highlight drawn by drawExtIndicator: a sliding marker in the enter, drag and horizontal
	 * normal states, or the drag-over background in the drag-on state.
	 */
	private Rect mEnterRect = new Rect();
	private boolean isEditMode = false;
	/**
	 * When false, the indicator is hidden whenever there is at most one page.
	 */
	private boolean mSingleVisible = true;

	/**
	 * Scale animations for the newly current dot and the previous dot in the scaling style.
	 */
	private ValueAnimator showAnim = null;
	private ValueAnimator hideAnim = null;

	/**
	 * Left x of the highlight, derived from the page index and the scroll offset.
	 */
	private int mTransX;
	private float mCurrentScale = 1.0f;
	private float mPrevScale = 1.0f;

	private boolean mCurrentAnimate = false;
	private boolean mPrevAnimate = false;

	/**
	 * Value of the indicator_anim setting that selects the scaling-dot style; any other value sets
	 * isHorizontal.
	 */
	private static final int ANIM_BIGGER = 0;
	private static final int PAGE_SCROLL_TIMEOUT = 300;

	/**
	 * Last touch x, reused by processLongClick to scroll to the spot where the press happened.
	 */
	int mOldX;
	/**
	 * Page that was current before the last changePage; its dot shrinks, or its drag extension
	 * collapses.
	 */
	private int mPrePage = -1;
	private ValueAnimator onDragShowAnim = null;

	// normal point info
	private int mOrignNormalPointWidth;
	/**
	 * Theme gap values; the normal gap can be narrowed from mOrignHomePointGap when the pages
	 * don't fit.
	 */
	private int mOrignHomePointGap;
	private int mOrignEnterPointGap;
	/**
	 * True for the sliding-highlight style; false for the style where the current dot gets its own
	 * drawable and scales.
	 */
	private boolean isHorizontal = true;

	/**
	 * Returns the live gap, which changes while a transition runs.
	 */
	public int getHomePointGap() {
		return mPointGap;
	}

	/**
	 * Switches to the children-mode drawables and resets to STATE_NORMAL without animating and
	 * without a relayout. The sliding highlight reuses the current-page drawable.
	 */
	public void initChildrenModeData() {
		mState = STATE_NORMAL;
		mNormalDrawable = getResources().getDrawable(R.drawable.children_mode_indicator_normal);
		mShowingDrawable = getResources().getDrawable(R.drawable.children_mode_indicator_current);
		mStretchShowingDrawable = getResources().getDrawable(R.drawable.children_mode_indicator_current);
	}

	/**
	 * Nulls the three drawables that children mode replaced so initData reloads the theme
	 * versions. For the stretch highlight that means falling back to xpage_indicator_current.
	 */
	public void initNormalModeData() {
		mNormalDrawable = null;
		mShowingDrawable = null;
		mStretchShowingDrawable = null;
		initData();
	}

	/**
	 * Reads point sizes and the indicator style from the zip theme package when one is in use,
	 * otherwise through LauncherContext, then fills in any drawable still null.
	 */
	private void initData() {
    	boolean usingZipTheme = SettingsValue.isUsingZipTheme(mLauncher);
		LauncherContext lc = LauncherAppState.getInstance().getLauncherContext();
    	if (usingZipTheme) {
    		mOrignNormalPointWidth = mNormalPointWidth = mPointWidth = lc.getDimensionPixelFromZipPkg(
    				R.dimen.home_point_width, R.dimen.def__home_point_width);
    		mPointHeight = mNormalPointHeight = lc.getDimensionPixelFromZipPkg(
    				R.dimen.home_point_height, R.dimen.def__home_point_height);
    		mOrignHomePointGap = lc.getDimensionPixelFromZipPkg(
    				R.dimen.home_point_gap, R.dimen.def__home_point_gap);
    	} else {
    		mOrignNormalPointWidth = mNormalPointWidth = mPointWidth = lc.getDimensionPixel(
    				R.dimen.home_point_width, R.dimen.def__home_point_width);
    		mPointHeight = mNormalPointHeight = lc.getDimensionPixel(
    				R.dimen.home_point_height, R.dimen.def__home_point_height);
    		mOrignHomePointGap = lc.getDimensionPixel(
    				R.dimen.home_point_gap, R.dimen.def__home_point_gap);
    	}
    		
    	boolean value;
    	if (usingZipTheme) {
    		value = (lc.getIndicatorAnimFromZipPkg(
    			R.integer.indicator_anim, R.integer.def__indicator_anim) == ANIM_BIGGER ? false : true);
    	} else {
    		value = (lc.getInteger(R.integer.indicator_anim, R.integer.def__indicator_anim) == ANIM_BIGGER ? false : true);
    	}
        isHorizontal = value;
        
    	mPonitPaddingTop = getResources().getDimensionPixelSize(R.dimen.workspace_indicator_top);
        mOrignEnterPointGap = getResources().getDimensionPixelSize(R.dimen.xpage_indicator_enter_gap);
        mSmallHeight = getResources().getDimensionPixelSize(R.dimen.xpage_indicator_enter_height);
        // Caps the normal-side height at twice the enter height, e.g. small 10 and normal 30 gives
        // 20, while normal 12 stays 12.
        mBigHeight = mNormalPointHeight > mSmallHeight * 2 ? mSmallHeight * 2 : mNormalPointHeight;
        mDragHeight = getResources().getDimensionPixelSize(R.dimen.xpage_indicator_drag_height);
        mInitDragExtWidth = getResources().getDimensionPixelSize(R.dimen.xpage_indicator_drag_ext_width);
        
        // A zip theme may lack the drawable, so the app resource is used when loadDrawable returns
        // null.
        if (mNormalDrawable == null) {
    		if (usingZipTheme) {
                mNormalDrawable = lc.loadDrawable("blackpoint");
                if (mNormalDrawable == null) {
                	mNormalDrawable = getResources().getDrawable(R.drawable.blackpoint);
                }	
            } else {
                mNormalDrawable = lc.getDrawable(R.drawable.blackpoint);
            }
    	}
    	
    	if (mShowingDrawable == null) {
    		if (usingZipTheme) {
                mShowingDrawable = lc.loadDrawable("whitepoint");
                if (mShowingDrawable == null) {
                	mShowingDrawable = getResources().getDrawable(R.drawable.whitepoint);
                }	
            } else {
                mShowingDrawable = lc.getDrawable(R.drawable.whitepoint);
            }
    	}

        // The stretch and drag-over drawables always come from app resources, whatever theme is in
        // use.
        if (mStretchNormalDrawable == null) {
        	mStretchNormalDrawable = getResources().getDrawable(R.drawable.xpage_indicator_normal);
	    }
        if (mStretchShowingDrawable == null) {
        	mStretchShowingDrawable = getResources().getDrawable(R.drawable.xpage_indicator_current);
	    }
        if (mDragOverDrawable == null) {
        	mDragOverDrawable = getResources().getDrawable(R.drawable.xpage_indicator_dragbg);
	    }
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	/**
	 * initData must run first because calculateLayout reads the sizes it loads; the constructor
	 * calls this too.
	 */
	public final void updateTheme() {
		initData();
		calculateLayout();
	}

	/**
	 * Lays the row out centred in the view. For 5 pages, gap 10 and width 20, the row is 30*5-10 =
	 * 140 wide; in a 300-wide view padding is 80 and rects start at 80, 110, 140, 170 and 200.
	 * mRectList must hold at least mPageCount rects.
	 */
	private void reArrangeChild() {
		mShowWidth = (mPointGap + mPointWidth) * mPageCount - mPointGap;
		mPadding = (getWidth() - mShowWidth) / 2;
		mPonitPaddingTop = (getHeight() - mPointHeight) / 2;
		// Refreshes the highlight from the current page with the stored offset, forced so the
		// change-check cannot skip it.
		updateScrollingIndicatorPosition(mCurrentPage, mOffsetX, true);
		int left = mPadding;
		for (int i = 0; i < mPageCount; i++) {
			Rect rect = mRectList.get(i);
			rect.set(left, mPonitPaddingTop, left + mPointWidth, mPonitPaddingTop + mPointHeight);
			left += mPointGap + mPointWidth;
		}
		invalidate();
	}
	
	/**
	 * If the row with a gap on both outer ends is wider than the view and there are two or more
	 * pages, the horizontal style keeps the gap and shrinks the points, and the scaling style
	 * keeps the points and shrinks the gaps. For example, width 300, 10 pages, gap 10 and point 30
	 * gives 410 > 300, so the horizontal style uses width (300-110)/10 = 19 and the scaling style
	 * uses gap (300-300)/11 = 0.
	 */
	private void getNormalWidthAndGap() {
		// width greater than view width
		if ((mOrignHomePointGap + mOrignNormalPointWidth) * mPageCount + mOrignHomePointGap > getWidth()
				&& mPageCount > 1) {
			if (isHorizontal) {
				mNormalPointGap = mOrignHomePointGap;
				mNormalPointWidth = (getWidth() - mNormalPointGap * (mPageCount + 1)) / mPageCount;
			} else {
				mNormalPointWidth = mOrignNormalPointWidth;
				mNormalPointGap = (getWidth() - mNormalPointWidth * mPageCount) / (mPageCount + 1);
			}
		} else {
			mNormalPointWidth = mOrignNormalPointWidth;
			mNormalPointGap = mOrignHomePointGap;
		}
	}

	/**
	 * Resting states get their full geometry here. Transitional states only refresh the enter
	 * sizes, so the running animation keeps control of width and height.
	 */
	private void calculateLayout() {
		getNormalWidthAndGap();
		
		if (mState == STATE_NORMAL) {
			mPointGap = mNormalPointGap;
			mPointWidth = mNormalPointWidth;
			mPointHeight = mNormalPointHeight;
			reArrangeChild();
		} else if (mState == STATE_ENTER) {
			calculateEnterGap();
			updateGapAndWidth(1.0f, false);
		} else if (mState == STATE_DRAG) {
			calculateEnterGap();
			updateGapAndWidth(1.0f, true);
		} else if (mState == STATE_DRAG_ON) {
			// Drag-on keeps the drag height and lays the row out with the full extension through
			// updateExtWidth.
			mPointHeight = getEnterHeight(true);
			calculateEnterGap();
			updateExtWidth(1.0f);
		} else {
			calculateEnterGap();
		}

	}

	/**
	 * Applies the rule at once using the current page count; onUpdatePage applies it again on
	 * every count change.
	 */
	public void setSingleIndicatorVisible(boolean visible) {
		this.mSingleVisible = visible;
		if (!mSingleVisible && mPageCount <= 1) {
			this.setVisibility(View.INVISIBLE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
	}

	public boolean isSingleVisible() {
		return mSingleVisible;
	}

	/**
	 * When Utilities.checkSDKEqual15() returns true, the enter sizes are applied at once and the
	 * end callback runs at once. Otherwise the sizes ease from normal to enter over
	 * ANIMATION_TIME.
	 */
	private void startNormalToEnterAnimation() {
		calculateEnterGap();
		if(Utilities.checkSDKEqual15()){
			updateGapAndWidth(1.0f, false);
			onEnterAnimationEnd();
		} else {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofFloat(0, 1.0f);
			mAnimator.setDuration(ANIMATION_TIME);
			mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
			mAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					updateGapAndWidth(percent, false);
				}
			});
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onEnterAnimationEnd();
				}
			});
			mAnimator.start();
		}
	}

	/**
	 * Does nothing until setEnterEnabel has been called.
	 */
	public void startEnterAnimation(boolean isDrag) {
		if (mEnterEnable) {
			if (isDrag) {
				changeDragState();
			} else {
				changeEnterState();
			}
		}
	}

	/**
	 * Stretches the points to fill the width with one gap at each end. For W=300, gap 4 and 5
	 * pages: width (296)/5-4 = 55, row (59*5)-4 = 291, padding (300-291)/2 = 4, and the extension
	 * is max(27, mInitDragExtWidth). With no pages the division is skipped entirely.
	 */
	private void calculateEnterGap() {
		if(mPageCount > 0){
			mEnterPointGap = mOrignEnterPointGap;
			mEnterPointWidth = (getWidth() - mEnterPointGap) / mPageCount - mEnterPointGap;
			mOriginDragExtWidth = Math.max((int)(mEnterPointWidth * 0.5),
					mInitDragExtWidth);
			mEnterShowWidth = (mEnterPointGap + mEnterPointWidth) * mPageCount - mEnterPointGap;
			mEnterPadding = (getWidth() - mEnterShowWidth) / 2;
		}
	}

	public int getHomePointHeight() {
		return mNormalPointHeight;
	}

	public int getTouchHomePointHeight() {
		return getHeight();
	}

	public void setEnterEnabel() {
		mEnterEnable = true;
	}

	public boolean isEnterEnabel() {
		return mEnterEnable;
	}

	/**
	 * Fades the page text first if it is showing, then asks for the normal state; both steps are
	 * skipped unless enter is enabled.
	 */
	public void startNormalAnimation() {
		if (mEnterEnable) {
			if (mPageTextView.getVisibility() == View.VISIBLE) {
				startPageTextInVisibleAnimation();
			}
			changeNormalState();
		}
	}

	/**
	 * Mirror of startNormalToEnterAnimation: the percent runs from 1 down to 0, with acceleration,
	 * so the row shrinks back.
	 */
	private void startEnterToNormalenAnimation() {
		if (Utilities.checkSDKEqual15()) {
			updateGapAndWidth(0, false);
			onNormalAnimationEnd();
		} else {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofFloat(0, 1.0f);
			mAnimator.setDuration(ANIMATION_TIME);
			mAnimator.setInterpolator(new AccelerateInterpolator(2.5f));
			mAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = 1.0f - (Float) animation.getAnimatedValue();
					updateGapAndWidth(percent, false);
				}
			});
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onNormalAnimationEnd();
				}
			});
			mAnimator.start();
		}
	}

	/**
	 * Linear blend between normal and enter sizes; for example, gap 10 to 4 at percent 0.5 gives
	 * (int)(-3)+10 = 7. Height blends from mBigHeight to the small or drag height, so percent 0
	 * does not restore mNormalPointHeight; the settle step in calculateLayout does.
	 */
	private void updateGapAndWidth(float percent, boolean isDrag) {
		mPointGap = (int) ((mEnterPointGap - mNormalPointGap) * percent) + mNormalPointGap;
		mPointWidth = (int) ((mEnterPointWidth - mNormalPointWidth) * percent) + mNormalPointWidth;
		mPointHeight = (int) ((getEnterHeight(isDrag) - mBigHeight) * percent)
				+ mBigHeight;
		reArrangeChild();
	}

	/**
	 * Maps x proportionally across the laid-out row and clamps it to a valid page. With padding
	 * 80, row 140 and 5 pages, x=150 gives (70*5)/140 = 2.
	 */
	private int getPageBuyPoint(int x) {
		int page = (x - mPadding) * mPageCount / mShowWidth;
		if (page < 0) {
			page = 0;
		} else if (page > mPageCount - 1) {
			page = mPageCount - 1;
		}
		return page;
	}

	/**
	 * Same mapping against the enter geometry, so it matches the stretched row even while mPadding
	 * is mid-transition.
	 */
	private int getPageBuyPointWhenEnter(int x) {
		int page = (x - mEnterPadding) * mPageCount / mEnterShowWidth;
		if (page < 0) {
			page = 0;
		} else if (page > mPageCount - 1) {
			page = mPageCount - 1;
		}
		return page;
	}

	/**
	 * Shows the text view at once and cancels any fade-out. A new fade-in starts only when none is
	 * already running, so repeated calls don't restart the alpha.
	 */
	private void startPageTextVisibleAnimation() {
		mPageTextView.setVisibility(View.VISIBLE);

		if (mTextViewInVisbleAnimator != null) {
			mTextViewInVisbleAnimator.cancel();
		}

		if (mTextViewVisibleAnimator != null && mTextViewVisibleAnimator.isRunning()) {
		} else {
			mTextViewVisibleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
			mTextViewVisibleAnimator.setDuration(200);
			mTextViewVisibleAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					mPageTextView.setAlpha(percent);
				}
			});
			mTextViewVisibleAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});
			mTextViewVisibleAnimator.start();
		}
	}

	/**
	 * Counterpart of the fade-in; the view becomes GONE only when the fade finishes.
	 */
	private void startPageTextInVisibleAnimation() {

		if (mTextViewVisibleAnimator != null) {
			mTextViewVisibleAnimator.cancel();
		}

		if (mTextViewInVisbleAnimator != null && mTextViewInVisbleAnimator.isRunning()) {

		} else {
			mTextViewInVisbleAnimator = ValueAnimator.ofFloat(1.0f, 0f);
			mTextViewInVisbleAnimator.setDuration(200);
			mTextViewInVisbleAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float percent = (Float) animation.getAnimatedValue();
					mPageTextView.setAlpha(percent);
				}
			});
			mTextViewInVisbleAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mPageTextView.setVisibility(View.GONE);
				}
			});
			mTextViewInVisbleAnimator.start();
		}
	}

	/**
	 * Returns early when there are no pages, or in the scaling style before enter is enabled.
	 * Unless force is set, it also returns when neither the page nor the offset changed.
	 */
	public void updateScrollingIndicatorPosition(int page, float offsetX, boolean force) {
		if (mPageCount == 0) {
			return;
		}
		if (!mEnterEnable && !isHorizontal) {
			return;
		}
		if (!force && mOffsetPage == page && Float.compare(mOffsetX, offsetX) == 0) {
			return;
		}

		mOffsetPage = page;
		mOffsetX = offsetX;
		// The highlight moves only in states that draw it. In left-to-right layout its left is the
		// page's slot plus offsetX of one step: padding 80, step 30, page 2 and offset 0.5 give
		// 80+60+15 = 155.
		if (mState == STATE_ENTER || mState == STATE_DRAG || (mState == STATE_NORMAL && isHorizontal)) {
			if (isLayoutRtl()) {
				int left = mPadding + (mPointGap + mPointWidth) * page - mPointGap;
				mTransX = (int) ((1 - mOffsetX) * (mPointWidth + mPointGap)) + left;
				mEnterRect.set(getWidth() - mTransX, getEnterRectTop(), getWidth() - mTransX
						+ mPointWidth, mPonitPaddingTop + mPointHeight);
			} else {
				int left = mPadding + (mPointGap + mPointWidth) * page;
				mTransX = (int) (mOffsetX * (mPointWidth + mPointGap)) + left;
				mEnterRect.set(mTransX, getEnterRectTop(), mTransX + mPointWidth, mPonitPaddingTop
						+ mPointHeight);
			}
		}

		// The page text follows the scroll in every state, not only those that move the highlight.
		updatePageTextPosition(page, offsetX);
		invalidate();
	}

	/**
	 * Folds whole steps of offset into the page index. For example, page 1 with offset 2.3 becomes
	 * page 3 with offset about 0.3. Past the end it clamps to the last page with no offset; below
	 * page 0 nothing is scrolled.
	 */
	private void updatePageTextPosition(int page, float offsetX) {
		if (mPageTextView == null || mPageTextView.getVisibility() != View.VISIBLE) {
			return;
		}

		// offset value > 1, need change page index
		while (offsetX >= 1) {
			offsetX -= 1;
			page++;
		}

		while (offsetX <= -1) {
			offsetX += 1;
			page--;
		}

		if (page > mPageCount - 1) {
			page = mPageCount - 1;
			offsetX = 0;
		}
		if (page < 0) {
			return;
		}
		mPageTextView.scrollToPage(page, offsetX, mPageCount, false);
	}

	/**
	 * Ignored in the normal state. Otherwise it finds the stretched point under x and gives the
	 * offset from that point's centre in steps. Using the calculateEnterGap example, x=100 gives
	 * page (96*5)/291 = 1 and offset (100-4-59-27.5)/59, about 0.16.
	 */
	private void scrollToPageByX(float x) {
		if (mPagedView == null) {
			return;
		}
		if (mState == STATE_NORMAL) {
			return;
		}
		int page = getPageBuyPointWhenEnter((int) x);
		float offset = (x - mEnterPadding - (mEnterPointWidth + mEnterPointGap) * page - mEnterPointWidth / 2.0f)
				/ (mEnterPointWidth + mEnterPointGap);

		// With workspace looping on, the offset on the last page is dropped so scrolling stops
		// there.
		if (SettingsValue.isWorkspaceLoop(mLauncher) && page >= mPageCount - 1) {
			offset = 0;
		}
		mPagedView.scrollToPage(page, offset);
	}

	public int getState() {
		return mState;
	}

	@Override
	public void onDrop(DragObject dragObject) {
	}

	@Override
	public void onDragEnter(DragObject dragObject) {

	}

	/**
	 * Ignored while a folder is open. If the page text already shows, the page under the drag is
	 * snapped to straight away.
	 */
	@Override
	public void onDragOver(DragObject dragObject) {
		if (mLauncher != null && mLauncher.isFolderOpened()) {
			return;
		}
		mDragViewVisualCenter[0] = dragObject.x;
		mDragViewVisualCenter[1] = dragObject.y;

		if (mPageTextView.getVisibility() == View.VISIBLE) {
			showPageCount();
		} else {
			// Otherwise one delayed action is armed; a pending one is not replaced. When the
			// timeout passes it shows the text, snaps to the page and moves toward the drag-on
			// state.
			if (!mPageScrollAlarm.alarmPending() && mPagedView != null) {
				mPageScrollAlarm.setOnAlarmListener(new OnAlarmListener() {
					@Override
					public void onAlarm(Alarm alarm) {
						startPageTextVisibleAnimation();
						showPageCount();
						changeDragOnState();
					}
				});
				mPageScrollAlarm.setAlarm(PAGE_SCROLL_TIMEOUT);
			}
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Cancelling the alarm keeps a pending drag-on switch from firing after the drag has left; the
	 * indicator then returns toward plain drag.
	 */
	@Override
	public void onDragExit(DragObject dragObject) {
		if (mPageTextView.getVisibility() == View.VISIBLE) {
			startPageTextInVisibleAnimation();
		}
		mPageScrollAlarm.cancelAlarm();
		changeDragState();
	}

	/**
	 * Uses the row as currently laid out, so in the drag states the x maps onto the stretched or
	 * extended row.
	 */
	private void showPageCount() {
		int page = getPageBuyPoint((int) mDragViewVisualCenter[0]);
		mPagedView.snapToPage(page, ANIMATION_TIME / 2, false);
	}

	/**
	 * Always refuses the drop, after asking the workspace to animate the dragged item back to
	 * where it came from.
	 */
	@Override
	public boolean acceptDrop(DragObject dragObject) {
		mLauncher.getWorkspace().animateToOldPlace(dragObject);
		return false;
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {

	}

	@Override
	public boolean isDropEnabled() {
		return getVisibility() == View.VISIBLE && isEnterEnabel();
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
	}

	@Override
	public boolean isLayoutRtl() {
		return false;
	}

	/**
	 * Starting the enter transition first matters: scrollToPageByX returns in STATE_NORMAL, and
	 * after the request mState is a transition or enter state, so the scroll to the pressed x goes
	 * through. If enter is not enabled, the state stays normal and no scroll happens.
	 */
	public boolean processLongClick() {
		startEnterAnimation(false);
		scrollToPageByX(mOldX);
		startPageTextVisibleAnimation();
		return true;
	}

	/**
	 * Touches are ignored and false is returned while a folder is open. DOWN acts only in the
	 * enter state; MOVE scrolls through scrollToPageByX, which itself ignores the normal state.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
		if (folder != null) { // ignore touches while a folder is open
			return result;
		}
		int action = event.getAction();
		int x = (int) event.getX();
		mOldX = x;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mState == STATE_ENTER) {
				mPageTextView.setVisibility(View.VISIBLE);
				mPageTextView.setAlpha(1f);
				if (mLauncher.getWorkspace().getOpenFolder() == null && !mLauncher.isFolderAnimating()) {
					scrollToPageByX(x);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mLauncher.getWorkspace().getOpenFolder() == null && !mLauncher.isFolderAnimating()) {
				scrollToPageByX(x);
			}
			break;

		// On release the page under x is snapped to, using the current row geometry. The text
		// fades, and the row returns to normal unless the workspace is in edit view mode.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPagedView != null && mLauncher.getWorkspace().getOpenFolder() == null && !mLauncher.isFolderAnimating()) {
				int page = getPageBuyPoint(x);
				mPagedView.snapToPage(page);
			}
			if (mPageTextView.getVisibility() == View.VISIBLE) {
				startPageTextInVisibleAnimation();
			}
			if (!mLauncher.getWorkspace().isInEditViewMode()) {
				startNormalAnimation();
			}
			break;
		}
		result = super.onTouchEvent(event);
		return result;
	}

	public StretchPageIndicator(Context context) {
		this(context, null);
	}

	public StretchPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * mLauncher must be set before updateTheme, because initData reads settings through it.
	 */
	public StretchPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLauncher = (Launcher) context;
		updateTheme();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawPageIndicator(canvas);

		drawExtIndicator(canvas);
	}

	/**
	 * Each point is drawn by moving the canvas to its rect and then moving it back. In the normal
	 * state, the current and previous dots are scaled about their centre while their animations
	 * run; for example, width 20 at factor 1.3 draws 26 wide, shifted left by 3.
	 */
	private void drawPageIndicator(Canvas canvas) {
		for (int i = 0; i < mPageCount; i++) {
			boolean needScale = false;
			float factor = 1.0f;
			Drawable drawable = getCurrentDrawable(i);
			Rect rect = mRectList.get(i);
			int width = rect.width();
			int height = rect.height();
			if (mState == STATE_NORMAL) {
				if (mCurrentAnimate && mCurrentPage == i) {
					needScale = true;
					factor = mCurrentScale;
				} else if (mPrevAnimate && mPrePage == i) {
					needScale = true;
					factor = mPrevScale;
				}
			}
			if (needScale) {
				int realWidth = (int) (width * factor);
				int realHeight = (int) (height * factor);
				int left = rect.left + (width - realWidth) / 2;
				int top = rect.top + (height - realHeight) / 2;
				drawable.setBounds(0, 0, realWidth, realHeight);
				canvas.translate(left, top);
				drawable.draw(canvas);
				canvas.translate(-left, -top);
			} else {
				drawable.setBounds(0, 0, width, height);
				canvas.translate(rect.left, rect.top);
				drawable.draw(canvas);
				canvas.translate(-rect.left, -rect.top);
			}
		}
	}

	/**
	 * In the normal state only the scaling style marks the current page here, since the horizontal
	 * style uses the highlight. Enter and drag draw every page plain; drag-on and the transitional
	 * states mark the current page.
	 */
	private Drawable getCurrentDrawable(int i) {
		Drawable result = null;
		if (mState == STATE_NORMAL) {
			if (mCurrentPage == i && !isHorizontal) {
				result = mShowingDrawable;
			} else {
				result = mNormalDrawable;
			}
		} else if (mState == STATE_ENTER || mState == STATE_DRAG) {
			result = mStretchNormalDrawable;
		} else {
			if (mCurrentPage == i) {
				result = mStretchShowingDrawable;
			} else {
				result = mStretchNormalDrawable;
			}
		}
		return result;
	}

	/**
	 * In transitional states no highlight is drawn; drag-on draws the drag-over background over
	 * mEnterRect.
	 */
	private void drawExtIndicator(Canvas canvas) {
		Drawable drawable = null;
		if (mState == STATE_ENTER || mState == STATE_DRAG || (mState == STATE_NORMAL && isHorizontal)) {
			drawable = mStretchShowingDrawable;
		} else if (mState == STATE_DRAG_ON) {
			drawable = mDragOverDrawable;
		}
		if (drawable != null) {
			drawable.setBounds(0, 0, mEnterRect.width(), mEnterRect.height());
			canvas.translate(mEnterRect.left, mEnterRect.top);
			drawable.draw(canvas);
			canvas.translate(-mEnterRect.left, -mEnterRect.top);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateLayout();
	}

	/**
	 * Rebuilds mRectList to exactly count entries before any layout, because the rearrange loops
	 * index it up to mPageCount-1. In children mode the indicator is not forced visible.
	 */
	public void onUpdatePage(int count, int currentPage) {
		mPageCount = count;
		mCurrentPage = currentPage;
		if (!mSingleVisible && mPageCount <= 1) {
			this.setVisibility(View.INVISIBLE);
		} else if (!mLauncher.getChildrenMode()){
			this.setVisibility(View.VISIBLE);
		}

		mRectList.clear();
		for (int i = 0; i < count; i++) {
			mRectList.add(new Rect());
		}
		calculateLayout();
		// Enter sizes are refreshed even in resting states so touch mapping and later transitions
		// use the new count.
		calculateEnterGap();
		if (mPageTextView != null) {
			mPageTextView.generateSnapBitmap(count);
		}

		if (count == 0) {
			mOffsetX = 0;
			mOffsetPage = 0;
		}

		// Asks the paged view to push its scroll position back so the highlight is placed for the
		// new count.
		if (mEnterEnable || isHorizontal) {
			mPagedView.scrollPageIndicator();
		}

		invalidate();
	}

	public void setPagedView(PagedView pagedView) {
		mPagedView = pagedView;
	}

	/**
	 * Builds the text snapshots for the current count; the view must be non-null.
	 */
	public void setTextView(ScrollTextView textView) {
		mPageTextView = textView;
		mPageTextView.generateSnapBitmap(mPageCount);
	}

	void setActiveMarker(int activePage) {
		changePage(activePage);
	}

	/**
	 * Shrinks the previous dot from 1.3 to 1.0 over 300 ms. mPrevAnimate is cleared on end or
	 * cancel so drawing stops scaling it.
	 */
	private void onHide(boolean animated) {
		if (hideAnim != null) {
			hideAnim.cancel();
		}
		mPrevAnimate = true;
		hideAnim = ValueAnimator.ofFloat(1.3f, 1.0f);
		hideAnim.setDuration(300);
		hideAnim.setInterpolator(new DecelerateInterpolator());
		hideAnim.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPrevScale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		hideAnim.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mPrevAnimate = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mPrevAnimate = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		hideAnim.start();
	}

	/**
	 * Pops the new dot from 0.8 up to 1.3 and back to 1.0 over 350 ms, with the same flag handling
	 * as onHide.
	 */
	private void onShow(boolean animated) {
		if (showAnim != null) {
			showAnim.cancel();
		}
		mCurrentAnimate = true;
		showAnim = ValueAnimator.ofFloat(0.8f, 1.3f, 1.0f);
		showAnim.setDuration(350);
		showAnim.setInterpolator(new DecelerateInterpolator());
		showAnim.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCurrentScale = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		showAnim.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimate = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimate = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		showAnim.start();
	}

	/**
	 * Page-change effects run only when the page really changes. They scale the dots in the
	 * scaling style's normal state, or move the extension in the drag-on state.
	 */
	void changePage(int newPage) {
		if (mCurrentPage != newPage) {
			mPrePage = mCurrentPage;
			mCurrentPage = newPage;
			if (mState == STATE_NORMAL && !isHorizontal) {
				onShow(true);
				onHide(true);
			} else if (mState == STATE_DRAG_ON) {
				onDragShow(true);
			}
		}
		if (mEnterEnable || isHorizontal) {
			// Setting mOffsetPage to -1 means the next position update can't match the stored
			// page, so it is never skipped as unchanged.
			mOffsetPage = -1;
			mPagedView.scrollPageIndicator();
		}
		invalidate();
	}

	void removeAllMarkers(boolean animated) {
		onUpdatePage(0, 0);
	}

	/**
	 * Only the count changes; onUpdatePage then rebuilds every rect.
	 */
	void addMarker(int index) {
		mPageCount++;
		onUpdatePage(mPageCount, mCurrentPage);
	}

	void removeMarker(int index) {
		mPageCount--;
		onUpdatePage(mPageCount, mCurrentPage);
	}

	/**
	 * Unlike startEnterAnimation, this requests the enter state even when enter is not enabled.
	 */
	public void startSmallAnimation() {
		changeEnterState();
	}

	/**
	 * Only the height changes, from drag back down to small, since enter and drag share the same
	 * gaps and widths.
	 */
	private void startDragToEnterAnimation() {
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(1.0f, 0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
		mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateHeight(percent);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onEnterAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * The keyframes overshoot and bounce. With small 10 and drag 20, the height goes through 10,
	 * 28, 16, 24 and ends at 20 over 650 ms.
	 */
	private void startEnterToDragAnimation() {
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1.8f, 0.6f, 1.4f, 1.0f);
		mAnimator.setDuration(650);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateHeight(percent);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onDragAnimationEnd();
			}
		});
		mAnimator.start();
	}

	private int getEnterHeight(boolean isDrag) {
		return isDrag ? mDragHeight : mSmallHeight;
	}

	/**
	 * percent 0 gives the small height and 1 the drag height; values above 1 overshoot.
	 */
	private void updateHeight(float percent) {
		mPointHeight = (int) ((mDragHeight - mSmallHeight) * percent)
				+ mSmallHeight;
		reArrangeChild();
	}

	/**
	 * Grows the current page's extension from 0 to its full width.
	 */
	private void startDragToDragOnAnimation() {
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
		mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateExtWidth(percent);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onDragOnAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * Narrows every point so the row plus the extension still fits the view. For W=300, gap 4,
	 * extension 27 and 5 pages: (300-4-27)/5-4 = 49.
	 */
	private void updateExtWidth(float percent) {
		mDragExtWidth = (int) (mOriginDragExtWidth * percent);
		mPointWidth = (getWidth() - mEnterPointGap - mDragExtWidth) / mPageCount - mEnterPointGap;
		reArrangeChildDrag();
	}

	/**
	 * Collapses the extension, from full to 0.
	 */
	private void startDragOnToDragAnimation() {
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(1.0f, 0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
		mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateExtWidth(percent);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restores the full drag width, which updateExtWidth left narrowed, before routing
				// to the next state.
				updateGapAndWidth(1.0f, true);
				onDragAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * In drag-on the highlight starts at the view's top edge, so the background covers everything
	 * above the points as well.
	 */
	private int getEnterRectTop() {
		return mState == STATE_DRAG_ON ? 0 : mPonitPaddingTop;
	}

	/**
	 * Drives updateDragOnIndicator from 0 to 1 over 350 ms, moving the extension from the previous
	 * page to the current one.
	 */
	private void onDragShow(boolean animated) {
		if (onDragShowAnim != null) {
			onDragShowAnim.cancel();
		}
		onDragShowAnim = ValueAnimator.ofFloat(0f, 1.0f);
		onDragShowAnim.setDuration(350);
		onDragShowAnim.setInterpolator(new DecelerateInterpolator());
		onDragShowAnim.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateDragOnIndicator(percent);
			}
		});
		onDragShowAnim.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		onDragShowAnim.start();
	}

	/**
	 * Ignored unless enter is enabled; percent sets how much of the extension has reached the
	 * current page.
	 */
	public void updateDragOnIndicator(float percent) {
		if (mEnterEnable) {
			mCurrentDragExtWidth = (int) (mDragExtWidth * percent);
			reArrangeChildDragAnimate();
		}
	}

	/**
	 * Like reArrangeChild, but the current page's rect is wider by mDragExtWidth. The highlight
	 * sits on that rect by page index, not by scroll offset.
	 */
	private void reArrangeChildDrag() {
		mShowWidth = (mPointGap + mPointWidth) * mPageCount - mPointGap
				+ mDragExtWidth;
		mPadding = (getWidth() - mShowWidth) / 2;
		mPonitPaddingTop = (getHeight() - mPointHeight) / 2;
		mTransX = mPadding + (mPointGap + mPointWidth) * mCurrentPage;
		mEnterRect.set(mTransX, getEnterRectTop(),
				mTransX + mPointWidth + mDragExtWidth, mPonitPaddingTop + mPointHeight);
		int left = mPadding;
		for (int i = 0; i < mPageCount; i++) {
			Rect rect = mRectList.get(i);
			int width = mPointWidth;
			if (i == mCurrentPage) {
				width = mPointWidth + mDragExtWidth;
			}
			rect.set(left, mPonitPaddingTop, left + width, mPonitPaddingTop
					+ mPointHeight);
			left += mPointGap + width;
		}
		invalidate();
	}

	/**
	 * Splits the extension between the current page, which grows, and the previous page, which
	 * shrinks, so the row width stays fixed. For example, with extension 27 and 13 moved, the
	 * current page gets +13 and the previous page +14.
	 */
	private void reArrangeChildDragAnimate() {
		mShowWidth = (mPointGap + mPointWidth) * mPageCount - mPointGap
				+ mDragExtWidth;
		mPadding = (getWidth() - mShowWidth) / 2;
		mPonitPaddingTop = (getHeight() - mPointHeight) / 2;
		mTransX = mPadding + (mPointGap + mPointWidth) * mCurrentPage;
		int left = mPadding;
		for (int i = 0; i < mPageCount; i++) {
			Rect rect = mRectList.get(i);
			int width = mPointWidth;
			if (i == mCurrentPage) {
				width = mPointWidth + mCurrentDragExtWidth;
				mEnterRect.set(left, getEnterRectTop(), left + width, mPonitPaddingTop
						+ mPointHeight);
			} else {
				if (i == mPrePage) {
					width = mPointWidth + mDragExtWidth - mCurrentDragExtWidth;
				}
			}
			rect.set(left, mPonitPaddingTop, left + width, mPonitPaddingTop
					+ mPointHeight);
			left += mPointGap + width;
		}
		invalidate();
	}

	/**
	 * Same blend as the enter transition, but the height heads for the drag height.
	 */
	private void startNormalToDragAnimation() {
		calculateEnterGap();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
		mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				updateGapAndWidth(percent, true);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onDragAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * Reverse of startNormalToDragAnimation; the percent falls from 1 to 0.
	 */
	private void startDragToNormalAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0, 1.0f);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.setInterpolator(new AccelerateInterpolator(2.5f));
		mAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = 1.0f - (Float) animation.getAnimatedValue();
				updateGapAndWidth(percent, true);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onNormalAnimationEnd();
			}
		});
		mAnimator.start();
	}

	/**
	 * Runs when a leg that shrinks toward normal geometry finishes. If the target changed in the
	 * meantime, the next leg starts from there instead of settling.
	 */
	private void onNormalAnimationEnd() {
		if (mState == STATE_ANIM_TO_ENTER) {
			startNormalToEnterAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG) {
			startNormalToDragAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG_ON) {
			// Drag-on is reached by way of drag: onDragAnimationEnd then continues with the
			// extension leg.
			startNormalToDragAnimation();
		} else {
			mState = STATE_NORMAL;
			calculateLayout();
		}
	}

	/**
	 * Enter geometry reached; any target other than enter starts the next leg from here.
	 */
	private void onEnterAnimationEnd() {
		if (mState == STATE_ANIM_TO_NORMAL) {
			startEnterToNormalenAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG) {
			startEnterToDragAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG_ON) {
			startEnterToDragAnimation();
		} else {
			mState = STATE_ENTER;
			calculateLayout();
			// Once settled, the paged view re-sends its scroll so the highlight uses the stretched
			// sizes.
			mPagedView.scrollPageIndicator();
		}
	}

	private void onDragAnimationEnd() {
		if (mState == STATE_ANIM_TO_NORMAL) {
			startDragToNormalAnimation();
		} else if (mState == STATE_ANIM_TO_ENTER) {
			startDragToEnterAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG_ON) {
			startDragToDragOnAnimation();
		} else {
			mState = STATE_DRAG;
			calculateLayout();
			mPagedView.scrollPageIndicator();
		}
	}

	/**
	 * Any target other than drag-on first collapses the extension; onDragAnimationEnd then routes
	 * the rest of the way.
	 */
	private void onDragOnAnimationEnd() {
		if (mState == STATE_ANIM_TO_NORMAL) {
			startDragOnToDragAnimation();
		} else if (mState == STATE_ANIM_TO_ENTER) {
			startDragOnToDragAnimation();
		} else if (mState == STATE_ANIM_TO_DRAG) {
			startDragOnToDragAnimation();
		} else {
			mState = STATE_DRAG_ON;
			calculateLayout();
			invalidate();
		}
	}

	/**
	 * From a resting state this sets the target and starts the first leg. During a transition it
	 * only retargets, and the running leg's end callback picks the change up. In enter or on the
	 * way to enter it does nothing.
	 */
	private void changeEnterState() {
		switch (mState) {
		case STATE_NORMAL:
			mState = STATE_ANIM_TO_ENTER;
			startNormalToEnterAnimation();
			break;

		case STATE_DRAG:
			mState = STATE_ANIM_TO_ENTER;
			startDragToEnterAnimation();
			break;

		case STATE_DRAG_ON:
			mState = STATE_ANIM_TO_ENTER;
			startDragOnToDragAnimation();
			break;

		case STATE_ANIM_TO_NORMAL:
		case STATE_ANIM_TO_DRAG:
		case STATE_ANIM_TO_DRAG_ON:
			mState = STATE_ANIM_TO_ENTER;
			break;
		}
	}

	/**
	 * Same pattern as changeEnterState, with drag as the target.
	 */
	private void changeDragState() {
		switch (mState) {
		case STATE_NORMAL:
			mState = STATE_ANIM_TO_DRAG;
			startNormalToDragAnimation();
			break;

		case STATE_ENTER:
			mState = STATE_ANIM_TO_DRAG;
			startEnterToDragAnimation();
			break;

		case STATE_DRAG_ON:
			mState = STATE_ANIM_TO_DRAG;
			startDragOnToDragAnimation();
			break;

		case STATE_ANIM_TO_NORMAL:
		case STATE_ANIM_TO_ENTER:
		case STATE_ANIM_TO_DRAG_ON:
			mState = STATE_ANIM_TO_DRAG;
			break;
		}
	}

	/**
	 * Same pattern, with normal as the target; from drag-on the first leg collapses the extension.
	 */
	private void changeNormalState() {
		switch (mState) {
		case STATE_ENTER:
			mState = STATE_ANIM_TO_NORMAL;
			startEnterToNormalenAnimation();
			break;

		case STATE_DRAG:
			mState = STATE_ANIM_TO_NORMAL;
			startDragToNormalAnimation();
			break;

		case STATE_DRAG_ON:
			mState = STATE_ANIM_TO_NORMAL;
			startDragOnToDragAnimation();
			break;

		case STATE_ANIM_TO_ENTER:
		case STATE_ANIM_TO_DRAG:
		case STATE_ANIM_TO_DRAG_ON:
			mState = STATE_ANIM_TO_NORMAL;
			break;
		}
	}

	/**
	 * Same pattern, with drag-on as the target; from normal or enter the first leg goes to drag.
	 */
	private void changeDragOnState() {
		switch (mState) {
		case STATE_NORMAL:
			mState = STATE_ANIM_TO_DRAG_ON;
			startNormalToDragAnimation();
			break;

		case STATE_ENTER:
			mState = STATE_ANIM_TO_DRAG_ON;
			startEnterToDragAnimation();
			break;

		case STATE_DRAG:
			mState = STATE_ANIM_TO_DRAG_ON;
			startDragToDragOnAnimation();
			break;

		case STATE_ANIM_TO_NORMAL:
		case STATE_ANIM_TO_ENTER:
		case STATE_ANIM_TO_DRAG:
			mState = STATE_ANIM_TO_DRAG_ON;
			break;
		}
	}

	/**
	 * Acts on the page indicator the workspace returns, not necessarily on this instance.
	 */
	public void processIndicatorAfterDrop(boolean isEdit) {
		if (isEdit) {
			mLauncher.getWorkspace().getPageIndicator().startSmallAnimation();
		} else {
			mLauncher.getWorkspace().getPageIndicator().startNormalAnimation();
		}
	}

	/**
	 * Nulls the shared dot drawables so the next initData, in any instance, reloads them.
	 */
	public static void clearBitmap() {
		mNormalDrawable = null;
		mShowingDrawable = null;
	}
}
