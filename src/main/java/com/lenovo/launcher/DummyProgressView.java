/*
 * Draws a circular download-progress ring, percentage text or a resume icon over a TextView that
 * stands in for a recommended widget. init stores the LauncherAppWidgetInfo and registers a
 * listener whose callback re-runs updateRecommendStatus. That method reads the info's download
 * state, loads the shared sizes and Paint once, reserves room above the text with a transparent
 * top drawable, and either sets or animates downloadProgress. draw paints the normal TextView
 * first and then the ring from downloadProgressDegree, tempRect and the static resources. The
 * static Paint and dimensions are shared by every instance, so each draw resets alpha, color and
 * stroke width before using the Paint.
 */
package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lenovo.launcher.effect.QuadInterpolator;
import com.lenovo.launcherhdmarket.R;

public class DummyProgressView extends TextView {
    /**
     * Built lazily on the first downloading update; mProgressTextOffsetY is computed from its font
     * metrics at the same time, so both are valid only after that update.
     */
    private static Paint sProgressPaint = null;
    /**
     * -1 marks the three dimensions as not yet loaded; only mProgressRadius is tested, so all
     * three are loaded together.
     */
    private static int mProgressRadius = -1;
    private static int mProgressWidth = -1;
    private static int mProgressTextSize = -1;
    private static int mProgressTextOffsetY;

    private boolean isRecommend = false;
    private boolean isDownloadPause = false;
    private LauncherAppWidgetInfo.RecommendListener mRecommendListener;
    /**
     * Sweep of the progress arc in degrees; any negative value means no ring is drawn and the text
     * is centered.
     */
    private int downloadProgressDegree = -1;
    private int downloadProgress = -1;
    private LauncherAppWidgetInfo mInfo = null;
    private Drawable mTransparentDrawable = null;
    /**
     * Top padding applied while the ring is shown, so the text sits below the ring.
     */
    private int mMaxPaddingTop = 0;
    private ValueAnimator progressAnim;
    public DummyProgressView(Context context) {
        super(context);
    }

    public DummyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DummyProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run first, since updateRecommendStatus and drawing return early while mInfo is null.
     * The listener is registered here only if the info is already recommended; otherwise
     * updateRecommendStatus registers it later.
     */
    public void init(final LauncherAppWidgetInfo info, int paddingTop) {
        this.mInfo = info;
        mMaxPaddingTop = paddingTop;
        isRecommend = info.isRecommend();
        if (isRecommend) {
            initRecommendListener();
            info.addRecommendListener(mRecommendListener);
        }
    }
    
    public void updateRecommendStatus() {
        updateRecommendStatus(true);
    }
    
    private void initRecommendListener() {
        if (mRecommendListener ==null) {
            mRecommendListener=new LauncherAppWidgetInfo.RecommendListener() {
                @Override
                public void onRecommendStatusChanged() {
                    updateRecommendStatus();
                }

                @Override
                public boolean isActive() {
                    // Reports the listener as active only while this view is attached to a parent.
                    if(getParent()!=null){
                        return true;
                    }
                    return false;
                }
                
            };
        }
    }
    
    /**
     * true moves the text below the ring using mMaxPaddingTop and top gravity; false centers it
     * with no padding. Padding and gravity are only set when the current top padding differs, so
     * repeated calls with the same state change nothing.
     */
    private void setPositionState(boolean botton){
      int curTop=getPaddingTop();
      if(botton){
          if(curTop!=mMaxPaddingTop){
               setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
               setPadding(0, mMaxPaddingTop, 0, 0);
          }
      }else{
          if(curTop!=0){
               setGravity(Gravity.CENTER);
               setPadding(0, 0, 0, 0);
           }
      }
      
    }

