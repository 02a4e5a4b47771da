/*
 * Draws one lock-pattern node as a stack of concentric circles described by a PatternStyle.Node,
 * with an optional triangular exit arrow on top. The constructor turns each style circle into a
 * ShapeDrawable centered on the node. Circle 0 is a filled disc, and each later circle is a
 * stroked ring. setNodeState recolors every circle and the arrow. setExitAngle rebuilds the arrow
 * path that draw uses. animateSelect briefly scales one circle and invalidates the given view.
 * buildShapes writes each computed pixel radius back into the style's Circle objects, and
 * animateSelect reads it from there.
 */
package com.lenovo.launcher.lockscreen.lockpattern;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

public class NodeDrawable extends Drawable {
    protected float mDiameter;
    protected Point mCenter;
    protected ShapeDrawable[] mCircles;
    protected Paint mExitPaint;
    protected Path mExitIndicator;
    protected int mState;
    protected float mArrowTipRad;
    protected float mArrowBaseRad;
    protected float mArrowHalfBase;
    protected float mExitAngle;
    private PatternStyle.Node mNode;

    public NodeDrawable(float diameter, Point center, PatternStyle.Node node) {
        // the node needs at least one circle
        if (node.circles.isEmpty()) {
            // Thrown before any field is set, because mCircles[0] is needed by getOpacity and is
            // the base disc.
            throw new RuntimeException("Circles for Node cannot be empty");
        }
        
        mCenter = center;
        mDiameter = diameter;
        mNode = node;
        mCircles = new ShapeDrawable[mNode.circles.size()];
        mState = PatternStyle.STATE_UNSELECTED;

        // set the exit angle to an invalid number so we don't draw it in draw()
        mExitAngle = Float.NaN;
        
        // set up exit paint
        if (mNode.circles.size() > 1) {
            // The exit paint exists only for nodes with two or more circles, so single-circle
            // nodes never color or draw an arrow.
            mExitPaint = new Paint();
            mExitPaint.setStyle(Paint.Style.FILL);
            mExitPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        
        // create shapes
        buildShapes(diameter, center);
    }

    public void draw(Canvas canvas) {
        // draw circles
        for (ShapeDrawable circle : mCircles) {
            circle.draw(canvas);
        }
        
        // draw exit indicator
        if ((mExitPaint != null) && !Float.isNaN(mExitAngle)) {
            // mExitIndicator is built by setExitAngle, and this guard skips it while the angle is
            // NaN.
            canvas.drawPath(mExitIndicator, mExitPaint);
        }
    }
    
    private void buildShapes(float outerDiameter, final Point center) {
        // create circles
        for (int ii = 0; ii < mNode.circles.size(); ii++) {
            // create circle object
            mCircles[ii] = new ShapeDrawable((ii > 0) ? new OvalShape() {
                // Draws a circle of radius width/2 with the stroked paint, so the stroke straddles
                // that radius; buildShapes therefore shrinks the bounds by half the stroke.
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    // use custom drawing to make seg thickness happen
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                            getWidth() / 2f, paint);
                }
            } : new OvalShape());
            // get paint object
            Paint circlePaint = mCircles[ii].getPaint();
            // set the color
            circlePaint.setColor(mNode.circles.get(ii).color);
            // style the paint
            circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Example with outerDiameter 100 and ratios 0.24 and 0.5: circle 0 has segThick 0 and
            // radius 12. Circle 1 has segThick 50*0.26=13 and radius (int)(25-6.5)=18, so its ring
            // covers about 11.5 to 24.5.
            float segThick = 0;
            // set up segement if it isn't the bottom layer
            if (ii > 0) {
                // calculate segement thickness
                segThick = outerDiameter / 2f * (mNode.circles.get(ii).ratio - mNode.circles.get(ii - 1).ratio);
                circlePaint.setStyle(Paint.Style.STROKE);
                // set this as the stroke
                circlePaint.setStrokeWidth(segThick);
            }
            // calculate diameter of the circle
            float circleDiameter = outerDiameter * mNode.circles.get(ii).ratio;
            // calculate the radius
            int radius = (int) (circleDiameter / 2f - segThick / 2f);
            // Stored on the shared style object, so the value left there comes from whichever
            // drawable built it last.
            mNode.circles.get(ii).radius = radius;
            // set the bounds
            mCircles[ii].setBounds(
                    center.x - radius,
                    center.y - radius,
                    center.x + radius,
                    center.y + radius);
        }
        // create exit arrow parts
        if (mNode.circles.size() > 1) {
            // The arrow is sized from circle 1, not the outermost circle. With ratio 0.5 and
            // diameter 100 (radius 25), the tip sits at 22.5, the base at 15, and the half base is
            // 7.5.
            float centerCircleDiameter = outerDiameter * mNode.circles.get(1).ratio;
            mArrowTipRad = centerCircleDiameter / 2f * 0.9f;
            mArrowBaseRad = centerCircleDiameter / 2f * 0.6f;
            mArrowHalfBase = centerCircleDiameter / 2f * 0.3f;
        }
    }

    public void animateSelect(final int circle, float scale, final View parent) {
        float radius = mNode.circles.get(circle).radius;
        float newRadius = radius * scale;
        // The radius goes out to the scaled value, holds, then returns over 300 ms, so the bounds
        // end at the built radius. The circle index must be within mCircles.
        ValueAnimator anim = ValueAnimator.ofFloat(radius, newRadius, newRadius, radius);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // intValue truncates each animated frame to whole pixels.
                int radius = ((Float) animation.getAnimatedValue()).intValue();
                mCircles[circle].setBounds(
                        mCenter.x - radius,
                        mCenter.y - radius,
                        mCenter.x + radius,
                        mCenter.y + radius);
                // Redraws the given view on every frame so the changed bounds appear.
                parent.invalidate();
            }
        });
        anim.start();
    }

    public void setNodeState(int state) {
        // for each circle in the node
        for (int i = 0; i < mCircles.length; i++) {
            // set the circle's color
            mCircles[i].getPaint().setColor(mNode.circles.get(i).getColor(state));
        }
        // set the exit color if there is one
        if ((mExitPaint != null) && (mNode.exit != null)) {
            // Exit.getColor returns 0 for the unselected state.
            mExitPaint.setColor(mNode.exit.getColor(state));
        }
        // reset exit angle incase there is an exit indicator
        if (state == PatternStyle.STATE_UNSELECTED) {
            // Clearing the angle stops a stale arrow from being drawn after a reset.
            setExitAngle(Float.NaN);
        }
        // remember the new state
        mState = state;
    }
    
    public int getNodeState() {
        return mState;
    }
    
    public void setExitAngle(float angle) {
        if (!Float.isNaN(angle)) {
            // The tip lies opposite the angle's direction. For angle 0 the tip is at (cx-22.5,
            // cy), and the base vertices are at (cx-15, cy-7.5) and (cx-15, cy+7.5) with the sizes
            // above.
            float arrowTipX = mCenter.x - (float) Math.cos(angle) * mArrowTipRad;
            float arrowTipY = mCenter.y - (float) Math.sin(angle) * mArrowTipRad;
            float arrowBaseMidX = mCenter.x - (float) Math.cos(angle) * mArrowBaseRad;
            float arrowBaseMidY = mCenter.y - (float) Math.sin(angle) * mArrowBaseRad;
            float arrowBaseVertA_X = arrowBaseMidX - mArrowHalfBase * (float) Math.cos(angle + (Math.PI / 2));
            float arrowBaseVertA_Y = arrowBaseMidY - mArrowHalfBase * (float) Math.sin(angle + (Math.PI / 2));
            float arrowBaseVertB_X = arrowBaseMidX - mArrowHalfBase * (float) Math.cos(angle - (Math.PI / 2));
            float arrowBaseVertB_Y = arrowBaseMidY - mArrowHalfBase * (float) Math.sin(angle - (Math.PI / 2));
            Path result = new Path();
            result.moveTo(arrowTipX, arrowTipY);
            result.lineTo(arrowBaseVertA_X, arrowBaseVertA_Y);
            result.lineTo(arrowBaseVertB_X, arrowBaseVertB_Y);
            result.lineTo(arrowTipX, arrowTipY);
            mExitIndicator = result;
        }
        // A NaN angle keeps the old path but hides it in draw.
        mExitAngle = angle;        
    }
    
    public float getExitAngle() {
        return mExitAngle;
    }
    
    public Point getCenter() {
        return mCenter;
    }

    @Override
    public int getOpacity() {
        // Opacity is taken from the base circle only.
        return mCircles[0].getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        for (int ii = 0; ii < mCircles.length; ii++) {
            mCircles[ii].setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        for (int ii = 0; ii < mCircles.length; ii++) {
            mCircles[ii].setColorFilter(cf);
        }
    }
}
