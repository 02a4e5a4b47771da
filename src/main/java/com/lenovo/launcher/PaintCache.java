package com.lenovo.launcher;

import android.graphics.Paint;

/**
 * The thread-local paint object cache.
 * The initial value of it is null, need to be set before use.
 */
class PaintCache extends SoftReferenceThreadLocal<Paint> {
    /**
     * No default Paint: get() yields null on a thread until that thread sets one.
     */
    @Override
    protected Paint initialValue() {
        return null;
    }
}
