package com.lenovo.launcher;

import android.graphics.Rect;

/**
 * A view that takes the window insets (status and navigation bar space) it must keep clear of.
 */
public interface Insettable {
    void setInsets(Rect insets);
}
