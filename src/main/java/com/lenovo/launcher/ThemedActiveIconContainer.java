package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the live icon view of an ActiveIconView (@id/active_icon_container); the icon is its
 * child 0.
 */
public class ThemedActiveIconContainer extends FrameLayout {

    public ThemedActiveIconContainer(Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument constructor when the container is inflated from XML.
     */
    public ThemedActiveIconContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedActiveIconContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
