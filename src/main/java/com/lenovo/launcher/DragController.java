package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: moves the DragView with the finger, tells the drop targets under it, drops on the
 * one under the finger when the touch ends, and scrolls the DragScroller near the left and right
 * edges. The DragLayer feeds it its touch events.
 */
public class DragController {
    /**
     * MOVE hides the source view while dragging; COPY leaves it visible.
     */
    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;

    static final int SCROLL_LEFT = 0;
    static final int SCROLL_RIGHT = 1;

    /**
     * First scroll comes 500 ms after entering an edge zone; each repeat while the finger stays
     * there comes 750 ms later.
     */
    private static final int SCROLL_DELAY = 500;
    private static final int RESCROLL_DELAY = 750;
    private static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;

    /** Told when a drag starts and when it has fully ended. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);
        void onDragEnd();
    }

    private DragLayer mDragLayer;
    private final Handler mHandler = new Handler();
    private final int mScrollZone;

    private boolean mDragging;
    private boolean mDragCanceled;
    private boolean mDragCompleted;
    private int mMotionDownX;
    private int mMotionDownY;
    private int mLastTouchX;
    private int mLastTouchY;
    private DropTarget.DragObject mDragObject;

    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private DropTarget mLastDropTarget;

    private DragScroller mDragScroller;
    private int mScrollState = SCROLL_OUTSIDE_ZONE;
    private final ScrollRunnable mScrollRunnable = new ScrollRunnable();

    private final int[] mCoordinatesTemp = new int[2];
    private final Rect mRectTemp = new Rect();

    /** Launcher creates it with itself as context, then hands it to DragLayer.setup. */
    public DragController(Context context) {
        // 20 dp in pixels, e.g. 40 px at density 2.0.
        mScrollZone = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    void setDragLayer(DragLayer dragLayer) {
        mDragLayer = dragLayer;
    }

    /**
     * Starts a drag of a picture of view v, placed where v is in the DragLayer.
     *
     * @param extraPadding extra offset of the bitmap inside v, or null
     * @param initialDragViewScale scale of the drag view, e.g. the scale of v on screen
     */
    public void startDrag(View v, Bitmap bmp, DragSource source, Object dragInfo, int dragAction,
            Point extraPadding, float initialDragViewScale) {
        int[] loc = mCoordinatesTemp;
        mDragLayer.getLocationInDragLayer(v, loc);
        int paddingX = extraPadding != null ? extraPadding.x : 0;
        int paddingY = extraPadding != null ? extraPadding.y : 0;
        // The drag view is scaled around its centre, so its top-left moves by half the growth.
        int dragLayerX = loc[0] + v.getPaddingLeft() + paddingX
                + (int) ((initialDragViewScale * bmp.getWidth() - bmp.getWidth()) / 2);
        // Same for height: a bitmap 80 px high at scale 1.25 adds (100 - 80) / 2 = 10 px.
        int dragLayerY = loc[1] + v.getPaddingTop() + paddingY
                + (int) ((initialDragViewScale * bmp.getHeight() - bmp.getHeight()) / 2);

        startDrag(bmp, dragLayerX, dragLayerY, source, dragInfo, dragAction, null, null,
                initialDragViewScale);

        // Hidden only after startDrag, so the drag view already stands in for it.
        if (dragAction == DRAG_ACTION_MOVE) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a drag of bitmap b, whose top-left is at (dragLayerX, dragLayerY) in the DragLayer.
     * The bitmap is copied, so the caller may recycle it.
     *
     * @param dragOffset offset of the drag view from the finger, or null
     * @param dragRegion the part of the bitmap that is the item, or null for all of it
     */
    public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, DragSource source,
            Object dragInfo, int dragAction, Point dragOffset, Rect dragRegion,
            float initialDragViewScale) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }

        // Finger position relative to the bitmap's top-left. E.g. down at (300, 500) with the
        // bitmap at (260, 440) gives (40, 60).
        final int registrationX = mMotionDownX - dragLayerX;
        final int registrationY = mMotionDownY - dragLayerY;
        final int dragRegionLeft = dragRegion == null ? 0 : dragRegion.left;
        final int dragRegionTop = dragRegion == null ? 0 : dragRegion.top;

