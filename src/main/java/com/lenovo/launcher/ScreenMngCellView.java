/*
 * Implements one cell of the launcher's screen-management grid: a preview of one workspace page
 * plus add, delete and home buttons, whose taps change the workspace and the screen-management
 * paged view. After the child views are inflated, call init, since it finds them by id and
 * attaches the listeners. Then setup(idx) binds the cell to workspace page idx and sets the delete
 * and home icons from that page's emptiness and default status. Two static fields, the dismiss
 * animator and the add-cell flag, are shared by every cell. The add, home and delete handlers
 * change the workspace, then walk every cell in the 3x3 grid of each management page to renumber
 * or refresh it.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

public class ScreenMngCellView extends RelativeLayout implements View.OnClickListener,
View.OnLongClickListener {
	private ImageView mAddImgView, mDelImgView, mPreviewImgView;
	private ImageView mBgImgView, mHomeImgView;
	private Drawable mAddDrawable = null, mDelDrawable = null;
	private Drawable mHomeDrawable = null, mNotHomeDrawable = null;
	private Drawable mNormalPageBg = null, mCurrentPageBg = null;
	private int mIndex;
	/**
	 * Shared by every cell: while it is started, onClick returns at once in any cell, so other
	 * taps wait until a delete animation finishes.
	 */
	static ObjectAnimator mDismissAnim = null;
	private static final int DISMISS_ANIMATION_DURATION = 230;
	private Launcher mLauncher;
	/**
	 * Static guard set when an add tap begins adding a page, so further add taps in any cell are
	 * ignored; here it is cleared only in the 18-page branch or through setAddCellMode.
	 */
	static boolean isAddCellMode =false;
    /**
     * Loaded from preferences in init; when false, taps on the home button do nothing.
     */
    private boolean  mEnableClickHomePage = true;


	public ScreenMngCellView(Context context) {
		this(context, null);
	}

	public ScreenMngCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScreenMngCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be the Launcher activity, or this cast throws ClassCastException.
		mLauncher = (Launcher) context;
	}

	/**
	 * Must run after the children exist: findViewById would return null, and the
	 * setContentDescription and listener calls below would then throw.
	 */
	public void init() {
		// get bitmap
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		mAddDrawable = getResources().getDrawable(R.drawable.icon_add);
		mDelDrawable = getResources().getDrawable(R.drawable.icon_delete);
		mHomeDrawable = getResources().getDrawable(R.drawable.icon_home);
		mNotHomeDrawable = getResources().getDrawable(R.drawable.icon_normal);
		mNormalPageBg = getResources().getDrawable(R.drawable.normalbg);
		mCurrentPageBg = getResources().getDrawable(R.drawable.curentbg);
		// view
		mAddImgView = (ImageView) findViewById(R.id.screenmng_add);
		mDelImgView = (ImageView) findViewById(R.id.screenmng_delete);
		mHomeImgView = (ImageView) findViewById(R.id.screenmng_home);
		mPreviewImgView = (ImageView) findViewById(R.id.screenmng_preview);
		mBgImgView =(ImageView)findViewById(R.id.screenmng_bg);
		mAddImgView
				.setContentDescription(mLauncher.getResources().getString(R.string.preview_page_add_new_empty_page));
		mDelImgView.setContentDescription(mLauncher.getResources().getString(
				R.string.preview_page_delete_this_preview_page));
		mHomeImgView.setContentDescription(mLauncher.getResources().getString(
				R.string.preview_page_set_this_page_as_the_home_page));

		mDelImgView.setImageDrawable(mDelDrawable);
		mAddImgView.setImageDrawable(mAddDrawable);
		// add listeners
		mHomeImgView.setOnClickListener(this);
		mAddImgView.setOnClickListener(this);
		mDelImgView.setOnClickListener(this);
		mPreviewImgView.setOnClickListener(this);
		mBgImgView.setOnClickListener(this);
		mHomeImgView.setOnLongClickListener(this);
		mAddImgView.setOnLongClickListener(this);
		mDelImgView.setOnLongClickListener(this);
		mPreviewImgView.setOnLongClickListener(this);
		mBgImgView.setOnLongClickListener(this);

		// Reads the CHANGE_HOMEPAGE flag from a private preferences file; it defaults to true when
		// unset.
		SharedPreferences  sharedPrefs = mLauncher.getSharedPreferences("com.lenovo.launcher2.PreviewScreenPagedView",
	                Context.MODE_PRIVATE);
		 mEnableClickHomePage =  sharedPrefs.getBoolean("CHANGE_HOMEPAGE", true);
	}

	/**
	 * Writes sizes and margins from dimension resources into the children's layout params before
	 * super.onMeasure, so the RelativeLayout measures with them. Orientations other than portrait
	 * or landscape leave the preview's scale type unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// screen mng view size
		mBgImgView.getLayoutParams().width = getResources().getDimensionPixelSize(
				R.dimen.screenmng_cell_width);
		mBgImgView.getLayoutParams().height = getResources().getDimensionPixelSize(
				R.dimen.screenmng_cell_height);
		// update preview view size
		LayoutParams params = (LayoutParams) mPreviewImgView.getLayoutParams();
		params.width = getResources().getDimensionPixelSize(R.dimen.screenmng_preview_width);
		params.height = getResources().getDimensionPixelSize(R.dimen.screenmng_preview_height);
		
		params.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.screenmng_preview_marginleft);
		params.rightMargin =  getResources().getDimensionPixelSize(
				R.dimen.screenmng_preview_marginright);
		params.topMargin = getResources().getDimensionPixelSize(
				R.dimen.screenmng_preview_margintop);
		
		// reload current page background
        mCurrentPageBg =  getResources(). getDrawable(R.drawable.curentbg);
		switch(getResources().getConfiguration().orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			mPreviewImgView.setScaleType(ImageView.ScaleType.FIT_START);

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mPreviewImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
			
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int idx) {
		mIndex = idx;
	}

	/**
	 * Delete shows only when the page exists and has no items; a null page hides it.
	 * setHomePage(true) then hides delete again for the default page, so the home page can never
	 * be deleted.
	 */
	public void setup(int idx) {
		mIndex = idx;
		updateDescription();
		CellLayout l = (CellLayout) mLauncher.getWorkspace().getPageAt(mIndex);
		if (l != null && l.getItemChildCount() == 0) {
			mDelImgView.setVisibility(VISIBLE);
		} else {
			mDelImgView.setVisibility(INVISIBLE);
		}
		if (mIndex == mLauncher.getWorkspace().getDefaultPageIndex()) {
			setHomePage(true);
		} else {
			setHomePage(false);
		}
	}

	/**
	 * Both states keep the normal background; only the true case overlays mCurrentPageBg as the
	 * image. The delete handler uses it to mark the workspace's current page.
	 */
	public void setDefault(boolean b) {
		if (b) { // default page
			mBgImgView.setBackgroundDrawable(mNormalPageBg);

			mBgImgView.setImageDrawable(mCurrentPageBg);
		} else {
			mBgImgView.setBackgroundDrawable(mNormalPageBg);
			mBgImgView.setImageDrawable(null);

		}
	}

	public void setPreviewBitmap(Bitmap bmp) {
		// With a null bitmap the preview is cleared and relaid out, so the cell does not keep the
		// old image's size.
		if (bmp == null) {
			mPreviewImgView.setImageBitmap(null);
			mPreviewImgView.requestLayout();
			mPreviewImgView.invalidate();
		} else {
			mPreviewImgView.setImageBitmap(bmp);
		}
	}
	public ImageView getPreviewBitmap() {
		return mPreviewImgView;
	}

	/**
	 * The add-cell state is judged only by the add icon's visibility, which setAddPage sets.
	 */
	public boolean isAddPage() {
		return mAddImgView != null && mAddImgView.getVisibility() == VISIBLE;
	}

	/**
	 * Fades the buttons and background but not the preview, which stays visible.
	 */
	public void hideCell() {
		mAddImgView.setAlpha(0f);
		mDelImgView.setAlpha(0f);
		mHomeImgView.setAlpha(0f);
		mBgImgView.setAlpha(0f);

	}

	public void showCell() {
		mAddImgView.setAlpha(1f);
		mDelImgView.setAlpha(1f);
		mHomeImgView.setAlpha(1f);
		mBgImgView.setAlpha(1f);

	}
	
	public void hideBackground()
	{
		mBgImgView.setBackgroundDrawable(null);
	}
	public void showBackground()
	{
		mBgImgView.setBackgroundResource(R.drawable.normalbg);
	}
	/**
	 * true turns this into the trailing add cell showing only the add icon; false restores the
	 * page controls, using the same empty-page rule for delete as setup.
	 */
	public void setAddPage(boolean b) {
		if (b) {
			mAddImgView.setVisibility(VISIBLE);
			mDelImgView.setVisibility(INVISIBLE);
			mHomeImgView.setVisibility(INVISIBLE);
			mPreviewImgView.setVisibility(INVISIBLE);
		} else {  
			mAddImgView.setVisibility(INVISIBLE);
			CellLayout l = (CellLayout) mLauncher.getWorkspace().getPageAt(mIndex);
			if (l != null && l.getItemChildCount() == 0) {
				mDelImgView.setVisibility(VISIBLE);
			} else {
				mDelImgView.setVisibility(INVISIBLE);
			}
			mHomeImgView.setVisibility(VISIBLE);
			mPreviewImgView.setVisibility(VISIBLE);
		}
	}
	/**
	 * In the false case, a page cell with items keeps whatever delete visibility it had; delete is
	 * forced visible only for an empty page and hidden only for an add cell.
	 */
	public void setHomePage(boolean set) {
		if (set) { // home page
			mHomeImgView.setImageDrawable(mHomeDrawable);
			mDelImgView.setVisibility(INVISIBLE);
		} else {
			mHomeImgView.setImageDrawable(mNotHomeDrawable);
			if(!isAddPage()){
			CellLayout cl = (CellLayout) mLauncher.getWorkspace().getPageAt(mIndex);
			if (cl != null && cl.getItemChildCount() == 0) {
				mDelImgView.setVisibility(VISIBLE); // empty page
			}
			}else{
			    mDelImgView.setVisibility(INVISIBLE); // add page
			}
		}
	}

	/**
	 * The last workspace page is treated as the add page. Example: with 5 pages, mIndex 1 formats
	 * with 2 and 4, while mIndex 4 gets the add-new-page text.
	 */
	public void updateDescription() {
		String s;
		if (mIndex != mLauncher.getWorkspace().getPageCount() - 1) { // not add add page
			s = String.format(
					mLauncher.getResources().getString(R.string.preview_page_scroll_format),
					mIndex + 1, mLauncher.getWorkspace().getPageCount() -1 );
		} else { // add add page
			s = mLauncher.getResources().getString(R.string.preview_page_add_new_empty_page);
		}
		mPreviewImgView.setContentDescription(s);
		mBgImgView.setContentDescription(s);
	}

	public void setAddCellMode(boolean value){
		isAddCellMode =value;
		
	}
	// View.OnClickListener overrides
	@Override
	public void onClick(View v) {
		// Taps are dropped while a delete animation runs, during drag and drop, outside management
		// mode, or while management pages scroll.
		if (mDismissAnim != null && mDismissAnim.isStarted()) { // in anim, ignore click
			return;
		}
		if (mLauncher.getScreenMngPagedView().getDragProgress()) { // in D&D, ignore click
			return;
		}
		if (!mLauncher.isDraggingEnabled()) { // not in screen management mode, ignore click
			return;
		}
		if (mLauncher.getScreenMngPagedView().getPageCount() > 1
				&& mLauncher.getScreenMngPagedView().isPageMoving()) { // in page moving
			return;
		}
		if (v == mAddImgView) {
			UmengHelper.onPageCommit(getContext(), "ScreenManager_Add_Page", 0);
			
			// Below 18 pages, an empty screen is inserted before the add page and this cell stays
			// the add cell. At 18, the add screen itself becomes an empty page, this cell turns
			// into a normal page cell, and the flag is cleared at once.
			if (mAddImgView.getVisibility() == VISIBLE
					&& mLauncher.getWorkspace().getPageCount() <= 18) {
				if(isAddCellMode)
				     return;
			    isAddCellMode =true;
			   if(mLauncher.getWorkspace().getPageCount()<18)
			   {
				   mLauncher.getWorkspace().addEmptyScreenBeforeAddPage();
	                mLauncher.getWorkspace().getPageIndicator().setVisibility(
	                        INVISIBLE);
	                mLauncher.getScreenMngPagedView().addEmptyDelItem(true, false);

			   }
			   else
			   {
				   mLauncher.getWorkspace().removeEmptyAddScreen();
				   mLauncher.getWorkspace().addEmptyScreen();
	                mLauncher.getWorkspace().getPageIndicator().setVisibility(
	                        INVISIBLE);
	                mLauncher.getScreenMngPagedView().addEmptyDelItem(true, true);
	                setAddPage(false);
	                isAddCellMode =false;
			   }

                
			}  
			// now update description
			for (int i = 0; i < mLauncher.getScreenMngPagedView().getPageCount(); i++) {
				CellLayout cl = (CellLayout) mLauncher.getScreenMngPagedView().getPageAt(i);
				for (int c = 0; c < 3; c++) {
					for (int r = 0; r < 3; r++) {
						ScreenMngCellView cell = (ScreenMngCellView) cl.getChildAt(c, r);
						if (cell != null) {
							cell.updateDescription();
						}
					}
				}
			}
		} else if (v == mHomeImgView) {
			if ( !mEnableClickHomePage)
			{
				//can not set home page
				return ;
				
			}
			if ( mHomeImgView.getVisibility() == VISIBLE) {
				// set current page as default page
				setHomePage(true);
				//keep old default page
				int mOldDefaultPageIdx = mLauncher.getWorkspace().getDefaultPageIndex();
				// The home page changes before autoReorder runs. When auto reorder is on, the old
				// home page's preview is refreshed, since reordering may have changed its content.
				mLauncher.getWorkspace().setDefaultPage(mIndex);
				mLauncher.autoReorder();
				boolean autoReorder = SettingsValue.isAutoReorderEnabled(mLauncher);
				if(autoReorder){
					mLauncher.getScreenMngPagedView().updatePreviewAt(mOldDefaultPageIdx);
				}
				mLauncher.getScreenMngPagedView().setHomeCellLayoutIndex(mIndex);

				// remove old default page
				for (int i = 0; i < mLauncher.getScreenMngPagedView().getPageCount(); i++) {
					CellLayout cl = (CellLayout) mLauncher.getScreenMngPagedView().getPageAt(i);
					for (int c = 0; c < 3; c++) {
						for (int r = 0; r < 3; r++) {
							ScreenMngCellView cell = (ScreenMngCellView) cl.getChildAt(c, r);
							if (cell != null && cell != this) {
								cell.setHomePage(false);
							}
						}
					}
				}
			}
		} else if (v == mDelImgView) {
			// keep old home and current page indices
			int oldHomeIdx = mLauncher.getWorkspace().getDefaultPageIndex();
			int oldCurrentIdx = mLauncher.getWorkspace().getCurrentPage();

			int delScreen = 0;
			int rcount = 0;
			boolean isFull = false;
			// With 18 pages, slot (2,2) of the second management page is the 18th slot, because 2
			// pages × 9 cells = 18. If a page rather than the add cell fills it, the grid has no
			// add cell, so one is re-added 300 ms after the deletion.
			if (mLauncher.getWorkspace().getPageCount()==18)
			{
				CellLayout cl = (CellLayout) mLauncher.getScreenMngPagedView().getPageAt(1);
				ScreenMngCellView cv = (ScreenMngCellView) cl.getChildAt(2,2);
				if(cv!=null&&!cv.isAddPage()){
					isFull =true;
				}
			}
			// remove specified page
			mLauncher.getWorkspace().removeEmptyScreenAt(mIndex);
            mLauncher.getWorkspace().getPageIndicator().setVisibility(
                    INVISIBLE);
			// Example: deleting page 2 while home is page 4 moves home to 3; the current page
			// moves left whenever the deleted index is at or before it.
			if (mIndex < oldHomeIdx) { // home page shifts left
				mLauncher.getWorkspace().setDefaultPage(oldHomeIdx - 1);
			} 
			if(mIndex <= oldCurrentIdx)
			{
				
				mLauncher.getWorkspace().setCurrentPage(oldCurrentIdx - 1);

			}


			// now update description of all previews
			for (int i = 0; i < mLauncher.getScreenMngPagedView().getPageCount(); i++) {
				final CellLayout cl = (CellLayout) mLauncher.getScreenMngPagedView().getPageAt(i);
				for (int r = 0; r < 3; r++) {
					for (int c = 0; c < 3; c++) {
						ScreenMngCellView cell = (ScreenMngCellView) cl.getChildAt(c, r);
						if (cell != null) {
							rcount++; // cell index 
							if (cell == this) { // self
								// Collapses the cell vertically. When the animation ends, the cell
								// is removed from its grid and from the paged view's order by its
								// own index, which the loop never changes.
								mDismissAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f);
								delScreen = rcount-1;
								mDismissAnim.setDuration(DISMISS_ANIMATION_DURATION);
								mDismissAnim.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {
										cl.removeView(ScreenMngCellView.this);

										 mLauncher.getScreenMngPagedView().removeItemInScreenOrder(getIndex());
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}
								});
								mDismissAnim.start();
							} else {
								// Cells after the deleted page shift down one index. If the
								// deleted page was the current one, each cell recomputes its
								// current-page highlight against the workspace's new current page.
								if (cell.getIndex() > mIndex) {
									cell.setIndex(cell.getIndex() - 1);
								}
								if (mIndex == oldCurrentIdx) {
									if (cell.getIndex() ==mLauncher.getWorkspace().getCurrentPage() ) {

										cell.setDefault(true);
									} else {
										cell.setDefault(false);
									}
								}
								cell.updateDescription();

							}
						}
					}
				}
			}
			mLauncher.getScreenMngPagedView().movewPreviewsFrom(delScreen);
			if (isFull )
			{
				mLauncher.getScreenMngPagedView().addAddPageDelayed(300);
			}
		} 
		else if (mAddImgView.getVisibility() == VISIBLE
				&& mLauncher.getWorkspace().getPageCount() <= 18) {
				if(!isAddCellMode) {
					isAddCellMode =true;
					   if(mLauncher.getWorkspace().getPageCount()<18)
					   {
						   mLauncher.getWorkspace().addEmptyScreenBeforeAddPage();
			                mLauncher.getWorkspace().getPageIndicator().setVisibility(
			                        INVISIBLE);
			                mLauncher.getScreenMngPagedView().addEmptyDelItem(true, false);

					   }
					   else
					   {
						   mLauncher.getWorkspace().removeEmptyAddScreen();
						   mLauncher.getWorkspace().addEmptyScreen();
			                mLauncher.getWorkspace().getPageIndicator().setVisibility(
			                        INVISIBLE);
			                mLauncher.getScreenMngPagedView().addEmptyDelItem(true, true);
			                setAddPage(false);
			                isAddCellMode =false;
					   }

				}
		}else {
			// A tap on a normal page's preview or background makes it the snap target and leaves
			// management mode.
			mLauncher.getScreenMngPagedView().setSnapCellLayoutIndex(mIndex);
			mLauncher.exitScreenManagementMode(false,false);
			

		}
	}

	// View.OnLongClickListener overrides
	@Override
	public boolean onLongClick(View v) {
		// The paged view's handler decides whether the long click is consumed.
		return mLauncher.getScreenMngPagedView().onLongClick(v);
	}
}
