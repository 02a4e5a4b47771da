/*
 * Draws a single gray dashed horizontal separator, 5 px thick with 16 px dashes and 12 px gaps, at
 * the top padding line. The padding above and below is twice the topic padding dimension. The view
 * takes the full width the parent offers and a fixed height equal to its suggested minimum height.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcherhdmarket.R;

public class LineSpace extends View {
    
    private Path mPath;
    
    private TextPaint mPaint;

    private static float[] DASH_INTERVALS_ARRAY = new float[] {16, 12};
    
    public LineSpace(Context context) {
        this(context, null);
    }

    public LineSpace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPath = new Path();
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(android.graphics.Color.GRAY);
        mPaint.setTextSize(30);
        mPaint.setStrokeWidth(5);
        // The phase of 1 shifts the start of the dash pattern by one pixel along the path.
        DashPathEffect effect = new DashPathEffect(DASH_INTERVALS_ARRAY, 1);
        mPaint.setPathEffect(effect);
        
        //Vertical padding around the dashed line
        int expandValue = 2 * getResources().getDimensionPixelOffset(R.dimen.search_topic_view_padding);
        setPadding(0, expandValue, 0, expandValue);
        // Example: with an 8 px padding dimension, expandValue is 16, so the padding is 16 on top
        // and bottom and the minimum height is 32, which places the line drawn at paddingTop in
        // the vertical middle.
        setMinimumHeight(expandValue * 2);
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the suggested minimum height is the larger of the minimum
        // height and the background's minimum height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                getSuggestedMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getMeasuredWidth() != -1) {
            // The path is rebuilt on every draw from the current width, so it follows any resize.
            mPath.reset();
            mPath.moveTo(getPaddingLeft(), getPaddingTop());
            mPath.lineTo(getMeasuredWidth() - getPaddingRight(), getPaddingTop());
        }
        canvas.drawPath(mPath, mPaint);
    }
}