    /**
     * Re-reads mInfo and updates the drawing state in one pass. With withAnim the progress change
     * is animated; without it downloadProgress and the degree are set at once, e.g. 25% gives
     * (25/100)*360 = 90 degrees. When the info is no longer recommended, the listener is removed
     * and the top drawable cleared so no space stays reserved.
     */
    public void updateRecommendStatus(boolean withAnim) {
        if (mInfo != null) {
            isRecommend = false;
            final LauncherAppWidgetInfo info = mInfo;
            isRecommend = info.isRecommend();
            if (isRecommend) {
                if (mRecommendListener == null) {
                    initRecommendListener();
                    info.addRecommendListener(mRecommendListener);
                }
                if (info.isStartDownload) {
                    if (withAnim) {
                        updateAnimToDownProgress(info.downloadProgress);
                    } else {
                        downloadProgress = info.downloadProgress;
                        downloadProgressDegree = (int) ((downloadProgress / 100f) * 360);
                    }
                    // Uses the degree as it is now; while animating, the update listener calls
                    // setPositionState again on every frame.
                    setPositionState(downloadProgressDegree >= 0);
                    // tempRect must exist whenever downloadProgressDegree is non-negative, because
                    // drawRecommendResources writes into it without a null check.
                    createDarkMask();
                    isDownloadPause = info.isDownloadPause;
                   if(isDownloadPause && !info.installLock){
                        // The resume icon and its size are static and loaded once for all views.
                        if (downloadResumeIcon == null) {
                            downloadResumeIcon = this.getResources().getDrawable(R.drawable.ic_download_resume);
                            mDownloadResumeSize = getResources().getDimensionPixelSize(R.dimen.download_resume_size);
                        }
                   }
                    if (mProgressRadius < 0) {
                        mProgressRadius = getResources().getDimensionPixelSize(R.dimen.progress_radius);
                        mProgressWidth = getResources().getDimensionPixelSize(R.dimen.progress_width);
                        mProgressTextSize = getResources().getDimensionPixelSize(R.dimen.progress_text_size);
                    }
                    if (mTransparentDrawable == null) {
                        // The bitmap side is the radius plus twice the stroke width, e.g. radius
                        // 40 and width 4 give 48x48, so the stroked ring fits in the space this
                        // top drawable reserves.
                        Bitmap bitmap = Bitmap.createBitmap((mProgressRadius + (mProgressWidth * 2)), (mProgressRadius + (mProgressWidth * 2)), Bitmap.Config.ARGB_8888);
                        mTransparentDrawable = new FastBitmapDrawable(bitmap);
                    }
                    Drawable[] drawables = getCompoundDrawables();
                    // Sets the transparent top drawable only when there is no top drawable yet,
                    // leaving an existing one in place.
                    if (drawables == null || drawables[1] == null) {
                        setCompoundDrawablesWithIntrinsicBounds(null, mTransparentDrawable, null, null);
                    }
                    if (sProgressPaint == null) {
                        sProgressPaint = new Paint();
                        sProgressPaint.setStyle(Paint.Style.STROKE);
                        sProgressPaint.setAntiAlias(true);
                        sProgressPaint.setFilterBitmap(true);
                        sProgressPaint.setTextSize(mProgressTextSize);
                        sProgressPaint.setTextAlign(Paint.Align.CENTER);
                        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
                        sProgressPaint.getFontMetrics(fontMetrics);
                        // top is negative and bottom positive, so their mean is the offset from
                        // baseline to the text's vertical middle; e.g. top -20 and bottom 6 give
                        // -7, and drawing at cy+7 centers the digits on the ring.
                        mProgressTextOffsetY = (int)((fontMetrics.bottom+fontMetrics.top)/2);
                    }
                } else {
                    // Not downloading: stop any running animation and set the degree to -1 so draw
                    // skips the ring; tempRect can then be null.
                    if (progressAnim != null) {
                        progressAnim.cancel();
                    }
                    downloadProgressDegree = -1;
                    tempRect = null;
                }
                // While installLock is set the install-in-progress string replaces the label;
                // otherwise setText runs only when the shown text differs from the label.
                if (info.installLock) {
                    setText(R.string.recommend_install_inprogress);
                } else if(!this.getText().equals(mInfo.label)) {
                    setText(info.label);
                }
                invalidate();
            } else {
                info.removeRecommendListener(mRecommendListener);
                mRecommendListener = null;
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }
    

    private static Drawable downloadResumeIcon;
    private static int mDownloadResumeSize;

    private RectF tempRect;

    public void createDarkMask() {
      tempRect = new RectF();
    }
    
    public void clearRecommendStatusForTheme(){
    }

    

    /**
     * Draws nothing unless the view has a size, has info, is recommended and has a non-negative
     * degree. The ring is centered horizontally, with its center mProgressRadius/2 +
     * mProgressWidth below the top padding, inside the reserved transparent drawable. A faint full
     * circle is drawn first, then an arc from the top (-90 degrees) clockwise by
     * downloadProgressDegree.
     */
    private void drawRecommendResources(Canvas canvas) {
        if (mInfo == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
 
        if (!isRecommend) {
            return;
        }

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        final int paddingTop = getPaddingTop();

        if (downloadProgressDegree >= 0) {

            int cx = scrollX + getWidth() / 2;
            int cy = scrollY + paddingTop + mProgressRadius / 2 + mProgressWidth;

                int delatX = cx - getWidth() / 2;
                int delatY = cy - getHeight() / 2;

                sProgressPaint.setAlpha(0xFF);
                int left = cx - mProgressRadius / 2;
                int top = cy - mProgressRadius / 2;
                tempRect.set(left, top, left + mProgressRadius, top + mProgressRadius);
                
                sProgressPaint.setStrokeWidth(mProgressWidth);
                sProgressPaint.setColor(0x33ffffff);
                canvas.drawArc(tempRect, 0, 360, false, sProgressPaint);
                // Paused and not install-locked: a dimmer arc plus the resume icon centered on the
                // ring; otherwise a green arc and the percentage text.
                if(isDownloadPause && !mInfo.installLock){
                    sProgressPaint.setColor(0x99ffffff);
                    canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);
                    left = cx - mDownloadResumeSize / 2;
                    top = cy - mDownloadResumeSize / 2;
                    downloadResumeIcon.setBounds(left, top, left + mDownloadResumeSize, top + mDownloadResumeSize);
                    downloadResumeIcon.draw(canvas);
                }else{
                   sProgressPaint.setColor(0xff00ff00);
                   canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);
                   sProgressPaint.setColor(0xffffffff);
                   // Stroke width 0 draws the text with hairline strokes instead of the ring's
                   // stroke width.
                   sProgressPaint.setStrokeWidth(0);
                   canvas.drawText(downloadProgress+"%", cx, cy-mProgressTextOffsetY, sProgressPaint);
                }
        }
    }
    
    /**
     * Returns a new bitmap of bmp's size filled with 0xbf000000 scaled by bmp's own alpha: bmp is
     * drawn first, then the SRC_IN fill keeps the fill color only where bmp has alpha, giving a
     * dark silhouette of its shape.
     */
    public static Bitmap getDarkFogBitmap(Bitmap bmp) {
        Bitmap mDarkFog;
        mDarkFog = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mDarkFog);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(bmp, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(0xbf000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), paint);
        canvas.setBitmap(null);
        return mDarkFog;
    }