        // Must be reset before handleMoveEvent below, which reads mDragObject and mLastDropTarget.
        mDragging = true;
        mDragCanceled = false;
        mDragCompleted = false;
        mLastDropTarget = null;

        mDragObject = new DropTarget.DragObject();
        // Measured from the drag region's corner rather than the bitmap's. With dragRegion.left
        // 10, the example above gives xOffset 30.
        mDragObject.xOffset = mMotionDownX - (dragLayerX + dragRegionLeft);
        mDragObject.yOffset = mMotionDownY - (dragLayerY + dragRegionTop);
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;

        final DragView dragView = mDragObject.dragView = new DragView(mDragLayer, b,
                registrationX, registrationY, 0, 0, b.getWidth(), b.getHeight(),
                initialDragViewScale);
        if (dragOffset != null) {
            dragView.setDragVisualizeOffset(new Point(dragOffset));
        }
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }

        mDragLayer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        dragView.show(mMotionDownX, mMotionDownY);
        // Synthetic first move, so the target under the finger gets onDragEnter and onDragOver
        // before any real move event.
        handleMoveEvent(mMotionDownX, mMotionDownY);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /** True if the last drag ended through cancelDrag rather than a drop. */
    public boolean isDragCanceled() {
        return mDragCanceled;
    }

    /** True once the last drag has been dropped or cancelled. */
    public boolean isDragCompleted() {
        return mDragCompleted;
    }

    /** Ends the current drag without a drop; the source gets onDropCompleted(null, d, false, false). */
    public void cancelDrag() {
        // When no drag is running, this only calls endDrag, which then does nothing.
        if (mDragging) {
            mDragCanceled = true;
            mDragCompleted = true;
            // A cancelled drag never defers cleanup, so endDrag removes the drag view at once.
            mDragObject.deferDragViewCleanupPostAnimation = false;
            mDragObject.cancelled = true;
            mDragObject.dragComplete = true;
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            // The source always learns of a cancel as a null target with success false.
            mDragObject.dragSource.onDropCompleted(null, mDragObject, false, false);
        }
        endDrag();
    }

    private void endDrag() {
        if (mDragging) {
            mDragging = false;
            // Also tells the scroller it has left the scroll area if a scroll was pending.
            clearScrollRunnable();
            boolean isDeferred = false;
            if (mDragObject.dragView != null) {
                // A deferred view that no animation took over would stay on screen.
                isDeferred = mDragObject.deferDragViewCleanupPostAnimation
                        && mDragObject.dragView.mAnimatingIntoPosition;
                if (!isDeferred) {
                    mDragObject.dragView.remove();
                }
                // Cleared even when deferred. The DragLayer animation keeps its own reference and
                // finishes through onDeferredEndDrag.
                mDragObject.dragView = null;
            }
            // For a deferred view, onDragEnd is sent from onDeferredEndDrag instead, so listeners
            // get one onDragEnd per drag.
            if (!isDeferred) {
                notifyDragEnd();
            }
        }
    }

    /** Called by the DragLayer when the animation of a deferred drag view has ended. */
    void onDeferredEndDrag(DragView dragView) {
        // A view that was not deferred has already been removed and the drag end announced.
        if (dragView.getParent() != null) {
            dragView.remove();
            notifyDragEnd();
        }
    }

    private void notifyDragEnd() {
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragEnd();
        }
    }

    /** Called by the DragLayer; returns true while dragging, so the DragLayer takes the touch. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                // A new gesture forgets the target of the previous one.
                mLastDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        // Returning true makes the DragLayer intercept, so the rest of the gesture goes to
        // onTouchEvent.
        return mDragging;
    }

    /** Called by the DragLayer for the touches it took while dragging. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownX = x;
                mMotionDownY = y;
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Updates the target under the finger before dropping, so it has seen the final
                // position.
                handleMoveEvent(x, y);
                if (mDragging) {
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        mDragObject.dragView.move(x, y);
        mLastTouchX = x;
        mLastTouchY = y;

        final int[] coordinates = mCoordinatesTemp;
        DropTarget dropTarget = findDropTarget(x, y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        // Enter and exit are sent only when the target changes; onDragOver follows on every move.
        if (dropTarget != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            if (dropTarget != null) {
                dropTarget.onDragEnter(mDragObject);
            }
        }
        if (dropTarget != null) {
            dropTarget.onDragOver(mDragObject);
        }
        mLastDropTarget = dropTarget;

        checkScrollState(x, y);
    }

    private void checkScrollState(int x, int y) {
        if (mDragScroller == null) {
            return;
        }
        final int width = mDragLayer.getWidth();
        int direction = -1;
        // E.g. width 1280 and zone 40: left below x 40, right above x 1240.
        if (x < mScrollZone) {
            direction = SCROLL_LEFT;
        } else if (x > width - mScrollZone) {
            direction = SCROLL_RIGHT;
        }
        if (direction != -1) {
            // Only the first move into a zone posts a scroll. If the scroller declines, the state
            // still stays waiting, so nothing is tried again until the finger leaves the zone.
            if (mScrollState == SCROLL_OUTSIDE_ZONE) {
                mScrollState = SCROLL_WAITING_IN_ZONE;
                if (mDragScroller.onEnterScrollArea(x, y, direction)) {
                    mScrollRunnable.setDirection(direction);
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
                }
            }
        } else {
            clearScrollRunnable();
        }
    }

    private void clearScrollRunnable() {
        mHandler.removeCallbacks(mScrollRunnable);
        if (mScrollState == SCROLL_WAITING_IN_ZONE) {
            mScrollState = SCROLL_OUTSIDE_ZONE;
            mScrollRunnable.setDirection(SCROLL_RIGHT);
            if (mDragScroller != null) {
                mDragScroller.onExitScrollArea();
            }
        }
    }

    private void drop(int x, int y) {
        final int[] coordinates = mCoordinatesTemp;
        final DropTarget dropTarget = findDropTarget(x, y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        mDragCompleted = true;
        mDragObject.dragComplete = true;

        boolean accepted = false;
        if (dropTarget != null) {
            // Exit comes before acceptDrop, so the target leaves its hover state whether or not it
            // accepts.
            dropTarget.onDragExit(mDragObject);
            if (dropTarget.acceptDrop(mDragObject)) {
                dropTarget.onDrop(mDragObject);
                accepted = true;
            }
        }
        // The cast requires every non-null DropTarget to be a View; with no target, null is
        // passed.
        mDragObject.dragSource.onDropCompleted((View) dropTarget, mDragObject, false, accepted);
    }

    /**
     * The last added enabled target whose hit rect holds (x, y). coordinates gets the point
     * relative to the target's getLocationInDragLayer.
     */
    private DropTarget findDropTarget(int x, int y, int[] coordinates) {
        final Rect r = mRectTemp;
        // Searched from the end, so the most recently added target wins where hit rects overlap.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            r.setEmpty();
            target.getHitRectRelativeToDragLayer(r);
            if (r.contains(x, y)) {
                coordinates[0] = 0;
                coordinates[1] = 0;
                target.getLocationInDragLayer(coordinates);
                coordinates[0] = x - coordinates[0];
                coordinates[1] = y - coordinates[1];
                return target;
            }
        }
        // With no target, the coordinates stay in DragLayer space.
        coordinates[0] = x;
        coordinates[1] = y;
        return null;
    }

    /** The view scrolled when a drag reaches the left or right edge (the workspace). */
    public void setDragScoller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    public DragScroller getDragScoller() {
        return mDragScroller;
    }

    public void addDragListener(DragListener l) {
        mListeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    private class ScrollRunnable implements Runnable {
        private int mDirection;

        void setDirection(int direction) {
            mDirection = direction;
        }

        public void run() {
            if (mDragScroller == null) {
                return;
            }
            if (mDirection == SCROLL_LEFT) {
                mDragScroller.scrollLeft();
            } else {
                mDragScroller.scrollRight();
            }
            // Each scroll ends the wait. The scroller is then re-entered at the last touch point;
            // if it declines, no further scroll happens until the finger leaves the zone and
            // returns.
            mScrollState = SCROLL_OUTSIDE_ZONE;
            mDragScroller.onExitScrollArea();
            // Still at the edge: scroll on after a longer pause.
            if (mDragging) {
                mScrollState = SCROLL_WAITING_IN_ZONE;
                if (mDragScroller.onEnterScrollArea(mLastTouchX, mLastTouchY, mDirection)) {
                    mHandler.postDelayed(this, RESCROLL_DELAY);
                }
            }
        }
    }
}
