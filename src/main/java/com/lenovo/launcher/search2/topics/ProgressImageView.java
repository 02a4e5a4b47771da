/*
 * ImageView that overlays a download progress indicator on its image. When the progress is at
 * least 0 and a drawable is set, it draws a half-transparent black silhouette of the image and a
 * faint full ring. Unless paused, it also draws a green arc sweeping clockwise from the top and
 * the percent as text. The silhouette bitmap is cached and rebuilt only after the image changes or
 * when it is missing or recycled. setProgress and setPause are synchronized and trigger a redraw.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;

public class ProgressImageView extends ImageView {

    /**
     * Progress scale: 100 means a full 360-degree arc.
     */
    private static final int MAX = 100;
    
    private Bitmap mDarkMask;
    
    /**
     * -1 means no progress; mustShowProgress hides the indicator for any negative value.
     */
    protected int mProgress = -1;
    protected float mProgressDegree = -1;
    protected Paint mProgressPaint;
    protected RectF mTempRect;
    protected boolean mPause;
    
    private int mProgressRadius = -1;
    private int mProgressWidth = -1;
    private int mProgressTextOffsetY = -1;
    
    /**
     * Set by the image setters so the next draw rebuilds the silhouette for the new image.
     */
    private boolean mChangedCompoundDrawable;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        mProgressRadius = resources.getDimensionPixelSize(R.dimen.progress_radius);
        mProgressWidth = resources.getDimensionPixelSize(R.dimen.progress_width);
        int progressTextSize = resources.getDimensionPixelSize(R.dimen.progress_text_size);
        
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setFilterBitmap(true);
        mProgressPaint.setTextSize(progressTextSize);
        mProgressPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt fm = mProgressPaint.getFontMetricsInt();
        // Baseline shift that centres text vertically: with top -30 and bottom 8 the offset is
        // -11, so text drawn at cY + 11 is centred on cY.
        mProgressTextOffsetY = (fm.bottom + fm.top) / 2;
        
        mTempRect = new RectF();
    }
    
    public synchronized void setProgress(int progress) {
        // Only values above MAX are clamped; negative values are stored as given and hide the
        // indicator.
        if (progress > MAX) {
            progress = MAX;
        }
        if (progress != mProgress) {
            this.mProgress = progress;
            // Example: 37 gives 0.37 * 360 = 133.2, truncated to 133 degrees.
            this.mProgressDegree = (int) (progress / (float) MAX * 360); 
        }
        // Redraws even when the value is unchanged.
        invalidate();
    }
    
    public synchronized void setPause(boolean paused) {
        // Redraws only when the paused state actually changes.
        if (mPause != paused) {
            this.mPause = paused;
            invalidate();
        }
    }
    
    /**
     * subView can override this method to decide if must show progress
     * @return
     */
    protected boolean mustShowProgress() {
        return mProgress >= 0 && getDrawable() != null;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mChangedCompoundDrawable = true;
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mChangedCompoundDrawable = true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }
    
    /**
     * draw progress
     * @param canvas 
     */
    protected void drawProgress(Canvas canvas) {
        if (mustShowProgress()) {
            Drawable drawable = getDrawable();
            drawable.getBounds();
            
            if (mChangedCompoundDrawable || 
                    mDarkMask == null ||
                    mDarkMask.isRecycled()) {
                if (mChangedCompoundDrawable) {
                    mChangedCompoundDrawable = false;
                }
                // The silhouette is sized to the measured view rather than the drawable, and
                // getDarkFogBitmapWithBounds requires a BitmapDrawable, so any other drawable type
                // causes a ClassCastException.
                mDarkMask = getDarkFogBitmapWithBounds(drawable, getMeasuredWidth(), getMeasuredHeight());
            }
            
            mTempRect.setEmpty();
            
            Bitmap darkmask = mDarkMask;
            
            // draw dark mask
            int cX = getWidth() / 2;
            int cY = getHeight() / 2;
            // Centres the silhouette on the view.
            int left = cX - darkmask.getWidth() / 2;
            int top = cY - darkmask.getHeight() / 2;
            mProgressPaint.setAlpha(255);
            canvas.drawBitmap(darkmask, left, top, mProgressPaint);

            // draw background circle
            left = cX - mProgressRadius / 2;
            top = cY - mProgressRadius / 2;
            mTempRect.set(left, top, left + mProgressRadius, top + mProgressRadius);
            mProgressPaint.setStrokeWidth(mProgressWidth);
            // White at alpha 0x33, about 20% opaque, for the background ring.
            mProgressPaint.setColor(0x33ffffff);
            canvas.drawArc(mTempRect, 0, 360, false, mProgressPaint);
            
            // While paused only the silhouette and the faint ring are drawn, with no arc or text.
            if (!mPause) {
                // draw arc
                mProgressPaint.setColor(0xff00ff00);
                // -90 degrees is the 12 o'clock position; the sweep runs clockwise by
                // mProgressDegree.
                canvas.drawArc(mTempRect, -90, mProgressDegree, false, mProgressPaint);

                // draw text
                mProgressPaint.setColor(0xffffffff);
                // The paint still has STROKE style, so a width of 0 draws the glyphs as hairline
                // outlines.
                mProgressPaint.setStrokeWidth(0);
                canvas.drawText(mProgress + "%", cX, cY - mProgressTextOffsetY, mProgressPaint);
            }
        }
    }
    
    public static Bitmap getDarkFogBitmapWithBounds(Drawable drawable,
            int width, int height) {
        // Scales the drawable's bitmap to the requested size before masking.
        Bitmap bx = Bitmap.createScaledBitmap(
                ((BitmapDrawable) drawable)
                        .getBitmap(), width, height, true);

        Bitmap output = Bitmap.createBitmap(bx.getWidth(), bx.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(bx, 0, 0, paint);
        // SRC_IN keeps the fill colour only where the image has alpha, so the result is a
        // 0x7f000000 (about 50% black) silhouette of the image, and its transparent areas stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(0x7f000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, bx.getWidth(), bx.getHeight(), paint);
        // Detaches the canvas from the output bitmap before returning it.
        canvas.setBitmap(null);
        return output;
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class to accessibility services instead of the plain ImageView class name.
        event.setClassName(ProgressImageView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ProgressImageView.class.getName());
    }
}
