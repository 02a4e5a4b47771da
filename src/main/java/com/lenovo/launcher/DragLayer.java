package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Root view of the Launcher window (@id/drag_layer). It hands touches to the DragController, holds
 * the drag view and other absolutely placed views (LayoutParams.customPosition), and converts
 * coordinates of descendants into its own.
 */
public class DragLayer extends FrameLayout {
    private static final int DROP_ANIMATION_DURATION = 250;
    private static final int BLUR_SAMPLE = 8;
    // The same actions as SettingsValue.GUESTURE_*.
    private static final String GESTURE_SCROLL_UP = "com.lenovo.launcherhdmarket.gesture.scroll.up";
    private static final String GESTURE_SCROLL_DOWN = "com.lenovo.launcherhdmarket.gesture.scroll.down";
    private static final String GESTURE_DOCK_SCROLL_UP = "com.lenovo.launcherhdmarket.gesture.dock.scroll.up";
    private static final String GESTURE_DOCK_SCROLL_DOWN = "com.lenovo.launcherhdmarket.gesture.dock.scroll.down";

    private DragController mDragController;
    private TouchCompleteListener mTouchCompleteListener;
    private final int[] mTmpXY = new int[2];

    private GestureDetector mGestureDetector;
    private int mGestureAreaSize;
    private boolean mGestureFromDockArea;

    private Bitmap mBlurBitmap;
    private final Paint mBlurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBlurDst = new Rect();

