package com.lenovo.launcher;

import android.view.View;

public interface DragSource {
    /**
     * Called after a drop ends; success tells whether the target accepted it, and deferDeletion
     * whether removal of the source item is postponed.
     */
    void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success, boolean deferDeletion);

    void onFlingToDeleteCompleted();
    boolean supportsFlingToDelete();
}
