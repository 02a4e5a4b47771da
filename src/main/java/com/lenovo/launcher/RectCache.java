package com.lenovo.launcher;

import android.graphics.Rect;

/**
 * Cached instance of a {@link Rect} that will be reused. 
 */
class RectCache extends SoftReferenceThreadLocal<Rect> {
    @Override
    protected Rect initialValue() {
        return new Rect();
    }
}
