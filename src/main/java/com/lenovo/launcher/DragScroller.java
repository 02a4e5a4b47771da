/*
 * Lets a drag scroll sideways and report entering or leaving scroll areas.
 */
package com.lenovo.launcher;

public interface DragScroller {
    void scrollLeft();
    void scrollRight();
    boolean onEnterScrollArea(int x, int y, int direction);
    boolean onExitScrollArea();
}
