package com.lenovo.laweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * Shows the snapshot of a list row in the SlidingMenu overlay. The menu moves it with scrollTo
 * and scrollBy; startScrollToOriginal slides it back to 0 and reports the end to the listener.
 */
public class SlidingMenuImageView extends ImageView {

    public interface OnScrollFinishListener {
        void onScrollFinish();
    }

    private final Scroller mScroller;
    private OnScrollFinishListener mOnScrollFinishListener;
    /**
     * True when idle; computeScroll does nothing then.
     */
    private boolean mFinishScroll = true;

    public SlidingMenuImageView(Context context) {
        this(context, null);
    }

    public SlidingMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setOnScrollFinishListener(OnScrollFinishListener listener) {
        mOnScrollFinishListener = listener;
    }

    /**
     * False while the slide back is running.
     */
    public boolean isFinishScroll() {
        return mFinishScroll;
    }

    /**
     * Back at the start without animation, ready for a new snapshot.
     */
    public void resetStatus() {
        // Stops any running slide without the finish callback, so a later computeScroll has
        // nothing to continue.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mFinishScroll = true;
    }

    /**
     * Starts sliding back to 0; false when the view is already there and there is nothing to
     * animate.
     */
    public boolean startScrollToOriginal() {
        int scrollX = getScrollX();
        if (scrollX == 0) {
            return false;
        }
        mFinishScroll = false;
        // Uses Scroller's default duration; e.g. scrollX 120 moves by -120 from 120 to 0.
        mScroller.startScroll(scrollX, 0, -scrollX, 0);
        postInvalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every draw; without this guard a finished scroller would reset the
        // view and fire the listener on each one.
        if (mFinishScroll) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else {
            // Ends exactly at 0 whatever the last step was; the listener is told once per slide,
            // on the drawing thread.
            scrollTo(0, 0);
            mFinishScroll = true;
            if (mOnScrollFinishListener != null) {
                mOnScrollFinishListener.onScrollFinish();
            }
        }
    }
}
