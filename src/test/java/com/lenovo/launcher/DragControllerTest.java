/*
 * Drives DragController through a real DragLayer with touch events and records what a fake drop
 * target and drag source are told. setUp links the layer to the controller and registers Target.
 * startDrag presses at (50, 50) and starts dragging a 10x10 bitmap placed at (45, 45). MOVE, UP
 * and CANCEL events sent to the layer then lead to an accepted drop, a refused drop, a drop
 * outside every target, or a cancel. Target accepts within a fixed rectangle at a fixed location,
 * and Source stores the arguments of onDropCompleted.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DragControllerTest {
    private DragLayer mLayer;
    private DragController mController;
    private Target mTarget;
    private Source mSource;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayer = new DragLayer(activity, null);
        activity.setContentView(mLayer);
        mController = new DragController(activity);
        // Links the layer to the controller; every event in these tests is dispatched to the
        // layer, never to the controller directly, so this link is how touches reach the drag.
        mLayer.setup(null, mController);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        mTarget = new Target(activity);
        mController.addDropTarget(mTarget);
        mSource = new Source();
    }

    /**
     * Each event gets the same down and event time; the event is recycled after dispatch because
     * MotionEvent.obtain hands out pooled objects.
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        mLayer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** A finger down at (50, 50) starts dragging a 10x10 picture placed at (45, 45). */
    private void startDrag() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The picture's top-left (45, 45) is 5 px left of and above the touch point, which later
        // shows up as the drop's offset.
        mController.startDrag(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 45, 45,
                mSource, "info", DragController.DRAG_ACTION_MOVE, null, null, 1f);
    }

    @Test
    public void dropOnAcceptingTargetReachesTargetThenSource() {
        startDrag();
        assertTrue(mController.isDragging());
        assertEquals(1, mLayer.getChildCount());
        // The start point (50, 50) already lies inside Target's hit rectangle (10, 20)-(110, 120),
        // so the target is entered without any move.
        assertTrue(mTarget.entered);

        touch(MotionEvent.ACTION_MOVE, 60, 70);
        touch(MotionEvent.ACTION_UP, 60, 70);

        assertEquals("info", mTarget.dropped.dragInfo);
        // Coordinates are relative to the target's location in the DragLayer (10, 20).
        assertEquals(50, mTarget.dropped.x);
        assertEquals(50, mTarget.dropped.y);
        // The offset is touch x minus picture x: 50 - 45 = 5.
        assertEquals(5, mTarget.dropped.xOffset);
        assertSame(mTarget, mSource.target);
        assertTrue(mSource.success);
        assertFalse(mSource.isFlingToDelete);
        assertFalse(mController.isDragging());
        assertTrue(mController.isDragCompleted());
        assertFalse(mController.isDragCanceled());
        // Nothing animated the drag view, so it is gone although cleanup was deferred.
        assertEquals(0, mLayer.getChildCount());
    }

    @Test
    public void refusedDropAndDropOutsideTargetsFailAtSource() {
        // The UP at (60, 70) is inside the hit rectangle, but acceptDrop returns false, so the
        // target gets an exit and no onDrop, while the source is still told which target refused.
        mTarget.accept = false;
        startDrag();
        touch(MotionEvent.ACTION_UP, 60, 70);
        assertNull(mTarget.dropped);
        assertTrue(mTarget.exited);
        assertSame(mTarget, mSource.target);
        assertFalse(mSource.success);

        mTarget.accept = true;
        startDrag();
        // (300, 300) is outside (10, 20)-(110, 120), so no target is under the drop and the source
        // receives a null target.
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertNull(mTarget.dropped);
        assertNull(mSource.target);
        assertFalse(mSource.success);
    }

    @Test
    public void cancelEndsDragWithoutDrop() {
        startDrag();
        // A CANCEL ends the drag as canceled: the entered target gets an exit, no drop happens,
        // and the source is still called, with no target and no success.
        touch(MotionEvent.ACTION_CANCEL, 60, 70);
        assertTrue(mController.isDragCanceled());
        assertTrue(mTarget.exited);
        assertNull(mTarget.dropped);
        assertTrue(mSource.called);
        assertNull(mSource.target);
        assertFalse(mSource.success);
        assertEquals(0, mLayer.getChildCount());
    }

    /** Takes drops in the DragLayer area (10, 20)-(110, 120). */
    static class Target extends View implements DropTarget {
        /**
         * Toggled by a test to make acceptDrop refuse; drops are accepted by default.
         */
        boolean accept = true;
        boolean entered;
        boolean exited;
        DragObject dropped;

        Target(Activity activity) {
            super(activity);
        }

        public boolean isDropEnabled() {
            return true;
        }

        public void onDrop(DragObject d) {
            dropped = d;
        }

        public void onDragEnter(DragObject d) {
            entered = true;
        }

        public void onDragOver(DragObject d) {
        }

        public void onDragExit(DragObject d) {
            exited = true;
        }

        public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
        }

        public boolean acceptDrop(DragObject d) {
            return accept;
        }

        /**
         * Fixed hit rectangle the controller tests the drag point against; it does not depend on
         * the view's real layout.
         */
        public void getHitRectRelativeToDragLayer(Rect outRect) {
            outRect.set(10, 20, 110, 120);
        }

        /**
         * Fixed location the controller subtracts from the drop point; with (10, 20), an UP at
         * (60, 70) becomes (50, 50).
         */
        public void getLocationInDragLayer(int[] loc) {
            loc[0] = 10;
            loc[1] = 20;
        }
    }

    /**
     * Keeps the last onDropCompleted arguments; called separates an unsuccessful completion from
     * no completion at all.
     */
    static class Source implements DragSource {
        boolean called;
        View target;
        boolean isFlingToDelete;
        boolean success;

        public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
                boolean success) {
            this.called = true;
            this.target = target;
            this.isFlingToDelete = isFlingToDelete;
            this.success = success;
        }

        public void onFlingToDeleteCompleted() {
        }

        /**
         * Returning false means drags from this source never end as a fling to delete.
         */
        public boolean supportsFlingToDelete() {
            return false;
        }
    }
}
