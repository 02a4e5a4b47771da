/*
 * Callbacks a paged view uses to draw one page at an index and scroll offset, to force the next
 * frame to draw, and to reset.
 */
package com.lenovo.launcher.effect;

import android.graphics.Canvas;

public interface PageDrawAdapter {
    public void drawPage(Canvas canvas, int index, float scrollX, float scrollY);
    public void forceDrawNextFrame();
    public void reset();
}
