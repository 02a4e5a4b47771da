/*
 * Gives SoftReferenceThreadLocal a new, empty Canvas as its initial value.
 */
package com.lenovo.launcher;

import android.graphics.Canvas;

class CanvasCache extends SoftReferenceThreadLocal<Canvas> {
    @Override
    protected Canvas initialValue() {
        return new Canvas();
    }
}
