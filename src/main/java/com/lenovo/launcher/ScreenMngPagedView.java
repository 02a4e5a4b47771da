/*
 * Shows each workspace page as a thumbnail in a paged grid of three by three cells, lets the user
 * reorder pages by dragging them, keeps a trailing add-page cell, and zooms between the workspace
 * and this grid. Workspace page i sits on grid page i / 9, at column (i % 9) % 3 and row (i % 9) /
 * 3, and the column is mirrored in right-to-left layouts; most methods repeat this mapping. A long
 * press empties the pressed cell and starts a drag, onDragOver arms a delayed alarm, the alarm
 * runs realTimeReorder to slide cells toward the empty slot, and onDrop fills that slot, rebuilds
 * screenOrder and reorders the real workspace pages to match. A Handler runs the delayed preview
 * refreshes and cell animations. The steps share fields such as mEmptyCell, mTargetCell,
 * screenOrder, mCol, mRow and mDragInProgress, so the order of calls matters.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

import java.util.ArrayList;

/**
 * One instance is drag source, drop target and drag scroller at once, so the same object starts
 * each reorder drag and receives it.
 */
public class ScreenMngPagedView extends PagedViewWithDraggableItems implements
		DragSource, View.OnLongClickListener, DropTarget, DragScroller {
	private static final String TAG = "ScreenMngPagedView";

	/**
	 * The grid is fixed at three by three, so one grid page holds nine workspace pages. Row
	 * indices here are computed as tmp / MAX_CELLY, which gives the row only because MAX_CELLY
	 * equals MAX_CELLX.
	 */
	public static final int MAX_CELLX = 3;
	public static final int MAX_CELLY = 3;
	/**
	 * Spacing around the drag bitmap, used halved in beginDragShared for the visual offset and
	 * vertical position.
	 */
	public static final int DRAG_BITMAP_PADDING = 2;

	/**
	 * Milliseconds the drag must stay over a new target cell before realTimeReorder runs, so brief
	 * passes over cells do not shuffle them.
	 */
	private static final int REORDER_DELAY = 250;
	/**
	 * Duration in milliseconds of each cell slide or scale during reorders, insertions and
	 * removals.
	 */
	private static final int REORDER_ANIMATION_DURATION = 230;

	/**
	 * Item index kept for restoring the shown page; -1 means unset, and getSaveInstanceStateIndex
	 * fills it lazily.
	 */
	private int mSaveInstanceStateItemIndex = -1;
	/**
	 * Number of workspace pages, refreshed from the workspace by updatePageCounts before most
	 * layout math.
	 */
	private int pageCnt = 0;
	private boolean mInScrollArea = false;
	private CellLayout mDragTargetLayout = null;
	private CellLayout mDragOverlappingLayout = null;
	private final int[] mTempXY = new int[2];
	private boolean mDragInProgress = false;
	/**
	 * The next three arrays are [column, row, grid page] triples: mTargetCell is the cell under
	 * the drag, mPreviousTargetCell is the last target an alarm was armed for, and mEmptyCell is
	 * the slot the dragged cell left, which realTimeReorder moves as it shifts cells.
	 */
	private int[] mTargetCell = new int[3];
	private int[] mPreviousTargetCell = new int[3];
	private int[] mEmptyCell = new int[3];
	/**
	 * Delays realTimeReorder until the drag has rested on one target for REORDER_DELAY.
	 */
	private Alarm mReorderAlarm = new Alarm();
	private Alarm mOnExitAlarm = new Alarm();
	/**
	 * Workspace indices of the home page and of the page to snap to on exit; -1 means unset.
	 * screenReorder remaps both after a reorder.
	 */
	private int mHomeIndex = -1;
	private int mSnapIndex = -1;
	private Launcher mLauncher;
	private DragController mDragController;
	private View mCurrentDragView;
	/**
	 * Old workspace page indices, listed in the new visual order; filled by updatePageIndex and
	 * read by screenReorder. Floats are stored, so lookups use float keys such as (float)
	 * mHomeIndex.
	 */
	private ArrayList<Float> screenOrder = new ArrayList<Float>();
	/**
	 * True only while onSizeChanged re-runs the data setup; syncPages and syncPageItems then keep
	 * the existing cells instead of rebuilding them.
	 */
	private boolean mInSizeChangedStatus = false;
	/**
	 * Grid column and row of the cell the exit animation zooms from, set by onExit and also read
	 * by snapToBackPage.
	 */
	private int mCol = 0;
	private int mRow = 0;
	/**
	 * The running enter or exit zoom animation, kept so a new one can end the old one first and so
	 * isAnimationStarted can report it.
	 */
	private AnimatorSet set = null;

	/**
	 * With alpha, the grid and the workspace page cross-fade during the zoom; without it, an
	 * update listener swaps their visibility at a scale threshold.
	 */
	private boolean mUseAlpha = true;
	/**
	 * Wall-clock time the grid was entered, used to report the time spent in it on exit.
	 */
	private long mStartTime = 0;

	/**
	 * Number of grid pages: the workspace page count divided by nine, rounded up.
	 */
	private int mNumPages;
	private int mContentWidth;
	private int mContentHeight;
	/**
	 * Pixel size of one grid cell, set by setupPage; also the distance of the slide animations and
	 * the row step in the zoom target.
	 */
	private int mCellWidth;
	private int mCellHeight;

	/**
	 * The cell being dragged; onDrop only places a view when the dropped item is this same object.
	 */
	private ScreenMngCellView mCurrentDragInfo;
	/**
	 * Cells that the next Handler animation message acts on; onSizeChanged and addEmptyDelItem
	 * reset their leftover translation or scale.
	 */
	private ScreenMngCellView mMoveRightScreenMngCellView = null;
	private ScreenMngCellView mShowScreenMngCellView = null;
	private ScreenMngCellView mMoveLeftScreenMngCellView = null;
	/**
	 * Single slot for the workspace index whose preview is pending. A later updatePreviewAt
	 * overwrites it, so every pending MSG_UPDATE_PREVIEW refreshes the latest index.
	 */
	private int mNeedUpdatePreviewIdx = -1;

	private static final int MSG_MOVERIGHT_ANIMATION = 100;
	private static final int MSG_SHOW_ANIMATION = 200;
	private static final int MSG_MOVELEFT_ANIMATION = 300;
	private static final int MSG_MOVETONEXTSCREEN_ANIMATION = 400;
	private static final int MSG_ADD_ADDPAGE = 500;
	private static final int MSG_UPDATE_PREVIEW = 600;
	private static final int MSG_RESET_DRAGINPROGRESS = 700;
	private static final int MSG_UPDATE_ALL_PREVIEWS = 800;

	/**
	 * Milliseconds to wait before copying one page preview, set by updatePreviewAt.
	 */
	private static final int UPDATE_PREVIEW_DELAY = 2000;
	/**
	 * Runs the delayed work: cell slide and scale animations, adding the add page, preview copies,
	 * and clearing the drag-in-progress flag.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOVERIGHT_ANIMATION:
				if (mMoveRightScreenMngCellView != null) {
					mMoveRightScreenMngCellView.setVisibility(View.VISIBLE);
					// The cell slides from one cell width to the left back into its current X.
					int oriX = (int) mMoveRightScreenMngCellView.getX();
					ObjectAnimator moverightAnim = ObjectAnimator.ofFloat(
							mMoveRightScreenMngCellView, "X", new float[] {
									oriX - mCellWidth, oriX });
					moverightAnim.setDuration(REORDER_ANIMATION_DURATION);
					moverightAnim.start();
				}
				break;
			case MSG_MOVETONEXTSCREEN_ANIMATION:
				break;
			case MSG_SHOW_ANIMATION:
				if (mShowScreenMngCellView != null) {
					mShowScreenMngCellView.setVisibility(View.VISIBLE);
					// The cell grows vertically from zero height; once it ends, the cell leaves
					// add-cell mode.
					ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(
							mShowScreenMngCellView, "scaleY", new float[] {
									0.0f, 1.0f });
					AnimatorSet set = new AnimatorSet();
					set.setDuration(REORDER_ANIMATION_DURATION);
					set.play(scaleAnim);
					set.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mShowScreenMngCellView.setAddCellMode(false);
						}
					});
					set.start();
				}
				break;
			case MSG_MOVELEFT_ANIMATION: {
				if (mMoveLeftScreenMngCellView != null) {
					mMoveLeftScreenMngCellView.setVisibility(View.VISIBLE);
					float oriX = mMoveLeftScreenMngCellView.getX();
					float oriY = mMoveLeftScreenMngCellView.getY();
					// The cell lands at its new spot while starting one cell to the right and two
					// rows higher, so it appears to move in from where it was before it crossed a
					// grid page.
					ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(
							mMoveLeftScreenMngCellView, "X", new float[] {
									oriX + mCellWidth, oriX });
					ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(
							mMoveLeftScreenMngCellView, "Y", new float[] {
									oriY - mCellHeight * 2.0f, oriY });
					AnimatorSet set = new AnimatorSet();
					set.setDuration(REORDER_ANIMATION_DURATION);
					set.play(translateXAnim).with(translateYAnim);
					set.start();
				}
				break;
			}
			case MSG_ADD_ADDPAGE:
				addAddPage();
				break;
			case MSG_UPDATE_PREVIEW: {
				// Maps the workspace index to a grid cell. For example, index 13 gives grid page
				// 1, tmp 4, column 1 and row 1; in a right-to-left layout the column becomes 3 - 1
				// - 1 = 1.
				CellLayout cl = (CellLayout) mLauncher.getWorkspace()
						.getPageAt(mNeedUpdatePreviewIdx);
				if (cl != null) {
					Bitmap pre = cl.getPreview();
					int page = mNeedUpdatePreviewIdx
							/ (MAX_CELLX * MAX_CELLY);
					int tmp = mNeedUpdatePreviewIdx % (MAX_CELLX * MAX_CELLY);
					int c = tmp % MAX_CELLX;
					if (isLayoutRtl()) {
						c = MAX_CELLX - c - 1;
					}
					int r = tmp / MAX_CELLY;
					ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) ((CellLayout) getPageAt(page))
							.getChildAt(c, r);
					if (mScreenMngCellView != null) {
						// A missing or recycled workspace preview clears the thumbnail rather than
						// handing a recycled bitmap to the cell.
						if (pre == null || pre.isRecycled()) {
							mScreenMngCellView.setPreviewBitmap(null);
						} else {
							mScreenMngCellView.setPreviewBitmap(pre);
						}
					}
				}
			}
				break;
			// Posted after a drop, so long presses stay blocked until the drop animations have had
			// time to run.
			case MSG_RESET_DRAGINPROGRESS:
				mDragInProgress = false;
				break;
			case MSG_UPDATE_ALL_PREVIEWS: {
				// Same mapping as MSG_UPDATE_PREVIEW, applied to every workspace page, then the
				// whole grid is redrawn.
				for (int i = 0; i < pageCnt; i++) {
					CellLayout layout = (CellLayout) mLauncher.getWorkspace()
							.getPageAt(i);
					if (layout != null) {
						Bitmap pre = layout.getPreview();
						int page = i / (MAX_CELLX * MAX_CELLY);
						int tmp = i % (MAX_CELLX * MAX_CELLY);
						int c = tmp % MAX_CELLX;
						if (isLayoutRtl()) {
							c = MAX_CELLX - c - 1;
						}
						int r = tmp / MAX_CELLY;
						ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) ((CellLayout) getPageAt(page))
								.getChildAt(c, r);
						if (mScreenMngCellView != null) {
							if (pre == null || pre.isRecycled()) {
								mScreenMngCellView.setPreviewBitmap(null);
							} else {
								mScreenMngCellView.setPreviewBitmap(pre);
							}
						}
					}
				}
				postInvalidate();
			}
				break;
			}
		}
	};

	public ScreenMngPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getCellCountX() {
		return mCellCountX;
	}

	@Override
	public int getCellCountY() {
		return mCellCountY;
	}

	/**
	 * Must run before any method that reads mLauncher or mDragController; it also fixes the grid
	 * at MAX_CELLX by MAX_CELLY.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		mLauncher = launcher;
		mDragController = dragController;
		mCellCountX = MAX_CELLX;
		mCellCountY = MAX_CELLY;
	}

	/**
	 * Setting the home cell also makes it the workspace default page, so both stay in step.
	 */
	public void setHomeCellLayoutIndex(int idx) {
		mHomeIndex = idx;
		mLauncher.getWorkspace().setDefaultPage(mHomeIndex);
	}

	public void setSnapCellLayoutIndex(int idx) {
		mSnapIndex = idx;
	}

	/**
	 * The first call builds every page. Later calls rebuild only when the workspace page count
	 * changed and otherwise just refresh the thumbnails. Either way the home index is re-read from
	 * the workspace default.
	 */
	public void initData() {
		if (!isDataReady()) {
			setDataIsReady();
			setMeasuredDimension(0, 0);
			onDataReady(0, 0);
		} else {
			int oldPageCnt = pageCnt;
			updatePageCounts();
			if (oldPageCnt != pageCnt) {
				// recycle data
				recycleData();
				// init data
				setMeasuredDimension(0, 0);
				onDataReady(0, 0);
			} else {
				updatePreviews();
			}
		}
		setHomeCellLayoutIndex(mLauncher.getWorkspace().getDefaultPageIndex());
	}

	/**
	 * Dropping all grid pages; the next onDataReady rebuilds them.
	 */
	public void recycleData() {
		removeAllViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stop running cell animations before the pages are laid out again.
		if (mMoveRightScreenMngCellView != null) {
			mMoveRightScreenMngCellView.animate().cancel();
			mMoveRightScreenMngCellView.setTranslationX(0);
		}
		if (mShowScreenMngCellView != null) {
			mShowScreenMngCellView.animate().cancel();
			mShowScreenMngCellView.setScaleY(1.0f);
		}
		// The current page is captured after super and restored after the rebuild, so a rotation
		// keeps the user on the same grid page.
		super.onSizeChanged(w, h, oldw, oldh);
		int pageIdx = getCurrentPage();
		if (getVisibility() == View.VISIBLE) {
			// With the flag set, syncPages only re-measures existing pages and syncPageItems only
			// clears previews, so cells survive the resize; the previews are copied again after
			// one second.
			mInSizeChangedStatus = true;
			setDataIsReady();
			onDataReady(0, 0);
			setCurrentPage(pageIdx);
			updateAllPreviewsDelayed(1000);
		} else {
			// While hidden, the data is only marked stale, so the next initData rebuilds it from
			// scratch.
			mIsDataReady = false;
		}
		mInSizeChangedStatus = false;
	}

	public void updateAllPreviewsDelayed(long mills) {
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_ALL_PREVIEWS, mills);
	}

	/**
	 * Passing -1 stores the value but schedules nothing.
	 */
	public void updatePreviewAt(int idx) {
		mNeedUpdatePreviewIdx = idx;
		if (mNeedUpdatePreviewIdx != -1) {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PREVIEW,
					UPDATE_PREVIEW_DELAY);
		}
	}

	/**
	 * Walks grid cells in page, row, column order and pairs each present cell with the next
	 * workspace page, so count is the workspace index. Each cell gets that page's preview, its
	 * add-page state, the current-page marker and the index through setup.
	 */
	public void updatePreviews() {
		int currentIdx = mLauncher.getCurrentWorkspaceScreen();
		int count = 0;
		for (int i = 0; i < mNumPages; i++) {
			CellLayout cl = (CellLayout) getPageAt(i);
			if (cl != null) {
				for (int r = 0; r < MAX_CELLY; r++) {
					for (int c = 0; c < MAX_CELLX; c++) {
						ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) cl
								.getChildAt(c, r);
						if (mScreenMngCellView != null) {
							// count only advances for cells whose workspace page exists, so a
							// missing page does not skip an index.
							CellLayout pg = (CellLayout) mLauncher.getWorkspace().getPageAt(count);
							if(pg != null){
								Bitmap pre = pg.getPreview();
								if(pre == null || pre.isRecycled()){
									mScreenMngCellView.setPreviewBitmap(null);
								} else{
									mScreenMngCellView.setPreviewBitmap(pre);
								}

								if (pg.getAddImage() != null
										&& pg.getAddImage().getVisibility() == View.VISIBLE) {
									mScreenMngCellView.setAddPage(true);
								}else{
									mScreenMngCellView.setAddPage(false);
								}
								if (currentIdx == count) {
									mScreenMngCellView.setDefault(true);
								} else {
									mScreenMngCellView.setDefault(false);
								}
								mScreenMngCellView.setup(count);
								count++;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True while the zoom animation is running; callers can use it to avoid starting work
	 * mid-zoom.
	 */
	public boolean isAnimationStarted(){
		return set != null && set.isStarted();
	}
	
	/**
	 * Zooms between the workspace page and its thumbnail. Entering, this view shrinks from
	 * scaleFactor to 1 while the page shrinks from 1 to 1/scaleFactor, both about the same screen
	 * point, so the page appears to become its cell; exiting runs the values in reverse.
	 */
	public void startEnteringAnimation(boolean isEntering) {
		if (isEntering) {
			mStartTime = System.currentTimeMillis();
			UmengHelper.onPageCommit(getContext(), "ScreenManager_Enter", 0);
		} else {
			// Whole seconds since entering, by integer division: 5999 ms reports 5.
			long duration = (System.currentTimeMillis() - mStartTime) / 1000;
			UmengHelper.onPageCommit(getContext(), "ScreenManager_Exit",
					duration);
		}

		final int managerLeft = getLeft();
		final int managerTop = getTop();
		final int managerWidth = getWidth();
		final Workspace workspace = mLauncher.getWorkspace();
		final CellLayout cellLayout;
		final ScreenMngCellView currentCell;
		// The workspace's next page is used rather than its current one, so a workspace still
		// settling zooms from its destination page.
		final int pageIdx = workspace.getNextPage();
		setCurrentPage(pageIdx
				/ (ScreenMngPagedView.MAX_CELLX * ScreenMngPagedView.MAX_CELLY));

		final View page = workspace.getChildAt(pageIdx);

		final int pageLeft = workspace.getPaddingLeft();
		final int pageTop = workspace.getPaddingTop();
		final int pageWidth = page.getWidth();
		final int pageHeight = page.getHeight();
		Resources res = getResources();
		int targetWidth = res
				.getDimensionPixelSize(R.dimen.screenmng_preview_width);
		int targetHeight = res
				.getDimensionPixelSize(R.dimen.screenmng_preview_height);

		int previewTop = res
				.getDimensionPixelSize(R.dimen.screenmng_cell_paddingtop)
				+ res.getDimensionPixelSize(R.dimen.screenmng_preview_margintop);

		// The larger of the two ratios is used so the page covers the cell in both directions. For
		// example, a 900 by 1500 page and a 300 by 400 preview give 3 and 3.75, so 3.75.
		float scaleFactor = pageWidth * 1.0f / targetWidth;
		if (pageHeight * 1.0f / targetHeight > scaleFactor) {
			scaleFactor = pageHeight * 1.0f / targetHeight;
		}

		int col = 0;
		int row = 0;
		// x1 and y1 are the top-centre of the workspace page; x2 and y2, chosen below, are the
		// top-centre of the cell's preview on the grid.
		final int x1 = pageLeft + pageWidth / 2;
		int y1 = pageTop;
		final int x2;
		final int y2;

		boolean isRtl = isLayoutRtl();
		int tmp = pageIdx % (MAX_CELLX * MAX_CELLY);
		col = tmp % MAX_CELLX;
		row = tmp / MAX_CELLY;
		if (isRtl) {
			col = MAX_CELLX - col - 1;
		}

		// On exit the cell comes from onExit, which must have run first, rather than from the
		// workspace's next page.
		if (!isEntering) {
			col = mCol;
			row = mRow;
		}

		cellLayout = (CellLayout) getPageAt(pageIdx
				/ (ScreenMngPagedView.MAX_CELLX * ScreenMngPagedView.MAX_CELLY));
		currentCell = (ScreenMngCellView) cellLayout.getChildAt(col, row);

		// Column centres lie at one sixth, one half and five sixths of the grid width.
		switch (col) {
		case 0:
			x2 = managerLeft + managerWidth / 6;
			break;
		case 1:
			x2 = managerLeft + managerWidth / 2;
			break;
		case 2:
			x2 = managerLeft + managerWidth * 5 / 6;
			break;
		default:
			x2 = managerLeft + managerWidth / 2;
			break;
		}

		// Rows step down by one cell height from the preview's top offset.
		switch (row) {
		case 0:
			y2 = managerTop + previewTop;
			break;
		case 1:
			y2 = managerTop + previewTop + mCellHeight;
			break;
		case 2:
			y2 = managerTop + previewTop + mCellHeight * 2;
			break;
		default:
			y2 = managerTop + previewTop + mCellHeight;
			break;
		}

		// A scale s about pivot p maps x to p + s(x - p); solving p + s(x2 - p) = x1 gives p =
		// (s·x2 - x1)/(s - 1). For example, s = 3, x2 = 150 and x1 = 450 give p = 0, and 0 + 3·150
		// = 450. The page, scaled by 1/s about that same screen point, maps x1 back onto x2.
		this.setPivotX((x2 * scaleFactor - x1) / (scaleFactor - 1) - managerLeft);
		page.setPivotX((x2 * scaleFactor - x1) / (scaleFactor - 1) - pageLeft);
		this.setPivotY((y2 * scaleFactor - y1) / (scaleFactor - 1) - managerTop);
		page.setPivotY((y2 * scaleFactor - y1) / (scaleFactor - 1) - pageTop);

		ObjectAnimator scaleXAnim;
		ObjectAnimator scaleYAnim;
		ObjectAnimator alphaAnim;
		ObjectAnimator pageScaleXAnim;
		ObjectAnimator pageScaleYAnim;
		ObjectAnimator pageAlphaAnim;

		if (isEntering) {
			scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", new float[] {
					scaleFactor, 1f });
			scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", new float[] {
					scaleFactor, 1f });
			alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[] {
					0.0f, 1.0f });
			pageScaleXAnim = ObjectAnimator.ofFloat(page, "scaleX",
					new float[] { 1.0f, 1f / scaleFactor });
			pageScaleYAnim = ObjectAnimator.ofFloat(page, "scaleY",
					new float[] { 1.0f, 1f / scaleFactor });
			pageAlphaAnim = ObjectAnimator.ofFloat(page, "alpha", new float[] {
					1.0f, 0.0f });
		} else {
			scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", new float[] {
					1f, scaleFactor });
			scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", new float[] {
					1f, scaleFactor });
			alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[] {
					1.0f, 0.0f });
			pageScaleXAnim = ObjectAnimator.ofFloat(page, "scaleX",
					new float[] { 1f / scaleFactor, 1.0f });
			pageScaleYAnim = ObjectAnimator.ofFloat(page, "scaleY",
					new float[] { 1f / scaleFactor, 1.0f });
			pageAlphaAnim = ObjectAnimator.ofFloat(page, "alpha", new float[] {
					0.0f, 1.0f });
		}

		// Ending the previous zoom first makes its end listener restore visibility and layers
		// before the new one starts.
		if (set != null) {
			set.end();
		}

		// Hardware layers keep the scaling cheap during the zoom; onAnimationEnd sets both views
		// back to no layer.
		if (isHardwareAccelerated()) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
			buildLayer();
			page.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			page.buildLayer();
		}

		set = new AnimatorSet();
		set.setDuration(400);
		if (mUseAlpha) {
			set.play(scaleXAnim).with(scaleYAnim).with(pageScaleYAnim)
					.with(pageScaleXAnim).with(alphaAnim).with(pageAlphaAnim);
		} else {
			set.play(scaleXAnim).with(scaleYAnim).with(pageScaleYAnim)
					.with(pageScaleXAnim);
			// Without alpha, the workspace shows while this view's scale is above 1.5 and the
			// thumbnail cell shows below it, so only one of them is visible at a time.
			scaleXAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = Float.valueOf(animation
									.getAnimatedValue().toString());
							if (value > 1.5) {
								if (workspace != null) {
									workspace.setAlpha(1.0f);
								}
								if (currentCell != null) {
									currentCell.setAlpha(0.0f);
								}
							} else {
								if (workspace != null) {
									workspace.setAlpha(0.0f);
								}
								if (currentCell != null) {
									currentCell.setAlpha(1.0f);
								}
							}

						}
					});
		}

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {
				// A cancelled zoom only releases the orientation lock and the animating flag;
				// visibility is left where it was.
				mLauncher.unlockScreenOrientation(false);
				mLauncher.setAnimating(false,"ScreenManagement Exit Animation");
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mLauncher.unlockScreenOrientation(false);
				mDragInProgress = false;

				workspace.setEnableEffect(true);
				if (isHardwareAccelerated()) {
					setLayerType(View.LAYER_TYPE_NONE, null);
					page.setLayerType(View.LAYER_TYPE_NONE, null);
				}

				// Exiting shows the workspace, indicator and hotseat again and hides this view;
				// entering resets the page's scale and alpha and hides the workspace, so the grid
				// alone remains.
				if (!isEntering) {
					mLauncher.getWorkspace().setVisibility(View.VISIBLE);
					mLauncher.mIndicator.setVisibility(View.VISIBLE);
					mLauncher.getHotseat().setVisibility(View.VISIBLE);
					mLauncher.getWorkspace().requestChildrenLayout();
					mLauncher.setWillOpenScreenMngMode(false);
					mLauncher.getWorkspace().getPageIndicator()
							.setAlpha(1.0f);
					if (mUseAlpha) {
						for (int i = 0; i < workspace.getChildCount(); i++) {
							workspace.getChildAt(i).setAlpha(1.0f);
						}
					}
					setVisibility(View.INVISIBLE);
				} else {
					page.setScaleX(1.0f);
					page.setScaleY(1.0f);
					page.setAlpha(1.0f);
					mLauncher.getWorkspace().setVisibility(View.INVISIBLE);
					mLauncher.getWorkspace().getPageIndicator()
							.setAlpha(0.0f);
					pageEndMoving();
				}
				// The page pivot goes back to its centre so later workspace effects are not skewed
				// by the zoom pivot.
				page.setPivotX(page.getWidth() / 2.0f);
				page.setPivotY(page.getHeight() / 2.0f);
				mLauncher.setAnimating(false,"ScreenManagement Exit Animation");
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				// The orientation lock and mDragInProgress hold for the whole zoom, so long
				// presses are ignored until it ends.
				mLauncher.lockScreenOrientation();
				mDragInProgress = true;
				workspace.setEnableEffect(false);
				setVisibility(View.VISIBLE);
				mLauncher.getWorkspace().setVisibility(View.VISIBLE);
				if (!isEntering) {
					// On exit the workspace pages are first made transparent so only the zooming
					// grid is visible; onAnimationEnd restores their alpha.
					getPageIndicator().setVisibility(View.INVISIBLE);
					if (mUseAlpha) {
						for (int i = 0; i < workspace.getChildCount(); i++) {
							workspace.getChildAt(i).setAlpha(0.0f);
						}
					}
				}
				mLauncher.setAnimating(true,"ScreenManagement Entering Animation");
			}
		});
		set.start();
	}

	/**
	 * Runs after the workspace gained a trailing add page: the previous add cell at index pageCnt
	 * - 2 becomes a normal screen, and a new add cell is placed at index pageCnt - 1, on the same
	 * grid page or on a new one when that page is full.
	 */
	public void addEmptyDelItem(boolean needAnim) {
		updatePageCounts();
		// Any unfinished slide or scale from an earlier call is stopped and reset first, so the
		// new animations start from the cells' rest positions.
		if (mMoveRightScreenMngCellView != null) {
			mMoveRightScreenMngCellView.animate().cancel();
			mMoveRightScreenMngCellView.setTranslationX(0);
		}
		if (mShowScreenMngCellView != null) {
			mShowScreenMngCellView.animate().cancel();
			mShowScreenMngCellView.setScaleY(1.0f);
		}
		boolean isRtl = isLayoutRtl();
		// Grid page of index pageCnt - 2, which is 1 once that index is at least 9. For example,
		// pageCnt 5 gives tmp 3, column 0 and row 1.
		int page = pageCnt > (MAX_CELLX * MAX_CELLY + 1) ? 1 : 0;
		CellLayout cl = (CellLayout) getPageAt(page);
		int tmp = (pageCnt - 2) % (MAX_CELLX * MAX_CELLY);
		int c = tmp % MAX_CELLX;
		int r = tmp / MAX_CELLY;
		if (isRtl) {
			c = mCellCountX - c - 1;
		}
		if (needAnim) {
			final ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) cl
					.getChildAt(c, r);
			if (mScreenMngCellView != null) {
				mScreenMngCellView.setAddPage(false);
				mScreenMngCellView.setScaleY(0.0f);
				ViewPropertyAnimator animator = mScreenMngCellView.animate()
						.scaleY(1.0f);
				animator.setStartDelay(100);
				animator.setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						mScreenMngCellView.setAddCellMode(false);
					}
				});
				animator.start();
				mShowScreenMngCellView = mScreenMngCellView;
			}
		}
		// With room on that page the new cell goes to index pageCnt - 1; for pageCnt 5 that is tmp
		// 4, column 1 and row 1.
		if (cl.getItemChildCount() < (MAX_CELLX * MAX_CELLY)) {
			final ScreenMngCellView mNewScreenMngCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			mNewScreenMngCellView.init();
			mNewScreenMngCellView.setup(pageCnt - 1);
			mNewScreenMngCellView.setAddPage(true);
			mNewScreenMngCellView.setDefault(false);
			tmp = (pageCnt - 1) % (MAX_CELLX * MAX_CELLY);
			c = tmp % MAX_CELLX;
			r = tmp / MAX_CELLY;
			if (isRtl) {
				c = mCellCountX - c - 1;
			}
			CellLayout.LayoutParams cllp = new CellLayout.LayoutParams(c, r, 1,
					1);
			cl.addViewToCellLayout(mNewScreenMngCellView, -1, pageCnt - 1,
					cllp, false);

			if (needAnim) {
				// The new add cell slides in from one cell to the left, and the Handler's
				// move-right message can act on it through mMoveRightScreenMngCellView.
				mNewScreenMngCellView.setTranslationX(-mCellWidth);
				mNewScreenMngCellView.animate().translationX(0).start();
				mMoveRightScreenMngCellView = mNewScreenMngCellView;
			}
			// screenOrder is only appended to when a drag has already filled it, so the new index
			// stays part of a pending order.
			if (screenOrder != null && screenOrder.size() > 0) {
				screenOrder.add((float) mNewScreenMngCellView.getIndex());
			}
		} else {
			// The page is full, for example pageCnt 10 leaves index 8 in the last cell of page 0,
			// so a new grid page is made and the add cell takes its first cell.
			CellLayout newcl = new AppsCustomizeCellLayout(getContext());
			if (isHardwareAccelerated()) {
				newcl.enableHardwareLayer(true, -1);
			} else {
				newcl.setChildrenDrawnWithCacheEnabled(true);
				newcl.setChildrenDrawingCacheEnabled(true);
			}
			setupPage(newcl);
			addView(newcl, new PagedView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final ScreenMngCellView mNewScreenMngCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			mNewScreenMngCellView.init();
			mNewScreenMngCellView.setup(pageCnt - 1);
			mNewScreenMngCellView.setAddPage(true);
			mNewScreenMngCellView.setDefault(false);
			c = 0;
			if (isRtl) {
				c = mCellCountX - c - 1;
			}
			CellLayout.LayoutParams cllp = new CellLayout.LayoutParams(c, 0, 1,
					1);
			newcl.addViewToCellLayout(mNewScreenMngCellView, -1, pageCnt - 1,
					cllp, false);
			if (screenOrder != null && screenOrder.size() > 0) {
				screenOrder.add((float) mNewScreenMngCellView.getIndex());
			}
		}
	}

	/**
	 * Add a empty delete item.
	 */
	public void addEmptyDelItem(boolean needAnim, boolean isMax_Screen_Count) {
		// Same as the one-argument version, except that the previous add cell is always switched
		// to a normal screen, with or without animation, and a true isMax_Screen_Count targets
		// cell (2, 2) and adds no new grid page or cell.
		updatePageCounts();
		if (mMoveRightScreenMngCellView != null) {
			mMoveRightScreenMngCellView.animate().cancel();
			mMoveRightScreenMngCellView.setTranslationX(0);
		}
		if (mShowScreenMngCellView != null) {
			mShowScreenMngCellView.animate().cancel();
			mShowScreenMngCellView.setScaleY(1.0f);
		}
		boolean isRtl = isLayoutRtl();
		int page = pageCnt > (MAX_CELLX * MAX_CELLY + 1) ? 1 : 0;
		CellLayout cl = (CellLayout) getPageAt(page);
		int tmp = (pageCnt - 2) % (MAX_CELLX * MAX_CELLY);
		int c = tmp % MAX_CELLX;
		int r = tmp / MAX_CELLY;
		if (isRtl) {
			c = mCellCountX - c - 1;
		}
		// At the page limit the cell in the last column and last row of the chosen grid page is
		// the one switched, whatever pageCnt gives.
		if (isMax_Screen_Count) {
			c = 2;
			r = 2;
		}
		final ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) cl
				.getChildAt(c, r);
		if (mScreenMngCellView != null) {
			mScreenMngCellView.setAddPage(false);
			if (needAnim) {
				mScreenMngCellView.setScaleY(0.0f);
				ViewPropertyAnimator animator = mScreenMngCellView.animate()
						.scaleY(1.0f);
				animator.setStartDelay(100);
				animator.setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						mScreenMngCellView.setAddCellMode(false);
					}
				});
				animator.start();
			} else {
				// Without animation, add-cell mode is left at once instead of when the scale ends.
				mScreenMngCellView.setAddCellMode(false);
			}
			mShowScreenMngCellView = mScreenMngCellView;
		}
		if (cl.getItemChildCount() < (MAX_CELLX * MAX_CELLY)) {
			final ScreenMngCellView mNewScreenMngCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			mNewScreenMngCellView.init();
			mNewScreenMngCellView.setup(pageCnt - 1);
			mNewScreenMngCellView.setAddPage(true);
			mNewScreenMngCellView.setDefault(false);
			tmp = (pageCnt - 1) % (MAX_CELLX * MAX_CELLY);
			c = tmp % MAX_CELLX;
			r = tmp / MAX_CELLY;
			if (isRtl) {
				c = mCellCountX - c - 1;
			}
			CellLayout.LayoutParams cllp = new CellLayout.LayoutParams(c, r, 1,
					1);
			cl.addViewToCellLayout(mNewScreenMngCellView, -1, pageCnt - 1,
					cllp, false);

			if (needAnim) {
				mNewScreenMngCellView.setTranslationX(-mCellWidth);
				mNewScreenMngCellView.animate().translationX(0).start();
				mMoveRightScreenMngCellView = mNewScreenMngCellView;
			}
			if (screenOrder != null && screenOrder.size() > 0) {
				screenOrder.add((float) mNewScreenMngCellView.getIndex());
			}
		} else {
			CellLayout newcl = new AppsCustomizeCellLayout(getContext());
			if (isHardwareAccelerated()) {
				newcl.enableHardwareLayer(true, -1);
			} else {
				newcl.setChildrenDrawnWithCacheEnabled(true);
				newcl.setChildrenDrawingCacheEnabled(true);
			}
			// At the page limit no grid page is added and the inflated add cell is never placed.
			if (!isMax_Screen_Count) {
				setupPage(newcl);
				addView(newcl, new PagedView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			final ScreenMngCellView mNewScreenMngCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			mNewScreenMngCellView.init();
			mNewScreenMngCellView.setup(pageCnt - 1);
			mNewScreenMngCellView.setAddPage(true);
			mNewScreenMngCellView.setDefault(false);
			c = 0;
			if (isRtl) {
				c = mCellCountX - c - 1;
			}
			CellLayout.LayoutParams cllp = new CellLayout.LayoutParams(c, 0, 1,
					1);
			if (!isMax_Screen_Count) {
				newcl.addViewToCellLayout(mNewScreenMngCellView, -1,
						pageCnt - 1, cllp, false);
			}
			if (screenOrder != null && screenOrder.size() > 0) {
				screenOrder.add((float) mNewScreenMngCellView.getIndex());
			}
		}
	}

	/**
	 * Every entry above obj is decremented so the others stay contiguous, then obj is removed.
	 */
	public void removeItemInScreenOrder(float obj) {
		if (screenOrder != null && screenOrder.size() > 0) {
			for (int i = 0; i < screenOrder.size(); i++) {
				if (screenOrder.get(i) > obj) {
					screenOrder.set(i, screenOrder.get(i) - 1);
				}
			}
			// The float cast boxes the value, so this is ArrayList.remove(Object), which removes
			// the first equal entry rather than the element at an index.
			screenOrder.remove((float) obj);
		}
	}

	/**
	 * Closes a gap after a workspace page was removed: the cell for old index i + 1 moves to index
	 * i for every i from idx up to the new last page. Cells on the same grid page slide in place;
	 * a cell crossing to the previous grid page is moved there and animated by the Handler.
	 */
	public void movewPreviewsFrom(final int idx) {
		// Taken before updatePageCounts so a grid page emptied by the removal can be detected and
		// removed at the end.
		int oldNumPages = mNumPages;
		updatePageCounts();
		boolean isRtl = isLayoutRtl();
		for (int i = idx; i < pageCnt; i++) {
			int page = (i + 1) / (MAX_CELLX * MAX_CELLY);
			int tmp = (i + 1) % (MAX_CELLX * MAX_CELLY);
			int c = tmp % MAX_CELLX;
			int r = tmp / MAX_CELLY;
			if (isRtl) {
				c = mCellCountX - c - 1;
			}
			CellLayout cl = (CellLayout) getPageAt(page);
			if (cl != null) {
				final ScreenMngCellView child = (ScreenMngCellView) cl
						.getChildAt(c, r);
				if (child != null) {
					int newPage = i / (MAX_CELLX * MAX_CELLY);
					tmp = i % (MAX_CELLX * MAX_CELLY);
					int newC = tmp % MAX_CELLX;
					int newR = tmp / MAX_CELLY;
					if (isRtl) {
						newC = mCellCountX - newC - 1;
					}
					// Same grid page: animateChildToPosition slides the cell one step back, with a
					// 100 ms delay.
					if (newPage == page) {
						cl.animateChildToPosition(child, newC, newR,
								REORDER_ANIMATION_DURATION, 100, true, true);
					} else {
						CellLayout newCl = (CellLayout) getPageAt(newPage);
						cl.removeViewAt(c, r);
						CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
								newC, newR, 1, 1);

						newCl.addViewToCellLayout(child, -1, i, lp, false);
						// The moved cell stays hidden until the move-left message makes it visible
						// and starts its slide.
						child.setVisibility(View.INVISIBLE);
						mMoveLeftScreenMngCellView = child;
						mHandler.sendEmptyMessageDelayed(MSG_MOVELEFT_ANIMATION,
								0);
					}
				}
			}
		}
		if (oldNumPages != mNumPages) {
			// The emptied last grid page is removed.
			removeView(getPageAt(oldNumPages - 1));
		}
	}

	/**
	 * Removes the workspace's empty add screen and its add cell from the last grid page, counting
	 * the cells that remain there, then lets movewPreviewsFrom close the gap.
	 */
	public void removeAddPage() {
		mLauncher.getWorkspace().removeEmptyAddScreen();
		mLauncher.getWorkspace().getPageIndicator().setVisibility(View.INVISIBLE);
		final CellLayout cl = (CellLayout) getPageAt(mNumPages - 1);
		int count = 0;
		for (int r = 0; r < MAX_CELLY; r++) {
			for (int c = 0; c < MAX_CELLX; c++) {
				final ScreenMngCellView cell = (ScreenMngCellView) cl
						.getChildAt(c, r);
				if (cell != null) {
					if (cell.isAddPage()) {
						cl.removeView(cell);
					} else {
						count++;
					}
				}
			}
		}

		if (count != (MAX_CELLX * MAX_CELLY) * 2) {
			movewPreviewsFrom(pageCnt - 1);
		}
	}

	/**
	 * Posts MSG_ADD_ADDPAGE, so addAddPage runs on the UI thread after the delay.
	 */
	public void addAddPageDelayed(long mills) {
		mHandler.sendEmptyMessageDelayed(MSG_ADD_ADDPAGE, mills);
	}

	/**
	 * Adds the add page only while the workspace is not shown and has fewer than 18 pages, that is
	 * two grid pages of nine, then adds its cell without animation.
	 */
	public void addAddPage() {
		if ((mLauncher == null || mLauncher.getWorkspace().getVisibility() != View.VISIBLE)
				&& mLauncher.getWorkspace().getPageCount() < 18) {
			mLauncher.getWorkspace().addEmptyAddScreen();
			mLauncher.getWorkspace().getPageIndicator().setVisibility(View.INVISIBLE);
			addEmptyDelItem(false, false);
		}
	}

	/**
	 * Called by initData and onSizeChanged; the width and height arguments are not used, and the
	 * content size comes from the measured size minus padding.
	 */
	protected void onDataReady(int width, int height) {
		// Now that the data is ready, we can calculate the content width and
		// height
		updatePageCounts();
		mContentWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		mContentHeight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();

		// Opens the grid page that holds the saved index, or page 0 when none is saved or it is
		// out of range.
		int page = getPageForComponent(mSaveInstanceStateItemIndex);
		invalidatePageData(page, false);

	}

	/**
	 * Index of the middle item on the current grid page, or -1 when there are no pages or the page
	 * is empty. For example, page 1 with 5 cells gives 9 + 5 / 2 = 11.
	 */
	private int getMiddleComponentIndexOnCurrentPage() {
		int i = -1;
		if (getPageCount() > 0) {
			int currentPage = getCurrentPage();
			AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(currentPage);
			ShortcutAndWidgetContainer childrenLayout = layout
					.getShortcutsAndWidgets();
			int numItemsPerPage = mCellCountX * mCellCountY;
			int childCount = childrenLayout.getChildCount();
			if (childCount > 0) {
				i = (currentPage * numItemsPerPage) + (childCount / 2);
			}
		}
		return i;
	}

	int getSaveInstanceStateIndex() {
		if (mSaveInstanceStateItemIndex == -1) {
			mSaveInstanceStateItemIndex = getMiddleComponentIndexOnCurrentPage();
		}
		return mSaveInstanceStateItemIndex;
	}

	/**
	 * Out-of-range indices, including -1, fall back to page 0; otherwise, for example, index 11 is
	 * on page 11 / 9 = 1.
	 */
	int getPageForComponent(int index) {
		if (index < 0 || index >= pageCnt)
			return 0;

		int numItemsPerPage = mCellCountX * mCellCountY;
		return (index / numItemsPerPage);
	}

	/**
	 * Negative indices are ignored so an unset value does not clear a saved one.
	 */
	void restorePageForIndex(int index) {
		if (index < 0)
			return;
		mSaveInstanceStateItemIndex = index;
	}

	/**
	 * Clears the saved index and returns to the first page only when not already there.
	 */
	public void reset() {
		mSaveInstanceStateItemIndex = -1;
		// Reset to the first page
		if (mCurrentPage != 0) {
			invalidatePageData(0);
		}
	}

	/**
	 * Rounds up, for example 10 workspace pages give 10 / 9 = 1 plus one for the remainder, so 2
	 * grid pages.
	 */
	public void updatePageCounts() {
		pageCnt = mLauncher.getWorkspace().getPageCount();
		int page = pageCnt / (MAX_CELLX * MAX_CELLY);
		if (pageCnt % (MAX_CELLX * MAX_CELLY) != 0) {
			page++;
		}
		mNumPages = page;
	}

	private void setVisibilityOnChildren(ViewGroup layout, int visibility) {
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			layout.getChildAt(i).setVisibility(visibility);
		}
	}

	public int getPageContentWidth() {
		return mContentWidth;
	}

	/**
	 * Fixes the grid and cell sizes, then measures the page once at most the content size.
	 * Children are hidden during that measure so they do not affect it, and are shown again
	 * afterwards.
	 */
	private void setupPage(CellLayout layout) {
		layout.setGridSize(MAX_CELLX, MAX_CELLY);

		Resources res = getResources();
		// These sizes are also kept in fields, where slide distances and zoom targets read them.
		mCellWidth = res
				.getDimensionPixelSize(R.dimen.screenmng_cell_real_width);
		mCellHeight = res
				.getDimensionPixelSize(R.dimen.screenmng_cell_real_height);

		layout.setCellDimensions(mCellWidth, mCellHeight);

		// Note: We force a measure here, since the page may not have been
		// measured yet when the layout calculations are done.

		layout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);

		layout.setInvertIfRtl(true);

		// Hide all children so that they are not measured
		setVisibilityOnChildren(layout, View.GONE);

		// Measure the grid content
		int widthSpecMode = MeasureSpec.makeMeasureSpec(mContentWidth,
				MeasureSpec.AT_MOST);
		int heightSpecMode = MeasureSpec.makeMeasureSpec(mContentHeight,
				MeasureSpec.AT_MOST);

		// We want each page to have the same minimum width as the page content
		layout.setMinimumWidth(getPageContentWidth());
		layout.measure(widthSpecMode, heightSpecMode);
		// Restore visibility of all of the children
		setVisibilityOnChildren(layout, View.VISIBLE);
	}

	/**
	 * Appends one empty grid page and asks for its data to be synced again.
	 */
	public void addNewPage() {
		CellLayout layout = new AppsCustomizeCellLayout(getContext());
		if (isHardwareAccelerated()) {
			layout.enableHardwareLayer(true, -1);
		} else {
			layout.setChildrenDrawnWithCacheEnabled(true);
			layout.setChildrenDrawingCacheEnabled(true);
		}

		setupPage(layout);

		addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		invalidatePageData();

	}

	@Override
	public void syncPages() {
		// During a resize the existing pages are only re-measured, so their cells and drag state
		// survive; otherwise every page is recreated from mNumPages.
		if (mInSizeChangedStatus) {
			for (int i = 0; i < mNumPages; i++) {
				CellLayout cl = (CellLayout) getPageAt(i);
				if (cl != null) {
					setupPage(cl);
				}
			}
		} else {
			removeAllViews();

			Context context = getContext();
			for (int i = 0; i < mNumPages; ++i) {
				CellLayout layout = new AppsCustomizeCellLayout(context);
				if (isHardwareAccelerated()) {
					layout.enableHardwareLayer(true, i);
				} else {
					layout.setChildrenDrawnWithCacheEnabled(true);
					layout.setChildrenDrawingCacheEnabled(true);
				}

				setupPage(layout);
				addView(layout, new PagedView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Fills one grid page with cells for workspace indices page * 9 up to pageCnt, exclusive. For
	 * example, page 1 with pageCnt 12 fills indices 9 to 11.
	 */
	@Override
	public void syncPageItems(int page, boolean immediate) {
		boolean isRtl = isLayoutRtl();
		int numCells = mCellCountX * mCellCountY;
		int startIndex = page * numCells;
		int endIndex = Math.min(startIndex + numCells, pageCnt);

		CellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);

		// During a resize the cells are kept: their previews are cleared, to be copied again by
		// the delayed refresh, and the current screen is marked again.
		if (mInSizeChangedStatus) {
			for (int i = 0; i < layout.getItemChildCount(); i++) {
				ScreenMngCellView cell = (ScreenMngCellView) layout.mShortcutsAndWidgets.getChildAt(i);
				cell.setPreviewBitmap(null);
				if(cell.getIndex() == mLauncher.getCurrentWorkspaceScreen()){
					cell.setDefault(true);
				}
			}
			return;
		}

		// Otherwise the page is emptied and rebuilt from the workspace.
		layout.removeAllViews();

		int currentIdx = mLauncher.getCurrentWorkspaceScreen();
		for (int i = startIndex; i < endIndex; i++) {
			CellLayout cl = (CellLayout) mLauncher.getWorkspace().getPageAt(i);
			ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			// Stops filling the page if the layout gives no cell view.
			if (mScreenMngCellView == null)
				break;
			mScreenMngCellView.init();
			if (cl.getAddImage() != null
					&& cl.getAddImage().getVisibility() == View.VISIBLE) {
				mScreenMngCellView.setAddPage(true);
			} else {
				mScreenMngCellView.setAddPage(false);
			}
			if (!mInSizeChangedStatus) {
				Bitmap pre = cl.getPreview();
				if (pre == null || pre.isRecycled()) {
					mScreenMngCellView.setPreviewBitmap(null);
				} else {
					mScreenMngCellView.setPreviewBitmap(pre);
				}
			}
			if (currentIdx == i) {
				mScreenMngCellView.setDefault(true);
			} else {
				mScreenMngCellView.setDefault(false);
			}
			mScreenMngCellView.setup(i);

			// Position within the page, row-major: index 10 on page 1 gives 1, so x 1 and y 0;
			// index 9 gives x 0, which becomes 2 when mirrored right to left.
			int index = i - startIndex;
			int x = index % mCellCountX;
			int y = index / mCellCountX;

			if (isRtl) {
				x = mCellCountX - x - 1;
			}

			layout.addViewToCellLayout(mScreenMngCellView, -1, i,
					new CellLayout.LayoutParams(x, y, 1, 1), false);
		}
	}

	@Override
	public void initSphereDrawAdapter() {
	}

	@Override
	public void initDrawPageAdaper() {
	}

	/**
	 * The old layout exits and reverts its temporary state before the new one enters, keeping
	 * enter and exit calls paired.
	 */
	void setCurrentDropLayout(CellLayout layout) {
		if (mDragTargetLayout != null) {
			mDragTargetLayout.revertTempState();
			mDragTargetLayout.onDragExit();
		}
		mDragTargetLayout = layout;
		if (mDragTargetLayout != null) {
			mDragTargetLayout.onDragEnter();
		}
	}

	/**
	 * Only one layout is marked as overlapped at a time; the old one is cleared before the new one
	 * is set.
	 */
	void setCurrentDragOverlappingLayout(CellLayout layout) {
		if (mDragOverlappingLayout != null) {
			mDragOverlappingLayout.setIsDragOverlapping(false);
		}
		mDragOverlappingLayout = layout;
		if (mDragOverlappingLayout != null) {
			mDragOverlappingLayout.setIsDragOverlapping(true);
		}
		// invalidate to always draw the drag outline
		invalidate();
	}

	@Override
	public boolean onEnterScrollArea(int x, int y, int direction) {
		boolean result = false;
		mInScrollArea = true;

		// Direction 0 means the neighbour before the next page, any other value the one after; it
		// counts only if that page exists.
		final int page = getNextPage() + (direction == 0 ? -1 : 1);
		// We always want to exit the current layout to ensure parity of enter
		// / exit
		setCurrentDropLayout(null);

		if (0 <= page && page < getPageCount()) {
			CellLayout layout = (CellLayout) getPageAt(page);
			setCurrentDragOverlappingLayout(layout);
			invalidate();
			result = true;
		}
		return result;
	}

	public CellLayout getCurrentDropLayout() {
		return (CellLayout) getPageAt(getNextPage());
	}

	/**
	 * Only acts after onEnterScrollArea; it re-enters whatever page is now current as both drop
	 * and overlap layout.
	 */
	@Override
	public boolean onExitScrollArea() {
		boolean result = false;
		if (mInScrollArea) {
			invalidate();
			CellLayout layout = getCurrentDropLayout();
			setCurrentDropLayout(layout); // update with current layout
			setCurrentDragOverlappingLayout(layout);

			result = true;
			mInScrollArea = false;
		}
		return result;
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	/**
	 * Rebuilds screenOrder from the cells' current grid positions: entry k holds the old workspace
	 * index of the k-th cell, and the cell is renumbered to k. For example, swapping the first two
	 * cells of [0, 1, 2] gives [1, 0, 2].
	 */
	private void updatePageIndex() {
		screenOrder.clear();
		for (int i = 0; i < mNumPages; i++) {
			CellLayout cl = (CellLayout) getPageAt(i);
			for (int r = 0; r < MAX_CELLY; r++) {
				for (int c = 0; c < MAX_CELLX; c++) {
					ScreenMngCellView mScreenMngCellView = (ScreenMngCellView) cl
							.getChildAt(c, r);
					if (mScreenMngCellView != null) {
						screenOrder.add((float) mScreenMngCellView.getIndex());
						mScreenMngCellView.setIndex(screenOrder.size() - 1);
					}
				}
			}
		}
	}

	/**
	 * Chooses where the exit zoom lands: the home page, the workspace's current page, or the snap
	 * page, and stores its column and row for startEnteringAnimation and snapToBackPage.
	 */
	public void onExit(boolean backToDefaultPage, boolean backToCurrentPage) {
		boolean isRtl = isLayoutRtl();
		final int num = backToDefaultPage ? mHomeIndex : (backToCurrentPage ? mLauncher.getWorkspace().getCurrentPage() : mSnapIndex);
		int tmp = num % (MAX_CELLX * MAX_CELLY);
		mCol = tmp % MAX_CELLX;
		mRow = tmp / MAX_CELLY;
		if (isRtl) {
			mCol = MAX_CELLX - mCol - 1;
		}
	}

	/**
	 * Applies screenOrder to the workspace: it collects the pages and their screen ids in the new
	 * order, removes and re-adds every page, maps the home, snap and current indices through the
	 * new order, and stores the new order in the workspace and the model.
	 */
	private void screenReorder() {
		ArrayList<CellLayout> cellLayoutList = new ArrayList<CellLayout>();
		ArrayList<Long> screenOrderList = new ArrayList<Long>();
		CellLayout page;
		for (int i = 0; i < screenOrder.size(); i++) {
			page = (CellLayout) mLauncher.getWorkspace().getPageAt(screenOrder.get(i).intValue());
			cellLayoutList.add(page);
			screenOrderList.add(mLauncher.getWorkspace().getIdForScreen(page));
		}

		int current = mLauncher.getWorkspace().getCurrentPage();
		mLauncher.getWorkspace().removeAllViews();

		for (int i = 0; i < screenOrder.size(); i++) {
			page = cellLayoutList.get(i);
			// Pages that are missing or already have a parent again are skipped, so none is added
			// twice.
			if (null != page && page.getParent() == null) {
				mLauncher.getWorkspace().addView(page);
			}
		}

		if (mHomeIndex != -1) {
			// indexOf finds the new position of the old index. With screenOrder [1, 0, 2], old
			// home 0 moves to position 1.
			int num = screenOrder.indexOf((float) mHomeIndex);
			setHomeCellLayoutIndex(num);
		}

		if (mSnapIndex != -1) {
			int num = screenOrder.indexOf((float) mSnapIndex);
			setSnapCellLayoutIndex(num);
		}

		mLauncher.getWorkspace().setCurrentPage(
				screenOrder.indexOf((float) current));

		mLauncher.getWorkspace().updateScreenOrder(screenOrderList);
		mLauncher.getModel().updateWorkspaceScreenOrder(getContext(),
				screenOrderList);

		// The default page is kept in range: above the last page it moves to the second-to-last
		// page, which holds the last real screen when the last one is the add page, and below 0 it
		// becomes 0.
		if (mLauncher.getWorkspace().getDefaultPageIndex() > mLauncher
				.getWorkspace().getPageCount() - 1) {
			mLauncher.getWorkspace().setDefaultPage(
					Math.max(0,
							mLauncher.getWorkspace().getPageCount() - 2));
		}

		if (mLauncher.getWorkspace().getDefaultPageIndex() < 0) {
			mLauncher.getWorkspace().setDefaultPage(0);
		}
	}

	public void snapToClickPage() {
		mLauncher.getWorkspace().snapToPage(mSnapIndex, 1, false);
	}

	/**
	 * Rebuilds the workspace index from the current grid page and mCol, mRow, undoing the
	 * right-to-left mirroring. For example, page 1, column 2, row 0 gives 9 + 2 = 11.
	 */
	public void snapToBackPage() {
		int idx = getCurrentPage() * (MAX_CELLX * MAX_CELLY);
		idx += (isLayoutRtl() ? MAX_CELLX - mCol - 1 : mCol) + mRow * MAX_CELLY;
		mLauncher.getWorkspace().snapToPage(idx);
	}

	/**
	 * Places the dragged cell into mEmptyCell. Then it renumbers and reorders the workspace pages,
	 * re-adds the add page after 300 ms and clears the drag flag after 350 ms. A drop of any other
	 * item only clears the flag.
	 */
	@Override
	public void onDrop(DragObject dragObject) {
		ScreenMngCellView item = (ScreenMngCellView) dragObject.dragInfo;
		if (item == mCurrentDragInfo) {
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCurrentDragView
					.getLayoutParams();
			lp.cellX = mEmptyCell[0];
			lp.cellY = mEmptyCell[1];
			CellLayout layout = (CellLayout) getPageAt(mEmptyCell[2]);
			// The view is detached first, since it can have a parent again when the drop arrives
			// through onDropCompleted.
			if (mCurrentDragView.getParent() != null) {
				((ViewGroup) mCurrentDragView.getParent())
						.removeView(mCurrentDragView);
			}
			layout.addViewToCellLayout(mCurrentDragView, -1, item.getIndex(),
					lp, true);
			// An undrawn drag view cannot be animated, so the cell is simply shown and the drag
			// view is not kept for a post-animation cleanup.
			if (dragObject.dragView.hasDrawn()) {
				mLauncher.getDragLayer().animateViewIntoPosition(
						dragObject.dragView, mCurrentDragView);
			} else {
				dragObject.deferDragViewCleanupPostAnimation = false;
				mCurrentDragView.setVisibility(View.VISIBLE);
			}
			// updatePageIndex must run before screenReorder, which reads screenOrder.
			updatePageIndex();
			addAddPageDelayed(300);
			screenReorder();
			mHandler.sendEmptyMessageDelayed(MSG_RESET_DRAGINPROGRESS, 350);
		} else {
			mDragInProgress = false;
		}
	}

	/**
	 * Returns the centre of the drag region: the touch point minus the touch offset gives its
	 * top-left, plus half the region's size. The recycle array is filled in place when given,
	 * which avoids a new allocation.
	 */
	private float[] getDragViewVisualCenter(int x, int y, int xOffset,
			int yOffset, DragView dragView, float[] recycle) {
		float res[];
		if (recycle == null) {
			res = new float[2];
		} else {
			res = recycle;
		}
		// These represent the visual top and left of drag view if a dragRect
		// was provided. If a dragRect was not provided, then they correspond to
		// the actual view left and top, as the dragRect is in that case taken
		// to be the entire dragView.
		int left = x - xOffset;
		int top = y - yOffset;

		// In order to find the visual center, we shift by half the dragRect
		res[0] = left + dragView.getDragRegion().width() / 2;
		res[1] = top + dragView.getDragRegion().height() / 2;

		return res;
	}

	/**
	 * Compares two [column, row, page] triples by page, then row, then column. For example, [0, 1,
	 * 0] is after [2, 0, 0], since row 1 follows row 0 on the same page.
	 */
	private boolean readingOrderGreaterThan(int[] v1, int[] v2) {
		if (v1[2] > v2[2] || (v1[2] == v2[2] && (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0])))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the supposed empty slot already holds a cell, in which case realTimeReorder does
	 * nothing.
	 */
	private boolean checkCellNotEmpty(int[] empty) {
		CellLayout layout = (CellLayout) getPageAt(empty[2]);
		return layout != null && layout.getChildAt(empty[0], empty[1]) != null;
	}

	/**
	 * Shifts every cell between the empty slot and the target one step toward the empty slot, in
	 * reading order, moving the empty slot along each time until it reaches the target. For
	 * example, empty [0, 0, 0] and target [2, 0, 0]: the cell at column 1 moves to 0, empty
	 * becomes 1, then the cell at column 2 moves to 1 with a 30 ms delay.
	 */
	private void realTimeReorder(int[] empty, int[] target) {
		int delay = 0;
		// Each move starts later than the last, with the step shrinking by a tenth: 0, 30, 57, 81
		// ms and so on.
		float delayAmount = 30;

		if (checkCellNotEmpty(empty)) {
			return;
		}

		if (readingOrderGreaterThan(target, empty)) {
			// An empty slot in the last column of the last row can only be followed on the next
			// grid page, so the scan starts there.
			boolean screenWrap = !(empty[0] < getCellCountX() - 1 || empty[1] < getCellCountY() - 1);
			int startScreen = screenWrap ? empty[2] + 1 : empty[2];
			for (int i = startScreen; i <= target[2]; i++) {
				CellLayout layout = (CellLayout) getPageAt(i);
				if (layout == null) {
					continue;
				}
				// An empty slot in the last column is followed by the next row's first cell, so
				// the scan starts one row lower.
				boolean wrap = empty[0] >= getCellCountX() - 1;
				int startY = (i == empty[2] ? (wrap ? empty[1] + 1 : empty[1])
						: 0);
				int endY = ((i < target[2]) ? getCellCountY() - 1 : target[1]);
				for (int y = startY; y <= endY; y++) {
					int startX;
					if ((i == empty[2]) && (y == empty[1])) {
						startX = empty[0] + 1;
					} else {
						startX = 0;
					}
					int endX;
					if ((i == target[2]) && (y == target[1])) {
						endX = target[0];
					} else {
						endX = getCellCountX() - 1;
					}
					for (int x = startX; x <= endX; x++) {
						ScreenMngCellView v = (ScreenMngCellView) layout
								.getChildAt(x, y);
						if (v != null) {
							// Same page: the cell slides, and the empty slot moves to where the
							// cell was only if the move succeeds.
							if (empty[2] == i) {
								if (layout.animateChildToPosition(v, empty[0],
										empty[1],
										REORDER_ANIMATION_DURATION, delay, true, true)) {
									empty[0] = x;
									empty[1] = y;
									empty[2] = i;
									delay += delayAmount;
									delayAmount *= 0.9;
								}
							} else {
								// The cell is on a later page than the empty slot, so it is moved
								// across pages into the empty cell on the earlier page.
								CellLayout layout2 = (CellLayout) getPageAt(empty[2]);
								if (layout2 != null) {
									CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
											empty[0], empty[1], 1, 1);
									layout.removeView(v);
									if (layout2.addViewToCellLayout(v, -1,
											v.getIndex(), lp, true)) {
										empty[0] = x;
										empty[1] = y;
										empty[2] = i;
										delay += delayAmount;
										delayAmount *= 0.9;
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Target before the empty slot: a mirrored scan backwards from the cell before the
			// empty slot down to the target, with a cell in the first column of the first row
			// wrapping to the previous grid page.
			boolean screenWrap = empty[0] == 0 && empty[1] == 0;
			int startScreen = screenWrap ? empty[2] - 1 : empty[2];
			for (int i = startScreen; i >= target[2]; i--) {
				CellLayout layout = (CellLayout) getPageAt(i);
				if (layout == null) {
					continue;
				}
				// An empty slot in the first column is preceded by the last cell of the row above.
				boolean wrap = empty[0] == 0;
				int startY = (i == empty[2] ? (wrap ? empty[1] - 1 : empty[1])
						: getCellCountY() - 1);
				int endY = ((i > target[2]) ? 0 : target[1]);
				for (int y = startY; y >= endY; y--) {
					int startX;
					if ((i == empty[2]) && (y == empty[1])) {
						startX = empty[0] - 1;
					} else {
						startX = getCellCountX() - 1;
					}
					int endX;
					if ((i == target[2]) && (y == target[1])) {
						endX = target[0];
					} else {
						endX = 0;
					}
					for (int x = startX; x >= endX; x--) {
						ScreenMngCellView v = (ScreenMngCellView) layout
								.getChildAt(x, y);
						if (v != null) {
							if (empty[2] == i) {
								if (layout.animateChildToPosition(v, empty[0],
										empty[1],
										REORDER_ANIMATION_DURATION, delay,
										true, true)) {
									empty[0] = x;
									empty[1] = y;
									empty[2] = i;
									delay += delayAmount;
									delayAmount *= 0.9;
								}
							} else {
								CellLayout layout2 = (CellLayout) getPageAt(empty[2]);
								if (layout2 != null) {
									CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
											empty[0], empty[1], 1, 1);
									layout.removeView(v);
									if (layout2.addViewToCellLayout(v, -1,
											v.getId(), lp, true)) {
										empty[0] = x;
										empty[1] = y;
										empty[2] = i;
										delay += delayAmount;
										delayAmount *= 0.9;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Alarm callback; it works on the shared mEmptyCell and mTargetCell, and realTimeReorder
	 * updates mEmptyCell in place.
	 */
	private OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
		@Override
		public void onAlarm(Alarm alarm) {
			realTimeReorder(mEmptyCell, mTargetCell);
		}
	};

	@Override
	public void onDragEnter(DragObject dragObject) {
		// Clearing the previous target makes the first onDragOver always arm the reorder alarm.
		mPreviousTargetCell[0] = -1;
		mPreviousTargetCell[1] = -1;
		mPreviousTargetCell[2] = -1;
		mOnExitAlarm.cancelAlarm();

		if (dragObject.dragInfo instanceof ScreenMngCellView) {
			final ScreenMngCellView item = (ScreenMngCellView) dragObject.dragInfo;
			// Posted so the item's layout params are read after pending layout work has run.
			post(new Runnable() {
				@Override
				public void run() {
					CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item
							.getLayoutParams();
					mEmptyCell[0] = lp.cellX;
					mEmptyCell[1] = lp.cellY;
					mEmptyCell[2] = getCurrentPage();
				}
			});
		}
	}

	/**
	 * Turns the drag's visual centre into a [column, row, page] target on the current grid page,
	 * and re-arms the reorder alarm only when that target changes, so a drag resting on one cell
	 * reorders once after REORDER_DELAY.
	 */
	@Override
	public void onDragOver(DragObject dragObject) {
		final CellLayout layout;
		DragView dragView = dragObject.dragView;

		// Ensure that we have proper bounds for determining the nearest
		// neighbour
		float[] r = getDragViewVisualCenter(dragObject.x, dragObject.y,
				dragObject.xOffset, dragObject.yOffset, dragView, null);
		// Converts from drag-layer coordinates to this view's coordinates, and subtracts one
		// viewport width when the current page is not the first.
		r[0] -= getLeft();
		r[1] -= getTop();
		if (getCurrentPage() > 0) {
			r[0] -= this.getViewportWidth();
		}
		long downTime = SystemClock.uptimeMillis();
		MotionEvent translatedEv = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_MOVE, dragObject.x, dragObject.y, 0);
		translatedEv.recycle();
		// After the translation for the outer layout, we use the dragView's
		// current
		// visual center when updating the nearest cell.

		layout = (CellLayout) getPageAt(getCurrentPage());
		if (layout != null) {
			// The cell under the drag, taken or not: the grid marks its cells once a drop is made.
			layout.pointToCellExact((int) r[0], (int) r[1], mTargetCell);
			mTargetCell[2] = getCurrentPage();

			// pointToCellExact works in left-to-right columns, so in a right-to-left layout the
			// column is mirrored. For example, column 0 of 3 becomes 2.
			if (isLayoutRtl()) {
				// With a right-to-left layout, snap to the top *right* corner
				mTargetCell[0] = layout.getCountX() - mTargetCell[0] - 1;
			}

			if (mTargetCell[0] != mPreviousTargetCell[0]
					|| mTargetCell[1] != mPreviousTargetCell[1]
					|| mTargetCell[2] != mPreviousTargetCell[2]) {

				mReorderAlarm.cancelAlarm();

				mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
				mReorderAlarm.setAlarm(REORDER_DELAY);

				mPreviousTargetCell[0] = mTargetCell[0];
				mPreviousTargetCell[1] = mTargetCell[1];
				mPreviousTargetCell[2] = mTargetCell[2];
			}
		}
	}

	@Override
	public void onDragExit(DragObject dragObject) {
		// Leaving the grid cancels any pending reorder, so cells do not move after the drag has
		// left.
		mReorderAlarm.cancelAlarm();

		if (mInScrollArea) {
		}
	}

	/**
	 * Starts a drag with a bitmap of the cell taken from its drawing cache, placed at the cell's
	 * position in the drag layer and corrected for the drag layer's scale. The drag region leaves
	 * out the cell's top padding, so that padding is not rescaled while dragging.
	 */
	public void beginDragShared(View child, DragSource source) {
		child.buildDrawingCache(true);
		Bitmap b = child.getDrawingCache(true);
		int bmpWidth = b.getWidth();
		int bmpHeight = b.getHeight();
		float scale = mLauncher.getDragLayer().getLocationInDragLayer(child,
				mTempXY);
		// Centres the bitmap on the scaled view: if the bitmap equals the view width and the scale
		// is 1, the X is unchanged.
		int dragLayerX = Math
				.round(mTempXY[0] - (bmpWidth - scale * child.getWidth()) / 2);
		int dragLayerY = Math
				.round(mTempXY[1] - (bmpHeight - scale * bmpHeight) / 2 - DRAG_BITMAP_PADDING / 2);

		Point dragVisualizeOffset = null;
		Rect dragRect = null;
		int top = child.getPaddingTop();
		int paddingLeft = 0;
		int width = bmpWidth;
		int height = top + bmpHeight;
		dragLayerY += top;
		// Note: The dragRect is used to not rescale the padding of the
		// dragged item as we scale the view entering "touch" mode.
		dragVisualizeOffset = new Point(-DRAG_BITMAP_PADDING / 2,
				DRAG_BITMAP_PADDING / 2);
		dragRect = new Rect(paddingLeft, top, width, height);

		// The drag only starts when this view is the drag controller's scroller.
		if (mDragController.getDragScoller() == this) {
			mDragController.startDrag(b, dragLayerX, dragLayerY, source, child,
					DragController.DRAG_ACTION_MOVE, dragVisualizeOffset,
					dragRect, scale);
		}
		b.recycle();
	}

	/**
	 * Starts a reorder drag on a long press of a thumbnail. It is ignored while hidden, dragging
	 * is disabled, the pages are moving or a drag or zoom is running, and when the pressed view's
	 * parent is not a cell. The add cell cannot be dragged.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (getVisibility() == View.INVISIBLE
				|| !mLauncher.isDraggingEnabled() || isPageMoving()
				|| getDragProgress() || !(v.getParent() instanceof ScreenMngCellView)) {
			return true;
		}
		snapToDestination();
		ScreenMngCellView item = (ScreenMngCellView) v.getParent();
		if (item.isAddPage()) {
			return true;
		}
		// The add page is removed before the drag, so it is not part of the reorder; onDrop adds
		// it back later.
		removeAddPage();
		beginDragShared(item, this);
		mCurrentDragInfo = item;
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item
				.getLayoutParams();
		// The pressed cell's position becomes the empty slot, and removing the view from its
		// layout makes that cell really empty, which realTimeReorder checks.
		mEmptyCell[0] = lp.cellX;
		mEmptyCell[1] = lp.cellY;
		mEmptyCell[2] = getCurrentPage();
		mCurrentDragView = item;
		CellLayout layout = (CellLayout) getPageAt(mEmptyCell[2]);
		if (layout != null) {
			layout.removeView(mCurrentDragView);
		}
		mDragInProgress = true;
		return true;
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y,
			PointF vec) {
	}

	@Override
	public boolean acceptDrop(DragObject d) {
		return true;
	}

	/**
	 * The hit area covers the viewport plus one cell in each direction, measured with the
	 * screenmng_cell_width and screenmng_cell_height sizes in locals that hide the mCellWidth and
	 * mCellHeight fields.
	 */
	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		Resources res = getResources();
		int mCellWidth = res
				.getDimensionPixelSize(R.dimen.screenmng_cell_width);
		int mCellHeight = res
				.getDimensionPixelSize(R.dimen.screenmng_cell_height);

		outRect.left = 0;
		outRect.top = 0;
		outRect.right = getViewportWidth() + mCellWidth;
		outRect.bottom = getViewportHeight() + mCellHeight;
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	/**
	 * A failed drop still calls onDrop, so the dragged cell goes back into the empty slot instead
	 * of being lost; the page indicator is then updated in either case.
	 */
	@Override
	public void onDropCompleted(View target, DragObject d,
			boolean isFlingToDelete, boolean success) {
		if (!success) {
			onDrop(d);
		}
		mLauncher.getWorkspace().getPageIndicator()
				.processIndicatorAfterDrop(mLauncher.getWorkspace().isInEditViewMode());
	}

	/**
	 * True from a long press or the start of a zoom until the drop's delayed reset or the zoom's
	 * end; onLongClick uses it to block new drags.
	 */
	public boolean getDragProgress() {
		return mDragInProgress;
	}
}
