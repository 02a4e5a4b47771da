/*
 * A column of section letters with two inputs: the list drives it through setFocusArea and
 * setTouch, and the user drives it by touch. Both setters invalidate only when a value actually
 * changes. onDraw splits the height into one equal slot per letter and draws letters in the focus
 * colour and bold when they are chosen or inside the focus range. onTouchEvent maps the finger's y
 * to the same slots and reports a letter only when the index changes.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar of section letters beside the all-apps list. Touching or sliding over it reports
 * the letter under the finger; the letters of the rows on screen are drawn in the focus colour.
 * The background shows while the bar is touched or the list scrolls.
 */
public class LetterBarView extends View {

    public interface OnLetterSelectListener {
        void onLetterSelect(String s);
    }

    private final List<String> mLetters = new ArrayList<String>();
    private OnLetterSelectListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackgroundColor;
    private int mTextColor = 0xFF000000;
    private int mFocusTextColor = 0xFF000000;
    /**
     * Start -1 with count 0 is an empty focus range, so no letter is highlighted until
     * setFocusArea is called.
     */
    private int mFocusStart = -1;
    private int mFocusCount = 0;
    // The list is scrolling.
    private boolean mTouch;
    // Index of the letter under the finger, -1 when the bar is not pressed.
    private int mChoose = -1;

    public LetterBarView(Context context) {
        super(context);
    }

    public LetterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<String> letters) {
        mLetters.clear();
        mLetters.addAll(letters);
        invalidate();
    }

    public void setLetterBarBackground(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setLetterBarTextColor(int normal, int focus) {
        mTextColor = normal;
        mFocusTextColor = focus;
        invalidate();
    }

    /** The rows from start on, count of them, are on screen (one row per letter). */
    public void setFocusArea(int start, int count) {
        if (start != mFocusStart || count != mFocusCount) {
            mFocusStart = start;
            mFocusCount = count;
            invalidate();
        }
    }

    public void setTouch(boolean touch) {
        if (mTouch != touch) {
            mTouch = touch;
            invalidate();
        }
    }

    public void setOnLetterSelectListener(OnLetterSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background shows while the list scrolls or while a letter is pressed; otherwise the
        // bar stays transparent.
        if (mTouch || mChoose != -1) {
            canvas.drawColor(mBackgroundColor);
        }
        int size = mLetters.size();
        if (size == 0) {
            return;
        }
        // Each letter gets an equal slot. For example, a height of 520 with 26 letters gives 20 px
        // per letter.
        float slot = (float) getHeight() / size;
        // The text fills 80% of the slot but never more than 60% of the width. With a 20 px slot
        // and a 20 px width this is min(16, 12) = 12.
        mPaint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.6f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < size; i++) {
            // The pressed letter is highlighted even when it lies outside the on-screen range.
            boolean focus = i == mChoose || (i >= mFocusStart && i < mFocusStart + mFocusCount);
            mPaint.setColor(focus ? mFocusTextColor : mTextColor);
            mPaint.setTypeface(focus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // ascent is negative, so subtracting half of (ascent + descent) moves the baseline
            // down until the glyph is centred in the slot rather than resting on its middle line.
            float y = slot * i + slot / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = mLetters.size();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // With no letters or no height there is no slot to hit, but the touch is still taken
            // so the rest of the gesture keeps coming here.
            if (size == 0 || getHeight() == 0) {
                return true;
            }
            // This uses the same slots as onDraw. For example, y = 130 in a 520 px bar of 26
            // letters gives 6.5, truncated to 6.
            int index = (int) (event.getY() / getHeight() * size);
            // A finger dragged above or below the bar would give an index below 0 or past the end;
            // clamping keeps it on the first or last letter.
            index = Math.max(0, Math.min(size - 1, index));
            // Moving within one letter's slot neither reports again nor redraws.
            if (index != mChoose) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onLetterSelect(mLetters.get(index));
                }
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling clears the choice, so the highlight goes and the background
            // stays only while the list scrolls.
            mChoose = -1;
            invalidate();
            return true;
        }
        // Touch actions other than down, move, up and cancel get View's default handling.
        return super.onTouchEvent(event);
    }
}
