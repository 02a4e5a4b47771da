/*
 * Wraps one bitmap as a Drawable whose intrinsic and minimum sizes are the bitmap's pixel sizes;
 * draw stretches the whole bitmap into whatever bounds the drawable is given, and alpha and color
 * filter both go through one filtering Paint.
 */
package com.lenovo.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap into the drawable's bounds, filtered, without the density scaling of
 * BitmapDrawable.
 */
class FastBitmapDrawable extends Drawable {
    private Bitmap mBitmap;
    private int mAlpha;
    private int mWidth;
    private int mHeight;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    FastBitmapDrawable(Bitmap b) {
        mAlpha = 255;
        mBitmap = b;
        // A null bitmap gives a 0 by 0 drawable that draws nothing.
        if (b != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mWidth = mHeight = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        final Rect r = getBounds();
        // A null source rect takes the whole bitmap scaled to fill the bounds, so a 48 by 48
        // bitmap in 96 by 96 bounds is drawn at twice its size.
        canvas.drawBitmap(mBitmap, null, r, mPaint);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha is kept apart so getAlpha returns the last value set.
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mHeight;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
