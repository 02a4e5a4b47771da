package com.lenovo.launcher;

import android.view.View;

public interface DragSource {
    /**
     * Called after a drop ends; isFlingToDelete tells whether the item was flung to delete, and
     * success whether the target accepted it.
     */
    void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete, boolean success);

    void onFlingToDeleteCompleted();
    boolean supportsFlingToDelete();
}
