/*
 * Lets a ListView row be swiped sideways to reveal a left or right action area. Installed as the
 * list's touch listener, it waits for a horizontal drag past the touch slop, copies the touched
 * row into an image, and places a small panel window exactly over the row. That window holds the
 * image and both action areas, and dragging scrolls the image within the action areas' widths.
 * Once the window is up, the inner container handles touches and the Back key. A tap on a fully
 * revealed area reports the row position to OnSlideMenuListener and removes the window; any other
 * release scrolls back and dismisses. mIsShowing and mSlidingMenuContainer describe the attached
 * window together and are always cleared together.
 */
package com.lenovo.laweather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.utlis.Logging;

import java.lang.ref.WeakReference;

public class SlidingMenu implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG =  "SlidingMenu";
    
    private Context mContext;
        
    /**
     * Inflated once and moved into a fresh container each time the window is shown, so it must be
     * detached from the old container on dismiss.
     */
    private ViewGroup mSlidingMenuView;
    
    private SlidingMenuImageView mIvCache;

    /**
     * The widths of these two areas bound the image's scrollX: it can go down to -mLeftWidth to
     * reveal the left area and up to mRightWidth to reveal the right one.
     */
    private ViewGroup mVGLeft;
    private ViewGroup mVgRight;
    private SlidingMenuContainer mSlidingMenuContainer;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowManagerLayoutParams;
    /**
     * The list row under the finger at ACTION_DOWN, or null when the press is not on an adapter
     * row.
     */
    private View mTouchedView;
    private ListView mListView;
    private boolean mIsShowing = false;
    
    /**
     * Becomes true once a drag is accepted and the window is attached; onTouch returns it, so only
     * then are list touches consumed.
     */
    private boolean mIsHorizontalScrolling = false;
    private float mCurrentMotionX;
    private float mCurrentMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mTouchSlop;

    /**
     * Both widths are zero until the first onTouch call, which reads them after layout has
     * measured the action areas.
     */
    private int mLeftWidth = 0;
    private int mRightWidth = 0;
    
    /**
     * Raw position from pointToPosition, including header rows; it is -1 when the press is between
     * or below rows. It is passed unchanged to the listener.
     */
    private int mListViewPos;
    
    /**
     * This is in milliseconds and is compared with MotionEvent event times, which use the same
     * unit.
     */
    private final int DEFAULT_LONG_PRESS_TIMEOUT = 500;
    private long mInitialTime;
    private boolean mIsLongPress = false;
    
    private OnSlideMenuListener mOnSlideMenuListener;
    public static interface OnSlideMenuListener {
        public void onLeftViewClick(int position);
        public void onRightViewClick(int position);
    }
    public void setOnSlideMenuListener(OnSlideMenuListener OnSlideMenuListener) {
        this.mOnSlideMenuListener = OnSlideMenuListener;
    }

    /**
     * Builds the window parameters and views once. Nothing is shown until onTouch sees a
     * qualifying drag, and touches only arrive if this object is set as the list's
     * OnTouchListener.
     */
    public SlidingMenu(Context context, ListView listView) {
        if (mContext == null) {
            this.mContext = context;
        }
        this.mListView = listView;
        initialSlidingMenu();
    }

    private void initialSlidingMenu() {
        mWindowManager = (WindowManager) mContext.getSystemService("window");
        
        mWindowManagerLayoutParams = new WindowManager.LayoutParams();
        mWindowManagerLayoutParams.format = PixelFormat.RGBA_8888;
        // A panel window must be attached to an application window; attachListItemIntoWindow
        // supplies that through the row's window token.
        mWindowManagerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // TOP|LEFT gravity makes x and y plain offsets from the top-left corner, so the row's
        // location in its window can be copied in directly.
        mWindowManagerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        
        mSlidingMenuView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.sliding_menu, null);
        mVGLeft = (ViewGroup) mSlidingMenuView.findViewById(R.id.lyLeft);
        mVgRight = (ViewGroup) mSlidingMenuView.findViewById(R.id.lyRight);
        mVGLeft.setOnClickListener(this);
        mVgRight.setOnClickListener(this);

        mIvCache = (SlidingMenuImageView) mSlidingMenuView.findViewById(R.id.ivCache);
        mIvCache.setOnScrollFinishListener(mOnIvCacheScrollFinishListener);

        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        ImageView ivLeft = (ImageView) mSlidingMenuView.findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.set_city_def);
        ImageView ivRight = (ImageView) mSlidingMenuView.findViewById(R.id.ivRight);
        ivRight.setImageResource(R.drawable.delete);
    }

    /**
     * This is the window's root view. It intercepts every touch, so the action areas' own click
     * listeners get no touch events through it, and it drives scrolling and taps itself.
     */
    private class SlidingMenuContainer extends FrameLayout {
        private float mCurrentMotionX;
        private float mCurrentMotionY;
        private float mLastMotionX;
        private float mLastMotionY;
        private float mInitialMotionX;
        private float mInitialMotionY;
        
        private boolean mIsDownInLeftView = false;
        private boolean mIsDownInRightView = false;
        
        private boolean mIsHorizontalScrolling = false;
        
        public SlidingMenuContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // While the image is still scrolling, every key is consumed so nothing reacts
            // mid-animation.
            if(true != mIvCache.isFinishScroll()){
                return true;
            }
            
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            } else if (getKeyDispatcherState() == null) {
                return super.dispatchKeyEvent(event);
            }
            
            // Back is tracked on the first down, so only a matching, uncanceled up dismisses the
            // menu; repeats and stray ups fall through.
            if (event.getAction() == KeyEvent.ACTION_DOWN 
                    && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                        state.startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null && state.isTracking(event) && !event.isCanceled()) {
                    dismissWithAnim();
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            
            if(true != mIvCache.isFinishScroll()){
                return true;
            }
            
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            
            // A press outside the window's bounds dismisses with animation, like ACTION_OUTSIDE;
            // both cases consume the event.
            if ((ev.getAction() == MotionEvent.ACTION_DOWN) 
                    && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                dismissWithAnim();
            } else if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismissWithAnim();
            } else {
                return handleTouchEvent(ev);
            }
            
            return true;
        }

        /**
         * The left area's hit rect is in menu-layout coordinates, so the container's screen
         * position is subtracted from the raw point. The test passes only while the left area is
         * fully revealed (scrollX == -mLeftWidth).
         */
        private boolean isOnLeftView(int x, int y) {
            int[] locationInScreen = new int[2];
            getLocationOnScreen(locationInScreen);
            
            Rect rectInScreen = new Rect();
            mVGLeft.getHitRect(rectInScreen);
            if (rectInScreen.contains(x - locationInScreen[0], y - locationInScreen[1])
                    && mIvCache.getScrollX() == -mLeftWidth) {
                return true;
            }
            return false;
        }
        
        /**
         * This compares raw screen coordinates with the right area's screen bounds, inclusive on
         * all four edges, and does not check the scroll position.
         */
        private boolean isOnRightView(int x, int y) {
            int[] locationInScreen = new int[2];
            mVgRight.getLocationOnScreen(locationInScreen);
            int w = mVgRight.getWidth();
            int h = mVgRight.getHeight();
            if (x >= locationInScreen[0] 
                    && x <= locationInScreen[0] + w
                    && y >= locationInScreen[1]
                    && y <= locationInScreen[1] + h) {
                return true;
            }
            return false;
        }
        
        private boolean handleTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();
            final int maskedAction = action & MotionEvent.ACTION_MASK;
            
            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN: {
                    mLastMotionX = mInitialMotionX = ev.getRawX();
                    mCurrentMotionX = ev.getRawX();
                    mLastMotionY = mInitialMotionY = ev.getRawY();
                    mCurrentMotionY = ev.getRawY();
                    
                    // Recorded at down so that a tap counts only if it both starts and ends on the
                    // same revealed area.
                    mIsDownInLeftView = isOnLeftView((int) ev.getRawX(), (int) ev.getRawY());
                    mIsDownInRightView = isOnRightView((int) ev.getRawX(), (int) ev.getRawY());

                    mIsHorizontalScrolling = false;

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // With mRightWidth 120 and scrollX 120, a tap with no horizontal scroll whose
                    // down and up both land on the right area fires onRightViewClick and removes
                    // the window at once, without animation.
                    if (mIvCache.getScrollX() >= mRightWidth) { //OnTheRightView
                        if (mIsHorizontalScrolling != true
                                && mIsDownInRightView == true
                                && isOnRightView((int) ev.getRawX(), (int) ev.getRawY())) {
                            if (mOnSlideMenuListener != null) {
                                mOnSlideMenuListener.onRightViewClick(mListViewPos);
                            }
                            dismiss();
                        }
                    } else if (mIvCache.getScrollX() <= -mLeftWidth) { //OnTheLeftView
                        if (mIsHorizontalScrolling != true
                                && mIsDownInLeftView == true
                                && isOnLeftView((int) ev.getRawX(), (int) ev.getRawY())) {
                            if (mOnSlideMenuListener != null) {
                                mOnSlideMenuListener.onLeftViewClick(mListViewPos);
                            }
                            dismiss();
                        }
                    } else { //OnTheListView
                        dismissWithAnim();
                    }
                    
                    break;
                }
                
                case MotionEvent.ACTION_CANCEL:
                    dismissWithAnim();
                    break;
                
                case MotionEvent.ACTION_MOVE: {
                    mCurrentMotionX = ev.getRawX();
                    mCurrentMotionY = ev.getRawY();

                    // The first drag inside the window must again pass the slop and be mostly
                    // horizontal. On row 0 it is accepted only if it would leave scrollX above
                    // zero.
                    if (mIsHorizontalScrolling != true) {
                        int deltaX = (int) Math.abs(mInitialMotionX - mCurrentMotionX);
                        int deltaY = (int) Math.abs(mInitialMotionY - mCurrentMotionY);

                        if ((deltaX > mTouchSlop && deltaX > deltaY)
                                && (mListViewPos != 0 
                                    || mIvCache.getScrollX() + mInitialMotionX - mCurrentMotionX > 0)) {
                            mIsHorizontalScrolling = true;

                            int curX = mIvCache.getScrollX();
                            int diffX = (int) (mInitialMotionX - mCurrentMotionX);
                            // The scroll is clamped to the range from -mLeftWidth to mRightWidth,
                            // and row 0 may not go below zero. For example, scrollX 100 with diffX
                            // 30 and mRightWidth 120 gives 130, so it stops at 120.
                            if (curX + diffX > mRightWidth) {
                                mIvCache.scrollTo(mRightWidth, 0);
                            } else if (curX + diffX < -mLeftWidth) {
                                mIvCache.scrollTo(-mLeftWidth, 0);
                            } else if (mListViewPos == 0 
                                    && curX + diffX < 0) {
                                mIvCache.scrollTo(0, 0);
                            } else {
                                mIvCache.scrollBy((int)diffX, 0);
                            }
                        }
                    } else {
                        int curX = mIvCache.getScrollX();
                        // Later moves scroll by the change since the previous event, not since the
                        // down, so the image follows the finger step by step.
                        int diffX = (int) (mLastMotionX - mCurrentMotionX);
                        if (curX + diffX > mRightWidth) {
                            mIvCache.scrollTo(mRightWidth, 0);
                        } else if (curX + diffX < -mLeftWidth) {
                            mIvCache.scrollTo(-mLeftWidth, 0);
                        } else if (mListViewPos == 0 
                                && curX + diffX < 0) {
                            mIvCache.scrollTo(0, 0);
                        } else {
                            mIvCache.scrollBy((int)diffX, 0);
                        }
                    }

                    // This is updated after every move, whether or not it scrolled, so the next
                    // delta never double-counts.
                    mLastMotionX = mCurrentMotionX;
                    mLastMotionY = mCurrentMotionY;

                    break;
                }
            }
            
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Always intercepting keeps all touch handling in onTouchEvent and handleTouchEvent.
            return true;
        }
        
        @Override
        public void sendAccessibilityEvent(int eventType) {
            // Accessibility events are reported by the menu view rather than by the container.
            if (mSlidingMenuView != null)
                mSlidingMenuView.sendAccessibilityEvent(eventType);
            else
                super.sendAccessibilityEvent(eventType);
        }
    }

    @Override
    public void onClick(View v) {
        Logging.d( "SlidingMenuonClick");
        if (v.getId() == R.id.lyLeft) {
            if (mOnSlideMenuListener != null) {
                mOnSlideMenuListener.onLeftViewClick(mListViewPos);
            }
            dismiss();
        } else if (v.getId() == R.id.lyRight) {
            if (mOnSlideMenuListener != null) {
                mOnSlideMenuListener.onRightViewClick(mListViewPos);
            }
            dismiss();
        }
    }
    
    /**
     * Returning true consumes the list's touch. This happens only during an accepted horizontal
     * drag or while the image is still scrolling, so normal taps, flings and long presses reach
     * the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Widths are read on every event because they are only known after the menu layout has
        // been measured.
        mLeftWidth = mVGLeft.getWidth();
        mRightWidth = mVgRight.getWidth();
        
        if(!mIvCache.isFinishScroll()){
            return true;
        }
        
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        Logging.d( "SlidingMenuonTouch"+" action = " + actionCode);
        
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                // This also stores mListViewPos, which later listener calls report.
                mTouchedView = getTouchedView((int) ev.getRawX(), (int) ev.getRawY());
                
                mLastMotionX = mInitialMotionX = ev.getRawX();
                mCurrentMotionX = ev.getRawX();
                mLastMotionY = mInitialMotionY = ev.getRawY();
                mCurrentMotionY = ev.getRawY();

                mIsHorizontalScrolling = false;

                mIsLongPress = false;
                mInitialTime = ev.getEventTime();

                break;
            }

            // If the row was dragged but not fully revealed, it scrolls back. When fully revealed,
            // the window stays up for the container to take the next tap.
            case MotionEvent.ACTION_UP: {
                if (mIvCache.getScrollX() < mRightWidth
                        && mIvCache.getScrollX() > -mLeftWidth) {
                    dismissWithAnim();
                }
                break;
            }
            
            case MotionEvent.ACTION_CANCEL: {
                dismissWithAnim();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // After a long press has been detected, later moves are left to the list.
                if (mIsLongPress) {
                    return false;
                }
                
                mCurrentMotionX = ev.getRawX();
                mCurrentMotionY = ev.getRawY();

                if (mIsHorizontalScrolling != true) {
                    int deltaX = (int) Math.abs(mInitialMotionX - mCurrentMotionX);
                    int deltaY = (int) Math.abs(mInitialMotionY - mCurrentMotionY);
                    
                    // The rule is horizontal movement past the slop and larger than the vertical
                    // movement. On row 0 only leftward drags count, for example an initial x of
                    // 300 and a current x of 280. Without a row under the finger, nothing happens.
                    if ((deltaX > mTouchSlop && deltaX > deltaY)
                        && (mListViewPos != 0 
                        || mInitialMotionX - mCurrentMotionX > 0)) {
                        if (mTouchedView != null) {

                            // The window must be attached before scrolling, and the first scroll
                            // equals the whole drag so far, for example 20 px.
                            if (attachListItemIntoWindow(mTouchedView)) {
                                mIsHorizontalScrolling = true;
                                mIvCache.scrollTo((int) (mInitialMotionX - mCurrentMotionX), 0);
                                
                                // A copy of the event turned into ACTION_CANCEL, keeping its
                                // pointer index in bits 8 and up, tells the list to drop its
                                // pressed state and any scroll it had started.
                                MotionEvent cancelEv = MotionEvent.obtain(ev);
                                cancelEv.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << 8));
                                mListView.onTouchEvent(cancelEv);
                                cancelEv.recycle();
                            }
                        }

                    } else if (ev.getEventTime() - mInitialTime > DEFAULT_LONG_PRESS_TIMEOUT) {
                        // A press that stays within the slop for more than 500 ms is treated as a
                        // long press. Any window is removed and the list gets the event.
                        mIsLongPress = true;
                        dismiss();
                        return false;
                    }
                } else {
                    // This uses the same clamping as the container. For example, curX -90 with
                    // diffX -20 and mLeftWidth 100 gives -110, so it stops at -100.
                    int curX = mIvCache.getScrollX();
                    int diffX = (int) (mLastMotionX - mCurrentMotionX);
                    if (curX + diffX > mRightWidth) {
                        mIvCache.scrollTo(mRightWidth, 0);
                    } else if (curX + diffX < -mLeftWidth) {
                        mIvCache.scrollTo(-mLeftWidth, 0);
                    } else if (mListViewPos == 0 &&
                        curX + diffX < 0) {
                        mIvCache.scrollTo(0, 0);
                    } else
                        mIvCache.scrollBy((int)(diffX), 0);
                }
                
                mLastMotionX = mCurrentMotionX;
                mLastMotionY = mCurrentMotionY;

                break;
            }
            
        }
        
        
        return mIsHorizontalScrolling;
    }

    /**
     * This converts raw screen coordinates into list coordinates and maps a position to a child
     * view by subtracting the first visible position, because children exist only for visible
     * rows.
     */
    private View getTouchedView(int x, int y) {
        int[] locationInScreen = new int[2];
        
        mListView.getLocationOnScreen(locationInScreen);
        
        int listPos = mListView.pointToPosition(x - locationInScreen[0], y - locationInScreen[1]);
        
        mListViewPos = listPos;
        
        int headerViewsCount = mListView.getHeaderViewsCount();
        int footerViewsCount = mListView.getFooterViewsCount();
        int adapterCount = mListView.getCount() - headerViewsCount - footerViewsCount;
        
        // Header rows, footer rows and -1 fail this check, so they never get a menu. For example,
        // with 1 header and 5 items, positions 1 to 5 pass.
        if (listPos >= headerViewsCount 
                && listPos - headerViewsCount < adapterCount) {
            return mListView.getChildAt(listPos - mListView.getFirstVisiblePosition());
        }
        
        return null;
    }

    /**
     * This returns false only when the row yields no drawing cache; otherwise it shows the window
     * and sets mIsShowing.
     */
    private boolean attachListItemIntoWindow(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return false;
        }

        // The cache bitmap is copied before the cache is disabled below, so the image keeps its
        // own pixels.
        WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap));
        if (weakReference != null && weakReference.get() != null) {
            mIvCache.setImageBitmap(weakReference.get());
        }

        view.setDrawingCacheEnabled(false);
        
        // The image's state is reset before the window appears, so leftover state from the
        // previous swipe does not carry over.
        mIvCache.resetStatus();
        
        // A new container is made for each swipe because the previous one was removed from the
        // window manager.
        mSlidingMenuContainer = new SlidingMenuContainer(mContext);
        mSlidingMenuContainer.addView(mSlidingMenuView);

        final int height = view.getHeight();
        final int width = view.getWidth();
        int[] locationInWindow = new int[2];
        view.getLocationInWindow(locationInWindow);
        
        // The window covers the row exactly: same position within the row's window and same size.
        mWindowManagerLayoutParams.x = locationInWindow[0];
        mWindowManagerLayoutParams.y = locationInWindow[1];

        mWindowManagerLayoutParams.width = width;
        mWindowManagerLayoutParams.height = height;
        
        mWindowManagerLayoutParams.token = view.getWindowToken();
        
        // The requestLayout call follows addView so that the menu is laid out at the new window
        // size.
        mWindowManager.addView(mSlidingMenuContainer, mWindowManagerLayoutParams);
        mSlidingMenuContainer.requestLayout();

        mIsShowing = true;

        return true;
    }

    /**
     * The image view calls this when its scroll finishes, and it removes the window.
     * dismissWithAnim relies on it to finish closing.
     */
    private SlidingMenuImageView.OnScrollFinishListener mOnIvCacheScrollFinishListener = new SlidingMenuImageView.OnScrollFinishListener() {
        @Override
        public void onScrollFinish() {
            dismiss();
        }
    };
    
    private boolean isShowing() {
        return mIsShowing;
    }

    /**
     * This is a no-op when nothing is shown. Otherwise it asks the image to scroll back to its
     * original position.
     */
    public void dismissWithAnim() {
        if (isShowing() && mSlidingMenuContainer != null) {
            // Without a scroll-back animation to run, remove the menu right away
            if (!mIvCache.startScrollToOriginal()) {
                dismiss();
            }
        }
    }
    
    /**
     * The finally block clears the state and detaches the menu view even if removeView throws, so
     * the next attach can add the menu to a new container.
     */
    public void dismiss() {
        if (isShowing() && mSlidingMenuContainer != null) {
            try {
                mWindowManager.removeView(mSlidingMenuContainer);
            } finally {
                if (mSlidingMenuContainer != mSlidingMenuView 
                        && mSlidingMenuContainer instanceof ViewGroup) {
                    mSlidingMenuContainer.removeView(mSlidingMenuView);
                }
                mSlidingMenuContainer = null;
                mIsShowing = false;
            }
        }
    }
}
