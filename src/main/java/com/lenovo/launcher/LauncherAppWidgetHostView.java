/*
 * Hosts an app widget in the launcher workspace and adds long-press detection plus an edit mode
 * that fades in a board background and shows a delete badge. Outside edit mode, a DOWN event posts
 * a long-press check and registers with the drag layer for touch completion, and UP or CANCEL
 * clears the check. In edit mode, events go to the badge: through a gesture detector on API 15, or
 * through the badge's own click handling on other levels. enableEditViewMode stores the caller's
 * animator set and the mode, then prepareStub lazily builds the board and badge before their
 * animations run. A tap inside the badge's touch region plays a removal animation; when it ends,
 * an intent carrying the item id is broadcast, the view frees its cells and detaches itself, and
 * the postRemoveAppwidgetAction hook runs.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.lenovo.weather.LenovoWidgetViewInfo;

public class LauncherAppWidgetHostView extends AppWidgetHostView implements DragLayer.TouchCompleteListener {
    /**
     * Posted on DOWN; cancelled on UP or CANCEL, on touch completion, on cancelLongPress, or once
     * a long press has already fired.
     */
    private CheckLongPressHelper mLongPressHelper;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Board drawn as the background in edit mode; loaded lazily in prepareStub and set to null
     * when the exit fade ends, so the next entry reloads it.
     */
    private NinePatchDrawable hostViewBoard = null;
    private Launcher mLauncher;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    /**
     * Set by enableEditViewMode; removal clears it when it starts and again when it ends.
     */
    private boolean mInEditViewMode = false;
    /**
     * Created in prepareStub; on levels other than 15, the hide callback sets it to null, so the
     * next entry builds a fresh view.
     */
    private ImageView delFlagFaceView = null;
    /**
     * Static, so after the first call the scaled bitmap is shared by every host view in the
     * process.
     */
    private static BitmapDrawable delFlagFace = null;
    /**
     * Rectangle in this view's coordinates, centred on its origin, in which the touch point must
     * fall for a tap to count as a delete.
     */
    private RectF delFlagTouchRegion;
    private GestureDetector delFlagGestureDetector;
    private DelFlagGestureListener delFlagGestureListener;
    /**
     * Copy of the latest ACTION_DOWN; the badge click listener reads it to test where the gesture
     * began.
     */
    private MotionEvent preDownTouchEvent = null;
    /**
     * Animator set supplied by the caller; when non-null, the badge animation is played through it
     * instead of being started alone.
     */
    private AnimatorSet mAnimatorHost = null;
    /**
     * Set when removal starts and never reset.
     */
    private boolean delFlagSingleTapped = false;
    /**
     * Near-zero scale used as the badge's collapsed size: the start value when showing and the
     * target when hiding.
     */
    private static final float ORIGINAL_SCALE_FACTOR = 0.0000001f;
    private ValueAnimator mBackGroundFadingAnim = null;
    private ValueAnimator.AnimatorUpdateListener mBackGroundFadingAnimUpdateListner = null;
    private Animator.AnimatorListener mBackgroundFadingAnimListener = null;
    /**
     * Recorded on each updateAppWidget and compared by orientationChangedSincedInflation.
     */
    private int mPreviousOrientation;

    @TargetApi(17)
    public LauncherAppWidgetHostView(Context context) {
        super(context);
        mContext = context;
        // The context must be a Launcher. The drag layer and workspace are read only here, so both
        // must exist before this view is constructed.
        mLauncher = (Launcher) context;
        mLongPressHelper = new CheckLongPressHelper(this);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDragLayer = ((Launcher) context).getDragLayer();
        mWorkspace = ((Launcher) context).getWorkspace();
        if (Build.VERSION.SDK_INT >= 17) {
            // Fixes left-to-right layout on API 17 and later, so the badge's left margin always
            // measures from the left edge.
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is always kept at zero
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    protected View getErrorView() {
        // Inflated with attachToRoot false, so only the unattached view is returned to the base
        // class.
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        // Records the orientation in which this content is being applied, so a later change can be
        // detected.
        mPreviousOrientation = mContext.getResources().getConfiguration().orientation;
        // Re-raises the badge 100 ms later, because applying new remote views can add children
        // above it.
        ensureZOrderToFrontInEditViewMode(delFlagFaceView, 100);

        Object tag = getTag();
        if (tag instanceof LauncherAppWidgetInfo) {
            long screenId = ((LauncherAppWidgetInfo) tag).screenId;
            CellLayout c = mWorkspace.getScreenWithId(screenId);
            if (c != null) {
                // Marks the widget's screen to rebuild its draw cache, so the new content shows in
                // any cached rendering.
                c.setNeedUpdateDrawCache(true);
            }

            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) tag;
            // For one named calendar month widget provider, the view switches to a hardware layer;
            // the type is checked first, so this happens only once.
            if (info != null
                    && info.providerName.getClassName().equals(
                            "com.lenovo.calendar.widget.MonthCalendarWidget")) {
                if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    setLayerType(LAYER_TYPE_HARDWARE, new Paint());
                }
            }
        }

        // The base update runs only after the cache flag and layer type are set.
        super.updateAppWidget(remoteViews);
    }

    public boolean orientationChangedSincedInflation() {
        Configuration configuration = mContext.getResources().getConfiguration();
        final int orientation = configuration.orientation;
        // Before the first update the field is 0, which differs from portrait or landscape, so
        // this returns true.
        return !(mPreviousOrientation == orientation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The copy is needed because the framework reuses the incoming event after dispatch,
            // while the badge's click check runs later.
            preDownTouchEvent = MotionEvent.obtain(ev);
        }

        if (mInEditViewMode) {
            // On API 15 the gesture detector decides whether a tap removes the widget; elsewhere
            // the badge's onTouchEvent gets the host's coordinates and drives its click listener.
            if (Utilities.checkSDKEqual15()) {
                if (delFlagGestureDetector != null) {
                    delFlagGestureDetector.onTouchEvent(ev);
                }

            } else {
                if (delFlagFaceView != null) {
                    delFlagFaceView.onTouchEvent(ev);
                }
            }
            Debug.R2.echo("All Touch Event Not Allowed In EditMode For Widget Host View.");
            // Only UP is consumed in edit mode, so the widget content never sees the release. DOWN
            // and MOVE still reach the long-press logic below, so a press can still turn into a
            // drag.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                return true;
            }
        }

        // After a long press fires, each later event in the gesture is intercepted, keeping it
        // from the widget content.
        if (mLongPressHelper.hasPerformedLongPress()) {
            // Keep the touch once the long press has fired
            mLongPressHelper.cancelLongPress();
            ret = true;
        } else {
            switch (ev.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // DOWN posts the long-press check against the workspace, asks the drag layer to
                // call onTouchComplete when the gesture ends, and tells the workspace a widget is
                // pressed.
                mLongPressHelper.postCheckForLongPress(mWorkspace);
                mDragLayer.setTouchCompleteListener(this);
                mWorkspace.setWidgetDown();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLongPressHelper.cancelLongPress();
                break;
            }
        }
        // Returns false for ordinary events, so the widget's children still receive their clicks.
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In edit mode with a badge present, every event is routed to the badge path and consumed
        // here.
        if (mInEditViewMode && delFlagFaceView != null) {
            if (Utilities.checkSDKEqual15()) {
                if (delFlagGestureDetector != null) {
                    delFlagGestureDetector.onTouchEvent(ev);
                }
            } else {
                delFlagFaceView.onTouchEvent(ev);
            }
            return true;
        } else {
            // Outside edit mode only UP and CANCEL matter; they clear any pending long-press
            // check.
            switch (ev.getAction()) {
            default:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLongPressHelper.cancelLongPress();
                break;
            }
        }

        // Consume all touch events for ourselves
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Both the base view's and the helper's pending long press are cancelled, so neither fires
        // afterwards.
        mLongPressHelper.cancelLongPress();
    }

    public void onTouchComplete() {
        // Called by the drag layer once the gesture registered on DOWN ends, which covers gestures
        // that finish outside this view.
        mLongPressHelper.cancelLongPress();
    }

    /* Keeps the widget's child views from taking focus. */
    @Override
    public int getDescendantFocusability() {
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }

    public boolean willRemove() {
        return delFlagSingleTapped;
    }

    public void enableEditViewMode(AnimatorSet animHost, boolean inEditViewMode, boolean animate) {
        // Calls that do not change the mode return at once, so repeated calls do not restart the
        // animations.
        if (mInEditViewMode == inEditViewMode)
            return;

        mAnimatorHost = animHost;
        mInEditViewMode = inEditViewMode;
        // The stored flag follows the request, but the visuals use it combined with
        // allowLauncherAppDelete. When deletion is not allowed, neither the board nor the badge
        // appears.
        enableEditViewMode_new(mInEditViewMode && mLauncher.allowLauncherAppDelete, animate);
    }

    public void enableEditViewMode_new(boolean inEditViewMode, boolean animate) {
        // Turns off child clipping so the badge is not cut at this view's bounds or padding while
        // it scales.
        setClipChildren(false);
        setClipToPadding(false);

        // Must run first, because both animations below dereference the board and the badge view,
        // which may have been set to null on the last exit.
        prepareStub();
        showBackGroundAnimatedForEditMode(inEditViewMode);
        // API 15 adds and removes the badge without animation and uses a gesture detector; other
        // levels animate it and use a click listener.
        if (Build.VERSION.SDK_INT == 15) {// SDK_INT for API15
            // delete tip icon
            showDelFlagAnimatedForEditMode2(inEditViewMode);
        } else {
            showDelFlagAnimatedForEditMode(inEditViewMode, animate);
        }
    }

    private void prepareStub() {
        if (hostViewBoard == null) {
            hostViewBoard = (NinePatchDrawable) getResources().getDrawable(
                    R.drawable.editmode_widget_board);
        }
        if (delFlagFaceView == null) {
            delFlagFaceView = new ImageView(getContext());
            delFlagFaceView.setFocusableInTouchMode(true);
            // Hovering announces the delete text on API 16 and later and returns false, so the
            // hover is not consumed.
            delFlagFaceView.setOnHoverListener(new OnHoverListener() {

                @TargetApi(16)
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        announceForAccessibility(getResources().getString(
                                R.string.launcher_app_widget_view_delete_this_widget));
                    }
                    return false;
                }
            });
            delFlagFaceView.setContentDescription(getResources().getString(
                    R.string.launcher_app_widget_view_delete_this_widget));
            delFlagFaceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            delFlagFaceView.setImageDrawable(getDelFlagForShowing());
            // ImageView.setAlpha(int) sets the image alpha, here 200 out of 255.
            delFlagFaceView.setAlpha(200);
        }

        // Called even when the badge view already exists, because the bitmap is static while the
        // touch region belongs to each view and may still be null.
        getDelFlagForShowing();
    }

    public boolean isInEditViewMode() {
        return mInEditViewMode;
    }

    BitmapDrawable getDelFlagForShowing() {
        if (delFlagFace == null) {
            delFlagFace = (BitmapDrawable) getResources().getDrawable(R.drawable.clear_icon);
            Bitmap sourceBitmap = ((BitmapDrawable) delFlagFace).getBitmap();

            int delFlagFaceLen = getResources().getDimensionPixelOffset(R.dimen.show_string_height);
            // Scales the icon to a square whose side is the show_string_height dimension, then
            // wraps it with matching bounds.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, delFlagFaceLen, delFlagFaceLen,
                    true);

            delFlagFace = new BitmapDrawable(getResources(), sourceBitmap);
            delFlagFace.setBounds(new Rect(0, 0, delFlagFaceLen, delFlagFaceLen));
        }

        if (delFlagTouchRegion == null) {
            // The region reaches three badge sizes each way from the origin. For example, a 40 px
            // badge gives (-120,-120) to (120,120), of which only the 120×120 corner at the
            // top-left lies inside the view.
            float dx = delFlagFace.getBounds().width() * 3;
            float dy = delFlagFace.getBounds().height() * 3;
            delFlagTouchRegion = new RectF(-dx, -dy, dx, dy);
        }
        return delFlagFace;
    }

    /**
     * Blocks a second removal while the first animation is running; nothing resets it.
     */
    boolean isRemovingAnimationOnTheWay = false;

    /**
     * Starts removal at most once per view and always returns true. The edit flag is cleared at
     * once, so later touches follow normal routing.
     */
    private boolean handleRemoveAppwidgetAction() {
        if (!isRemovingAnimationOnTheWay) {
            isRemovingAnimationOnTheWay = true;
            delFlagSingleTapped = true;
            clearAnimation();
            clearFocus();
            mInEditViewMode = false;

            WidgetRemoveAnim anim = new WidgetRemoveAnim();
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tag must be an ItemInfo when the animation ends, otherwise an exception
                    // is thrown.
                    if (!(getTag() instanceof ItemInfo)) {
                        throw new IllegalArgumentException("Only Item Info Can Be Accepted !");
                    }

                    // The broadcast carries the item's id under internal-action-stub-id for both
                    // supported tag types; each branch also reports a Widget_Remove event with the
                    // label and/or package.
                    Intent i = new Intent("com.lenovo.launcherhdmarket.INTERNAL_ACTION.REMOVE_WIDGET_ANIWHERE");
                    if (getTag() instanceof LauncherAppWidgetInfo) {
                        LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) getTag();
                        i.putExtra("internal-action-stub-id", item.id);
                        getContext().sendBroadcast(i);
                        if (item != null && item.providerName != null) {
                            UmengHelper.onSwitchCommit(mContext, "Widget_Remove", item.label + "---"
                                    + item.providerName.getPackageName());
                        }
                    } else if (getTag() instanceof LenovoWidgetViewInfo) {
                        LenovoWidgetViewInfo item = (LenovoWidgetViewInfo) getTag();
                        i.putExtra("internal-action-stub-id", item.id);
                        getContext().sendBroadcast(i);
                        if (item != null && item.packageName != null) {
                            UmengHelper.onSwitchCommit(mContext, "Widget_Remove",
                                    "---" + item.packageName);
                        }
                    }

                    mInEditViewMode = false;
                    // Except on API 15, the view detaches itself: it frees its cells in the
                    // grandparent CellLayout, then leaves its parent. Any exception, such as a
                    // grandparent that is not a CellLayout, is swallowed.
                    if (!Utilities.checkSDKEqual15()) {
                        try {
                            ViewGroup vg = (ViewGroup) getParent();
                            if (vg != null) {
                                CellLayout cl = (CellLayout) vg.getParent();
                                cl.markCellsAsUnoccupiedForView(LauncherAppWidgetHostView.this);
                                vg.removeView(LauncherAppWidgetHostView.this);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    // The hook runs after the broadcast and the detach.
                    postRemoveAppwidgetAction();
                }
            });
            startAnimation(anim);
        }
        return true;
    }

    /**
     * Empty by default; called once, when the removal animation ends.
     */
    protected void postRemoveAppwidgetAction() {
        // hook for subclasses
    }

    private void showBackGroundAnimatedForEditMode(final boolean editmode) {
        // The board starts at the opposite alpha and is set as the background before the fade
        // starts, so it never shows at full strength first.
        hostViewBoard.setAlpha(editmode ? 0 : 255);
        setBackgroundDrawable(hostViewBoard);

        // Fades from 0 to 255 on entry or from 255 to 0 on exit, over 800 ms with deceleration.
        mBackGroundFadingAnim = ValueAnimator.ofInt(editmode ? 0 : 255, editmode ? 255 : 0);
        mBackGroundFadingAnim.setDuration(800);
        mBackGroundFadingAnim.setInterpolator(new DecelerateInterpolator());

        mBackGroundFadingAnimUpdateListner = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (hostViewBoard != null) {
                    hostViewBoard.setAlpha((Integer) animation.getAnimatedValue());
                }
                // Invalidates because only the drawable's alpha changed, which does not redraw the
                // view by itself.
                postInvalidate();
            }
        };

        mBackgroundFadingAnimListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After an exit fade the board is released; the background is cleared only if edit
                // mode was not turned back on during the fade.
                if (!editmode) {
                    hostViewBoard = null;
                    if (!isInEditViewMode()) {
                        setBackgroundDrawable(null);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        mBackGroundFadingAnim.removeAllListeners();
        mBackGroundFadingAnim.addUpdateListener(mBackGroundFadingAnimUpdateListner);
        mBackGroundFadingAnim.addListener(mBackgroundFadingAnimListener);
        mBackGroundFadingAnim.start();
    }

    private void showDelFlagAnimatedForEditMode2(boolean editmode) {
        // The static bitmap must already be loaded for its intrinsic size; prepareStub guarantees
        // this. Margins are one sixth of that size.
        if (editmode) {
            if (delFlagFaceView.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = delFlagFace.getIntrinsicWidth() / 6;
                params.topMargin = delFlagFace.getIntrinsicHeight() / 6;

                addView(delFlagFaceView, params);

                bringChildToFront(delFlagFaceView);

                // HELP CALCULATE THE HITBOX AREA FOR THE DELETE FLAG
                delFlagGestureListener = new DelFlagGestureListener();
                // The detector is created only when the badge is first added, and it is kept
                // afterwards.
                delFlagGestureDetector = new GestureDetector(getContext(), delFlagGestureListener);
            }
        } else {
            // On API 15 the badge view is removed but kept for reuse.
            removeView(delFlagFaceView);
        }
    }

    private void showDelFlagAnimatedForEditMode(final boolean editmode, boolean animate) {
        if (editmode) {
            if (delFlagFaceView.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = delFlagFace.getIntrinsicWidth() / 6;
                params.topMargin = delFlagFace.getIntrinsicHeight() / 6;

                addView(delFlagFaceView, params);

                bringChildToFront(delFlagFaceView);

                // HELP CALCULATE THE HITBOX AREA FOR THE DELETE FLAG
                delFlagFaceView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                delFlagFaceView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the widget only when the dock view is hidden and the recorded
                        // DOWN point lies in the touch region; the coordinates are the host's,
                        // because events arrive from the host.
                        if (!mLauncher.isDockViewShowing()
                                && delFlagTouchRegion.contains(preDownTouchEvent.getX(),
                                        preDownTouchEvent.getY())) {
                            handleRemoveAppwidgetAction();
                        }
                    }
                });

                // Starts the badge collapsed so the animation grows it to full size.
                if (animate) {
                    delFlagFaceView.setScaleX(ORIGINAL_SCALE_FACTOR);
                    delFlagFaceView.setScaleY(ORIGINAL_SCALE_FACTOR);
                    handleAnimationForDelFlag(null);
                    delFlagFaceView.invalidate();
                }
            }
            // Raises the badge again after 500 ms in case widget content was added above it.
            ensureZOrderToFrontInEditViewMode(delFlagFaceView, 500);
        } else {
            // Removes the badge and sets it to null, so the next entry creates a new view.
            Runnable callback = new Runnable() {

                @Override
                public void run() {
                    if (delFlagFaceView != null && delFlagFaceView.getParent() != null) {
                        removeView(delFlagFaceView);
                        requestLayout();
                    }
                    delFlagFaceView = null;
                }
            };

            // Without animation the badge is removed at once; otherwise it shrinks from full scale
            // and is removed when the animation ends.
            if (!animate) {
                callback.run();
            } else {
                delFlagFaceView.setScaleX(1.0f);
                delFlagFaceView.setScaleY(1.0f);
                handleAnimationForDelFlag(callback);
                delFlagFaceView.invalidate();
            }
        }
    }

    private void handleAnimationForDelFlag(final Runnable callback) {
        boolean isAnimatorHostExists = (mAnimatorHost != null);
        // Reuses the animator targets with listeners cleared, then adds an end listener that runs
        // the optional callback.
        LauncherViewPropertyAnimator fadingAnim = getDelFlagAnimator();
        fadingAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadingAnim.addUpdateListenerChained(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (delFlagFaceView != null) {
                    bringChildToFront(delFlagFaceView);
                    // The value is used directly when entering and as one minus it when leaving.
                    // For example, 0.25 while leaving gives alpha and scale of 0.75.
                    float alpha =
                            mInEditViewMode ? ((Float) animation.getAnimatedValue()).floatValue()
                                    : 1.0f - ((Float) animation.getAnimatedValue()).floatValue();
                    delFlagFaceView.setAlpha(alpha);
                    delFlagFaceView.setScaleX(alpha);
                    delFlagFaceView.setScaleY(alpha);
                }
            }
        });
        // Plays inside the caller's set when one was supplied; otherwise it starts alone.
        if (!isAnimatorHostExists) {
            fadingAnim.start();
        } else {
            mAnimatorHost.play(fadingAnim);
        }
    }

    LauncherViewPropertyAnimator delFaceViewShowingAnimator = null;

    /**
     * One animator per view, built on the first call for the badge view existing at that time.
     */
    private LauncherViewPropertyAnimator getDelFlagAnimator() {
        if (delFaceViewShowingAnimator == null) {
            delFaceViewShowingAnimator = new LauncherViewPropertyAnimator(delFlagFaceView);
        }
        // Old listeners are removed so an earlier show or hide callback does not fire again.
        delFaceViewShowingAnimator.removeAllListeners();
        // Target scale is 1 when entering and near zero when leaving.
        float targetVal = mInEditViewMode ? 1.0f : ORIGINAL_SCALE_FACTOR;
        delFaceViewShowingAnimator.scaleX(targetVal);
        delFaceViewShowingAnimator.scaleY(targetVal);
        return delFaceViewShowingAnimator;
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);
        // Re-raises the badge 100 ms after a child's layout changes.
        ensureZOrderToFrontInEditViewMode(delFlagFaceView, 100);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-raises the badge 100 ms after a size change.
        ensureZOrderToFrontInEditViewMode(delFlagFaceView, 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * this refresh method created for move app in cellLayout
     */
    public void redraw_moveapp() {
        // Recomputes the visible edit state, which also requires the dock view to be hidden, and
        // reapplies it without badge animation. Each call also restarts the background fade.
        Boolean editmode = !mLauncher.isDockViewShowing() && mInEditViewMode
                && mLauncher.allowLauncherAppDelete;
        enableEditViewMode_new(editmode, false);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-raises the badge 100 ms after the view is attached.
        ensureZOrderToFrontInEditViewMode(delFlagFaceView, 100);
    }

    private class DelFlagGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Used only on API 15. The tap coordinates are truncated to int before the region
            // test.
            if (mInEditViewMode && delFlagTouchRegion.contains((int) e.getX(), (int) e.getY())) {
                handleRemoveAppwidgetAction();
                return true;
            }

            return false;
        }
    }

    private void ensureZOrderToFrontInEditViewMode(final View view, int interval) {
        // Acts only while the workspace is in edit mode and the view is non-null. The view is
        // captured at call time, so later changes to the field do not affect the posted task.
        if (mWorkspace != null && mWorkspace.isInEditViewMode() && view != null) {
            mWorkspace.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        bringChildToFront(view);
                        invalidate();
                    }
                }
            }, interval);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Below API 16, drawing is skipped while the view is not VISIBLE; from API 16 on, drawing
        // always goes to the base class.
        if (Build.VERSION.SDK_INT >= 16 || getVisibility() == VISIBLE)
            super.draw(canvas);
    }
}
