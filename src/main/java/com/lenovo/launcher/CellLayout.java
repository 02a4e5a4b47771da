package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;

import java.util.HashMap;

/**
 * One page of cells: a grid of mCountX by mCountY cells whose items sit in a
 * ShortcutAndWidgetContainer. Cell occupancy is kept in mOccupied (indexed [x][y]); mTmpOccupied
 * holds the occupancy of a reorder preview until it is committed or reverted.
 */
public class CellLayout extends ViewGroup {
    /**
     * This is the slide time in milliseconds when revertTempState moves items back to their real
     * cells.
     */
    private static final int REORDER_ANIMATION_DURATION = 150;

    protected Launcher mLauncher;

    private int mCellWidth;
    private int mCellHeight;
    // Set by setCellDimensions; -1 means the cells share the available space.
    private int mFixedCellWidth = -1;
    private int mFixedCellHeight = -1;
    private int mWidthGap;
    private int mHeightGap;
    private int mCountX;
    private int mCountY;

    boolean[][] mOccupied;
    boolean[][] mTmpOccupied;
    private boolean[][] mSavedOccupied;

    ShortcutAndWidgetContainer mShortcutsAndWidgets;

    private final CellInfo mCellInfo = new CellInfo();
    private final int[] mTmpPoint = new int[2];

    private boolean mItemPlacementDirty = false;
    private boolean mIsDragOverlapping = false;
    private boolean mDragging = false;
    private final HashMap<LayoutParams, Animator> mReorderAnimators =
            new HashMap<LayoutParams, Animator>();

    // Outline of the dragged item, drawn at mDragOutlineCell while a drag is over this page.
    private Bitmap mDragOutline;
    private final int[] mDragOutlineCell = new int[] { -1, -1 };
    private final Paint mDragOutlinePaint = new Paint();
    private final Paint mOverlapPaint = new Paint();

    // The trailing "+" page of the workspace.
    private boolean mIsAddLayout = false;
    private ImageView mAddImage;

