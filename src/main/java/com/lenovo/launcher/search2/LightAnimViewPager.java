/*
 * Scales and fades pages as the user swipes, turning a plain ViewPager into a zoom carousel.
 * Callers register each page's adapter object with setObjectForPosition, and onPageScrolled uses
 * findViewFromObject to map the current position and the next two to child views; unregistered
 * pages are not animated. mState tracks swipe direction. When the offset settles at zero, state
 * returns to IDLE and hardware layers are dropped. setPagingEnabled controls whether the pager
 * intercepts touches.
 */
package com.lenovo.launcher.search2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LightAnimViewPager extends ViewPager {

    public static final String TAG = "LightAnimViewPager";
    /**
     * Scale of out-of-focus pages; a resting neighbour is drawn at 87% of its height.
     */
    private static final float ZOOM_MAX = 0.87f;

    /**
     * The views being animated: current page, next page and the one after it.
     */
    private View mLeft;
    private View mRight;
    private View mRightRight;
    /**
     * Layer types exist only from API 11, so manageLayer and disableHardwareLayer do nothing on
     * older devices.
     */
    private static final boolean API_11 = Build.VERSION.SDK_INT >= 11;

    private enum State {

        IDLE, GOING_LEFT, GOING_RIGHT
    }

    public enum TransitionEffect {

        Standard, ZoomIn
    }

    /**
     * state
     */
    private State mState;
    /**
     * Can be scroll or not
     */
    private boolean mEnabled = true;
    private boolean mFadeEnabled = false;
    private TransitionEffect mEffect = TransitionEffect.Standard;
    /**
     * Maps a page position to its adapter object. Entries are added by setObjectForPosition and
     * removed by removeObjectForPosition.
     */
    private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();
    private float mScale;
    /**
     * Display height, read once in the constructor. updateView uses half of it as the Y pivot, so
     * pages scale about the screen's vertical middle.
     */
    private int height;

    public LightAnimViewPager(Context context) {
        this(context, null);
    }

    public LightAnimViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();

        // Children are not clipped to the pager's bounds, so neighbouring pages stay visible.
        setClipChildren(false);
        // Both constructors default to the zoom effect with fading on. Callers can change either
        // through the setters.
        setTransitionEffect(TransitionEffect.ZoomIn);
        setFadeEnabled(true);
    }

    public void setTransitionEffect(TransitionEffect transitionEffect) {
        mEffect = transitionEffect;
    }

    public void setPagingEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public boolean getFadeEnabled() {
        return mFadeEnabled;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    public void addView(View child, ViewPager.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    public void addView(View child, int index, ViewPager.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // When paging is disabled, the pager never intercepts touches, so drags are left to the
        // child views.
        if (this.mEnabled) {
            return super.onInterceptTouchEvent(arg0);
        }

        return false;
    }

    /**
     * With the dragging branch, which onPageScrolled always selects, the left page scales as (1 -
     * offset) * 0.13 + 0.87 and the right page as 0.13 * offset + 0.87. At offset 0.5, both are
     * 0.935; at offset 0, left is 1.0 and right is 0.87. The page two ahead stays at 0.87.
     */
    private void animateZoom(View left, View right, float positionOffset, boolean isPageScrollStateDragging, View rightright) {
        // While IDLE, only the next page is set to the resting scale; the current page keeps
        // whatever scale it has.
        if (mState != State.IDLE) {
            if (left != null) {
                manageLayer(left, true);
                // mScale is a shared field that updateView reads, so each view must be updated
                // right after its own value is assigned.
                mScale = isPageScrollStateDragging ? (1 - positionOffset) * (1 - ZOOM_MAX) + ZOOM_MAX : 1.87f - (1 - positionOffset) * ZOOM_MAX;
                updateView(left);
            }

            if (right != null) {
                manageLayer(right, true);
                mScale = isPageScrollStateDragging ? (1 - ZOOM_MAX) * positionOffset + ZOOM_MAX : 1.87f - ZOOM_MAX * positionOffset;
                updateView(right);
            }
            
            if(rightright != null){
                manageLayer(rightright, true);
                mScale = ZOOM_MAX;
                updateView(rightright);
            }
        } else {
            if (right != null) {
                manageLayer(right, true);
                mScale = ZOOM_MAX;
                updateView(right);
            }
        }

    }

    /**
     * Sets pivot X to the view's horizontal centre, pivot Y to half the screen height, and then
     * scale Y. Each is written only when it differs from the current value, and width is never
     * scaled.
     */
    private void updateView(View view) {
        if (ViewHelper.getPivotX(view) != view.getMeasuredWidth() * 0.5f)
            ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);

        if (ViewHelper.getPivotY(view) != height * 0.5f) {
            ViewHelper.setPivotY(view, height * 0.5f);
        }
        if (ViewHelper.getScaleY(view) != mScale)
            ViewHelper.setScaleY(view, mScale);
    }

    @TargetApi(11)
    private void manageLayer(View v, boolean enableHardware) {
        if (!API_11)
            return;

        int layerType = enableHardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        // The layer type is changed only when it differs, so repeated scroll callbacks do not
        // recreate layers.
        if (layerType != v.getLayerType())
            v.setLayerType(layerType, null);
    }

    @TargetApi(11)
    private void disableHardwareLayer() {
        if (!API_11)
            return;

        View v;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (v.getLayerType() != View.LAYER_TYPE_NONE)
                v.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * To animation fade.
     *
     * @param left left view
     * @param right right view
     * @param rightright the view after the right one
     * @param positionOffset The offset.
     */
    protected void animateFade(View left, View right, View rightright, float positionOffset) {
        // Alpha is floored at 0.3. For example, offset 0.8 gives the left page 1 - 0.8 = 0.2,
        // which is raised to 0.3, while the right page gets 0.8.
        if (left != null)
            ViewHelper.setAlpha(left, 1 - positionOffset < 0.3f ? 0.3f : 1 - positionOffset);
        if (right != null)
            ViewHelper.setAlpha(right, positionOffset < 0.3f ? 0.3f : positionOffset);
        if(rightright != null)
            ViewHelper.setAlpha(rightright, 0.3f);
    }

    /**
     * Item that was current when the swipe began; later callbacks compare position against it to
     * tell the direction.
     */
    private int oldPage;

    /**
     * To animation page scrolled.
     * @param position the position of the first visible page
     * @param positionOffset The offset.
     * @param positionOffsetPixels the Pixels of offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // At the start of a swipe, position equals the current item when moving toward the next
        // page. Moving back, position is one lower, which sets GOING_LEFT.
        if (mState == State.IDLE && positionOffset > 0) {
            oldPage = getCurrentItem();
            mState = position == oldPage ? State.GOING_RIGHT : State.GOING_LEFT;
        }
        // Direction is re-checked on every callback, so reversing mid-drag flips mState.
        boolean goingRight = position == oldPage;
        if (mState == State.GOING_RIGHT && !goingRight)
            mState = State.GOING_LEFT;
        else if (mState == State.GOING_LEFT && goingRight)
            mState = State.GOING_RIGHT;

        // Offsets below 0.0001 count as zero, so a nearly settled scroll still triggers the reset
        // at the end of this method.
        float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;

        mLeft = findViewFromObject(position);
        mRight = findViewFromObject(position + 1);
        mRightRight = findViewFromObject(position + 2);

        if (mFadeEnabled) {
            animateFade(mLeft, mRight, mRightRight, effectOffset);
        }

        switch (mEffect) {
            case ZoomIn:
                animateZoom(mLeft, mRight, effectOffset, true, mRightRight);
                break;
            default:
                break;
        }
        // The superclass call comes after the effects, so scroll listeners see the views already
        // scaled and faded.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // On settling, layers are released and state returns to IDLE, so the next nonzero offset
        // records a fresh oldPage.
        if (effectOffset == 0) {
            disableHardwareLayer();
            mState = State.IDLE;
        }
    }

    private boolean isSmall(float positionOffset) {
        return Math.abs(positionOffset) < 0.0001;
    }

    /**
     * Set an object on the specified item page, used to find the page's view.
     */
    public void setObjectForPosition(Object obj, int position) {
        // A second call for the same position replaces the earlier object.
        mObjs.put(position, obj);
    }

    /**
     * Remove an object from the specified item page.
     * @param position the page position for remove.
     */
    public void removeObjectForPosition(int position) {
        // Positions that were never registered are ignored.
        if (mObjs.containsKey(position)) {
            mObjs.remove(position);
        }
    }

    /**
     * Returns null when no object is registered for the position or no attached child matches it,
     * for example a page beyond the offscreen limit. Once any object is registered, an adapter
     * must be set, because getAdapter's result is used without a check.
     */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        if (o == null) return null;

        PagerAdapter adapter = getAdapter();

        View v;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (adapter.isViewFromObject(v, o)) return v;
        }

        return null;
    }

}
