package com.lenovo.launcher.theme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose height follows its width: height = width x widthTimes (e.g. 1.6 for a
 * portrait theme preview). Each measure pass reports the size to its listener, so a grid can
 * size its other cells alike.
 */
public class CertainView extends ImageView {

    public interface OnMeasureFinishListener {
        void onMeasureFinish(int width, int height);
    }

    private float mWidthTimes = 1.0f;
    private OnMeasureFinishListener mOnMeasureFinishListener;

    public CertainView(Context context) {
        super(context);
    }

    public CertainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthTimes(float widthTimes) {
        // Only an actual change asks for a new layout.
        if (mWidthTimes != widthTimes) {
            mWidthTimes = widthTimes;
            requestLayout();
        }
    }

    public void setOnMeasureFinishListener(OnMeasureFinishListener listener) {
        mOnMeasureFinishListener = listener;
    }

    /**
     * The height spec from the parent is ignored. For example, width 300 with widthTimes 1.6 gives
     * height 480.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = Math.round(width * mWidthTimes);
        setMeasuredDimension(width, height);
        // Called on every measure pass, which can happen several times per layout.
        if (mOnMeasureFinishListener != null) {
            mOnMeasureFinishListener.onMeasureFinish(width, height);
        }
    }
}
