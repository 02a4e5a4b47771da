package com.lenovo.launcher.search2.ui.cardview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout on a card: a rounded light background with a soft shadow below it, drawn inside
 * the view's bounds. The view keeps room for the shadow as padding, and setContentPadding adds
 * the padding of the content on top of it.
 */
public class CardView extends FrameLayout implements CardViewDelegate {

    private static final int BACKGROUND_COLOR = 0xFFFAFAFA;
    private static final int SHADOW_COLOR = 0x37000000;
    /** The shadow reaches further below the card than to its sides. */
    private static final float SHADOW_BOTTOM_MULTIPLIER = 1.5f;
    /** 1 - cos(45°): how far a rounded corner cuts into the content. */
    private static final double COS_45 = Math.cos(Math.toRadians(45));

    private final float mRadius;
    private final float mShadowSize;
    private final Rect mContentPadding = new Rect();
    private final Rect mShadowBounds = new Rect();

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 2 * density;
        mShadowSize = 2 * density;
        setBackgroundDrawable(new ShadowRoundRectDrawable(mRadius, mShadowSize));
        // Padding depends on mRadius and mShadowSize, so it is set only after both are assigned.
        updatePadding();
    }

    /**
     * Sets the padding between the card's edges and its children; the room for the shadow is
     * kept in addition to it.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        mContentPadding.set(left, top, right, bottom);
        updatePadding();
    }

    private void updatePadding() {
        // The corner allowance keeps content out of the rounded corners.
        float corner = getPreventCornerOverlap() ? (float) ((1 - COS_45) * getRadius()) : 0;
        // Example at density 2: shadow 4 px, radius 4 px, corner 0.29 * 4 ≈ 1.17. Horizontal is
        // ceil(5.17) = 6 and vertical is ceil(6 + 1.17) = 8.
        int horizontal = (int) Math.ceil(mShadowSize + corner);
        int vertical = (int) Math.ceil(mShadowSize * SHADOW_BOTTOM_MULTIPLIER + corner);
        if (getUseCompatPadding()) {
            setShadowPadding(horizontal, vertical, horizontal, vertical);
        } else {
            setShadowPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean getUseCompatPadding() {
        // The shadow is always drawn inside the bounds, so its room is always kept.
        return true;
    }

    @Override
    public boolean getPreventCornerOverlap() {
        return true;
    }

    @Override
    public void setShadowPadding(int left, int top, int right, int bottom) {
        mShadowBounds.set(left, top, right, bottom);
        // Content padding is added on top of the shadow padding. A direct setPadding call on this
        // view is replaced at the next updatePadding.
        super.setPadding(left + mContentPadding.left, top + mContentPadding.top,
                right + mContentPadding.right, bottom + mContentPadding.bottom);
    }

    @Override
    public float getRadius() {
        return mRadius;
    }

    /**
     * Rounded rectangle on a shadow: the shadow is a stack of rounded rectangles growing from the
     * card's edge outwards, each one adding a little darkness, which gives a soft falloff.
     */
    private static class ShadowRoundRectDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        private final RectF mRect = new RectF();
        private final float mRadius;
        private final float mShadowSize;

        ShadowRoundRectDrawable(float radius, float shadowSize) {
            mRadius = radius;
            mShadowSize = shadowSize;
            mPaint.setColor(BACKGROUND_COLOR);
            mShadowPaint.setColor(SHADOW_COLOR);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float bottomShadow = mShadowSize * SHADOW_BOTTOM_MULTIPLIER;
            // There is one ring per pixel of shadow. At 4 px there are 4 rings, each with 55/4 =
            // 13 alpha, so where all of them overlap the shadow reaches about 52.
            int steps = Math.max(1, (int) Math.ceil(mShadowSize));
            int stepAlpha = Math.max(1, (SHADOW_COLOR >>> 24) / steps);
            mShadowPaint.setAlpha(stepAlpha);
            // Rings are drawn from the widest inward, so overlaps stack up and the shadow darkens
            // toward the card.
            for (int i = steps; i >= 1; i--) {
                float grow = mShadowSize * i / steps;
                mRect.set(bounds.left + mShadowSize - grow, bounds.top + mShadowSize - grow,
                        bounds.right - mShadowSize + grow, bounds.bottom - mShadowSize + grow);
                canvas.drawRoundRect(mRect, mRadius + grow, mRadius + grow, mShadowPaint);
            }
            // The card face is inset by mShadowSize at the sides and top but by 1.5 times that at
            // the bottom, which leaves more shadow below.
            mRect.set(bounds.left + mShadowSize, bounds.top + mShadowSize,
                    bounds.right - mShadowSize, bounds.bottom - bottomShadow);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter apply to the card face only; the shadow paint keeps its own.
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Translucent, because the shadow and rounded corners leave parts of the bounds
            // uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
