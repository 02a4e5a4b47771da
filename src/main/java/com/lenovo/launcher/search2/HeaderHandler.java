package com.lenovo.launcher.search2;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

/**
 * Message 0, sent when the finger leaves the grid: a header stretched by a pull springs back to
 * its own height, unless it is open over the whole screen.
 */
public class HeaderHandler extends Handler {

    private final SearchCustomHeaderGridView mGridView;

    public HeaderHandler(SearchCustomHeaderGridView gridView) {
        mGridView = gridView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 0 is handled. While blockTouch holds, the header keeps the height the
        // opening animation gave it.
        if (msg.what != 0 || mGridView.blockTouch || mGridView.headerLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = mGridView.headerLayout.getLayoutParams();
        // Layout is requested only when the height differs. The float height is truncated here as
        // it is in the animation listeners.
        if (params.height != (int) mGridView.headerHeight) {
            params.height = (int) mGridView.headerHeight;
            // The drag distance is reset together with the height, so the two stay in step.
            mGridView.lastDragDistance = 0;
            mGridView.headerLayout.requestLayout();
        }
    }
}
