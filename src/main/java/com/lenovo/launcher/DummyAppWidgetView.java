/*
 * Shows a placeholder tile in place of a real widget: a DummyProgressView title sized to the
 * widget's cell span, plus an edit-mode board and a delete flag. applyWidgetInfo stores the
 * LauncherAppWidgetInfo as the view's tag and lays out the title from the first CellLayout's cell
 * metrics, and onLayout reruns it whenever the bounds change. enableEditViewMode fades a
 * nine-patch board in or out and adds or removes the delete flag, animating the flag with one
 * reused LauncherViewPropertyAnimator that may be played inside a caller's AnimatorSet. A tap on
 * the flag runs a one-shot remove animation that ends by broadcasting the widget id. Outside edit
 * mode, touches drive a long-press check that is cancelled through the DragLayer's touch-complete
 * callback.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcherhdmarket.R;

/** 
 * 
 * This class doesn't actually host anything. It just acts as a place holder for a widget.
 * 
 */

public class DummyAppWidgetView extends FrameLayout implements DragLayer.TouchCompleteListener {

	static	final	float	PADDING_H		=	8.0f;
	public static final float	PADDING_V		=	3.0f;
	
	/**
	 * Shared by every instance: the scaled delete bitmap is built once on first use and then
	 * reused.
	 */
	private	static	BitmapDrawable	delFlagFace	=	null; 

	/**
	 * Orientation captured in onFinishInflate, compared later by
	 * orientationChangedSincedInflation.
	 */
	private	int mPreviousOrientation; 

	private	Context				mContext;
	private	DummyProgressView	mTextView;
	private	int 				mTextMarginTop		= 0;
    private int 				mTextMarginLeft		= 0;
	private	int					mIconSize			= 0;
	private	int 				mMaxPaddingTop 		= 0;
	private	Launcher 				mLauncher;

	/**
	 * Lazily loaded by prepareStub and set back to null when a fade-out of the board ends, so each
	 * entry into edit mode loads it again.
	 */
	private NinePatchDrawable	hostViewBoard		= null;

	private	boolean				mInEditViewMode		= false;
	
	private	ImageView			delFlagFaceView		= null;
	/**
	 * Copy of the latest ACTION_DOWN; the delete flag's click handler tests its coordinates
	 * against delFlagTouchRegion.
	 */
	private	MotionEvent			preDownTouchEvent	= null;
	/**
	 * Optional set supplied by enableEditViewMode; when present, delete-flag animations are added
	 * to it instead of being started directly.
	 */
	private	AnimatorSet			mAnimatorHost		= null;
	
	private CheckLongPressHelper mLongPressHelper;
	
	
	private GestureDetector			delFlagGestureDetector;
	private DelFlagGestureListener 	delFlagGestureListener;
	/**
	 * Built from the delete bitmap's bounds in getDelFlagForShowing; taps count as delete only
	 * inside it.
	 */
	private RectF					delFlagTouchRegion;
	
	/**
	 * Set once the remove action starts; willRemove reports it.
	 */
	private boolean					delFlagSingleTapped 		= false;
	
	private	DragLayer		mDragLayer;
	private	Workspace		mWorkspace;
	
	
    static final	int	SHADOW_LARGE_COLOUR			=	0xDD000000;
    static final	int	SHADOW_SMALL_COLOUR			=	0xCC000000;
    static final	float	SHADOW_LARGE_RADIUS			=	4.0f;
    static final	float	SHADOW_SMALL_RADIUS			=	1.75f;
    static final	float	SHADOW_Y_OFFSET				=	2.0f;
    static final	float	PAD_SHADOW_LARGE_RADIUS		=	1.5f;
    static final	float	PAD_SHADOW_Y_OFFSET			=	0.75f;
    
    private	static	final	float	ORIGINAL_SCALE_FACTOR			= (float) (1.0e-7);
    
