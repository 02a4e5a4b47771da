package com.lenovo.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * The picture that follows the finger during a drag. It lives in the DragLayer at an absolute
 * position and keeps its own copy of the bitmap, since callers recycle theirs after startDrag.
 */
public class DragView extends View {
    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final int mRegistrationX;
    private final int mRegistrationY;
    private Point mDragVisualizeOffset = null;
    private Rect mDragRegion = null;
    private final DragLayer mDragLayer;
    private boolean mHasDrawn = false;
    /** Set once DragLayer.animateViewIntoPosition has taken the view over. */
    boolean mAnimatingIntoPosition = false;

    /**
     * @param registrationX the touch x inside the bitmap; the view is moved so that this point
     *        stays under the finger
     * @param left,top,width,height the part of bitmap that is copied
     */
    public DragView(DragLayer dragLayer, Bitmap bitmap, int registrationX, int registrationY,
            int left, int top, int width, int height, float initialScale) {
        super(dragLayer.getContext());
        mDragLayer = dragLayer;

        // The copy is always ARGB_8888 and exactly width by height. The caller's bitmap is no
        // longer needed once the constructor returns, and the view's size comes from this copy.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBitmap);
        // The source rect maps one to one onto the copy, with no scaling. For example, left 10 and
        // width 40 copies source columns 10 to 49 into columns 0 to 39.
        c.drawBitmap(bitmap, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, width, height), null);
        // Detaches the canvas so it holds no reference to mBitmap.
        c.setBitmap(null);

        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setScaleX(initialScale);
        setScaleY(initialScale);
    }

    public void setDragVisualizeOffset(Point p) {
        mDragVisualizeOffset = p;
    }

    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    /** The part of the bitmap that counts as the item; the whole bitmap unless set. */
    public Rect getDragRegion() {
        // Built once and then cached. Later calls return the same Rect instance, so a caller that
        // edits it changes the region.
        if (mDragRegion == null) {
            mDragRegion = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return mDragRegion;
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns true on the first draw and is never reset.
        mHasDrawn = true;
        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
    }

    /** Adds the view to the DragLayer with the registration point at the touch position. */
    public void show(int touchX, int touchY) {
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(mBitmap.getWidth(),
                mBitmap.getHeight());
        lp.customPosition = true;
        mDragLayer.addView(this, lp);
        move(touchX, touchY);
    }

    /** Moves the view so that its registration point is at the touch position. */
    void move(int touchX, int touchY) {
        int offsetX = mDragVisualizeOffset != null ? mDragVisualizeOffset.x : 0;
        int offsetY = mDragVisualizeOffset != null ? mDragVisualizeOffset.y : 0;
        // For example, touch 200, registration 30 and offset 5 give translationX 175. The offset
        // is applied on every move, not only in show.
        setTranslationX(touchX - mRegistrationX + offsetX);
        setTranslationY(touchY - mRegistrationY + offsetY);
    }

    public void remove() {
        // Does nothing when the view was never shown or has already been removed.
        if (getParent() != null) {
            mDragLayer.removeView(this);
        }
    }
}
