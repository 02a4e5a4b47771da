/*
 * Lays out a single-row hotseat so its icons are spread evenly according to how many are shown,
 * rather than sitting in fixed grid cells. The two caculateIconCenterCoord methods fill a table,
 * keyed by icon count, with each slot's offset along the row: x in portrait, y in landscape. A
 * buffered count, read through getTmpCount and setTmpCount, picks which table entry layout,
 * hit-testing and cell-to-point conversion use. Drag callbacks raise that count to open a gap or
 * lower it when an icon leaves, then shift icons through createReorder, either at once or after a
 * delayed Alarm. The folder history keeps the icon order, fed by updateHistory and queried by
 * retrieveInfoCellX.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class HotseatLayout extends CellLayout{
	
	public static final String LOGTAG = "HotseatLayout";
	
    private static final int REORDER_ANIMATION_DURATION = 150;
    /**
     * Delay in milliseconds before a scheduled reorder runs, so brief drag movements do not shift
     * icons.
     */
    private static final int REORDER_TIMEOUT = 400;
    
    /**
     * Shift directions used by animateItemsToIndex: left closes a gap after the drag index, right
     * opens one at it.
     */
    private static final int ORIENTATION_LEFT = -1;
    private static final int ORIENTATION_RIGHT = 1;

    
    /**
     * Slot-offset tables keyed by icon count k, each array holding k points; the first is used
     * when SDK_INT is 16 or more, the second otherwise, and every reader follows the same choice.
     */
    public final HashMap<Integer, Point[]> mPonits = new HashMap<Integer, Point[]>();
    public final Map<Integer, Point[]> mPointMap = new HashMap<>();

    /**
     * Inputs of the last table build; when orientation, cell size and content size all match, the
     * rebuild is skipped.
     */
    private int mLastContentWidth;
    private int mLastContentHeight;

    private int mLastCellWidth;
    private int mLastCellHeight;
    
    private int mLastOrientation;
    
    /**
     * Stays true unless the current drag began in this layout (set false by prepareChildForDrag,
     * reset by resetDragSourceTag).
     */
    private boolean mIsDragViewExternal = true;
    /**
     * Number of slots currently laid out, which may include an empty gap; values below 1 mean
     * unset. mLastTmpCount holds the count saved by removeEmptyCell.
     */
    private int mTmpCount = -1;
    private int mLastTmpCount = -1;
    private boolean mFolderRemoved;
    
    /***
     * icon position reorder trigger
     */
    private final Alarm mReorderAlarm = new Alarm();
    
    public HotseatLayout(Context context) {
		super(context);
	}
    
    public HotseatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HotseatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Each of the k+1 gaps around k icons is about (contentWidth - k*cellWidth)/(k+1). For
     * example, contentWidth 1000, cellWidth 100 and k 3 give remortLeft 1100/4 - 100 = 175, so the
     * x values are 175, 450 and 725, leaving 175 at each end. Integer division can leave a few
     * pixels uneven.
     */
    public void caculateIconCenterCoord(int xRange,int contentWidth){
		Point[] point = null;
		int remortLeft = 0;
		final int cellWidth = getCellWidth();
		final int orientation = DynamicGrid.getOrientation();
		if(mLastOrientation == orientation && mLastCellWidth == cellWidth && mLastContentWidth == contentWidth){
			return;
		}
		mLastCellWidth = cellWidth;
		mLastContentWidth = contentWidth;
		mLastOrientation = orientation;
		if(Build.VERSION.SDK_INT >= 16){
			// The table for the active SDK branch is emptied before it is refilled for counts
			// 1..xRange; an xRange below 1 leaves it empty.
			if(contentWidth <= 0 || cellWidth <= 0 || mPonits.size() > 0){
				mPonits.clear();
			}
		}else{
			if(contentWidth <= 0 || cellWidth <= 0 || mPointMap.size() > 0){
				mPointMap.clear();
			}
		}
		for (int k = 1; k <= xRange; k++) {
			point = new Point[k];
			remortLeft = (contentWidth + cellWidth) / (k + 1) ;
			remortLeft -= cellWidth;
			for (int j = 0; j < k; j++) {
				point[j] = new Point();
				int tmpX = (j + 1 ) * remortLeft + (cellWidth * j);
				point[j].set(tmpX, 0);
			}
			if(Build.VERSION.SDK_INT >= 16){
				mPonits.put(k, point);
			}else{
				mPointMap.put(k, point);
			}
		}
	}
    
    /**
     * Vertical twin of caculateIconCenterCoord for landscape: y offsets are shifted down by
     * workspacePaddingTop and x stays 0. It shares mLastOrientation with the horizontal build.
     */
    public void caculateIconCenterCoord2(int xRange,int contentHeight){
		Point[] point = null;
		int remortTop = 0;
		DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
		// The usable height comes from the device profile, not from the argument
		contentHeight = grid.getScreenHeight() - grid.getstatusBarHeight() - grid.workspacePaddingTop
				- grid.pageIndicatorHeightPx;
		
		final int cellHeight = getCellHeight();
		final int orientation = DynamicGrid.getOrientation();
		if(mLastOrientation == orientation && mLastCellHeight == cellHeight && mLastContentHeight == contentHeight){
			return;
		}
		mLastCellHeight = cellHeight;
		mLastContentHeight = contentHeight;
		mLastOrientation = orientation;
		if(Build.VERSION.SDK_INT >= 16){
			if(contentHeight <= 0 || cellHeight <= 0 || mPonits.size() > 0){
				mPonits.clear();
			}
		}else{
			if(contentHeight <= 0 || cellHeight <= 0 || mPointMap.size() > 0){
				mPointMap.clear();
			}
		}
		for (int k = 1; k <= xRange; k++) {
			point = new Point[k];
			remortTop = (contentHeight + cellHeight) / (k + 1) ;
			remortTop -= cellHeight;
			for (int j = 0; j < k; j++) {
				point[j] = new Point();
				int tmpY = (j + 1 ) * remortTop + (cellHeight * j) + grid.workspacePaddingTop;
				point[j].set(0, tmpY);
			}
			if(Build.VERSION.SDK_INT >= 16){
				mPonits.put(k, point);
			}else{
				mPointMap.put(k, point);
			}
		}
	}
    
    /**
     * The third argument is used as a child count, not as a pixel value. Landscape always yields 0
     * here, because the y axis carries the spacing there.
     */
    public int getHotseatChildLeft(ShortcutAndWidgetContainer parent, LayoutParams lp, int childLeft){
    	int x = 0;
    	int childCount = childLeft;
    	if (DynamicGrid.isLandscape()) {
    		return x;
    	}
    	// Seeds the buffered count from the caller's count when it is still unset.
    	if(getTmpCount() < 1){
    		setTmpCount(childLeft);
    	}
		childCount = getTmpCount();
		int index = -1;
		// While a reorder is in progress, items are placed by their temporary cell.
		if(lp.useTmpCoords){
			index =  lp.tmpCellX;
		}else{
			index =  lp.cellX;
		}
		View cell = parent.getChildAt(lp.cellX, lp.cellY);
		// The hidden view being dragged keeps its real cell and the caller's count, so it is
		// placed as in the full row rather than in the gapped one.
		if(cell.getVisibility() != View.VISIBLE){
			CellLayout.CellInfo dragInfo = mLauncher.getWorkspace().getDraggingInfo();
			if(dragInfo != null && dragInfo.cell == cell){
				childCount = childLeft;
				index = lp.cellX;
				dumpChild(cell);
			}
		}
		Point[] Ponits = null;
		if(Build.VERSION.SDK_INT >= 16){
			Ponits = mPonits.get(childCount);
		}else{
			Ponits = mPointMap.get(childCount);
		}
		// Without a table for this count, or when the index is past its end, the plain grid
		// position in lp.x is used. In the 3-icon example, index 1 gives x 450.
		if(Ponits != null && Ponits.length > index){
			x = Ponits[index].x;
		} else {
			dumpState();
			x = (int) lp.x;
		}
		return x;
	}
    
    /**
     * Mirror of getHotseatChildLeft for the y axis: landscape looks up the table's y values, and
     * portrait returns lp.y unchanged.
     */
    public int getHotseatChildTop(ShortcutAndWidgetContainer parent, LayoutParams lp, int childLeft){
    	int y = 0;
    	if (DynamicGrid.isLandscape()) {
    		if(getTmpCount() < 1){
        		setTmpCount(childLeft);
        	}
    		int childCount = childLeft;
    		childCount = getTmpCount();
    		int index = -1;
    		if(lp.useTmpCoords){
    			index =  lp.tmpCellX;
    		}else{
    			index =  lp.cellX;
    		}
    		View cell = parent.getChildAt(lp.cellX, lp.cellY);
    		if(cell.getVisibility() != View.VISIBLE){
    			CellLayout.CellInfo dragInfo = mLauncher.getWorkspace().getDraggingInfo();
    			if(dragInfo != null && dragInfo.cell == cell){
    				childCount = childLeft;
    				index = lp.cellX;
    				dumpChild(cell);
    			}
    		}
    		Point[] Ponits = null;
    		if(Build.VERSION.SDK_INT >= 16){
    			Ponits = mPonits.get(childCount);
    		}else{
    			Ponits = mPointMap.get(childCount);
    		}
    		if(Ponits != null && Ponits.length > index){
    			y = Ponits[index].y;
    		} else {
    			dumpState();
    			y = (int) lp.y;
    		}
    	}else{
    		y = (int) lp.y;
    	}
		return y;
	}
    
	@Override
	public void prepareChildForDrag(View child) {
		super.prepareChildForDrag(child);
		mIsDragViewExternal = false;
	}
	
	/**
	 * Only drags that began here are undone, and only when the drag controller reports them as
	 * canceled.
	 */
	public void onDragEnd(){
	    if (!mIsDragViewExternal) {
    	    boolean isDragCanceled = mLauncher.getDragController().isDragCanceled();
    	    if(isDragCanceled){
            	revertTempState();
            }
	    }
	}
	
	public void resetDragSourceTag(){
		mIsDragViewExternal = true;
	}
	
	
	@Override
	void onDragEnter() {
		super.onDragEnter();
	}
	
	/**
	 * When an icon leaves without being canceled, the slot count shrinks to the children left
	 * visible, not counting the dragged view.
	 */
	@Override
	void onDragExit() {
		super.onDragExit();
		boolean isDragCanceled = mLauncher.getDragController().isDragCanceled();
	    if (!isDragCanceled) {
            removeEmptyCell(true);
        }
	}
	
	@Override
	void onDropChild(View child) {
		super.onDropChild(child);
		// Cancels any delayed reorder so it cannot run after the drop has settled, then records
		// the new order.
		if (!mIsDragViewExternal) {
			mReorderAlarm.cancelAlarm();
		}
		mLauncher.getHotseat().updateHistory();
	}
	
	/**
	 * Ignores the span arguments and always returns row 0. It picks the first slot whose far edge
	 * (offset plus padding plus cell size) lies past the pointer. With offsets 175 and 450, cell
	 * width 100 and no padding, pixelX 300 passes slot 0's edge at 275 and lands in slot 1, whose
	 * edge is 550. A point beyond every slot maps to the last one.
	 */
	@Override
	int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
		int[] cells = result != null ? result : new int[2];
        ShortcutAndWidgetContainer child = getShortcutsAndWidgets();
        if (child != null) {
        	int childCount = getTmpCount();
        	// An empty hotseat has no slots to search, so cell (0,0) is returned.
        	if (childCount == 0) {
                	cells[0] = 0;
                	cells[1] = 0;
                	return cells;
            }
    		int cellWidth = getCellWidth();
    		int cellHeight = getCellHeight();
    		Point[] point = null;
    		if(Build.VERSION.SDK_INT >= 16){
    			point = mPonits.get(getTmpCount());
    		}else{
    			point = mPointMap.get(getTmpCount());
    		}
    		int distance = 0;
    		if (DynamicGrid.isLandscape()) {
    			distance = getPaddingTop();
    		} else {
    			distance = getPaddingLeft();
    		}
    		boolean isFind = false;
			for (int index = 0; index < point.length; index++) {
				if (DynamicGrid.isLandscape()) {
					int tmpHeight = point[index].y + distance;
					int endHeight = tmpHeight + cellHeight;
					if (pixelY < endHeight) {
						cells[0] = index;
						cells[1] = 0;
						isFind = true;
						break;
					}
				} else {
					int tmpWidth = point[index].x + distance;
					int endWidth = tmpWidth + cellWidth;
					if (pixelX < endWidth) {
						cells[0] = index;
						cells[1] = 0;
						isFind = true;
						break;
					}
				}
			}
			if (!isFind) {
				cells[0] = point.length - 1;
				cells[1] = 0;
			}
        }
		return cells;
	}
	
	@Override
	void cellToCenterPoint(int cellX, int cellY, int[] result) {
		super.cellToCenterPoint(cellX, cellY, result);
		Point[] point = null;
		if(Build.VERSION.SDK_INT >= 16){
			point = mPonits.get(getTmpCount());
		}else{
			point = mPointMap.get(getTmpCount());
		}
		if (point != null && cellX < point.length) {
			result[0] = getPaddingLeft() + point[cellX].x + getCellWidth() / 2;
			if (DynamicGrid.isLandscape()) {
				result[1] = getPaddingTop() + point[cellX].y + getCellHeight() / 2;
			}
		} else {
			dumpState();
		}
	}
	
	@Override
	void cellToPoint(int cellX, int cellY, int[] result) {
		super.cellToPoint(cellX, cellY, result);
		Point[] point = null;
		if(Build.VERSION.SDK_INT >= 16){
			point = mPonits.get(getTmpCount());
		}else{
			point = mPointMap.get(getTmpCount());
		}
		if (point != null && cellX < point.length) {
			if (DynamicGrid.isLandscape()) {
				result[1] = point[cellX].y + getPaddingTop();
			} else {
				result[0] = point[cellX].x + getPaddingLeft();
			}
		} else {
			dumpState();
		}
	}
	@Override
	void revertTempState() {
		ShortcutAndWidgetContainer realContainer = getShortcutsAndWidgets();
		boolean isEmptyCountChanged = getTmpCount() != realContainer.getChildCount();
		
		if (!mIsDragViewExternal && isEmptyCountChanged) {
			boolean completed = mLauncher.getDragController().isDragCompleted();
	        if (isItemPlacementDirty() && completed) {
	            commitTempPlacement();
	            completeAndClearReorderHintAnimations();
	            setItemPlacementDirty(false);
	            setUseTempCoords(false);
	        }
	        return;
		}
		super.revertTempState();
	}
	@Override
	public void removeView(View view) {
		super.removeView(view);
		Object info = view.getTag();
		// The flag set by setFolderReplaced(false) is consumed here, so only one folder removal
		// triggers compaction.
		if(info instanceof FolderInfo && mFolderRemoved) {
			mFolderRemoved = false;
			reorderAllIcons();
		}
	}
	@Override
	public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
		boolean res = super.addViewToCellLayout(child, index, childId, params, markCells);
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		int realChildCount = parent.getChildCount();
		int buffChildCount = getTmpCount();
		boolean isDragging = mLauncher.getDragController().isDragging();
		// During a drag the buffered count deliberately includes the gap, so it is synced to the
		// real child count only when no drag is running.
		if(realChildCount != buffChildCount && !isDragging){
        	setTmpCount(realChildCount);
		}
		return res;
	}

	/**
	 * Lazily takes the child count when unset (which can stay 0 for an empty row) and clamps the
	 * stored value to countX.
	 */
	private int getTmpCount() {
		int xRange = getCountX();
		if(mTmpCount < 1){
			ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
			mTmpCount = parent.getChildCount();
		}else if(mTmpCount > xRange){
			mTmpCount = xRange;
		}
		return mTmpCount;
	}
	
	/**
	 * Only an upper bound is applied; the returned value is what was stored.
	 */
	private int setTmpCount(int count){
		int xRange = getCountX();
		mTmpCount = count;
		mTmpCount = Math.min(mTmpCount, xRange);
		return mTmpCount;
	}
	
	public void addEmptyCell() {
		int lastTmpCount = getTmpCount();
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		int tmpCount = parent.getChildCount();
		//Add empty count
		if (mIsDragViewExternal) tmpCount += 1;
		setTmpCount(tmpCount);
		if (lastTmpCount != tmpCount) {
			if (!mIsDragViewExternal) {
				revertTempState();
			}
			parent.requestLayout();
		}
	}
	
	public void removeEmptyCell(boolean isEmpty) {
		// The count before shrinking is saved so retrieveCellCount(true) can restore it.
		mLastTmpCount = getTmpCount();
		int realCount = getVisibleChildCount(isEmpty);
		if (mLastTmpCount != realCount) {
			reorderRightIcon(realCount);
		}
	}
	
	/**
	 * Leaves out the dragged view only when isEmpty is set and a drag is in progress; otherwise
	 * returns all children.
	 */
	private int getVisibleChildCount(boolean isEmpty) {
		int visibleChildCount = 0;
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		CellLayout.CellInfo dragTag = mLauncher.getWorkspace().getDraggingInfo();
		int childCount = parent.getChildCount();
		if (dragTag != null && isEmpty) {
			View child = null;
			for (int index = 0; index < childCount; index++) {
				child = parent.getChildAt(index);
				if (child != dragTag.cell) {
					visibleChildCount ++;
				}
			}
		} else {
			visibleChildCount = childCount;
		}
		return visibleChildCount;
	}
	
	/**
	 * With reality set, restores the count saved by the last removeEmptyCell. Otherwise it uses
	 * the visible children plus one gap. The layout is redone only when the count changed.
	 */
	public void retrieveCellCount(boolean reality) {
		int lastCellCount = getTmpCount();
		int currentCellCount = 1;
		if (reality) {
			currentCellCount = setTmpCount(mLastTmpCount);
		} else {
			currentCellCount = setTmpCount(getVisibleChildCount(true) + 1);
		}
		if (lastCellCount != currentCellCount) {
			ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
			parent.requestLayout();
		}
	}
	
	/**
	 * For a drag from this layout, icons to the right of the dragged one must slide left. This is
	 * scheduled through the alarm rather than done at once.
	 */
	private void reorderRightIcon(int childCount) {
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		if (!mIsDragViewExternal) {
			View dragView = null;
			int totalChild = parent.getChildCount();
			CellLayout.CellInfo dragTag = mLauncher.getWorkspace().getDraggingInfo();
			int index = -1;
			for (int i = 0; i < totalChild; i++) {
				View view = parent.getChildAt(i);
				if (dragTag != null && view == dragTag.cell) {
					LayoutParams lp = (LayoutParams) view.getLayoutParams();
					index = lp.cellX;
					dragView = view;
					break;
				}
			}
			// If the dragged view is not found, or sits in the last cell, nothing lies to its
			// right, so only the count is reduced.
			if (index == -1 || index == totalChild - 1) {
				setTmpCount(childCount);
				parent.requestLayout();
				return;
			}
			// A drag that has already completed commits the shift right away (mode 1) instead of
			// leaving temporary positions.
			boolean now = false;
			if (!mIsDragViewExternal) {
				boolean completed = mLauncher.getDragController().isDragCompleted();
				if (completed) now = true;
			}
			ReorderAlarmListener listener =
	            new ReorderAlarmListener(index, dragView, childCount, now ? 1 : 0);
			mReorderAlarm.setOnAlarmListener(listener);
			mReorderAlarm.setAlarm(REORDER_TIMEOUT);
		} else {
			setTmpCount(childCount);
			parent.requestLayout();
		}
	}
	
	/**
	 * Runs when the reorder delay expires. Its mode field is passed as createReorder's commit
	 * flag, and the direction is always ORIENTATION_LEFT.
	 */
	class ReorderAlarmListener implements OnAlarmListener {
	    int dragIndex;
	    View child;
	    int childCount;
	    int mode;
	    public ReorderAlarmListener(int dragIndex, View child, int childCount, int mode) {
	        this.dragIndex = dragIndex;
	        this.child = child;
	        this.childCount = childCount;
	        this.mode = mode;
	    }
	    @Override
	    public void onAlarm(Alarm alarm) {
	    	setTmpCount(childCount);
	        createReorder(dragIndex, child, mode, -1);
	    }
	}
	
	/**
	 * Writes temporary cells and rebuilds mTmpOccupied, skipping the exclusion view. With
	 * dragIndex 1 and mode LEFT, icons at cells 2 and 3 move to 1 and 2. With mode RIGHT, icons at
	 * 1 and 2 move to 2 and 3. Any other mode leaves every icon where it is.
	 */
	private void animateItemsToIndex (int dragIndex, View exclusion, int mode) {
		final ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
        final int childCount = parent.getChildCount();
        final boolean[][] tmpOccupied = mTmpOccupied;
        for (int x = 0; x < getCountX(); x++) {
            for (int y = 0; y < getCountY(); y++) {
                    tmpOccupied[x][y] = false;
            }
        }
        View child = null;
        LayoutParams lp = null;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            if (child != exclusion) {
            	lp = (LayoutParams) child.getLayoutParams();
            	if (mode == ORIENTATION_LEFT && lp.cellX > dragIndex) {
            		lp.tmpCellX = lp.cellX - 1;
                    animateChildToPosition(child, lp.tmpCellX, lp.cellY, REORDER_ANIMATION_DURATION, 0, false, false);
                    markCellsForView(lp.tmpCellX, lp.cellY, 1, 1, tmpOccupied, true);
            	} else if (mode == ORIENTATION_RIGHT && lp.cellX >= dragIndex) {
            		lp.tmpCellX = lp.cellX + 1;
                    animateChildToPosition(child, lp.tmpCellX, lp.cellY, REORDER_ANIMATION_DURATION, 0, false, false);
                    markCellsForView(lp.tmpCellX, lp.cellY, 1, 1, tmpOccupied, true);
                } else {
                    lp.tmpCellX = lp.cellX;
                    markCellsForView(lp.tmpCellX, lp.cellY, 1, 1, tmpOccupied, true);
                }
            }
        }
    }
	
	private void dumpState(){
		 ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		 int realChildCount = parent.getChildCount();
		 for (int index = 0; index < realChildCount; index++) {
			View child = parent.getChildAt(index);
			dumpChild(child);
		}
	 }
	 private void dumpChild(View child){
		 Object info = child.getTag();
		 if (info instanceof ItemInfo) {
			ItemInfo itemInfo = (ItemInfo) info;
		}
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
	}

	/**
	 * Cancels pending reorders, then sets the count to the visible children, counting the dragged
	 * view only once the drag has completed. Icons after its cell then slide left and are
	 * committed at once.
	 */
	public void commitReorderState(View dragView) {
		if (!mIsDragViewExternal) {
			mReorderAlarm.cancelAlarm();
			boolean completed = mLauncher.getDragController().isDragCompleted();
			setTmpCount(getVisibleChildCount(!completed));
			LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
			createReorder(lp.cellX, dragView, 1, ORIENTATION_LEFT);
		}
	}
	
	/**
	 * Temporary coordinates and the dirty flag are turned on before animating so layout reads
	 * tmpCellX. With now equal to 1, placement is committed to real cells and both flags are
	 * cleared.
	 */
	private void createReorder(int index, View dragView, int now, int mode) {
		setUseTempCoords(true);
        setItemPlacementDirty(true);
        animateItemsToIndex(index, dragView, mode);
        if (now == 1) {
            commitTempPlacement();
            completeAndClearReorderHintAnimations();
            setItemPlacementDirty(false);
            setUseTempCoords(false);
        }
        dumpState();
	}
	
	/**
	 * Compacts row 0: it finds the first free cell from start, moves the nearest icon to its right
	 * into it, and resumes scanning after the filled cell. For example, icons at 0 and 2 with cell
	 * 1 free move the icon at 2 into 1. Moved items are flagged for a database update and written
	 * in one call at the end.
	 */
	public void reorderAllIcons() {
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		int childCount = parent.getChildCount();
		boolean isOccupied = false;
		int countX = getCountX();
		int emptyCellIndex = -1;
		int emptyCellY = 0;
		View nextView = null;
		int start = 0;
		
		while(start < countX) {
			emptyCellIndex = -1;
			nextView = null;
			for(int i = start; i < countX; i++) {
				isOccupied = isOccupied(i, 0);
				if(!isOccupied) {
					emptyCellIndex = i;
					break;
				}
			}
			
			if(emptyCellIndex == -1) {
				break;
			}
			
			for(int i = emptyCellIndex + 1; i < countX; i++) {
				nextView = parent.getChildAt(i, 0);
				if(nextView != null) {
					break;
				}
			}
			
			if(nextView == null) {
				break;
			}
			
			ItemInfo info = (ItemInfo) nextView.getTag();
			animateChildToPosition(nextView, emptyCellIndex, emptyCellY, REORDER_ANIMATION_DURATION, 0, true, true);
			info.requiresDbUpdate = true;
			
			start = emptyCellIndex + 1;
		}
		
		mLauncher.getWorkspace().updateItemLocationsInDatabase(this);
		
		setTmpCount(childCount);
		setUseTempCoords(false);
	}
	
	/**
	 * While a drag from this layout runs, the usable width is bounded by the number of children.
	 */
	public int getCurrentCountX() {
		int countX = getCountX();
		if(!mIsDragViewExternal) {
			final ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
			int count = container.getChildCount();
			countX = Math.min(countX, count);
		}
		return countX;
	}
	
	/**
	 * Opens a gap at index by shifting icons at or after it one cell right and committing at once.
	 * Fails when index is outside the grid or beyond the current icon count, or when the hotseat
	 * is full.
	 */
	public boolean makeAnEmptyCell(int index) {
		boolean done = false;
		if(index >= 0 && index < getCountX()) {
			ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
			int count = container.getChildCount();
			if(count >= index && count < getCountX()) {
				// One more slot is laid out, and icons at or after index shift right with no
				// exclusion and are committed. For example, 3 icons and index 1 move the icons at
				// 1 and 2 to 2 and 3, using the table for 4.
				setTmpCount(count + 1);
				createReorder(index, null, 1, 1);
				done = true;
			}
		}
		return done;
	}
	
	/**
	 * Sorts the current items with the history comparator and binary-searches for the shortcut. A
	 * miss is turned into its insertion point, so -3 becomes 2. An empty hotseat gives 0.
	 */
	public int retrieveInfoCellX(ShortcutInfo shortcutInfo) {
		int cellX = 0;
		final ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
		int count = container.getChildCount();
		if(count > 0) {
			FolderHistory fh = mLauncher.getFolderHistory();
			
			ArrayList<ItemInfo> currentValues = new ArrayList<ItemInfo>();
			for(int i = 0; i < count; i++) {
				View view = container.getChildAt(i);
				ItemInfo tmpinfo = (ItemInfo) view.getTag();
				if (tmpinfo != null) {
					currentValues.add(tmpinfo);
				}
			}
			
			Comparator<ItemInfo>  sorter = fh.getHotseatComparator();
			Collections.sort(currentValues, sorter);
			cellX = Collections.binarySearch(currentValues, shortcutInfo, sorter);
			
			if(cellX < 0) {
				cellX = -(cellX + 1);
			}
		}
		
		return cellX;
	}
	
	/**
	 * Sends every child's tag, in child order, to the folder history.
	 */
	public void updateHistory() {
		final ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
		int count = container.getChildCount();
		if(count > 0) {
			ItemInfo[] values = new ItemInfo[count];
			int index = 0;
			for(int i = 0; i < count; i++) {
				View view = container.getChildAt(i);
				ItemInfo tmpinfo = (ItemInfo) view.getTag();
				values[index++] = tmpinfo;
			}
			
			if(index > 0) {
				mLauncher.getFolderHistory().updateHotseat(values);
			}
		}
	}
	
	/**
	 * When the dragged view belongs to a hotseat layout, it is removed there. The gap is closed
	 * through this layout's commitReorderState, and the new order is then recorded.
	 */
	public void dragViewOut(View expandView) {
		Workspace workspace = mLauncher.getWorkspace();
		CellLayout.CellInfo dragTag = workspace.getDraggingInfo();
		if(dragTag != null) {
			View dragView = dragTag.cell;
			CellLayout cellLayout = workspace.getParentCellLayoutForView(dragView);
			if(mLauncher.isHotseatLayout(cellLayout)) {
				cellLayout.removeView(dragView);
				commitReorderState(dragView);
				updateHistory();
			}
		}
	}

	/**
	 * Offsets animView by the distance from centerX to the child's computed slot center, plus
	 * translateX. A center of 500, a centerX of 480 and a translateX of 10 give 30.
	 */
	public void extraTranslateX(View child, View animView, int centerX, float translateX) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int[] cell = new int[2];
		cellToCenterPoint(lp.cellX, lp.cellY, cell);
		int extraTranslateX = cell[0] - centerX;
		animView.setTranslationX(extraTranslateX + translateX);
	}
	
	/**
	 * Stops any pending reorder and resyncs the count with the real children before restoring
	 * positions.
	 */
	public void itemToOriginalPosition(View view) {
		mReorderAlarm.cancelAlarm();
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		int realChildCount = parent.getChildCount();
		int bufferChildCount = getTmpCount();
		if(bufferChildCount != realChildCount){
			setTmpCount(realChildCount);
			parent.requestLayout();
		}
		revertTempState();
	}
	/**
	 * Stores the inverse, so false arms the one-time compaction in removeView.
	 */
	public void setFolderReplaced(boolean replaced) {
		mFolderRemoved = !replaced;
	}
	
	/**
	 * Same compaction as reorderAllIcons, but items are not flagged for a database update and
	 * nothing is persisted.
	 */
	public void reorderAllIconsJustUI() {
		ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
		int childCount = parent.getChildCount();
		boolean isOccupied = false;
		int countX = getCountX();
		int emptyCellIndex = -1;
		int emptyCellY = 0;
		View nextView = null;
		int start = 0;
		
		while(start < countX) {
			emptyCellIndex = -1;
			nextView = null;
			for(int i = start; i < countX; i++) {
				isOccupied = isOccupied(i, 0);
				if(!isOccupied) {
					emptyCellIndex = i;
					break;
				}
			}
			
			if(emptyCellIndex == -1) {
				break;
			}
			
			for(int i = emptyCellIndex + 1; i < countX; i++) {
				nextView = parent.getChildAt(i, 0);
				if(nextView != null) {
					break;
				}
			}
			
			if(nextView == null) {
				break;
			}
			
			ItemInfo info = (ItemInfo) nextView.getTag();
			animateChildToPosition(nextView, emptyCellIndex, emptyCellY, REORDER_ANIMATION_DURATION, 0, true, true);
			
			start = emptyCellIndex + 1;
		}
		
		setTmpCount(childCount);
		setUseTempCoords(false);
	}

	/**
	 * Returns the offset table for the current buffered count, or null when none was built for it.
	 */
	public Point[] getPointByIndex() {
		Point[] result = null;
		int childCount = getTmpCount();
		if(Build.VERSION.SDK_INT >= 16){
			result = mPonits.get(childCount);
		}else{
			result = mPointMap.get(childCount);
		}
		
		return result;
	}
}