	public DummyAppWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext		=	context;
		// The context must be a Launcher, or this cast throws ClassCastException.
		mLauncher		=	(Launcher) context;
		mLongPressHelper = new CheckLongPressHelper(this);
		mDragLayer		=	mLauncher.getDragLayer();
		mWorkspace		=	mLauncher.getWorkspace();
		// Forced left-to-right so the leftMargin values set below always measure from the left
		// edge, whatever the locale.
		setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}
	
	public DummyAppWidgetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPreviousOrientation = mContext.getResources().getConfiguration().orientation;
        // The layout must contain a DummyProgressView with id title; applyWidgetInfo and the theme
        // methods depend on it.
        mTextView	=	(DummyProgressView) findViewById(R.id.title);
        
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        int textcolor = LauncherAppState.getInstance().getLauncherContext().getTextColor();
        mTextView.setTextColor(textcolor);
        // Cached so applyWidgetInfo can place the title at the same offset and size as a regular
        // icon.
        mTextMarginTop		= grid.iconPaddingTop;
        mIconSize			= grid.iconSizePx;
	}

	public void setTitle(CharSequence title) {
		if (null != mTextView)
			mTextView.setText(title);
	}
	
    /**
	 * Reapplies the icon text size of the current device profile.
	 */
	public	void updateTextSize() {
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        
        if (null != mTextView)
        	mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
	}
	
	/** 
	 * Check if the orientation of current is same with the cached orientation of 
	 * last time.
	 */
	public boolean orientationChangedSincedInflation() {
		// Only the value cached at inflation is compared, so this stays true after any change
		// until the view is inflated again.
		int orientation = mContext.getResources().getConfiguration().orientation;
		// return true only if orientation is differet, or else return false.
		return mPreviousOrientation != orientation;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		boolean intercept = true; 
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN ) {
			// A fresh copy is kept on every down event, because the delete flag's click arrives
			// later and needs where the press began.
			preDownTouchEvent	=	MotionEvent.obtain(ev);
		}
		
		// In edit mode every event goes to the delete flag, through the gesture detector when
		// Utilities.checkSDKEqual15() is true and otherwise straight to the flag view.
		if (mInEditViewMode) {
			if (Utilities.checkSDKEqual15()) {
				if (null != delFlagGestureDetector)
					delFlagGestureDetector.onTouchEvent(ev);
			} else {
				if (null != delFlagFaceView)
					delFlagFaceView.onTouchEvent(ev);
			}
			Debug.R2.echo("All Touch Event Not Allowed In EditMode For Widget Host View.");
			// An up event in edit mode is always intercepted so the hosted content never sees the
			// release.
			if (ev.getAction() == MotionEvent.ACTION_UP)
				return	intercept;
		}
		
		if (mLongPressHelper.hasPerformedLongPress()) {
			// If a long press has been performed, we don't need the passed-in ACTION_DOWN event any more.
            mLongPressHelper.cancelLongPress();
        } else {
            // Watch for button-up events, which indicate that we should cancel a pending long press
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Arms the long-press check on the workspace and registers for the drag layer's
                // touch-complete callback, which cancels that check.
                mLongPressHelper.postCheckForLongPress(mWorkspace);
                mDragLayer.setTouchCompleteListener(this);
                
                mWorkspace.setWidgetDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLongPressHelper.cancelLongPress();
                break;
            }

            intercept	=	super.onInterceptHoverEvent(ev);
        }
		
		return intercept;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		Debug.R2.echo("yy------------------LauncherAppWidgetHostView---------onTouchEvent---");
		// Edit mode consumes every event here, so the long-press cancel below is skipped.
		if (mInEditViewMode && delFlagFaceView != null) {
			if (Utilities.checkSDKEqual15()) {
				if (null != delFlagGestureDetector)
					delFlagGestureDetector.onTouchEvent(ev);
			} else {
				if (null != delFlagFaceView)
					delFlagFaceView.onTouchEvent(ev);
			}
			Debug.R2.echo("yy------------------LauncherAppWidgetHostView---------onTouchEvent---1");
			return	true;
		}
		
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	            mLongPressHelper.cancelLongPress();
	            break;
        }
		intercept = super.onTouchEvent(ev);
		return	intercept;
	}
	
	@Override  
    public void cancelLongPress() { 
        super.cancelLongPress();  
        // Also cancels the helper's pending check, which the base class does not know about.
        mLongPressHelper.cancelLongPress();
    }
	
	@Override
	public void onTouchComplete() {
		// Called by the DragLayer when a gesture finishes, so a check armed on ACTION_DOWN cannot
		// fire afterwards.
		mLongPressHelper.cancelLongPress();
	}
	
	@Override
	public int getDescendantFocusability() {
		// Children never take focus; the tile acts as a single unit.
		return	ViewGroup.FOCUS_BLOCK_DESCENDANTS;
	}
	
	public	boolean	willRemove() {
		return	delFlagSingleTapped;
	}
	
	
	public void enableEditViewMode(AnimatorSet animHost, boolean inEditViewMode, boolean showDelForEditMode) {
		// Runs only on an actual change, so repeated calls with the same state do not restart the
		// animations.
		if (mInEditViewMode != inEditViewMode) {
			mAnimatorHost		=	animHost; // Assusme this will not be changed in time duration.
			mInEditViewMode		=	inEditViewMode;
			// The board and delete flag appear only when edit mode is on and the launcher allows
			// deleting; showDelForEditMode is passed on as the animation flag.
			enableEditViewMode_new((mInEditViewMode && mLauncher.allowLauncherAppDelete) ? true : false, showDelForEditMode);
		}
	}
	
	
	/**
	 * Guards handleRemoveAppwidgetAction so the remove animation and broadcast start at most once;
	 * onDraw keeps invalidating while it is set.
	 */
	boolean	isRemovingAnimationOnTheWay			=	false;
	
	public	void enableEditViewMode_new(boolean screenInEditViewMode, boolean animated) {
		// Clipping is turned off, likely so the delete flag and board can draw past the view's
		// padding.
		setClipChildren(false);
		setClipToPadding(false);
		// Build the content.
		prepareStub();
		// Render the background in the edit mode.
		showBackGroundAnimatedForEditMode(screenInEditViewMode);
		
		if (Build.VERSION.SDK_INT == 15){
			showDelFlagAnimatedForEditMode2(screenInEditViewMode);
		} else {
			showDelFlagAnimatedForEditMode(screenInEditViewMode, animated);
		}
	}

	private	void	prepareStub() {
		if (null == hostViewBoard)
			hostViewBoard = (NinePatchDrawable) getResources().getDrawable(R.drawable.editmode_widget_board);
		// The flag view is set to null when it is removed after edit mode ends, so it is rebuilt
		// here on the next entry.
		if (null == delFlagFaceView) {
			delFlagFaceView		=	new ImageView(getContext());
			delFlagFaceView.setFocusableInTouchMode(true);
			delFlagFaceView.setOnHoverListener(new OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					announceForAccessibility(getResources().getString(R.string.launcher_app_widget_view_delete_this_widget));
					return	false;
				}
			});
			delFlagFaceView.setContentDescription(getResources().getString(R.string.launcher_app_widget_view_delete_this_widget));
			delFlagFaceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			delFlagFaceView.setImageDrawable(getDelFlagForShowing());
			delFlagFaceView.setAlpha(200);
		}
		// Called again so delFlagFace and delFlagTouchRegion exist even when the flag view already
		// existed.
		getDelFlagForShowing();
	}
	
	public	boolean	isInEditViewMode() {
		return	mInEditViewMode;
	}
	
	BitmapDrawable	getDelFlagForShowing() {
		if (null == delFlagFace) {
			delFlagFace	=	(BitmapDrawable) getResources().getDrawable(R.drawable.clear_icon);
			Bitmap		bmp =	delFlagFace.getBitmap();
			// The clear icon is rescaled to a square of the show_string_height dimension, and its
			// bounds use that size.
			int szShow = getResources().getDimensionPixelOffset(R.dimen.show_string_height);
			bmp =	Bitmap.createScaledBitmap(bmp, szShow, szShow, true);
			delFlagFace	=	new BitmapDrawable(this.getResources(), bmp);
			delFlagFace.setBounds(new Rect(0, 0, szShow, szShow));
		}
		if (null == delFlagTouchRegion) {
			// The region spans three flag sizes around the origin; with a 20 px flag it is -60..60
			// on both axes, so in practice taps with x and y below 60 px from the top-left corner
			// count.
			float	xx	=	3.0f * delFlagFace.getBounds().width();
			float	yy	=	3.0f * delFlagFace.getBounds().height();
			delFlagTouchRegion	=	new RectF(-xx, -yy, xx, yy);
		}
		return	delFlagFace;
	}
	
	private	boolean	handleRemoveAppwidgetAction() {
		// Later taps are ignored once a removal is under way.
		if (!isRemovingAnimationOnTheWay) {
			isRemovingAnimationOnTheWay	=	true;
			delFlagSingleTapped =	true;
			clearAnimation();
			clearFocus();
			// Leaving edit mode at once stops the touch paths from sending further events to the
			// flag.
			mInEditViewMode	=	false;
			WidgetRemoveAnim	wra	=	new WidgetRemoveAnim();
			wra.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The tag must be an ItemInfo, or an IllegalArgumentException is thrown; the
					// extra then reads the id through a LauncherAppWidgetInfo cast.
					if (getTag() instanceof ItemInfo) {
						Intent	i	=	new Intent("com.lenovo.launcherhdmarket.INTERNAL_ACTION.REMOVE_WIDGET_ANIWHERE");
						i.putExtra("internal-action-stub-id", ((LauncherAppWidgetInfo)getTag()).id);
						getContext().sendBroadcast(i);
						mInEditViewMode = false;
						if (Utilities.checkSDKEqual15()){
							// Do nothing. 
						} else {
							// When Utilities.checkSDKEqual15() is false, the view frees its cells
							// in the grandparent CellLayout and takes itself out of its parent;
							// any exception there is caught and ignored.
							try {
								ViewGroup	p	=	(ViewGroup) getParent();
								if (null != p) {
									((CellLayout)p.getParent()).markCellsAsUnoccupiedForView(DummyAppWidgetView.this);
									p.removeView(DummyAppWidgetView.this);
								}
							} catch (Exception e) {}
						}
					} else
						throw	new	IllegalArgumentException("Only Item Info Can Be Accepted !");
				}
			});
			startAnimation(wra);
		}
		return	true;
	}

	
	
	private	void	showBackGroundAnimatedForEditMode(boolean inEditMode) {
		// The board starts at the opposite end of the fade: alpha 0 when entering edit mode, 255
		// when leaving.
		hostViewBoard.setAlpha(inEditMode ? 0 : 255);
		setBackgroundDrawable(hostViewBoard);
		
		// Fades alpha 0 to 255 on entry or 255 to 0 on exit over 800 ms, easing out.
		mBackGroundFadingAnim = ValueAnimator.ofInt(inEditMode ? 0 : 255, inEditMode ? 255 : 0);
		mBackGroundFadingAnim.setDuration(800L);
		mBackGroundFadingAnim.setInterpolator(new DecelerateInterpolator());
		
		mBackGroundFadingAnimUpdateListner = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (null != hostViewBoard) {
					hostViewBoard.setAlpha((Integer) animation.getAnimatedValue());
				}
				postInvalidate();
			}
		};
		
		mBackgroundFadingAnimListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// After a fade-out the board is released, and the background is cleared only if
				// edit mode was not entered again while it faded.
				if (! inEditMode) {
					hostViewBoard	=	null;
					if (!isInEditViewMode())
						setBackgroundDrawable(null);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		};
		
		// Clears the listeners on the newly created animator before adding the two built above.
		mBackGroundFadingAnim.removeAllListeners();
		
		mBackGroundFadingAnim.addUpdateListener(mBackGroundFadingAnimUpdateListner);
		
		mBackGroundFadingAnim.addListener(mBackgroundFadingAnimListener);
		
		mBackGroundFadingAnim.start();
	}
	
	private class DelFlagGestureListener extends GestureDetector.SimpleOnGestureListener {		
		public boolean onSingleTapUp(MotionEvent e) {
			// Touch coordinates are truncated to whole pixels before the region test.
			if (mInEditViewMode && delFlagTouchRegion.contains((int)e.getX(), (int)e.getY())) {
				handleRemoveAppwidgetAction();
				return true;
			}
			return false;
		}
	}
	
	private	void	showDelFlagAnimatedForEditMode2(boolean inEditMode) {
		if (inEditMode) {
			if (null == delFlagFaceView.getParent()) {
				LayoutParams	lp	=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The flag is inset by a sixth of its size from the top-left corner, and the
				// view's padding is zeroed so the inset counts from the true edge.
				lp.leftMargin	=	delFlagFace.getIntrinsicWidth()/6;
				lp.topMargin	=	delFlagFace.getIntrinsicHeight()/6;
				setPadding(0, 0, 0, 0);
				addView(delFlagFaceView, lp);
				// A new detector is created each time the flag is added, and only this path sets
				// one.
				delFlagGestureListener = new DelFlagGestureListener();
				delFlagGestureDetector = new GestureDetector(getContext(), delFlagGestureListener);
			}
		}else{
			// Leaving edit mode removes the flag at once, with no animation on this path.
			removeView(delFlagFaceView);
		}
	}
	
	private	void	showDelFlagAnimatedForEditMode(boolean inEditMode, boolean noAnimation) {
		if (inEditMode) {
			if (null == delFlagFaceView.getParent()) {
				LayoutParams	lp	=	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin	=	delFlagFace.getIntrinsicWidth()/6;
				lp.topMargin	=	delFlagFace.getIntrinsicHeight()/6;
				setPadding(0, 0, 0, 0);
				addView(delFlagFaceView, lp);
				// Returning false lets the flag's own click handling run, which fires the click
				// listener below.
				delFlagFaceView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				delFlagFaceView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The press position comes from the down event saved in
						// onInterceptTouchEvent, and removal is blocked while the dock view shows.
						if (!mLauncher.isDockViewShowing() && delFlagTouchRegion.contains(preDownTouchEvent.getX(), preDownTouchEvent.getY())) {
							handleRemoveAppwidgetAction();
						}
					}
				});
				// With the flag set, the flag starts at almost zero scale and grows through
				// handleAnimationForDelFlag; otherwise it simply appears at its layout size.
				if (noAnimation) {
					delFlagFaceView.setScaleX(ORIGINAL_SCALE_FACTOR);
					delFlagFaceView.setScaleY(ORIGINAL_SCALE_FACTOR);
					handleAnimationForDelFlag(null);
					delFlagFaceView.invalidate();
				}
			}
		} else {
			// Detaches the flag and drops the reference, so prepareStub makes a new flag view next
			// time.
			Runnable	callback	=	new Runnable() {
				@Override
				public void run() {
					if (null != delFlagFaceView) {
						if (null != delFlagFaceView.getParent()) {
							removeView(delFlagFaceView);
							requestLayout();
						}
					}
					delFlagFaceView	=	null;
				}
			};
			// With the flag set, the flag is reset to full scale and shrinks, and the view is
			// removed when the animation ends; otherwise the removal runs at once.
			if (noAnimation) {
				delFlagFaceView.setScaleX(1.0f);
				delFlagFaceView.setScaleY(1.0f);
				handleAnimationForDelFlag(callback);
				delFlagFaceView.invalidate();
			} else {
				callback.run();
			}
		}
	}
	
	private	void	handleAnimationForDelFlag(final Runnable callback) {
		boolean	isAnimatorHostExists	=	mAnimatorHost != null;
		LauncherViewPropertyAnimator	anim	=	getDelFlagAnimator();
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The callback runs only on a normal end, not on cancel.
				if (null != callback)
					callback.run();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		anim.addUpdateListenerChained(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (null != delFlagFaceView) {
					// The animated value is used as is while entering edit mode and inverted while
					// leaving, and drives alpha and both scales together.
					float value = mInEditViewMode ? (Float)animation.getAnimatedValue(): 1 - (Float)animation.getAnimatedValue();
					delFlagFaceView.setAlpha(value);
					delFlagFaceView.setScaleX(value);
					delFlagFaceView.setScaleY(value);
				}
			}
		});
		// With a host set, the caller's AnimatorSet owns starting it; otherwise it starts here.
		if (isAnimatorHostExists)
			mAnimatorHost.play(anim);
		else
			anim.start();
	}
	
	/**
	 * One animator is reused for every show and hide; it targets the flag view that existed when
	 * it was first built.
	 */
	LauncherViewPropertyAnimator	delFaceViewShowingAnimator	=	null;
	
	private	LauncherViewPropertyAnimator	getDelFlagAnimator() {
		if (null == delFaceViewShowingAnimator) {
			delFaceViewShowingAnimator	=	new LauncherViewPropertyAnimator(delFlagFaceView);
		}
		// Old listeners are dropped so an earlier hide callback cannot run at the end of a later
		// show.
		delFaceViewShowingAnimator.removeAllListeners();
		// Target scale is 1 in edit mode and near zero outside it.
		float useSF	=	mInEditViewMode ? 1.0f : ORIGINAL_SCALE_FACTOR;
		
		delFaceViewShowingAnimator.scaleX(useSF);
		delFaceViewShowingAnimator.scaleY(useSF);
		return	delFaceViewShowingAnimator;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// On API 16 and later the view always draws; below that it draws only while VISIBLE.
		if (Build.VERSION.SDK_INT >= 16 || getVisibility() == VISIBLE) {
			super.draw(canvas);
		}
	}
	
	/**
	 * Fade animator for the edit-mode board, rebuilt on every call to
	 * showBackGroundAnimatedForEditMode.
	 */
	private	ValueAnimator	mBackGroundFadingAnim					=	null;
	private	ValueAnimator.AnimatorUpdateListener	mBackGroundFadingAnimUpdateListner	=	null;
	private	Animator.AnimatorListener	mBackgroundFadingAnimListener		=	null;
	
	
	
	public void applyTheme() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        int textcolor = app.getLauncherContext().getTextColor();
        mTextView.setTextColor(textcolor);
    }

	public	void applyWidgetInfo(LauncherAppWidgetInfo item) {
		setTag(item);
        // The tag is stored before these checks, so onLayout and the remove path can read it even
        // when layout is skipped.
        if (mTextView == null) return; 
        if (mWorkspace == null) return; 

        String title = item.label;
        if (title == null) {
        	// Falls back to the provider component's short name when the item has no label.
        	title = item.providerName.toShortString();
        }
        
        // A subItemType of 4 switches to the install background and the dummy_widget_to_update
        // string with the title filled in; every other value shows the plain title.
        if (item.subItemType == 4) {
        	mTextView.setBackgroundResource(R.drawable.dummy_widget_install);
        	mTextView.setText(getContext().getResources().getString(R.string.dummy_widget_to_update, title));
        } else {
    		mTextView.setBackgroundResource(R.drawable.dummy_widget);
    		mTextView.setText(title);
        }
        int textTop = mTextMarginTop;
        int iconSize = mIconSize;
        
        CellLayout cl = (CellLayout)mWorkspace.getChildAt(0);
        int cellWidth = cl.getCellWidth();
        int cellHeight = cl.getCellHeight();
        int widthGap = cl.getWidthGap();
        int heightGap = cl.getHeightGap();
        
        // Text margins mirror an icon cell: with cellWidth 100, cellHeight 120, iconSize 60 and
        // textTop 8, textLeft is 20 and textBottom is 52.
        int textBottom = cellHeight - textTop - iconSize;
        int textLeft = (cellWidth - iconSize) / 2;
        mTextMarginLeft = textLeft;
        // The box covers the whole span minus those margins: spanX 2 and widthGap 10 give
        // 200+10-40 = 170 wide; spanY 2 and heightGap 10 give 240+10-8-52 = 190 high.
        int textWidth = (item.spanX * cellWidth + (item.spanX - 1) * widthGap) - textLeft * 2;
        int textHeight = (item.spanY * cellHeight + (item.spanY - 1) * heightGap) - textTop - textBottom;

        LayoutParams lp = (LayoutParams)mTextView.getLayoutParams();
        // A new LayoutParams is made only when none is set; the fields below are then written in
        // both cases.
        if (lp == null) {
	        lp = new LayoutParams(textWidth, textHeight);
	        mTextView.setLayoutParams(lp);
        }
        lp.width    = textWidth;
        lp.height   = textHeight;
        lp.topMargin = textTop;
        lp.leftMargin = textLeft;
        int gravity = Gravity.CENTER;
        int compoundDrawablePadding = 0;
        mTextView.setCompoundDrawables(null, null, null, null);
        compoundDrawablePadding = getContext().getResources().getDimensionPixelOffset(R.dimen.app_icon_drawable_padding);
        mTextView.setCompoundDrawablePadding(compoundDrawablePadding);
        
        int radius = getResources().getDimensionPixelSize(R.dimen.progress_radius);
        int width = getResources().getDimensionPixelSize(R.dimen.progress_width);
        // The progress ring height is its radius plus two stroke widths; with radius 20 and width
        // 4 that is 28.
        int iconHeight = radius + width*2;
        int textHeightreal = (int)mTextView.getTextSize();
        // Top padding that vertically centres ring, gap and one text line: (190-28-6-14)/2 = 71
        // with a 6 px gap and 14 px text.
        mMaxPaddingTop = (textHeight - iconHeight - compoundDrawablePadding - textHeightreal)/2;
        int paddingTop = 0;
        // While a download is under way the content is pinned to that padding from the top instead
        // of being centred.
        if (item.isStartDownload) {
        	paddingTop = mMaxPaddingTop;
        	gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
        mTextView.setGravity(gravity);
        mTextView.setPadding(0, paddingTop, 0, 0);
        mTextView.requestLayout();
        mTextView.init((LauncherAppWidgetInfo) getTag(), mMaxPaddingTop);
        clearRecommendStatusForTheme();
        // Recommend status is refreshed without animation after each layout pass of the info.
        boolean animate = false;
        updateRecommendStatus(animate);
    }
	
	public void clearRecommendStatusForTheme() {
		mTextView.clearRecommendStatusForTheme();
	}

	public void updateRecommendStatus(boolean animate) {
		mTextView.updateRecommendStatus(animate);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Keeps requesting frames while a removal runs, so every step of the remove animation is
		// drawn.
		if (isRemovingAnimationOnTheWay) {
			invalidate();
		}
	}
	
	public	void	redraw_moveapp() {
		// Same rule as enableEditViewMode, but also hidden while the dock view shows, and always
		// on the non-animated path.
		Boolean showDel =  (!mLauncher.isDockViewShowing() && mInEditViewMode && mLauncher.allowLauncherAppDelete) ? true : false;
        enableEditViewMode_new(showDel,false);
		invalidate();
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
		// Keeps the delete flag above any child added later.
		if (null != delFlagFaceView) {
			bringChildToFront(delFlagFaceView);
		}
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		if (null != delFlagFaceView) {
			bringChildToFront(delFlagFaceView);
		}
	}

	public String getTitle() {
        return mTextView != null ? mTextView.getText().toString() : null;
    }
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Object tag = this.getTag();
		// Reapplies the info only when the bounds changed, since the text box is derived from cell
		// sizes and spans.
		if (changed && tag instanceof LauncherAppWidgetInfo) {
			LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) tag;
			applyWidgetInfo(item);
		}
		if (mTextView != null) {
			// The dark mask is rebuilt on every layout pass, changed or not.
			mTextView.createDarkMask();
		}
	}

}
