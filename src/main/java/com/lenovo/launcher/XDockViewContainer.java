package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds the dock layout (child 0) and, in stack or folder mode, the stack or folder icon
 * (child 1); the subclass measures and places them.
 */
public abstract class XDockViewContainer extends ViewGroup {

    /**
     * Subclasses pass their style through; this class keeps no state of its own.
     */
    public XDockViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