    /**
     * Same dark fill over a fully opaque black base, so every pixel of the width x height bitmap
     * ends up as the fill color at alpha 0xbf.
     */
    public static Bitmap getDarkFogBitmap(int width, int height) {
        Bitmap mDarkFog;
        mDarkFog = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mDarkFog);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawARGB(0xff, 0, 0, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(0xbf000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.setBitmap(null);
        return mDarkFog;
    }

    /**
     * Draws the bitmap through a color matrix with saturation 0 into a new ARGB_8888 bitmap of the
     * same size, keeping its alpha.
     */
    public static Bitmap getGrayscale(Bitmap bitmap) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        c.setBitmap(null);
        return bmpGrayscale;
    }

    /**
     * Negative targets are ignored. Any running animation is cancelled, and a new one runs from
     * the current downloadProgress to the target at 15 ms per percent, e.g. 20 to 60 takes 600 ms.
     * Each frame updates the progress and degree, adjusts the text position and redraws.
     */
    private void updateAnimToDownProgress(int toProgress) {
      if(toProgress>-1){
        if(progressAnim!=null&&progressAnim.isStarted()){
          progressAnim.cancel();
        }
        progressAnim = ValueAnimator.ofInt(downloadProgress, toProgress);
        progressAnim.setDuration(Math.abs(downloadProgress-toProgress)*15);
        progressAnim.setInterpolator(new QuadInterpolator((byte) 2));
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v=(Integer) animation.getAnimatedValue();
                downloadProgress=v;
                downloadProgressDegree = (int) ((downloadProgress / 100f) * 360);
                setPositionState(downloadProgressDegree >= 0);
                invalidate();
               }
            });
        progressAnim.start();
      }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawRecommendResources(canvas);
    }

}
