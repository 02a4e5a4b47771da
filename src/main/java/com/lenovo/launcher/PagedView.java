/*
 * Moves a row of pages in three ways: finger drags through onInterceptTouchEvent and onTouchEvent,
 * animated snaps run by mScroller and stepped in computeScrollHelper, and instant jumps through
 * setCurrentPage. A snap keeps its target in mNextPage and commits it to mCurrentPage only when it
 * finishes, and only then is the page switch listener told. pageBeginMoving and pageEndMoving
 * bracket any movement: the first picks a draw adapter and makes dispatchDraw draw through the
 * slide effect, and the second turns that off again. Subclasses build the pages in syncPages and
 * syncPageItems, which invalidatePageData calls once setDataIsReady has run. Each scroll change
 * also moves the page indicator.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.effect.PageDrawAdapter;

import java.util.Random;

/**
 * A row of full-width pages scrolled sideways: a drag scrolls, a fling or a move past 40% of a
 * page turns to the next page, anything else snaps back. Page i sits i viewport widths to the
 * right. While pages move they are drawn through the slide-effect adapter chosen from the
 * pref_workspace_slide_effect setting, and the page indicator follows the scroll.
 */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Value of mNextPage when no snap is pending.
     */
    protected static final int INVALID_PAGE = -1;
    protected static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    /**
     * A fling also needs more than 25 pixels of travel since the finger went down, so a quick
     * short flick does not count.
     */
    private static final int MIN_LENGTH_FOR_FLING = 25;
    /**
     * In density-independent units, turned into pixels in the constructor.
     */
    private static final int MIN_FLING_VELOCITY = 250;
    /**
     * Lowest speed assumed when timing a snap after release, also scaled by density.
     */
    private static final int MIN_SNAP_VELOCITY = 1500;
    /**
     * A move longer than 40% of the viewport width turns the page even without a fling.
     */
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    private static final int INVALID_POINTER = -1;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /** Effects picked at random for the RANDOM setting. */
    private static final String[] RANDOM_EFFECTS = {
            SettingsValue.SLIDEEFFECT_NORMAL, SettingsValue.SLIDEEFFECT_SCALE,
            SettingsValue.SLIDEEFFECT_ROTATE, SettingsValue.SLIDEEFFECT_BOUNCE,
            SettingsValue.SLIDEEFFECT_BULLDOZE, SettingsValue.SLIDEEFFECT_WILD,
            SettingsValue.SLIDEEFFECT_WAVE, SettingsValue.SLIDEEFFECT_WAVE_2,
            SettingsValue.SLIDEEFFECT_CHARIOT, SettingsValue.SLIDEEFFECT_CUBE,
            SettingsValue.SLIDEEFFECT_WORM, SettingsValue.SLIDEEFFECT_SPHERE,
            SettingsValue.SLIDEEFFECT_CYLINDER };

    protected int mCurrentPage;
    /**
     * Target of a snap in progress; mCurrentPage still holds the page the snap started from.
     */
    protected int mNextPage = INVALID_PAGE;
    protected Scroller mScroller;
    /**
     * SCROLLING while a finger drags the pages, or after a down on a page whose snap is still well
     * short of its end.
     */
    protected int mTouchState = TOUCH_STATE_REST;

    protected int mCellCountX = 0;
    protected int mCellCountY = 0;
    /**
     * invalidatePageData does nothing until this is set.
     */
    protected boolean mIsDataReady = false;
    /**
     * When false, dispatchDraw draws the pages normally even while they move.
     */
    protected boolean mEnableEffect = true;

    private VelocityTracker mVelocityTracker;
    private float mDownMotionX;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * The fraction of a pixel left over from the last move, added to the next one. For example, a
     * delta of 2.7 scrolls 2 pixels and keeps 0.7, so slow drags do not lose motion.
     */
    private float mLastMotionXRemainder;
    /**
     * Id of the finger that drives the scroll; onSecondaryPointerUp hands this over when that
     * finger lifts.
     */
    private int mActivePointerId = INVALID_POINTER;
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    private final int mMinFlingVelocity;
    private final int mMinSnapVelocity;

    /**
     * True between pageBeginMoving and pageEndMoving; only then does dispatchDraw use the slide
     * effect.
     */
    private boolean mIsPageMoving = false;

    private PageDrawAdapter mDrawAdapter;
    /**
     * Setting value last read, used to see whether it changed. mResolvedSlide holds the concrete
     * effect after RANDOM is resolved.
     */
    private String mSlideValue;
    private String mResolvedSlide;
    private final Random mRandom = new Random();

    private StretchPageIndicator mPageIndicator;
    private PageSwitchListener mPageSwitchListener;

    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        // Example at density 2: fling threshold 500 px/s and minimum snap speed 3000 px/s.
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        mMinSnapVelocity = (int) (MIN_SNAP_VELOCITY * density);
        // Listens to its own children, keeping the indicator's page count and mCurrentPage in
        // range as pages come and go.
        setOnHierarchyChangeListener(this);
        setWillNotDraw(false);
    }

    /** Replaces the interpolator of page snaps. */
    protected void setScrollInterpolator(Interpolator interpolator) {
        // The new Scroller discards the old one together with any snap it was running.
        mScroller = new Scroller(getContext(), interpolator);
    }

    // ---- pages ----

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** The page a running snap ends on, else the current page. */
    public int getNextPage() {
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    public int getViewportWidth() {
        return getMeasuredWidth();
    }

    public int getViewportHeight() {
        return getMeasuredHeight();
    }

    protected int getScrollForPage(int index) {
        return index * getViewportWidth();
    }

    private int getMaxScroll() {
        // Scroll position of the last page. With no pages this is 0 rather than minus one width.
        return Math.max(0, getScrollForPage(getPageCount() - 1));
    }

    public int getCellCountX() {
        return mCellCountX;
    }

    public int getCellCountY() {
        return mCellCountY;
    }

    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        mPageSwitchListener = pageSwitchListener;
    }

    private void notifyPageSwitchListener() {
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
        }
    }

    // ---- page data (pages built by the subclass) ----

    public boolean isDataReady() {
        return mIsDataReady;
    }

    public void setDataIsReady() {
        mIsDataReady = true;
    }

    /** Builds the pages (empty). */
    public abstract void syncPages();

    /** Fills one page with its items. */
    public abstract void syncPageItems(int page, boolean immediate);

    public void invalidatePageData() {
        invalidatePageData(-1, false);
    }

    public void invalidatePageData(int currentPage) {
        invalidatePageData(currentPage, false);
    }

    /**
     * Rebuilds every page through syncPages and syncPageItems, then shows currentPage (-1 keeps
     * the current one). Does nothing until setDataIsReady.
     */
    public void invalidatePageData(int currentPage, boolean immediateAndOnly) {
        // A rebuild asked for before the data is ready is dropped, not queued, so another call is
        // needed afterwards.
        if (!mIsDataReady) {
            return;
        }
        // Stops a running snap so the rebuilt pages do not go on scrolling toward a stale target.
        mScroller.forceFinished(true);
        mNextPage = INVALID_PAGE;
        syncPages();
        int page = currentPage > -1 ? currentPage : mCurrentPage;
        // Clamped to the rebuilt pages: with 3 pages and a wanted page of 5 it shows page 2. With
        // no pages it gives 0.
        mCurrentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        for (int i = 0; i < getPageCount(); i++) {
            // With immediateAndOnly, only the page to be shown is synced with immediate set; all
            // the others get false.
            syncPageItems(i, immediateAndOnly && i == mCurrentPage);
        }
        // Scrolls to the page, moves the marker and tells the page switch listener.
        setCurrentPage(mCurrentPage);
        requestLayout();
    }

    // ---- page indicator ----

    public StretchPageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    /** The indicator that shows these pages and scrolls them when touched. */
    public void setPageIndicator(StretchPageIndicator indicator) {
        mPageIndicator = indicator;
        if (indicator != null) {
            indicator.setPagedView(this);
            // The indicator gets the page count and the target of any running snap, so it starts
            // out in step.
            indicator.onUpdatePage(getPageCount(), getNextPage());
        }
    }

    /** Moves the indicator's marker to the scroll position: a page plus a fraction. */
    public void scrollPageIndicator() {
        int width = getViewportWidth();
        if (mPageIndicator == null || width <= 0) {
            return;
        }
        // Clamped into the page range. With width 1000 and scrollX 1250 this gives page 1 and
        // offset 0.25.
        int scrollX = Math.max(0, Math.min(getScrollX(), getMaxScroll()));
        int page = scrollX / width;
        float offset = (scrollX - page * width) / (float) width;
        mPageIndicator.updateScrollingIndicatorPosition(page, offset, false);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (mPageIndicator != null) {
            // getNextPage makes the marker follow the target of a running snap.
            mPageIndicator.onUpdatePage(getPageCount(), getNextPage());
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Keeps the current page valid when the pages shrink: with 3 pages, current page 2 and one
        // page removed, it becomes 1.
        if (mCurrentPage > getPageCount() - 1) {
            mCurrentPage = Math.max(0, getPageCount() - 1);
        }
        if (mPageIndicator != null) {
            mPageIndicator.onUpdatePage(getPageCount(), getNextPage());
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Pages are measured exactly to the area inside the padding, never to a negative size.
        int childWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, heightSize - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            // Each page takes a whole viewport, so the padding keeps the neighbours out of view.
            childLeft += getViewportWidth();
        }
        // Pins the scroll to the page being shown after a layout, such as a width change, so page
        // 2 sits at twice the new width. It is skipped during a snap, a drag or an effect so the
        // pages do not jump.
        if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST && !mIsPageMoving
                && getPageCount() > 0) {
            scrollTo(getScrollForPage(Math.min(getNextPage(), getPageCount() - 1)), 0);
        }
    }

    // ---- scrolling ----

    /** Shows a page at once (clamped into range). */
    public void setCurrentPage(int currentPage) {
        // A running snap stops where it is; its mNextPage is cleared below.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (mTouchState == TOUCH_STATE_REST) {
            // Ends the moving state only when no finger is dragging, so the slide effect stops
            // drawing.
            pageEndMoving();
        }
        if (getPageCount() == 0) {
            // With no pages, mCurrentPage keeps its old value.
            return;
        }
        mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        mNextPage = INVALID_PAGE;
        scrollTo(getScrollForPage(mCurrentPage), 0);
        if (mPageIndicator != null) {
            mPageIndicator.setActiveMarker(mCurrentPage);
        }
        notifyPageSwitchListener();
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every drag, snap and jump passes through here, so the indicator follows them all.
        scrollPageIndicator();
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    protected boolean computeScrollHelper() {
        if (mScroller.computeScrollOffset()) {
            // Calls scrollTo only when the position changed, which avoids extra scroll callbacks.
            if (getScrollX() != mScroller.getCurrX()) {
                scrollTo(mScroller.getCurrX(), 0);
            }
            invalidate();
            return true;
        } else if (mNextPage != INVALID_PAGE) {
            mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            mNextPage = INVALID_PAGE;
            notifyPageSwitchListener();
            // If a finger has grabbed the pages again, the moving state is kept.
            if (mTouchState == TOUCH_STATE_REST) {
                pageEndMoving();
            }
            return true;
        }
        return false;
    }

    public boolean isPageMoving() {
        return mIsPageMoving;
    }

    protected void pageBeginMoving() {
        // Guarded, so the many begin calls made during a drag run onPageBeginMoving only once.
        if (!mIsPageMoving) {
            mIsPageMoving = true;
            onPageBeginMoving();
        }
    }

    protected void pageEndMoving() {
        if (mIsPageMoving) {
            mIsPageMoving = false;
            onPageEndMoving();
        }
    }

    /** The effect setting is read again each time pages start to move. */
    protected void onPageBeginMoving() {
        String value = SettingsValue.getWorkspaceSlideValue(getContext());
        // The drawer is rebuilt when there is none, when the setting changed, or for RANDOM, so
        // each new movement can show a different effect.
        if (mDrawAdapter == null || !value.equals(mSlideValue)
                || SettingsValue.SLIDEEFFECT_RANDOM.equals(value)) {
            mSlideValue = value;
            initDrawPageAdaper();
        }
        // The sphere drawer keeps its own state across a movement and is told when it begins and
        // ends.
        if (mDrawAdapter instanceof SphereDrawAdapter) {
            ((SphereDrawAdapter) mDrawAdapter).onPageBeginMoving();
        }
    }

    protected void onPageEndMoving() {
        if (mDrawAdapter instanceof SphereDrawAdapter) {
            ((SphereDrawAdapter) mDrawAdapter).onPageEndMoving();
        }
        invalidate();
    }

    public void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    public void snapToPage(int whichPage, int duration) {
        snapToPage(whichPage, duration, false);
    }

    /** Scrolls to a page (clamped into range) over duration ms, or at once when immediate. */
    public void snapToPage(int whichPage, int duration, boolean immediate) {
        if (getPageCount() == 0) {
            return;
        }
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        // The delta is measured from the current scroll, so a snap that starts mid-drag covers
        // only the remaining distance.
        int delta = getScrollForPage(whichPage) - getScrollX();
        snapToPage(whichPage, delta, duration, immediate);
    }

    protected void snapToPage(int whichPage, int delta, int duration, boolean immediate) {
        // The target is recorded and the marker moved before any scrolling, so getNextPage and the
        // indicator show the destination at once.
        mNextPage = whichPage;
        pageBeginMoving();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (mPageIndicator != null) {
            mPageIndicator.setActiveMarker(whichPage);
        }
        if (immediate) {
            // Jumps to the target. computeScrollHelper then finds the Scroller finished and at
            // once commits the page and notifies the listener.
            scrollTo(getScrollX() + delta, 0);
            computeScrollHelper();
            return;
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();
    }

    /** The snap is quicker the faster the fling, at most PAGE_SNAP_ANIMATION_DURATION. */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int delta = getScrollForPage(whichPage) - getScrollX();
        // Slow releases are timed at the minimum snap speed. Example at density 2: delta 600 and
        // velocity 1000 give 3000, so 4 × 200 = 800 ms, capped to 550. A fling at 6000 takes 4 ×
        // 100 = 400 ms.
        velocity = Math.max(mMinSnapVelocity, Math.abs(velocity));
        int duration = Math.min(PAGE_SNAP_ANIMATION_DURATION,
                4 * Math.round(1000f * Math.abs(delta) / velocity));
        snapToPage(whichPage, delta, duration, false);
    }

    /** Snaps to the page whose middle is nearest the middle of the view. */
    public void snapToDestination() {
        int width = getViewportWidth();
        if (width <= 0 || getPageCount() == 0) {
            return;
        }
        // Rounds to the nearest page: with width 1000, scrollX 1600 gives page 2 and scrollX 1400
        // gives page 1.
        int page = Math.round(getScrollX() / (float) width);
        snapToPage(page, PAGE_SNAP_ANIMATION_DURATION);
    }

    /** Shows page plus a fraction of the next one; the caller snaps afterwards. */
    public void scrollToPage(int page, float offset) {
        if (getPageCount() == 0) {
            return;
        }
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        pageBeginMoving();
        // The offset is a fraction of the viewport: page 1 with offset 0.5 at width 1000 gives
        // 1500, clamped into the page range. No target is set, so the moving state lasts until the
        // caller snaps.
        int x = getScrollForPage(page) + (int) (offset * getViewportWidth());
        scrollTo(Math.max(0, Math.min(x, getMaxScroll())), 0);
        invalidate();
    }

    public void scrollLeft() {
        if (mScroller.isFinished()) {
            if (mCurrentPage > 0) snapToPage(mCurrentPage - 1);
        } else {
            // During a snap, stepping starts from its target, so repeated presses move one page
            // further each time.
            if (mNextPage > 0) snapToPage(mNextPage - 1);
        }
    }

    public void scrollRight() {
        if (mScroller.isFinished()) {
            if (mCurrentPage < getPageCount() - 1) snapToPage(mCurrentPage + 1);
        } else {
            if (mNextPage < getPageCount() - 1) snapToPage(mNextPage + 1);
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The tracker is fed here as well, so the release velocity includes moves made before this
        // view took the gesture.
        acquireVelocityTrackerAndAddMovement(ev);
        if (getPageCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
            // Once scrolling, each move is taken without checking again.
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN: {
                mDownMotionX = mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mLastMotionXRemainder = 0;
                mActivePointerId = ev.getPointerId(0);
                // A touch on a page that is still settling catches it.
                final int xDist = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
                // A snap already within the slop of its end is cut short, and the touch goes on to
                // the pages.
                if (mScroller.isFinished() || xDist < mTouchSlop) {
                    mTouchState = TOUCH_STATE_REST;
                    mScroller.abortAnimation();
                } else {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // Returning true takes the rest of the gesture away from the page under the finger.
        return mTouchState != TOUCH_STATE_REST;
    }

    private void determineScrollingStart(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - mLastMotionX);
        final int yDiff = (int) Math.abs(y - mLastMotionY);
        // The drag must pass the slop and be more horizontal than vertical, so vertical gestures
        // stay with the pages.
        if (xDiff > mTouchSlop && xDiff > yDiff) {
            mTouchState = TOUCH_STATE_SCROLLING;
            mLastMotionX = x;
            mLastMotionXRemainder = 0;
            pageBeginMoving();
            // A long press must not fire on the page while it is being scrolled.
            View page = getPageAt(mCurrentPage);
            if (page != null) {
                page.cancelLongPress();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (getPageCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        acquireVelocityTrackerAndAddMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownMotionX = mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mLastMotionXRemainder = 0;
                mActivePointerId = ev.getPointerId(0);
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A down arrives here directly when interception caught a settling snap, so
                    // the moving state resumes.
                    pageBeginMoving();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) return true;
                    final float x = ev.getX(pointerIndex);
                    // Adds the kept remainder to the movement: last 100.0 with remainder 0.4 and x
                    // 97.5 gives 2.9, which scrolls 2 pixels and keeps 0.9.
                    final float deltaX = mLastMotionX + mLastMotionXRemainder - x;
                    if (Math.abs(deltaX) >= 1.0f) {
                        int dx = (int) deltaX;
                        scrollTo(Math.max(0, Math.min(getScrollX() + dx, getMaxScroll())), 0);
                        mLastMotionX = x;
                        mLastMotionXRemainder = deltaX - dx;
                    }
                } else {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Falls back to the first pointer if the active id is not found in this event.
                    final int pointerIndex = Math.max(0, ev.findPointerIndex(mActivePointerId));
                    final float x = ev.getX(pointerIndex);
                    // Pixels per second, capped at the system maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                    int deltaX = (int) (x - mDownMotionX);
                    // With width 1000, more than 400 pixels of travel is significant.
                    boolean isSignificantMove = Math.abs(deltaX) > getViewportWidth()
                            * SIGNIFICANT_MOVE_THRESHOLD;
                    boolean isFling = Math.abs(deltaX) > MIN_LENGTH_FOR_FLING
                            && Math.abs(velocityX) > mMinFlingVelocity;
                    if (mDrawAdapter instanceof SphereDrawAdapter) {
                        ((SphereDrawAdapter) mDrawAdapter).onTouchUp();
                    }
                    // A finger moving right brings in the page on the left.
                    if (((isSignificantMove && deltaX > 0 && !isFling) || (isFling && velocityX > 0))
                            && mCurrentPage > 0) {
                        // The sign of a fling wins over the net travel: dragging 300 pixels right
                        // and then flicking left goes to the next page. At the first or last page
                        // the branches below decide.
                        snapToPageWithVelocity(mCurrentPage - 1, velocityX);
                    } else if (((isSignificantMove && deltaX < 0 && !isFling)
                            || (isFling && velocityX < 0)) && mCurrentPage < getPageCount() - 1) {
                        snapToPageWithVelocity(mCurrentPage + 1, velocityX);
                    } else if ((isSignificantMove || isFling) && isLoopEnabled()
                            && getPageCount() > 1) {
                        // Past either end the pages wrap round to the other end.
                        snapToPage(deltaX < 0 ? 0 : getPageCount() - 1);
                    } else {
                        // Neither a long move nor a fling, or no page that way without looping, so
                        // the nearest page wins.
                        snapToDestination();
                    }
                } else {
                    // No scroll happened during this gesture, so subclasses get the touch as a
                    // tap.
                    onUnhandledTap(ev);
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A cancelled drag settles on the nearest page.
                    snapToDestination();
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    /** Whether swiping past the last page goes on to the first (and back). */
    protected boolean isLoopEnabled() {
        // Off here; subclasses turn it on by overriding.
        return false;
    }

    /** A touch that ended without scrolling and that no page handled. */
    protected void onUnhandledTap(MotionEvent ev) {
    }

    private void resetTouchState() {
        if (mVelocityTracker != null) {
            // Recycled at the end of each gesture; acquireVelocityTrackerAndAddMovement obtains a
            // new one on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // The remaining finger takes over.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // The down point moves to the remaining finger, so the travel checked on release is
            // measured from it.
            mLastMotionX = mDownMotionX = ev.getX(newPointerIndex);
            mLastMotionY = ev.getY(newPointerIndex);
            mLastMotionXRemainder = 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                // Cleared so the lifted finger's motion does not go into the release velocity.
                mVelocityTracker.clear();
            }
        }
    }

    // ---- slide effects ----

    /**
     * Picks the page drawer for the slide effect setting: SPHERE and CYLINDER use
     * SphereDrawAdapter, every other effect NormalDrawAdapter; RANDOM picks one at random.
     */
    public void initDrawPageAdaper() {
        String value = mSlideValue != null ? mSlideValue
                : SettingsValue.getWorkspaceSlideValue(getContext());
        if (SettingsValue.SLIDEEFFECT_RANDOM.equals(value)) {
            // Each pick is independent, so the same effect can come up twice in a row.
            value = RANDOM_EFFECTS[mRandom.nextInt(RANDOM_EFFECTS.length)];
        }
        mResolvedSlide = value;
        if (SettingsValue.SLIDEEFFECT_SPHERE.equals(value)
                || SettingsValue.SLIDEEFFECT_CYLINDER.equals(value)) {
            initSphereDrawAdapter();
        } else {
            NormalDrawAdapter adapter = new NormalDrawAdapter(this);
            // The normal drawer is told which effect to draw.
            adapter.setSlideValue(value);
            mDrawAdapter = adapter;
        }
    }

    /** Sphere or cylinder drawer, as the effect picked by initDrawPageAdaper says. */
    public void initSphereDrawAdapter() {
        // Any value other than CYLINDER counts as sphere. An existing sphere drawer is switched by
        // reset instead of being built again.
        boolean isSphere = !SettingsValue.SLIDEEFFECT_CYLINDER.equals(mResolvedSlide);
        if (mDrawAdapter instanceof SphereDrawAdapter) {
            ((SphereDrawAdapter) mDrawAdapter).resetSphereOrCylinder(isSphere);
        } else {
            mDrawAdapter = new SphereDrawAdapter(isSphere, this);
        }
    }

    /** How far page index is scrolled away: 0 when shown, 1 or -1 a whole page to either side. */
    protected float getScrollProgress(int page) {
        int width = getViewportWidth();
        if (width <= 0) {
            return 0;
        }
        // Example with width 1000 and scrollX 1300: page 1 gives 0.3 and page 2 gives -0.7.
        float progress = (getScrollX() - getScrollForPage(page)) / (float) width;
        return Math.max(-1f, Math.min(progress, 1f));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mDrawAdapter != null && mEnableEffect && mIsPageMoving && getPageCount() > 0) {
            for (int i = 0; i < getPageCount(); i++) {
                View page = getPageAt(i);
                // Hidden pages are skipped and do not reach the effect drawer.
                if (page.getVisibility() != VISIBLE) continue;
                float progress = getScrollProgress(i);
                // Pages a whole viewport or more away are skipped, so only the pages partly on
                // screen are drawn.
                if (progress > -1f && progress < 1f) {
                    mDrawAdapter.drawPage(canvas, i, progress, 0);
                }
            }
        } else {
            // Outside a movement, or with effects turned off, children are drawn the usual way.
            super.dispatchDraw(canvas);
        }
    }

    /** Lets the effect drawers draw a child the usual way. */
    public boolean drawChildWrap(Canvas canvas, View child, long drawingTime) {
        // drawChild is protected, so this public method is the way for the effect drawers to draw
        // a page.
        return drawChild(canvas, child, drawingTime);
    }
}
