/*
 * Draws the current page number as text that slides sideways with the workspace scroll, drawing
 * the neighbouring page's number beside it so both move together. scrollToPage turns the
 * destination page and fractional offset into x positions and decides whether to draw a second
 * number, then invalidates. onDraw draws the 1-based numbers clipped to a rect, which
 * onSizeChanged insets by mHideLen on the left and right.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

public class ScrollTextView extends View implements Insettable {
    
    private int mCurPage;
    private int mNextPage;
    
    private int mCurrentX;
    private int mNextX;
 
    private boolean mDrawNext = false;
    private RectF mClipRect = new RectF();
    private final Paint mPaint = new Paint();
    /**
     * Pixels clipped off each side edge, so numbers vanish before reaching the view's border.
     */
    private int mHideLen = 10;
    
    
    private float mTextY = 0;
    private float mTextX = 0;
    private int mTextWidth;
    private int mTextHeight; 
    private int mTextSize;
    private int textSetColor; 
    
    private Paint.FontMetrics fm = new Paint.FontMetrics();
    
    private static final int SHADOW_LARGE_COLOUR = 0xDC000000;
    private static final float SHADOW_LARGE_RADIUS = 4.0f;
    
    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        textSetColor= SettingsValue.getIconTextStyleValue(context);
        // The text box is square, because width and height come from the same dimension.
        mTextHeight= context.getResources().getDimensionPixelOffset(R.dimen.xpage_text_width);
        mTextWidth=mTextHeight;
        mTextSize=context.getResources().getDimensionPixelOffset(R.dimen.xpage_text_size);
        mPaint.setColor(textSetColor);
        mPaint.setShadowLayer(SHADOW_LARGE_RADIUS, 0, 0, SHADOW_LARGE_COLOUR);
        
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        
       
        mPaint.getFontMetrics(fm);
        float fontHeidth = fm.bottom - fm.top;
        // vertically center the text baseline
        mTextY = mTextHeight- (mTextHeight-fontHeidth)/2 - fm.bottom;
        mTextX= mTextWidth/2f ;
    }
    
    /**
     * x = -offset is the fraction of a page width to shift. Example: width 100, destPage 2, offset
     * -0.3 gives mCurPage 3 at x 30 and neighbour page 2 at x -70.
     */
    public void scrollToPage(int destPage, float offset, int totalPages, boolean loop) {
        int pageWidth = getWidth();
        
        float x = -offset;
        mCurPage = destPage + 1;
        mCurrentX = (int)(pageWidth * x);
        
        // Width is zero before layout, so no neighbour is drawn and mCurrentX stays 0.
        if (pageWidth == 0) {
            mDrawNext = false;
            
        } else if (x > 0) {
            // slide to left
            if (destPage == 0) {
                // if loop, draw final page on left; else draw nothing for first page
                if (loop) {
                    // With looping, the left neighbour of the first page is the last page,
                    // numbered totalPages.
                    mNextPage = totalPages;
                    mNextX = (int)(pageWidth * x) - pageWidth;
                    mDrawNext = true;
                    
                } else {
                    // Without looping, the first page moves only half the distance and no
                    // neighbour is drawn.
                    mCurrentX = (int)(pageWidth * x) / 2; // shift half-way to the first page
                    mDrawNext = false;
                }
                
            } else {
                mNextPage = destPage;
                mNextX = (int)(pageWidth * x) - pageWidth;
                mDrawNext = true;
            }
            
        } else if (x < 0) {
            // slide to right
            if (destPage == totalPages - 1) {
                // if loop, draw first page on right; else draw nothing for last page
                if (loop) {
                    // With looping, the right neighbour of the last page is page 1.
                    mNextPage = 1;
                    mNextX = (int)(pageWidth * x) + pageWidth;
                    mDrawNext = true;
                    
                } else {
                    mCurrentX = (int)(pageWidth * x) / 2; // shift half-way to the last page
                    mDrawNext = false;
                }
                
            } else {
                mNextPage = destPage + 2;
                mNextX = (int)(pageWidth * x) + pageWidth;
                mDrawNext = true;
            }

        } else {
            mDrawNext = false;
        }

        invalidate();
           
    }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mClipRect != null) {
            mClipRect.set(mHideLen, 0, getWidth() - mHideLen, getHeight());
        }
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
        canvas.clipRect(mClipRect);
        // The paint centers text, so mTextX is the text box's horizontal center, and each number
        // is drawn at its x offset plus that center.
        canvas.drawText(String.valueOf(mCurPage), mCurrentX + mTextX, mTextY, mPaint);
        
        if (mDrawNext) {
            canvas.drawText(String.valueOf(mNextPage), mNextX + mTextX, mTextY, mPaint);
        }
        canvas.restore();
    }
    
    @Override
    public void setInsets(Rect insets) {
        
    }
    public void generateSnapBitmap(int pageCount){
       
    }

}
