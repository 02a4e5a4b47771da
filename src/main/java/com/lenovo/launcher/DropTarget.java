package com.lenovo.launcher;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A view that can take drops from the DragController. Register it with
 * DragController.addDropTarget.
 */
public interface DropTarget {

    /**
     * Every field starts as -1, null or false until the drag fills it in.
     */
    class DragObject {
        /** Touch position, relative to the target's getLocationInDragLayer. */
        public int x = -1;
        public int y = -1;
        /** Offset of the touch from the drag bitmap's drag region. */
        public int xOffset = -1;
        public int yOffset = -1;
        /** True once the drag has ended (dropped or cancelled). */
        public boolean dragComplete = false;
        public boolean cancelled = false;
        public DragView dragView = null;
        /**
         * Any item model; its type is not checked here.
         */
        public Object dragInfo = null;
        public DragSource dragSource = null;
        /**
         * When true (the default) and the drop handed the drag view to
         * DragLayer.animateViewIntoPosition, the view stays until that animation ends; otherwise
         * it is removed when the drag ends.
         */
        public boolean deferDragViewCleanupPostAnimation = true;

        public DragObject() {
        }
    }

    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

    boolean acceptDrop(DragObject dragObject);

    /** The area, in DragLayer coordinates, where this target takes drags. */
    void getHitRectRelativeToDragLayer(Rect outRect);

    /** The origin of DragObject.x/y; left untouched, the coordinates stay DragLayer ones. */
    void getLocationInDragLayer(int[] loc);
}
