/*
 * Arranges the dock's item views in one horizontal row, either spaced one cell plus a gap apart or
 * stacked so that each item overlaps the one before it. Adding and removing items go through
 * performLayoutAnimation, which animates every visible child from its current x to a target x in a
 * single AnimatorSet and snaps the final layout when the set ends. Each item's slot number lives
 * in its ItemInfo.dockCellX, and the code rewrites it on every relayout. While an animation runs,
 * onLayout is held off by the dock view's anim-stacking flag and by mLayoutanimStart. setup must
 * run before any measure or layout, because those paths read mDockView.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.lenovo.launcherhdmarket.R;

public class VDockViewLayout extends XDockViewLayout {
	private static final String TAG = "XDockView";
	private Launcher mLauncher;
	private VDockView mDockView;
	private int mCellWidth = 0;
	private int mCellHeight = 0;
	/**
	 * Gap between neighbouring cells in spaced mode; the constructor sets it to 30 px.
	 */
	private int mCellDistance = 0;
	private int mStackMaxWidth = 0;

	/**
	 * Horizontal step between overlapping items in stack mode; it starts at half a cell, and
	 * adjustStackDistance resets it to a third of a cell or less.
	 */
	public int mCellStackDistance = 10;
	private AnimatorSet mLayoutanim;
	private IconCache mIconCache;
	private LauncherAppState mApp;
	private DeviceProfile mProfile;

	/**
	 * True from the start to the end of performLayoutAnimation's set; onLayout skips adjustLayout
	 * while it is set, so per-frame positions are not snapped back to the grid.
	 */
	private boolean mLayoutanimStart = false;

	/**
	 * Set on cancel and read in onAnimationEnd, which also fires after a cancel, so a cancelled
	 * run skips the final snap; it is cleared there.
	 */
	private boolean mLayoutanimCanceled;

	public VDockViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCellDistance = 30;
		mApp = LauncherAppState.getInstance();
		mProfile = mApp.getDynamicGrid().getDeviceProfile();
		mIconCache = mApp.getIconCache();

		// Height also comes from the profile's cell width, so cells are square; setCellWidth keeps
		// the same rule.
		mCellHeight = mProfile.cellWidthPx;
		mCellWidth = mProfile.cellWidthPx;
		mCellStackDistance = mCellWidth / 2;
	}

	public VDockViewLayout(Context context) {
		this(context, null);
	}

	public VDockViewLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setup(Launcher launcher, XDockView vdockView) {
		mLauncher = launcher;
		// The cast throws if the dock view is not a VDockView.
		mDockView = (VDockView) vdockView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only stack mode recomputes the overlap step here, and only when the height changes.
		if (mDockView.isStackMode()) {
			if (h != oldh) {
				adjustStackDistance();
				adjustStackedLayout();
			}
		}
	}

	@Override
	public View addItemView(ItemInfo info, int insertIndex) {
		View view = null;

		switch(info.itemType) {
		case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
		case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
		// Type 8 is handled like an application or shortcut and is built through
		// createDockViewShortcut.
		case 8:
			if (info.container == ItemInfo.NO_ID && info instanceof AppInfo) {
				// Came from all apps -- make a copy
				info = new ShortcutInfo((AppInfo)info);
			}
			view = mLauncher.createDockViewShortcut((ShortcutInfo)info);
			break;
		case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
			view = BaseFolderIcon.fromXml(R.layout.folder_icon, mLauncher, this,
					(FolderInfo) info, mIconCache);
			break;
		default:
            throw new IllegalStateException("Unknown item type: " + info.itemType);
		}

		float itemScale = mLauncher.getItemScale();
		// Scaling from the top-left pivot keeps the view's left and top edges where layout puts
		// them.
		view.setPivotX(0.0f);
		view.setPivotY(0.0f);
		view.setScaleX(itemScale);
		view.setScaleY(itemScale);
		view.setVisibility(View.INVISIBLE);
		
		addViewItem(view, insertIndex);
		info.dockCellX = insertIndex;
		if (!mDockView.isStackMode()) {
			// Passing the insert index makes the new child start at its own target x instead of
			// sliding in, and it also forces the grid (isToLeft) placement.
			performLayoutAnimation(insertIndex, false, null);
		} else {
			performLayoutAnimation(-1, true, null);
		}
		return view;
	}

	/**
	 * Chooses a target x for every visible child, animates all of them over 300 ms, then runs r
	 * and snaps to adjustLayout or adjustStackedLayout. In spaced mode the targets are either grid
	 * slots or, when the row is scrolled near its right end, a shift that closes the hidden
	 * child's gap from both sides.
	 */
	private void performLayoutAnimation(int index, boolean isStacking, Runnable r) {
		mDockView.setAnimStacking(true);
		boolean isToLeft = true;
		if (isStacking) {
			adjustStackDistance();
		}
		int screenWidth = mLauncher.getDisplayWidth();
		// left_len is how far the row's left edge sits off screen; right_len is how far its
		// measured width reaches past the right screen edge. Example: width 1000, screen 800, x =
		// -100 gives 100 and 100.
		int left_len = Math.abs(getRelativeX());
		int right_len = getMeasuredWidth() -left_len - screenWidth;
		int right_delta = right_len;
		// Shift mode is used only when the row overhangs the right edge by less than one slot, or
		// starts on screen without reaching the right edge, and has been scrolled by at least one
		// gap. A real insert index always keeps grid placement.
		if ((right_len > 0 && right_len < (mCellWidth+mCellDistance) )|| (getRelativeX()>= 0 && right_len < 0)) {
			if (Math.abs(getRelativeX()) >= mCellDistance) {
				isToLeft = false;
			}
			if (index != -1) {
				isToLeft = true;
			}
		}
		
		
		// Index of the last GONE child, or -1 if none, in which case every child counts as being
		// after it.
		int index_del = -1;
		for (int i= 0; i< getChildCount(); i++) {
			View item = getChildItemAt(i);
			if (item.getVisibility() == View.GONE) {
				index_del = i;
			}
		}
		
		int duration = 300;

		if (mLayoutanim != null && mLayoutanim.isRunning()) {
			// Cancelling runs the old listener's cancel and end callbacks, so the old set skips
			// its snap before this set is built.
			mLayoutanim.cancel();
		}
		
		mLayoutanim = LauncherAnimUtils.createAnimatorSet();
		int child_index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View item = getChildItemAt(i);
			if (item.getVisibility() == View.GONE) {
				continue;
			}
			ItemInfo info = (ItemInfo) item.getTag();
			int orginalIndex = info.dockCellX;
			final int width_count = mCellWidth;
			int mdistance;
			int from = getRelativeX(item);
			int to;
			if (!isStacking) {
				int z = from;
				if (!isToLeft) {
					int destLeft_len_delta = 0;
					if (right_len <= 1) {
						right_delta = 0;
					}
					// One slot (gap plus cell) is split between children before the hidden one,
					// which move right, and children after it, which move left. Example: cell 100,
					// gap 30, right_len 50, left_len 200 gives right 80 and left 50. With left_len
					// 40 the split becomes 40 and 90.
					destLeft_len_delta = mCellDistance + width_count - right_delta;
					
					int min = left_len;
					if (min < destLeft_len_delta) {
						destLeft_len_delta = min;
						right_delta = mCellDistance + width_count - destLeft_len_delta;
					}
					if (i > index_del) {
						z = z - right_delta;
					} else {
						z = z + destLeft_len_delta;
					}
				}
				else {
					// Grid slot for the child's rank among visible children, so GONE children
					// leave no hole.
					z = (mCellDistance + width_count) * (child_index)+ getPaddingLeft();
				}
				
				if (child_index == index) {
					from = z;
				}
				mdistance = z;
			}
			else {
				// Stack target is rank times the overlap step, corrected by the row's current
				// screen x.
				mdistance = mCellStackDistance * (child_index) + getPaddingLeft() - getRelativeX();
			}
			// Slot numbers are rewritten to visible rank even if the animation is later cancelled.
			info.dockCellX = child_index;
			child_index++;
			to = mdistance;
			
			ValueAnimator itemAnim = ValueAnimator.ofFloat(from, to);
			itemAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float fx = (Float) animation.getAnimatedValue();
					if (VDockViewLayout.this != null) {
						VDockViewLayout.this.setRelativeX(item, fx);
					}
				}
			});
			itemAnim.setInterpolator(new AccelerateInterpolator(0.2f));
			mLayoutanim.play(itemAnim);
		}

		// Applies one duration to every child animator in the set.
		mLayoutanim.setDuration(duration);
		final Runnable runnable = r;
		mLayoutanim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationStart(Animator animator) {
				mLayoutanimStart = true;
			}
			
			public void onAnimationCancel(Animator animation) {
				mLayoutanimCanceled = true;
			}
			
			public void onAnimationEnd(Animator animator) {
				mLayoutanimStart = false;

				// The runnable runs even after a cancel, before any snapping.
				if (runnable != null) {
					runnable.run();
				}
				
				if (!mLayoutanimCanceled) {
					if (isStacking) {
						adjustStackedLayout();
					} else {
						adjustLayout();
					}
					dumpItems();
				}
				mDockView.setAnimStacking(false);
				mLayoutanimCanceled = false;
			}
		});
		mLayoutanim.start();
	}
	
	@Override
	public boolean animateItemToPosition(View item, int toPosition, int duration) {
		if (item == null) {
			return false;
		}
		ItemInfo info = (ItemInfo)item.getTag();
		int formerPostion = info.dockCellX;
		if (formerPostion == toPosition) {
			return false;
		}
		if (toPosition >= getChildCount()) {
			toPosition = getChildCount() - 1;
		}
		if (!(formerPostion != toPosition && formerPostion != -1 && toPosition != -1)) {
			return false;
		}
		int startPosition,endPosition,delta;
		if(formerPostion < toPosition) {
			startPosition = formerPostion + 1;
			endPosition = toPosition;
			delta = -1;
		} else {
			startPosition = toPosition;
			endPosition = formerPostion - 1;
			delta = 1;
		}
		AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
		int i = 0;
		if (delta == 1) {
			// This pass walks downward, so startPosition is the last one handled and carries the
			// isLast flag that triggers the final adjustLayout.
			for (i = endPosition; i >= startPosition && i < getChildCount(); i--) {
				View icon = getChildItemAt(i);
				ItemInfo icon_info = (ItemInfo)icon.getTag();
				int preCellX = i;
				// Start and end x come from slot numbers rather than the icon's current x.
				int preDistance = (mCellWidth + mCellDistance) * preCellX + getPaddingLeft(); 
				icon_info.dockCellX = i + delta;
				int ndistance = (mCellWidth + mCellDistance) * icon_info.dockCellX + getPaddingLeft();
				ValueAnimator itemAnim = null;
				if( i == startPosition){
					itemAnim = initSwapAnimation(icon, icon_info,preDistance,ndistance,duration,true);
				} else {
					itemAnim = initSwapAnimation(icon, icon_info,preDistance,ndistance,duration,false);
				}
				anim.play(itemAnim);
			}
		} else {
			for (i = startPosition; i <= endPosition && i < getChildCount();i++) {
				View icon = getChildItemAt(i);
				ItemInfo icon_info = (ItemInfo)icon.getTag();
				int preCellX = i;
				int preDistance = (mCellWidth + mCellDistance) * preCellX + getPaddingLeft(); 
				icon_info.dockCellX = i + delta;
				int ndistance = (mCellWidth + mCellDistance) * icon_info.dockCellX + getPaddingLeft();
				ValueAnimator itemAnim = null;
				if( i == endPosition){
					itemAnim = initSwapAnimation(icon, icon_info,preDistance,ndistance,duration,true);
				} else {
					itemAnim = initSwapAnimation(icon, icon_info,preDistance,ndistance,duration,false);
				}
				anim.play(itemAnim);
			}
		}
		mDockView.setAdjustStatus(false);
		anim.start();
		
		int from = (mCellWidth + mCellDistance) * formerPostion + getPaddingLeft(); 
		int to = (mCellWidth + mCellDistance) * toPosition + getPaddingLeft();
		
		info.dockCellX = toPosition;
		setChildIndex(item, info.dockCellX);
		// The dragged item jumps straight to its new slot; only the displaced items animate.
		setRelativeX(item, to);
		return true;
	}
	
	private ValueAnimator initSwapAnimation(final View icon,final ItemInfo icon_info,int preDistance,final int mdistance,
			int duration, final boolean isLast) {
		ValueAnimator itemAnim = ValueAnimator.ofFloat(preDistance, mdistance);
		itemAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float fx = (Float) animation.getAnimatedValue();
				if (VDockViewLayout.this != null) {
					VDockViewLayout.this.setRelativeX(icon, fx);
				}
			}
		});
		itemAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// Applies the new slot index when the slide begins, not when it ends.
				VDockViewLayout.this.setChildIndex(icon, icon_info.dockCellX);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Pins the exact end x, since the last animated float may be rounded differently.
				VDockViewLayout.this.setRelativeX(icon,mdistance);
				if(isLast){
					VDockViewLayout.this.adjustLayout();
					VDockViewLayout.this.invalidate();
					VDockViewLayout.this.dumpItems();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});

		itemAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		itemAnim.setDuration(duration);
		return itemAnim;
	}

	@Override
	public void adjustLayout() {
		requestLayout();
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildItemAt(i);
			if (item.getVisibility() == View.GONE) {
				continue;
			}

			ItemInfo info = (ItemInfo)item.getTag();
			int w = mCellWidth;
			int h = mCellHeight;
			int dis = (mCellDistance + w) * i  + getPaddingLeft();
			int left = dis;
			int top = getPaddingTop();

			item.layout(left, top, left + w, top + h);
			info.dockCellX = i;
		}
	}

	@Override
	public void adjustStackDistance() {
		// The stack may span at most the display width minus one cell, both edge margins and both
		// paddings.
		mStackMaxWidth = mLauncher.getDisplayWidth() - mProfile.cellWidthPx-mProfile.edgeMarginPx*2 - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		mCellStackDistance = mCellWidth / 3;
		if (mStackMaxWidth != 0) {
			int currentWidth = mCellStackDistance * (count - 1) + mCellWidth + getPaddingLeft() + getPaddingRight();
			if (currentWidth > mStackMaxWidth && count > 1){
				// When the stack at a third-cell step is too wide, the step shrinks to fit.
				// Example: max 500, cell 120, 12 children gives (500-120)/11 = 34. The count
				// includes GONE children.
				mCellStackDistance = (mStackMaxWidth - mCellWidth) / (count - 1);
			}
		}
	}

	public int getCellWidth() {
		return mCellWidth;
	}

	@Override
	public void animateStack(boolean isStacking,Runnable runnable) {
		performLayoutAnimation(-1, isStacking, runnable);
	}

	@Override
	public void adjustStackedLayout() {
		requestLayout();
		int child_width = mCellWidth;
		int child_height = mCellHeight;
		int count = getChildCount();
		int child_index = 0;
		for (int i = 0; i < count; i++) {
			View item = getChildItemAt(i);
			if (item.getVisibility() == View.GONE) {
				continue;
			}
			
			int dis = mCellStackDistance * (child_index) + getPaddingLeft();
			int top = getPaddingTop();
			item.layout(dis, top, dis + child_width, top + child_height);
			child_index++;
		}
	}
	
	private void dumpItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildItemAt(i);
			ItemInfo tag = (ItemInfo)item.getTag();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST lets each child be smaller than a cell but never larger.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
		int count = getChildCount();
		for (int index = 0; index < count; index++) {
			View child = getChildItemAt(index);
			child.measure(childWidthSpec, childHeightSpec);
		}
		if (mDockView.isStackMode() || mDockView.isFolderMode()) {
			// Width comes from getProperWidth and height is one cell plus vertical padding, each
			// limited by the parent's spec through resolveSize.
			setMeasuredDimension(resolveSize(getProperWidth(), widthMeasureSpec), resolveSize(mCellHeight+getPaddingTop()+getPaddingBottom(), heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(getProperWidth(), widthMeasureSpec), resolveSize(mCellHeight+getPaddingTop()+getPaddingBottom(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Nothing is re-laid while the dock animates the stack; in normal mode it waits for both
		// the dock's adjust request and the end of the layout animation.
		if (!mDockView.isAnimStacking()) {
			if (mDockView.isStackMode()) {
				adjustStackedLayout();
			} else if(mDockView.isNormalMode() && mDockView.isNeedAdjust()) {
				if (!mLayoutanimStart) {
					adjustLayout();
				}
			}	
		}
	}

	@Override
	public int getProperWidth() {
		int count = getChildCount();
		int properWidth = 0;
		
		if (mDockView.isStackMode() || mDockView.isFolderMode()) {
			// Stack width is one full cell plus (count - 1) overlap steps. With no children this
			// subtracts one step.
			properWidth = mCellStackDistance * (count - 1) +
					mCellWidth + getPaddingLeft() + getPaddingRight();
		} else {
			// Example: 4 children, cell 100, gap 30, padding 10 per side gives 540.
			properWidth = (mCellDistance + mCellWidth) * (count) + 
					getPaddingLeft() + getPaddingRight();
		}
		return properWidth;
	}
	
	@Override
	public void removeItem(final View item,boolean isNeedChange) {
		// Marking the view GONE first makes the layout passes skip it while it is still a child.
		item.setVisibility(View.GONE);
		
		// Detaches the view, marks its info as having no slot (-1) and calls the dock view's
		// hideDockView.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				ItemInfo info = (ItemInfo) item.getTag();
				info.dockCellX = -1;
				removeView(item);
				mDockView.hideDockView();
			}
		};
		
		if (!this.mDockView.isStackMode()) {
			if(isNeedChange){
				// Removal is deferred to the end of the closing animation; in stack mode or
				// without isNeedChange it happens at once.
				performLayoutAnimation(-1, false,r);
			}else{
				r.run();
			}
		} else {
			adjustStackDistance();
			adjustStackedLayout();
			r.run();
		}
	}
	
	@Override
	public int[] findTargetCell(int absX, int absY){
		int []bestXY = new int[]{0,0};
		bestXY[0] = ((Math.abs(getRelativeX())+absX) - getPaddingLeft()) / (mCellDistance + mCellWidth);
		if ((Math.abs(getRelativeX())+absX - getPaddingLeft()) > (bestXY[0] * (mCellDistance + mCellWidth) + getPaddingLeft() + mCellWidth / 2)) {
			++bestXY[0];
		}
		if (bestXY[0] > getChildCount()) {
			bestXY[0] = getChildCount();
		}
		return bestXY;
	}
	
	@Override
	public void setRelative(float scrolledLen) {
		setRelativeX(scrolledLen);
	}

	@Override
	public int getRelative() {
		return getRelativeX();
	}
	
	/**
	 * Returns the row's x on screen, not a scroll offset.
	 */
	public int getRelativeX() {
		int[] values = new int[2];
		this.getLocationOnScreen(values);
		return values[0];
	}
	
	public void setRelativeX(float scrolledLen) {
		// Scrolls the dock view by the absolute value, so -50 and 50 give the same scroll.
		mDockView.scrollTo((int)Math.abs(scrolledLen), 0);
	}	
	
	private int getRelativeX(View view) {
		int values[] = new int[2];
		view.getLocationOnScreen(values);
		// Returns the child's x in the parent, rounded.
		return Math.round(view.getX());
	}

	/**
	 * Lays the child out as a cell-sized box at the rounded x; the animators call it on every
	 * frame.
	 */
	private void setRelativeX(View view, float scrolledLen) {
		int left = Math.round(scrolledLen);
		int top = getPaddingTop();
		int width = mCellWidth;
		int height = mCellHeight;
		view.layout(left, top, left + width, top + height);
	}
	
	public void setCellWidth(int cellWidth) {
		// Changes sizes only; it neither recomputes the stack step nor requests layout.
		this.mCellHeight = this.mCellWidth = cellWidth; 
	}
}