    private Bitmap mPreview;
    private boolean mNeedUpdateDrawCache = true;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(false);
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        mCountX = grid.numColumns;
        mCountY = grid.numRows;
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];

        // Alpha 128 draws the drop outline at half opacity.
        mDragOutlinePaint.setAlpha(128);
        // This is translucent white, laid over the content area while a drag overlaps the page.
        mOverlapPaint.setColor(0x33FFFFFF);

        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        // The cell sizes are still 0 at this point. onMeasure fills in the real values and passes
        // them on again.
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX);
        addView(mShortcutsAndWidgets);
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getWidthGap() {
        return mWidthGap;
    }

    public int getHeightGap() {
        return mHeightGap;
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        // New arrays are allocated, so every mark from the old grid is lost. The caller must mark
        // its items again.
        mOccupied = new boolean[mCountX][mCountY];
        mTmpOccupied = new boolean[mCountX][mCountY];
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX);
        requestLayout();
    }

    /**
     * Fixes the cell size; the space left over is shared out as gaps around the cells.
     */
    public void setCellDimensions(int width, int height) {
        mFixedCellWidth = mCellWidth = width;
        mFixedCellHeight = mCellHeight = height;
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX);
        requestLayout();
    }

    public void setInvertIfRtl(boolean invert) {
        mShortcutsAndWidgets.setInvertIfRtl(invert);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    /** Number of items (icons, folders, widgets) on this page. */
    public int getItemChildCount() {
        return mShortcutsAndWidgets.getChildCount();
    }

    public boolean isAddLayout() {
        return mIsAddLayout;
    }

    /**
     * Turns this page into the trailing "+" page (or back into a normal page); the add image is
     * shown only while it is one.
     */
    public void setAddLayout(boolean isAddLayout) {
        mIsAddLayout = isAddLayout;
        if (isAddLayout && mAddImage == null) {
            mAddImage = new ImageView(getContext());
            mAddImage.setImageResource(R.drawable.icon_add);
            // The image is added to this view rather than to mShortcutsAndWidgets. It is therefore
            // not counted by getItemChildCount, is not found by cell lookups, and is not removed
            // by removeAllViews.
            super.addView(mAddImage);
        }
        if (mAddImage != null) {
            mAddImage.setVisibility(isAddLayout ? View.VISIBLE : View.GONE);
        }
        setNeedUpdateDrawCache(true);
    }

    public View getAddImage() {
        return mAddImage;
    }

    public void enableHardwareLayer(boolean hasLayer, int page) {
        mShortcutsAndWidgets.setLayerType(hasLayer ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    /**
     * Marks the preview stale, so the next getPreview draws the page again.
     */
    public void setNeedUpdateDrawCache(boolean need) {
        mNeedUpdateDrawCache = need;
    }

    /**
     * A thumbnail of the page at most screenmng_preview_width x screenmng_preview_height, drawn
     * again after the page changed. Null while the page has no size.
     */
    public Bitmap getPreview() {
        // The cached preview is reused only while it is alive and nothing has marked the page as
        // changed.
        if (mPreview != null && !mPreview.isRecycled() && !mNeedUpdateDrawCache) {
            return mPreview;
        }
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Resources res = getResources();
        // The smaller ratio is used so the preview keeps the page's shape. A page of 800 x 1000
        // with a 200 x 300 limit gives scale 0.25 and a 200 x 250 bitmap.
        float scale = Math.min(res.getDimensionPixelSize(R.dimen.screenmng_preview_width) / (float) w,
                res.getDimensionPixelSize(R.dimen.screenmng_preview_height) / (float) h);
        // Bitmap.createBitmap rejects a zero width or height, which a very small scale could
        // produce; each side is therefore kept at least 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(scale, scale);
        draw(c);
        // This detaches the bitmap from the canvas once drawing is done.
        c.setBitmap(null);
        mPreview = b;
        mNeedUpdateDrawCache = false;
        return mPreview;
    }

    // ---- children ----

    /**
     * Adds child at the cell in params; fails when that cell lies outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
            boolean markCells) {
        final LayoutParams lp = params;
        // Only the top-left cell is checked against the grid. A span running past the edge is
        // still added, and markCellsForView clips its marks to the grid.
        if (lp.cellX >= 0 && lp.cellX <= mCountX - 1 && lp.cellY >= 0 && lp.cellY <= mCountY - 1) {
            // A negative span is taken to mean the whole width or height of the grid.
            if (lp.cellHSpan < 0) lp.cellHSpan = mCountX;
            if (lp.cellVSpan < 0) lp.cellVSpan = mCountY;
            child.setId(childId);
            mShortcutsAndWidgets.addView(child, index, lp);
            if (markCells) markCellsAsOccupiedForView(child);
            setNeedUpdateDrawCache(true);
            return true;
        }
        return false;
    }

    /** Removes an item and frees its cells. */
    @Override
    public void removeView(View view) {
        // The marks are cleared before the view leaves the container. markCellsAsUnoccupiedForView
        // ignores views whose parent is not mShortcutsAndWidgets, so reversing these two lines
        // would leave the cells marked.
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeView(view);
        setNeedUpdateDrawCache(true);
    }

    @Override
    public void removeAllViews() {
        clearOccupiedCells();
        mShortcutsAndWidgets.removeAllViews();
        setNeedUpdateDrawCache(true);
    }

    /** Removes the item covering the given cell, if any. */
    public void removeViewAt(int cellX, int cellY) {
        View child = getChildAt(cellX, cellY);
        if (child != null) {
            removeView(child);
        }
    }

    /** The item covering the given cell, or null. */
    public View getChildAt(int cellX, int cellY) {
        return mShortcutsAndWidgets.getChildAt(cellX, cellY);
    }

    // ---- occupancy ----

    private void clearOccupiedCells() {
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                mOccupied[x][y] = false;
            }
        }
    }

    public boolean isOccupied(int x, int y) {
        // Only the upper bounds are checked here. A negative coordinate fails with the array's own
        // exception.
        if (x < mCountX && y < mCountY) {
            return mOccupied[x][y];
        }
        throw new RuntimeException("Position exceeds the bound of this CellLayout");
    }

    public void markCellsOccupied(int cellX, int cellY, int spanX, int spanY) {
        markCellsForView(cellX, cellY, spanX, spanY, mOccupied, true);
    }

    public void markCellsAsOccupiedForView(View view) {
        // Views that are not items of this page are ignored.
        if (view == null || view.getParent() != mShortcutsAndWidgets) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, mOccupied, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        markCellsForView(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, mOccupied, false);
    }

    void markCellsForView(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied,
            boolean value) {
        // A negative cell marks nothing. The loops stop at the grid edge, so a span running past
        // it is clipped.
        if (cellX < 0 || cellY < 0) return;
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    /** Keeps a copy of the occupancy, to be put back by restoreOccupiedArray. */
    public void saveOccupiedArray() {
        // A new array is allocated each time, so later changes to mOccupied never alter the saved
        // copy.
        mSavedOccupied = new boolean[mCountX][mCountY];
        copyOccupied(mOccupied, mSavedOccupied);
    }

    public void restoreOccupiedArray() {
        // The copy is restored only if the saved column count still matches. After setGridSize
        // changes mCountX, the old copy is skipped.
        if (mSavedOccupied != null && mSavedOccupied.length == mCountX) {
            copyOccupied(mSavedOccupied, mOccupied);
        }
    }

    private void copyOccupied(boolean[][] from, boolean[][] to) {
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                to[x][y] = from[x][y];
            }
        }
    }

    /**
     * Finds the first free area of the given span, row by row from the top left. out (may be
     * null) gets its top-left cell, or -1, -1 when there is none.
     */
    public boolean findCellForSpan(int[] out, int spanX, int spanY) {
        // The loop bounds keep the whole span inside the grid, so isVacant never indexes past it.
        // A span larger than the grid finds nothing, and a zero span matches at 0, 0 at once.
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isVacant(x, y, spanX, spanY, mOccupied)) {
                    if (out != null) {
                        out[0] = x;
                        out[1] = y;
                    }
                    return true;
                }
            }
        }
        if (out != null) {
            out[0] = -1;
            out[1] = -1;
        }
        return false;
    }

    /**
     * Like findCellForSpan, and also marks the found cells occupied, so several items can be
     * placed one after another (restoreOccupiedArray undoes the marks).
     */
    public boolean findCellForSpanExtra(int[] out, int spanX, int spanY) {
        // A local array is used when out is null, so the found cells can still be marked.
        int[] cell = out != null ? out : new int[2];
        boolean found = findCellForSpan(cell, spanX, spanY);
        if (found) {
            markCellsOccupied(cell[0], cell[1], spanX, spanY);
        }
        return found;
    }

    private boolean isVacant(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) return false;
            }
        }
        return true;
    }

    /**
     * The free area of the given span whose centre is nearest to the pixel (in this view's
     * coordinates); -1, -1 when no such area is free.
     */
    int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        final int[] bestXY = result != null ? result : new int[2];
        // Distances are measured to the centre of each free area, with cell gaps included. For
        // span 2, cell 100 and gap 10, the area is 210 wide and its centre lies 105 right of
        // cellToPoint. Because the comparison is strict, a tie keeps the first area in row order.
        double bestDistance = Double.MAX_VALUE;
        bestXY[0] = -1;
        bestXY[1] = -1;
        final int[] point = mTmpPoint;
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (!isVacant(x, y, spanX, spanY, mOccupied)) continue;
                cellToPoint(x, y, point);
                double dx = point[0] + (spanX * mCellWidth + (spanX - 1) * mWidthGap) / 2.0 - pixelX;
                double dy = point[1] + (spanY * mCellHeight + (spanY - 1) * mHeightGap) / 2.0 - pixelY;
                double distance = Math.hypot(dx, dy);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestXY[0] = x;
                    bestXY[1] = y;
                }
            }
        }
        return bestXY;
    }

    /** Top-left pixel of a cell, in this view's coordinates. */
    void cellToPoint(int cellX, int cellY, int[] result) {
        // With padding 20, gap 10, cell 100 and cellX 2, this gives 20 + 5 + 2 * 110 = 245. Half a
        // gap sits before the first cell.
        result[0] = getPaddingLeft() + mWidthGap / 2 + cellX * (mCellWidth + mWidthGap);
        result[1] = getPaddingTop() + mHeightGap / 2 + cellY * (mCellHeight + mHeightGap);
    }

    void cellToCenterPoint(int cellX, int cellY, int[] result) {
        cellToPoint(cellX, cellY, result);
        result[0] += mCellWidth / 2;
        result[1] += mCellHeight / 2;
    }

    /** The cell under a pixel of this view, clamped to the grid. */
    void pointToCellExact(int x, int y, int[] result) {
        // This is the inverse of cellToPoint. With padding 20, gap 10 and cell 100, x 250 gives
        // (250 - 20 - 5) / 110 = 2. Points outside the grid are clamped to the edge cells.
        // Math.max(1, ...) avoids division by zero before the first measure.
        result[0] = (x - getPaddingLeft() - mWidthGap / 2) / Math.max(1, mCellWidth + mWidthGap);
        result[1] = (y - getPaddingTop() - mHeightGap / 2) / Math.max(1, mCellHeight + mHeightGap);
        result[0] = Math.max(0, Math.min(result[0], mCountX - 1));
        result[1] = Math.max(0, Math.min(result[1], mCountY - 1));
    }

    /**
     * Cells needed for a width and height in pixels, at least 1 and at most the grid.
     */
    public int[] rectToCell(int width, int height, int[] result) {
        int[] spans = result != null ? result : new int[2];
        // One gap is added because n cells cover n * cell + (n - 1) * gap. With cell 100 and gap
        // 10, width 210 needs 2 cells and width 211 needs 3.
        spans[0] = Math.max(1, Math.min(mCountX,
                (int) Math.ceil((width + mWidthGap) / (float) Math.max(1, mCellWidth + mWidthGap))));
        spans[1] = Math.max(1, Math.min(mCountY,
                (int) Math.ceil((height + mHeightGap) / (float) Math.max(1, mCellHeight + mHeightGap))));
        return spans;
    }

    /**
     * Sets the spans of info: a widget from its minimum size, icons and folders 1x1; items still
     * waiting to be added keep the spans they carry.
     */
    public void calculateSpans(ItemInfo info) {
        if (info instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) info;
            // A widget with no minimum size keeps the spans it already has.
            if (widget.minWidth > 0 && widget.minHeight > 0) {
                int[] spans = rectToCell(widget.minWidth, widget.minHeight, null);
                info.spanX = spans[0];
                info.spanY = spans[1];
            }
        } else if (!(info instanceof PendingAddItemInfo)) {
            info.spanX = info.spanY = 1;
        }
    }

    // ---- reorder preview ----

    public boolean isItemPlacementDirty() {
        return mItemPlacementDirty;
    }

    public void setItemPlacementDirty(boolean dirty) {
        mItemPlacementDirty = dirty;
    }

    /** Lays children out at their temporary cells (true) or their real cells (false). */
    public void setUseTempCoords(boolean useTempCoords) {
        int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutParams lp = (LayoutParams) mShortcutsAndWidgets.getChildAt(i).getLayoutParams();
            lp.useTmpCoords = useTempCoords;
        }
    }

    /**
     * Makes the temporary cells the real ones; moved items are flagged requiresDbUpdate for
     * Workspace.updateItemLocationsInDatabase.
     */
    public void commitTempPlacement() {
        // mTmpOccupied becomes the real occupancy. The useTmpCoords and placement-dirty flags are
        // left as they are.
        copyOccupied(mTmpOccupied, mOccupied);
        int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            ItemInfo info = (ItemInfo) child.getTag();
            // Children without an ItemInfo tag keep their cells.
            if (info != null) {
                // The comparison runs before info.cellX and info.cellY are overwritten below. Only
                // items that really moved are flagged.
                if (info.cellX != lp.tmpCellX || info.cellY != lp.tmpCellY) {
                    info.requiresDbUpdate = true;
                }
                info.cellX = lp.cellX = lp.tmpCellX;
                info.cellY = lp.cellY = lp.tmpCellY;
            }
        }
        setNeedUpdateDrawCache(true);
    }

    public void completeAndClearReorderHintAnimations() {
        // The values are copied first because end() runs onAnimationEnd, which removes the entry
        // from mReorderAnimators; iterating the live map here would hit a
        // ConcurrentModificationException.
        for (Animator a : new java.util.ArrayList<Animator>(mReorderAnimators.values())) {
            a.end();
        }
        mReorderAnimators.clear();
    }

    /** Moves every child back from its temporary cell to its real one. */
    void revertTempState() {
        // Unless a reorder preview changed something, there is nothing to move back.
        if (!isItemPlacementDirty()) return;
        int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY) {
                // tmpCell is reset here, and the animation below is not permanent, so only the
                // view's pixel position slides back. mTmpOccupied is left unchanged.
                lp.tmpCellX = lp.cellX;
                lp.tmpCellY = lp.cellY;
                animateChildToPosition(child, lp.cellX, lp.cellY, REORDER_ANIMATION_DURATION, 0,
                        false, false);
            }
        }
        completeAndClearReorderHintAnimations();
        setItemPlacementDirty(false);
    }

    /**
     * Slides child to a cell. permanent moves its real cell (and its ItemInfo), otherwise only
     * its temporary cell; adjustOccupied moves its marks in the matching occupancy array.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration,
            int delay, boolean permanent, boolean adjustOccupied) {
        if (child == null || mShortcutsAndWidgets.indexOfChild(child) == -1) {
            return false;
        }
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        final ItemInfo info = (ItemInfo) child.getTag();

        // Any move already running for this item is cancelled first. Its onAnimationEnd then sees
        // cancelled and leaves isLockedToGrid false, and it no longer matches the map entry, so it
        // cannot remove the new one.
        Animator running = mReorderAnimators.remove(lp);
        if (running != null) {
            running.cancel();
        }

        final int oldX = lp.x;
        final int oldY = lp.y;
        if (adjustOccupied) {
            boolean[][] occupied = permanent ? mOccupied : mTmpOccupied;
            // Only the top-left cell mark is moved, not the whole span. The cleared mark is taken
            // from lp.cellX and lp.cellY.
            occupied[lp.cellX][lp.cellY] = false;
            occupied[cellX][cellY] = true;
        }
        // setup only works out x and y while locked, so the lock is taken just long enough for
        // setupLp to compute the target pixel. x and y are then put back so the slide starts from
        // where the view is now.
        lp.isLockedToGrid = true;
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            if (info != null) {
                info.cellX = cellX;
                info.cellY = cellY;
            }
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }
        mShortcutsAndWidgets.setupLp(lp);
        lp.isLockedToGrid = false;
        final int newX = lp.x;
        final int newY = lp.y;
        lp.x = oldX;
        lp.y = oldY;

        // There is no pixel distance to cover, so the item is locked to its new cell and laid out
        // again without an animator.
        if (oldX == newX && oldY == newY) {
            lp.isLockedToGrid = true;
            child.requestLayout();
            return true;
        }

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(duration);
        va.setStartDelay(delay);
        mReorderAnimators.put(lp, va);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float r = (Float) animation.getAnimatedValue();
                // This interpolates linearly between the two pixel positions. For example, oldX 0
                // and newX 220 give 110 when r is 0.5.
                lp.x = (int) ((1 - r) * oldX + r * newX);
                lp.y = (int) ((1 - r) * oldY + r * newY);
                child.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled move leaves the view where the next animation picks it up.
                if (!cancelled) {
                    lp.isLockedToGrid = true;
                    child.requestLayout();
                }
                // A newer move for the same item may already have replaced this animator in the
                // map. Only the animator's own entry is removed.
                if (mReorderAnimators.get(lp) == animation) {
                    mReorderAnimators.remove(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        va.start();
        setNeedUpdateDrawCache(true);
        return true;
    }

    // ---- drag hooks ----

    /** A child starts being dragged out: its cells become free for the drop. */
    public void prepareChildForDrag(View child) {
        // Only the marks are cleared; the view stays in the container.
        markCellsAsUnoccupiedForView(child);
    }

    void onDragEnter() {
        mDragging = true;
    }

    void onDragExit() {
        mDragging = false;
        visualizeDropLocation(null, -1, -1);
        setIsDragOverlapping(false);
    }

    /** A dragged child was dropped back into this page. */
    void onDropChild(View child) {
        if (child != null) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.dropped = true;
            lp.isLockedToGrid = true;
            child.requestLayout();
        }
        setNeedUpdateDrawCache(true);
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void setIsDragOverlapping(boolean isDragOverlapping) {
        // The view is redrawn only when the value actually changes.
        if (mIsDragOverlapping != isDragOverlapping) {
            mIsDragOverlapping = isDragOverlapping;
            invalidate();
        }
    }

    /** Shows outline at a cell (null or a negative cell hides it). */
    void visualizeDropLocation(Bitmap outline, int cellX, int cellY) {
        mDragOutline = outline;
        mDragOutlineCell[0] = cellX;
        mDragOutlineCell[1] = cellY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsDragOverlapping) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), mOverlapPaint);
        }
        // A negative cell hides the outline. A recycled bitmap is skipped because it cannot be
        // drawn.
        if (mDragOutline != null && !mDragOutline.isRecycled() && mDragOutlineCell[0] >= 0) {
            cellToPoint(mDragOutlineCell[0], mDragOutlineCell[1], mTmpPoint);
            canvas.drawBitmap(mDragOutline, mTmpPoint[0], mTmpPoint[1], mDragOutlinePaint);
        }
    }

    // ---- touch: the cell under the finger becomes this view's tag ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setTagToCellInfoForPoint((int) ev.getX(), (int) ev.getY());
        }
        // Touches are only recorded, never intercepted, so the children still get them.
        return false;
    }

    /**
     * Records in the CellInfo tag the item under the point, or the empty cell there, for the
     * long-click handler.
     */
    void setTagToCellInfoForPoint(int touchX, int touchY) {
        final CellInfo cellInfo = mCellInfo;
        final Rect frame = new Rect();
        // Hit rects are in the container's coordinates, so the touch is shifted by the scroll and
        // by the container's offset.
        final int x = touchX + getScrollX() - mShortcutsAndWidgets.getLeft();
        final int y = touchY + getScrollY() - mShortcutsAndWidgets.getTop();
        boolean found = false;
        // Children are searched from the last one down, so the one drawn on top wins.
        for (int i = mShortcutsAndWidgets.getChildCount() - 1; i >= 0; i--) {
            final View child = mShortcutsAndWidgets.getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            child.getHitRect(frame);
            if (frame.contains(x, y)) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                cellInfo.cell = child;
                cellInfo.cellX = lp.cellX;
                cellInfo.cellY = lp.cellY;
                cellInfo.spanX = lp.cellHSpan;
                cellInfo.spanY = lp.cellVSpan;
                found = true;
                break;
            }
        }
        if (!found) {
            pointToCellExact(touchX, touchY, mTmpPoint);
            cellInfo.cell = null;
            cellInfo.cellX = mTmpPoint[0];
            cellInfo.cellY = mTmpPoint[1];
            cellInfo.spanX = 1;
            cellInfo.spanY = 1;
        }
        // The same CellInfo object is reused for every touch. A caller holding it sees later
        // touches overwrite it.
        setTag(cellInfo);
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, heightSize - getPaddingTop() - getPaddingBottom());

        if (mFixedCellWidth >= 0) {
            // Fixed cells: what is left is shared out as a gap around every cell.
            mCellWidth = mFixedCellWidth;
            mCellHeight = mFixedCellHeight;
            // Fixed cells get an equal share of what is left. A content width of 1000 with 4
            // columns of 200 gives a gap of 50, of which 25 comes before the first cell. When the
            // cells do not fit, the gap is 0.
            mWidthGap = Math.max(0, (contentWidth - mCountX * mCellWidth) / mCountX);
            mHeightGap = Math.max(0, (contentHeight - mCountY * mCellHeight) / mCountY);
        } else {
            DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
            // The counts are swapped for the landscape hotseat, whose cells run down a column.
            if (this instanceof HotseatLayout && DynamicGrid.isLandscape()) {
                // The landscape hotseat is a column: cellX runs down it.
                mCellWidth = grid.calculateCellWidth2(contentWidth, mCountY);
                mCellHeight = grid.calculateCellHeight2(contentHeight, mCountX);
            } else {
                mCellWidth = grid.calculateCellWidth(contentWidth, mCountX);
                mCellHeight = grid.calculateCellHeight(contentHeight, mCountY);
            }
            mWidthGap = 0;
            mHeightGap = 0;
        }
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap, mCountX);

        int newWidth = widthSize;
        int newHeight = heightSize;
        // With no size given, the view asks for exactly the grid: padding plus count times (cell +
        // gap).
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            newWidth = getPaddingLeft() + getPaddingRight() + mCountX * (mCellWidth + mWidthGap);
            contentWidth = newWidth - getPaddingLeft() - getPaddingRight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            newHeight = getPaddingTop() + getPaddingBottom() + mCountY * (mCellHeight + mHeightGap);
            contentHeight = newHeight - getPaddingTop() - getPaddingBottom();
        }
        // The container always gets exactly the content area, so its cells line up with
        // cellToPoint.
        mShortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        if (mAddImage != null) {
            // AT_MOST keeps the add image no larger than the content area.
            mAddImage.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
        if (mAddImage != null) {
            // The image is centred in the whole view, padding included.
            int left = (r - l - mAddImage.getMeasuredWidth()) / 2;
            int top = (b - t - mAddImage.getMeasuredHeight()) / 2;
            mAddImage.layout(left, top, left + mAddImage.getMeasuredWidth(),
                    top + mAddImage.getMeasuredHeight());
        }
        // A new size or position makes the cached preview stale.
        if (changed) {
            setNeedUpdateDrawCache(true);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayout.LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The default is cell 0, 0 with a 1 x 1 span.
        return new CellLayout.LayoutParams(0, 0, 1, 1);
    }

    /**
     * Where an item sits: its cell and span, its temporary cell during a reorder preview, and
     * the pixel position (x, y, relative to the ShortcutAndWidgetContainer) worked out from them.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;
        public int cellHSpan;
        public int cellVSpan;
        /** False while x and y are being animated instead of following the cell. */
        public boolean isLockedToGrid = true;
        public int x;
        public int y;
        boolean dropped;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        /**
         * Only the cell and the span are copied. tmpCellX, tmpCellY and useTmpCoords start at
         * their defaults, and isLockedToGrid starts true.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.cellX = source.cellX;
            this.cellY = source.cellY;
            this.cellHSpan = source.cellHSpan;
            this.cellVSpan = source.cellVSpan;
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /**
         * Works out x, y, width and height from the cell (only while locked to the grid); with
         * invertHorizontally the columns run from the right.
         */
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap,
                boolean invertHorizontally, int colCount) {
            // While unlocked, x and y belong to a running animation and are not overwritten.
            if (isLockedToGrid) {
                final int myCellHSpan = cellHSpan;
                final int myCellVSpan = cellVSpan;
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;
                if (invertHorizontally) {
                    // Columns are mirrored. With colCount 4, cellX 0 and span 2, the item starts
                    // at column 4 - 0 - 2 = 2.
                    myCellX = colCount - myCellX - cellHSpan;
                }
                // A span includes the gaps between its cells. Span 2 with cell 100 and gap 10 is
                // 210 wide before margins.
                width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap)
                        - leftMargin - rightMargin;
                height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap)
                        - topMargin - bottomMargin;
                // x is relative to the container and starts after half a gap. Cell 2 with cell 100
                // and gap 10 gives 5 + 220 = 225 plus the left margin.
                x = widthGap / 2 + myCellX * (cellWidth + widthGap) + leftMargin;
                y = heightGap / 2 + myCellY * (cellHeight + heightGap) + topMargin;
            }
        }

        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }
    }

    /** The item (or empty cell) a touch or drag refers to. */
    static final class CellInfo {
        View cell;
        /**
         * These stay -1 until the first touch records a cell.
         */
        int cellX = -1;
        int cellY = -1;
        int spanX;
        int spanY;
        long screenId;
        long container;

        @Override
        public String toString() {
            return "Cell[view=" + (cell == null ? "null" : cell.getClass())
                    + ", x=" + cellX + ", y=" + cellY + "]";
        }
    }
}
