/*
 * Draws a circular download-progress overlay on top of the text view's top compound drawable.
 * setProgress stores a clamped percentage and its sweep angle, then asks for a redraw. onDraw lets
 * the text view paint normally, then drawProgress paints a darkened copy of the top drawable, a
 * full-circle track, a sweep arc and the percentage text. The darkened bitmap is cached in
 * mDarkMask and rebuilt only after setCompoundDrawables flags a change, or when the cache is
 * absent or recycled. Nothing is drawn until progress is non-negative and a top drawable is set.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

public class ProgressTextView extends TextView {
    private static final int MAX = 100;
    private Bitmap mDarkMask;
    /**
     * -1 means no progress yet, and mustShowProgress hides the overlay for any negative value.
     */
    private int mProgress = -1;
    /**
     * Sweep angle in degrees, 0 to 360 for progress 0 to 100.
     */
    private float mProgressDegree = -1;
    /**
     * Raised by every setCompoundDrawables call and lowered when drawProgress rebuilds the mask,
     * so a new top drawable gets a fresh mask on the next draw.
     */
    private boolean mChangedCompoundDrawable;

    private int mProgressRadius = -1;
    private int mProgressWidth = -1;
    private int mProgressTextOffsetY = -1;

    /**
     * Static, so one Paint is shared by all instances: each constructor configures it and each
     * draw changes its colour, alpha and stroke width.
     */
    private static Paint sProgressPaint;
    private RectF mTempRect;

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources r = getResources();
        mProgressRadius = r.getDimensionPixelSize(R.dimen.progress_radius);
        mProgressWidth = r.getDimensionPixelSize(R.dimen.progress_width);
        int progressTextSize = r.getDimensionPixelSize(R.dimen.progress_text_size);

        sProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sProgressPaint.setStyle(Paint.Style.STROKE);
        sProgressPaint.setFilterBitmap(true);
        sProgressPaint.setTextSize(progressTextSize);
        sProgressPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt fm = sProgressPaint.getFontMetricsInt();
        // fm.top is negative and fm.bottom positive, so the result is usually negative and
        // subtracting it lowers the baseline to centre the text vertically, e.g. top -30 and
        // bottom 8 give -11 and a baseline at centerY + 11.
        mProgressTextOffsetY = (fm.bottom + fm.top) / 2;
        mTempRect = new RectF();

    }

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only values above MAX are clamped; a negative value is stored as is and hides the overlay.
     * For example, 45 gives 45 / 100 * 360 = 162 degrees and 150 becomes 100, giving 360.
     * invalidate runs even when the value is unchanged.
     */
    public synchronized void setProgress(int progress) {
        if (progress > MAX) {
            progress = MAX;
        }
        if (progress != mProgress) {
            mProgress = progress;
            // The int cast truncates the angle to whole degrees before it is stored in the float.
            mProgressDegree = (int) ((progress / ((float) MAX)) * 360);
        }
        invalidate();
    }

    private boolean mustShowProgress() {
        return mProgress >= 0 && getTopCompoundDrawable() != null;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        mChangedCompoundDrawable = true;
    }

    private Drawable getTopCompoundDrawable() {
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top drawable.
        return getCompoundDrawables()[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgress(canvas);

    }

    private void drawProgress(Canvas canvas) {
        if (mustShowProgress()) {

            // Shifting by the scroll offset keeps the overlay fixed to the visible area of a
            // scrolled view; the matching translate at the end restores the canvas for later
            // drawing.
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            canvas.translate(scrollX, scrollY);

            //draw the dark mask and the background circle first
            Drawable drawable = getTopCompoundDrawable();
            Rect bounds = drawable.getBounds();
            // The mask is sized to the drawable's current bounds, so it is rebuilt on a drawable
            // change as well as when it is missing or recycled.
            if (mChangedCompoundDrawable || mDarkMask == null || mDarkMask.isRecycled()) {
                if (mChangedCompoundDrawable) mChangedCompoundDrawable = false;
                mDarkMask = getDarkFogBitmapWithBounds(drawable, bounds.width(), bounds.height());
            }

            mTempRect.setEmpty();

            Bitmap darkMask = mDarkMask;

            int width = getWidth();
            // The overlay is centred across the full view width, but vertically only within the
            // drawable's height measured from the top of the canvas.
            int height = bounds.height();

            int centerX = width / 2;
            int centerY = height / 2;

            // Places the mask so that its centre falls on (centerX, centerY).
            int drawLeft = centerX - darkMask.getWidth() / 2;
            int drawTop = centerY - darkMask.getHeight() / 2;

            sProgressPaint.setAlpha(255);
            canvas.drawBitmap(darkMask, drawLeft, drawTop, sProgressPaint);

            // mProgressRadius is used as the side of the square that holds the arc. For example,
            // 40 centred at (60, 30) gives the rect (40, 10, 80, 50).
            drawLeft = centerX - mProgressRadius / 2;
            drawTop = centerY - mProgressRadius / 2;
            mTempRect.set(drawLeft, drawTop, drawLeft + mProgressRadius, drawTop + mProgressRadius);

            sProgressPaint.setStrokeWidth(mProgressWidth);
            sProgressPaint.setColor(0x33ffffff);
            // The full 360-degree ring is the track behind the progress arc.
            canvas.drawArc(mTempRect, 0.f, 360.f, false, sProgressPaint);

            sProgressPaint.setColor(0xff00ff00);
            // Starting at -90 degrees puts zero progress at twelve o'clock, and a positive sweep
            // runs clockwise.
            canvas.drawArc(mTempRect, -90.f, mProgressDegree, false, sProgressPaint);

            sProgressPaint.setColor(0xffffffff);
            // The stroke width is reset before drawing the percentage text, because the paint
            // still carries the arc's width.
            sProgressPaint.setStrokeWidth(0);
            canvas.drawText(mProgress + "%", centerX, centerY - mProgressTextOffsetY, sProgressPaint);
            canvas.translate(-scrollX, -scrollY);
        }
    }

    /**
     * The drawable must be a BitmapDrawable or the cast throws. The bitmap is scaled to the
     * requested size plus 5 pixels each way and drawn onto a transparent ARGB_8888 canvas. A
     * SRC_IN fill with colour 0x7f000000 then keeps only the pixels the source covered, giving a
     * dark silhouette with alpha 0x7f.
     */
    public static Bitmap getDarkFogBitmapWithBounds(Drawable drawable, int reqWidth, int reqHeight) {
        Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();

        srcBitmap = Bitmap.createScaledBitmap(srcBitmap, reqWidth + 5, reqHeight + 5, true);

        Bitmap outBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        final int color = 0x7f000000;
        // Clears the new bitmap to fully transparent, so SRC_IN colours only where the source
        // bitmap has alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(0, 0, srcBitmap.getWidth() + 5, srcBitmap.getHeight() + 5, paint);
        // Detaches the bitmap from the canvas before it is returned.
        canvas.setBitmap(null);

        return outBitmap;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services instead of the TextView name.
        event.setClassName(ProgressTextView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ProgressTextView.class.getName());
    }

}