    /** Told when the current touch gesture ends (up or cancel); it is cleared afterwards. */
    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps all pointers of a gesture on one child, so a second finger cannot start a separate
        // touch stream during a drag.
        setMotionEventSplittingEnabled(false);
    }

    /** Launcher calls this once after setContentView, with the controller it created. */
    public void setup(Launcher launcher, DragController controller) {
        mDragController = controller;
        controller.setDragLayer(this);
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        mTouchCompleteListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // Runs before dispatch, so the detector sees every event, including those that
            // children or the drag consume.
            mGestureDetector.onTouchEvent(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mTouchCompleteListener != null) {
                mTouchCompleteListener.onTouchComplete();
            }
            // One-shot: the listener is dropped after the first up or cancel and must be set again
            // for the next gesture.
            mTouchCompleteListener = null;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before setup, touches pass straight to the children.
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    /**
     * Maps coord (in descendant's own coordinates) into this view's, through every parent's
     * position, scroll, translation and scale. Returns the total scale of descendant.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float[] pt = {coord[0], coord[1]};
        float scale = 1.0f;
        View v = descendant;
        // If descendant is not under this view, the walk ends at the top of the hierarchy instead.
        while (v != this && v != null) {
            // The matrix applies the view's translation, rotation and scale about its pivot; left
            // and top then place it in its parent. Only scaleX is multiplied in, so the returned
            // scale assumes uniform scaling.
            v.getMatrix().mapPoints(pt);
            scale *= v.getScaleX();
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
            // Each parent's scroll is subtracted, except this view's own.
            if (v != null && v != this) {
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /** Top-left of child in this view's coordinates; returns the child's total scale. */
    public float getLocationInDragLayer(View child, int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    /** Bounds of descendant in this view's coordinates; returns its total scale. */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        mTmpXY[0] = 0;
        mTmpXY[1] = 0;
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
        // E.g. origin (100, 200), scale 0.8, width 150: right edge is 100 + 120 = 220.
        r.set(mTmpXY[0], mTmpXY[1],
                (int) (mTmpXY[0] + scale * descendant.getWidth()),
                (int) (mTmpXY[1] + scale * descendant.getHeight()));
        return scale;
    }

    /**
     * Slides a deferred drag view onto child (hidden meanwhile), then shows child and ends the
     * drag. Runs after the next layout, so child may just have been added to its parent.
     */
    public void animateViewIntoPosition(final DragView dragView, final View child) {
        // Must be called before the drag ends. endDrag only leaves the view on screen when this
        // flag and deferDragViewCleanupPostAnimation are both set; otherwise it removes it.
        dragView.mAnimatingIntoPosition = true;
        child.setVisibility(INVISIBLE);
        // Posted so that child has been laid out and its position is final.
        post(new Runnable() {
            public void run() {
                final int[] to = new int[2];
                float scale = getLocationInDragLayer(child, to);
                // The drag view scales about its centre, so aim its centre at the child's.
                final float toX = to[0] + (scale * child.getWidth() - dragView.getWidth()) / 2f;
                final float toY = to[1] + (scale * child.getHeight() - dragView.getHeight()) / 2f;
                final float fromX = dragView.getTranslationX();
                final float fromY = dragView.getTranslationY();
                final float fromScale = dragView.getScaleX();
                // A zero width would divide by zero; in that case the current scale is kept.
                final float toScale = child.getWidth() > 0 && dragView.getWidth() > 0
                        ? scale * child.getWidth() / dragView.getWidth() : fromScale;
                ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
                anim.setDuration(DROP_ANIMATION_DURATION);
                anim.setInterpolator(new DecelerateInterpolator(1.5f));
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float p = (Float) animation.getAnimatedValue();
                        dragView.setTranslationX(fromX + (toX - fromX) * p);
                        dragView.setTranslationY(fromY + (toY - fromY) * p);
                        float s = fromScale + (toScale - fromScale) * p;
                        dragView.setScaleX(s);
                        dragView.setScaleY(s);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Child is shown before the drag view goes, so the item never disappears
                        // from view.
                        child.setVisibility(VISIBLE);
                        if (mDragController != null) {
                            mDragController.onDeferredEndDrag(dragView);
                        } else {
                            dragView.remove();
                        }
                    }
                });
                anim.start();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Only customPosition children are placed here. Their width and height are used as
            // pixels, so they must be real sizes, not MATCH_PARENT or WRAP_CONTENT.
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.customPosition) {
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    /**
     * Vertical flings over the window are broadcast as the scroll-up/down gestures; a fling that
     * starts within size pixels of the edge the widget panel sits on (bottom in portrait, right in
     * landscape) is broadcast as the dock variant instead.
     */
    public void enableGesture(Context context, int size) {
        mGestureAreaSize = size;
        // Later calls only update the edge size; the detector is built once.
        if (mGestureDetector != null) {
            return;
        }
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        boolean landscape = getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE;
                        mGestureFromDockArea = landscape
                                ? e.getX() > getWidth() - mGestureAreaSize
                                : e.getY() > getHeight() - mGestureAreaSize;
                        // Only records where the gesture began. dispatchTouchEvent ignores the
                        // result.
                        return false;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        // Ignored during a drag, without a start event, or when the fling is
                        // mostly horizontal.
                        if (e1 == null || (mDragController != null && mDragController.isDragging())
                                || Math.abs(velocityY) <= Math.abs(velocityX)) {
                            return false;
                        }
                        // Screen y grows downward, so negative velocity means an upward fling.
                        boolean up = velocityY < 0;
                        String action;
                        if (mGestureFromDockArea) {
                            action = up ? GESTURE_DOCK_SCROLL_UP
                                    : GESTURE_DOCK_SCROLL_DOWN;
                        } else {
                            action = up ? GESTURE_SCROLL_UP
                                    : GESTURE_SCROLL_DOWN;
                        }
                        getContext().sendBroadcast(new Intent(action));
                        return true;
                    }
                });
    }

    /**
     * Covers the window with a blurred picture of its current content (behind dialogs such as
     * the hidden-apps PIN); clearBlur takes it away. Returns true when the blur is shown.
     */
    public boolean showBlur() {
        // Before the first layout there is nothing to capture.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        // Recycles any earlier blur and nulls it first, so draw() below does not paint the old
        // blur into the new one.
        clearBlur();
        // Drawing at 1/8 size and scaling back up with filtering blurs the content.
        Bitmap small = Bitmap.createBitmap(Math.max(1, getWidth() / BLUR_SAMPLE),
                Math.max(1, getHeight() / BLUR_SAMPLE), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(small);
        c.scale(1f / BLUR_SAMPLE, 1f / BLUR_SAMPLE);
        draw(c);
        // Detaches the bitmap from the canvas once drawing is done.
        c.setBitmap(null);
        mBlurBitmap = small;
        invalidate();
        return true;
    }

    public void clearBlur() {
        if (mBlurBitmap != null) {
            mBlurBitmap.recycle();
            mBlurBitmap = null;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the blur covers all of them, the drag view included.
        super.dispatchDraw(canvas);
        if (mBlurBitmap != null) {
            mBlurDst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBlurBitmap, null, mBlurDst, mBlurPaint);
        }
    }

    /** The bitmap of d: its own for a BitmapDrawable, else d drawn at its intrinsic size. */
    public static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            // This is the drawable's own bitmap; recycling it would break the drawable.
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and get 1 x 1.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // This leaves d with these bounds after the call.
        d.setBounds(0, 0, w, h);
        d.draw(c);
        c.setBitmap(null);
        return b;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        /** Position in the DragLayer, used when customPosition is set. */
        public int x, y;
        public boolean customPosition = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
