/*
 * Drives a sliding widget-list panel with a toggle arrow inside the launcher, animating along Y in
 * portrait and along X in landscape. After setup wires the child views, showWidgetListView slides
 * the arrow in and queues a shake message on the launcher's handler. Arrow taps then call
 * expendWidgetList or shrinkWidgetList, while borrowBackground and givebackBackground show the
 * panel background without the list. Each animation writes the static mState, which is ST_IDLE
 * while frames run, and saves resting positions through remarkPosition so onLayout can restore
 * them after a rotation. The orientation field must hold the landscape or portrait constant, or
 * the animations are skipped.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.lenovo.launcherhdmarket.R;

import java.util.Locale;

@SuppressLint("UseValueOf")
public class WidgetListPanel extends FrameLayout {
	private static final String TAG = "MartinWidgetExp";
	private static final int ST_HIDDEN_ALL = 0;
	private static final int ST_SHOW_ARROW = 1;
	private static final int ST_EXPEND_LIST = 2;
	private static final int ST_SHOW_BG = 3;
	private static final int ST_IDLE = 4;
	/**
	 * Static, so every instance shares it. Animation callbacks set ST_IDLE on start and on each
	 * frame and a final state at the end; onLayout restores saved positions only when the value is
	 * not ST_IDLE.
	 */
	private static int mState = ST_HIDDEN_ALL;

	/**
	 * Message code posted to the launcher's handler once the arrow has slid in; its obj is a Float
	 * margin. Expand, shrink and background animations remove pending ones when they start.
	 */
	public static final int MSG_SHAKE_ARROW = 55;

	/**
	 * True from an expand or shrink request until its animation ends; arrow taps are ignored
	 * meanwhile, so a second toggle cannot start halfway.
	 */
	private boolean mWait = false;

	private DragController mDragController;
	private Launcher mLauncher;
	private WidgetListView mWidgetListView;

	/**
	 * Arrow (ap) and panel (pp) coordinates saved by remarkPosition. After a rotation reset reads
	 * the X and Y pairs crosswise, because the slide axis swaps.
	 */
	private float ppX = 0f;
	private float ppY = 0f;
	private float apX = 0f;
	private float apY = 0f;

	private boolean isListShowing = false;
	private boolean isArrowShowing = false;
	private boolean isScreenRotated;

	private int orientation = Configuration.ORIENTATION_LANDSCAPE;

	private ValueAnimator expendAnimation;

	private ValueAnimator showAnimation;

	private ValueAnimator shakeAnimation;

	/**
	 * Staggered child animation of the list, kept so the expand and shrink cancel handlers and
	 * borrowBackground can end it early.
	 */
	private AnimatorSet as;

	private View mArrow;

	private View mWidgetListPanel;

	/**
	 * Cached preference flag, true until the list has been expanded once; while true the arrow
	 * gets the red drawable.
	 */
	private boolean mNotExpend = true;

	public WidgetListPanel(Context context) {
		super(context);
	}

	public WidgetListPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WidgetListPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isListShowing() {
		return isListShowing;
	}

	public boolean isArrowShowing() {
		return isArrowShowing;
	}

	/**
	 * Must run after inflation, because init looks up the child views by id and registers the list
	 * as a drop target; most public methods later dereference what it sets.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		mLauncher = launcher;
		mDragController = dragController;
		init();
	}

	private void init() {
		mWidgetListView = (WidgetListView) findViewById(R.id.widget_list);
		mWidgetListView.setup(mLauncher, mDragController);
		mDragController.addDropTarget(mWidgetListView);
		mArrow = findViewById(R.id.arrow_view_id);
		mWidgetListPanel = findViewById(R.id.widget_list_panel);

		// All three children start invisible; showWidgetListView and the expand animation make
		// them visible.
		mWidgetListPanel.setVisibility(View.INVISIBLE);
		mArrow.setVisibility(View.INVISIBLE);
		mWidgetListView.setVisibility(View.INVISIBLE);

		// consume the click event
		mWidgetListPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing
			}
		});

		mArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mWait blocks a tap while an expand or shrink is still running; isListShowing
				// chooses the direction.
				if (!mWait) {
					if (isListShowing) {
						shrinkWidgetList();
					} else {
						expendWidgetList();
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// ST_IDLE means an animation is moving the views, so restoring saved positions now would
		// fight it.
		if (mState != ST_IDLE) {
			reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only in ST_SHOW_ARROW, the saved coordinates are shifted so the arrow and panel keep
		// their distance from the far edge at the new size. Example in landscape: oldh 1280, w
		// 1200 and apY 1200 give 1120, and 1280 - 1200 equals 1200 - 1120.
		if (mState == ST_SHOW_ARROW) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				apY = apY - (oldh - w);
				ppY = ppY - (oldh - w);
			} else {
				apX = apX - (oldw - h);
				ppX = ppX - (oldw - h);
			}
		}
	}

	/**
	 * Reapplies the saved coordinates after setScreenRorate(true), swapping axes: in landscape the
	 * arrow's X comes from the saved Y and it is centered vertically, and in portrait the reverse.
	 * When the list was expanded the arrow is mirrored about its center with scale -1. Positions
	 * are then saved again, the view redrawn and the touch area registered again. The flag is
	 * cleared, so this happens once per rotation.
	 */
	private void reset() {

		if (!isScreenRotated) {
			isScreenRotated = false;
		} else {
			isScreenRotated = false;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mArrow.setPivotY(0);
				mArrow.setScaleY(1);

				if (mState == ST_SHOW_ARROW) {
					mArrow.setPivotX(0);
					mArrow.setScaleX(1);
				} else if (mState == ST_EXPEND_LIST) {
					mArrow.setPivotX(mArrow.getWidth() / 2);
					mArrow.setScaleX(-1);
				}
				mArrow.setX(apY);
				mArrow.setY((this.getHeight() - mArrow.getHeight()) / 2);

				mWidgetListPanel.setX(ppY);
				mWidgetListPanel.setY(0);

			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mArrow.setPivotX(0);
				mArrow.setScaleX(1);

				if (mState == ST_SHOW_ARROW) {
					mArrow.setPivotY(0);
					mArrow.setScaleY(1);
				} else if (mState == ST_EXPEND_LIST) {
					mArrow.setPivotY(mArrow.getHeight() / 2);
					mArrow.setScaleY(-1);
				}
				mArrow.setX((this.getWidth() - mArrow.getWidth()) / 2);
				mArrow.setY(apX);

				mWidgetListPanel.setX(0);
				mWidgetListPanel.setY(ppX);
			}
			remarkPosition();
			invalidate();
			registTouchAreaSize();
		}
	}

	/**
	 * True only on API level 15, which gets a fixed 178-pixel list extent instead of the full
	 * parent size in both slide animations.
	 */
	private boolean isSpecialDevice() {
		return Build.VERSION.SDK_INT == 15;
	}

	/**
	 * Animation applied in Portrait mode.
	 */
	private void animationWidgetListView(final boolean flag, final int state) {
		// Portrait slide of panel and arrow over 500 ms. flag true slides in and false out. State
		// 0 expands or shrinks the list together with the arrow; state 1 lends the background and
		// fades the arrow; state -1 with flag false slides the bare panel away while the arrow
		// fades back in. parentWidth holds this view's height here.
		int toolbarHeight = mLauncher.getStatusBarHeight();
		boolean isA390 = isA390();
		final float parentWidth = this.getHeight();
		// special devices use a fixed list size
		final float listSize = isSpecialDevice() ? 60 * 2 + 58 : parentWidth;
		// firstS and arrowSize are both the arrow height, so in the expand formula the arrow ends
		// at parentWidth - listSize, flush with the panel's top edge.
		final float firstS = mArrow.getHeight();
		final float arrowSize = firstS;
		ValueAnimator sAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		sAnimator.setDuration(500);
		// Decelerate for the slide in, accelerate for the slide out.
		if (flag) {
			sAnimator.setInterpolator(new DecelerateInterpolator(2));
		} else {
			sAnimator.setInterpolator(new AccelerateInterpolator(2));
		}
		sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Writing ST_IDLE on every frame keeps onLayout from resetting the views
				// mid-animation.
				mState = ST_IDLE;
				Float value = (Float) animation.getAnimatedValue();
				if (flag) {
					mWidgetListPanel
							.setY(parentWidth - listSize * value.floatValue());

					if (state == 0) { // expend
						// Expand: the arrow rides on the panel edge while its Y scale runs from 1
						// to -1 about its center, so it flips. Example: height 800, arrow 40 and a
						// full-height list move the arrow Y from 760 to 0 and the panel from 800
						// to 0. On models whose name contains A390 the start is lifted by the
						// status bar height.
						mArrow.setY(parentWidth
								- firstS
								+ (arrowSize - listSize) * value.floatValue()
								- (isA390 ? toolbarHeight * (1 - value
										.floatValue()) : 0));
						mArrow.setPivotY(arrowSize / 2);
						mArrow.setScaleY(1 - value.floatValue() * 2);
						mArrow.invalidate();
					} else { // borrow
						mArrow.setAlpha(1 - value.floatValue());
					}

				} else {
					if (state == 0) { // expend
						mWidgetListPanel.setY(parentWidth
								- listSize
								* (1f - value.floatValue()));
						mArrow.setY(parentWidth
								- firstS
								+ (arrowSize - listSize)
								* (1f - value.floatValue())
								- (isA390 ? toolbarHeight * value.floatValue()
										: 0));
						mArrow.setPivotY(arrowSize / 2);
						mArrow.setScaleY(value.floatValue() * 2 - 1);
						mArrow.invalidate();
					} else if (state == 1) { // giveback
						// Background lent while the list is open: the panel stays put and only the
						// arrow fades out.
						mWidgetListPanel.setY(parentWidth - listSize);
						mArrow.setAlpha(1 - value.floatValue());
					} else { // show
						// State -1: the panel slides from parentWidth - listSize back to
						// parentWidth while the arrow fades in.
						mWidgetListPanel.setY(parentWidth
								- listSize
								* (1f - value.floatValue()));
						mArrow.setAlpha(value.floatValue());
					}
				}
			}
		});
		sAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling also ends the child animation; ValueAnimator still calls the end
				// handler after a cancel.
				if (as != null && as.isRunning()) {
					as.end();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// Releases the orientation lock taken in expendWidgetList, so rotation only
				// happens between animations.
				mLauncher.unlockScreenOrientation(false);
				if (!flag) {
					mWidgetListView.setVisibility(View.INVISIBLE);
				}
				if (state != 0) {
					mWidgetListPanel.setVisibility(View.VISIBLE);
				} else if (!flag) {
					mWidgetListPanel.setVisibility(View.INVISIBLE);
				}

				// The hide-all end puts the panel off-screen and returns the arrow, unflipped and
				// opaque, to its resting place just above the bottom edge.
				if (state == -1) { // hide all
					mWidgetListPanel.setY(parentWidth);
					mArrow.setY(parentWidth - firstS
							- (isA390 ? toolbarHeight : 0));
					mArrow.setPivotY(firstS / 2);
					mArrow.setScaleY(1);
					mArrow.setAlpha(1.0f);
					mArrow.invalidate();
					mLauncher.isFolderOpened();
				} else if (state == 0) {
					// The expand end pins the panel and the arrow at their final spots and leaves
					// the arrow mirrored; after a shrink the arrow stays hidden while a folder is
					// open.
					if (flag) {
						mWidgetListPanel.setY(parentWidth - listSize);
						mWidgetListPanel.invalidate();
						mArrow.setY(parentWidth - listSize);
						mArrow.setPivotY(firstS / 2);
						mArrow.setScaleY(-1);
						mArrow.invalidate();
					} else {
						if (mLauncher.isFolderOpened()) {
							mArrow.setVisibility(View.INVISIBLE);
						} else {
							mArrow.setVisibility(View.VISIBLE);
						}
					}
				}
				// Outside edit view mode the whole panel is dismissed; the mState chosen next
				// immediately replaces the ST_HIDDEN_ALL that dismissWidgetListView writes.
				if (!mLauncher.getWorkspace().isInEditViewMode()) {
					dismissWidgetListView();
				}
				if (state == 1) { // giveback
					mState = ST_SHOW_BG;
				} else if (flag && state == 0) { // expend
					mState = ST_EXPEND_LIST;
				} else {
					mState = ST_SHOW_ARROW;
				}
				// The saved positions feed reset after a rotation.
				remarkPosition();
				// Hotseat icons come back only after a shrink or after the background is given
				// back; in every other case they stay hidden.
				if (!flag && state == 1) { // giveback
					mLauncher.getHotseat().animHideIcons();
				} else if (!flag) { // show
					mLauncher.getHotseat().animShowIcons();
				} else {// hide
					mLauncher.getHotseat().animHideIcons();
				}
				// Re-enables arrow taps.
				mWait = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Pending shake messages are dropped so the arrow is not shaken mid-slide.
				mState = ST_IDLE;
				if (flag && state == 1) { // giveback
					mLauncher.getHotseat().animHideIcons();
				}
				if (mLauncher.getHandler() != null) {
					mLauncher.getHandler().removeMessages(MSG_SHAKE_ARROW);
				}
				if (state == 0) {// expend
					mArrow.setVisibility(View.VISIBLE);
					mArrow.setAlpha(1);
					mWidgetListView.setVisibility(View.VISIBLE);
					mWidgetListPanel.setVisibility(View.VISIBLE);
					if (flag) {
						// Expand start places the panel just past the edge and starts the list's
						// staggered entry.
						mWidgetListPanel.setY(parentWidth);
						as = XWidgetListAnimUtil.getInstance()
								.animWidgetListChildIn(mLauncher,
										mWidgetListView);
						mWidgetListView.setCurrentPageHidden(false);
					}
				} else if (state == 1) {// giveback
					mWidgetListPanel.setVisibility(View.VISIBLE);
					// Lending the background while the list is open animates the list children
					// out; otherwise the list simply stays hidden.
					if (!flag) {
						as = XWidgetListAnimUtil.getInstance()
								.animWidgetListOut(mLauncher, mWidgetListView);
						mWidgetListView.setCurrentPageHidden(true);
					} else {
						mWidgetListView.setVisibility(View.INVISIBLE);
					}
				} else {
					// State -1 start: the panel is fully in and the arrow is at rest but
					// transparent, ready to fade in.
					mWidgetListPanel.setVisibility(View.VISIBLE);
					mWidgetListPanel.setY(parentWidth - listSize);
					mArrow.setY(parentWidth - firstS
							- (isA390 ? toolbarHeight : 0));
					mArrow.setPivotY(firstS / 2);
					mArrow.setScaleY(1);
					mArrow.setAlpha(0.0f);
					mArrow.invalidate();
				}
			}
		});

		sAnimator.start();

		expendAnimation = sAnimator;
	}

	/**
	 * expend
	 */
	public void expendWidgetList() {
		// Ignored while the dock view shows. Because the expansion is recorded first,
		// isNotExpendWidget returns false from then on, so the runnable always sets the plain
		// arrow drawable in place of the red one.
		if (!mLauncher.isDockViewShowing()) {
			setHasExpendWidget();
			mLauncher.getHotseat().animHideIcons();
			mWait = true;
			// The animation is posted so it starts on a later pass of the UI thread; the
			// orientation stays locked until the end handler unlocks it.
			post(new Runnable() {

				@Override
				public void run() {
					mLauncher.lockScreenOrientation();
					isListShowing = true;
					isArrowShowing = true;
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (!isNotExpendWidget()) {
							mArrow.setBackgroundResource(R.drawable.arrow_left);
						}
						animationWidgetListViewLandscape(true, 0);
					} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (!isNotExpendWidget()) {

							mArrow.setBackgroundResource(R.drawable.arrow_up);
						}
						animationWidgetListView(true, 0);
					}
				}
			});
		}
	}

	/**
	 * shrink
	 */
	public void shrinkWidgetList() {
		// isListShowing drops at once, before the posted animation runs, so arrow taps and
		// dismissWidgetListView already treat the list as closed.
		mWait = true;
		isListShowing = false;
		post(new Runnable() {

			@Override
			public void run() {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					animationWidgetListViewLandscape(false, 0);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					animationWidgetListView(false, 0);
				}
				mState = ST_SHOW_ARROW;
			}
		});
	}

	/**
	 * Animation applied in Landscape mode.
	 */
	private void animationWidgetListViewLandscape(final boolean flag,
			final int state) {

		// Landscape twin of animationWidgetListView: same states, timing and end logic, moving X
		// instead of Y and without the status bar offset. Here parentWidth is this view's actual
		// width.
		final float parentWidth = this.getWidth();
		// default is parentWidth
		final float listSize = isSpecialDevice() ? 60 * 2 + 58 : parentWidth;
		final float firstS = mArrow.getWidth();
		final float arrowSize = firstS;
		ValueAnimator sAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		sAnimator.setDuration(500);

		if (flag) {
			sAnimator.setInterpolator(new DecelerateInterpolator(2));
		} else {
			sAnimator.setInterpolator(new AccelerateInterpolator(2));
		}

		sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mState = ST_IDLE;
				Float value = (Float) animation.getAnimatedValue();

				if (flag) {
					mWidgetListPanel
							.setX(parentWidth - listSize * value.floatValue());

					if (state == 0) { // expend
						// Expand example: width 1280, arrow 40 and a full-width list move the
						// arrow X from 1240 to 0 while its X scale flips from 1 to -1.
						mArrow.setX(parentWidth - firstS
								+ (arrowSize - listSize) * value.floatValue());
						mArrow.setPivotX(arrowSize / 2);
						mArrow.setScaleX(1 - value.floatValue() * 2);
						mArrow.invalidate();
					} else { // showBg
						mArrow.setAlpha(1 - value.floatValue());
					}

				} else {
					if (state == 0) { // expend
						mWidgetListPanel.setX(parentWidth - listSize
								* (1f - value.floatValue()));
						mArrow.setX(parentWidth - firstS
								+ (arrowSize - listSize)
								* (1f - value.floatValue()));
						mArrow.setPivotX(arrowSize / 2);
						mArrow.setScaleX(value.floatValue() * 2 - 1);
						mArrow.invalidate();
					} else if (state == 1) {// giveback
						mWidgetListPanel.setX(parentWidth - listSize);
						mArrow.setAlpha(1 - value.floatValue());
					} else {// show
						mWidgetListPanel.setX(parentWidth - listSize
								* (1f - value.floatValue()));
						mArrow.setAlpha(value.floatValue());
					}
				}
			}
		});

		sAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
				if (as != null && as.isRunning()) {
					as.end();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mLauncher.unlockScreenOrientation(false);
				if (!flag) {
					mWidgetListView.setVisibility(View.INVISIBLE);
				}
				if (state != 0) {
					mWidgetListPanel.setVisibility(View.VISIBLE);
				} else if (!flag) {
					mWidgetListPanel.setVisibility(View.INVISIBLE);
				} else {
					mState = ST_EXPEND_LIST;
				}

				if (state == -1) { // hide all
					mWidgetListPanel.setX(parentWidth);
					mArrow.setX(parentWidth - firstS);
					mArrow.setPivotX(arrowSize / 2);
					mArrow.setScaleX(1);
					mArrow.setAlpha(1.0f);
					mArrow.invalidate();

					mLauncher.isFolderOpened();
				} else if (state == 0) {
					if (flag) {
						mWidgetListPanel.setX(parentWidth - listSize);
						mWidgetListPanel.invalidate();
						mArrow.setX(parentWidth - listSize);
						mArrow.setPivotX(arrowSize / 2);
						mArrow.setScaleX(-1);
						mArrow.invalidate();
					} else {
						if (mLauncher.isFolderOpened()) {
							mArrow.setVisibility(View.INVISIBLE);
						} else {
							mArrow.setVisibility(View.VISIBLE);
						}
					}
				}
				// Same ordering as in portrait: the state written below replaces the one left by
				// dismissWidgetListView.
				if (!mLauncher.getWorkspace().isInEditViewMode()) {
					dismissWidgetListView();
				}
				if (state == 1) { // giveback
					mState = ST_SHOW_BG;
				} else if (flag && state == 0) { // expend
					mState = ST_EXPEND_LIST;
				} else {
					mState = ST_SHOW_ARROW;
				}
				remarkPosition();
				if (!flag && state == 1) { // giveback
					mLauncher.getHotseat().animHideIcons();
				} else if (!flag) { // show
					mLauncher.getHotseat().animShowIcons();
				} else {// hide
					mLauncher.getHotseat().animHideIcons();
				}
				mWait = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {
				mState = ST_IDLE;

				if (flag && state == 1) { // giveback
					mLauncher.getHotseat().animHideIcons();
				}
				if (mLauncher.getHandler() != null) {
					mLauncher.getHandler().removeMessages(MSG_SHAKE_ARROW);
				}
				if (state == 0) {// expend
					mArrow.setVisibility(View.VISIBLE);
					mArrow.setAlpha(1);
					mWidgetListView.setVisibility(View.VISIBLE);
					mWidgetListPanel.setVisibility(View.VISIBLE);
					if (flag) {
						// The child entry uses the landscape variant of the list animation.
						mWidgetListPanel.setX(parentWidth);
						as = XWidgetListAnimUtil.getInstance()
								.animWidgetListChildInLandscape(mLauncher,
										mWidgetListView);
						mWidgetListView.setCurrentPageHidden(false);
					}
				} else if (state == 1) {// giveback
					mWidgetListPanel.setVisibility(View.VISIBLE);
					if (!flag) {
						as = XWidgetListAnimUtil.getInstance()
								.animWidgetListOutLandscape(mLauncher,
										mWidgetListView);
						mWidgetListView.setCurrentPageHidden(true);
					} else {
						mWidgetListView.setVisibility(View.INVISIBLE);
					}
				} else {
					mWidgetListPanel.setVisibility(View.VISIBLE);
					mWidgetListPanel.setX(parentWidth - listSize);
					mArrow.setX(parentWidth - firstS);
					mArrow.setPivotX(arrowSize / 2);
					mArrow.setScaleX(1);
					mArrow.setAlpha(0.0f);
					mArrow.invalidate();
				}
			}
		});

		sAnimator.start();
		expendAnimation = sAnimator;
	}

	public void borrowBackground() {
		// Ends any running child animation first so the new one does not overlap it.
		if (as != null && as.isRunning()) {
			as.end();
		}
		// The direction is the opposite of isListShowing. With the list open, the panel stays and
		// the list animates out; with it closed, the panel slides in and the list stays hidden. In
		// both cases the arrow fades out.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			animationWidgetListViewLandscape(!isListShowing, 1);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			animationWidgetListView(!isListShowing, 1);
		}
		isListShowing = false;
		mState = ST_SHOW_BG;
	}

	public void givebackBackground() {
		// Returns the lent background: state -1 slides the panel away and fades the arrow back in,
		// ending in ST_SHOW_ARROW.
		isListShowing = false;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			animationWidgetListViewLandscape(false, -1);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			animationWidgetListView(false, -1);
		}
		mState = ST_SHOW_ARROW;
	}

	/**
	 * show widget list
	 */
	public void showWidgetListView() {
		// The red arrow drawable marks a list that has never been expanded; the list itself stays
		// invisible until an expand.
		isArrowShowing = true;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isNotExpendWidget()) {
				mArrow.setBackgroundResource(R.drawable.arrow_left_red);
			}

			animationWidgetListArrowLandscape(true);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isNotExpendWidget()) {
				mArrow.setBackgroundResource(R.drawable.arrow_up_red);
			}
			animationWidgetListArrow(true);
		}

		if (mWidgetListView != null) {
			mWidgetListView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * dismiss widget list
	 */
	public void dismissWidgetListView() {
		// When the list is open it is shrunk first, and the arrow slide-out waits 550 ms, just
		// past the 500 ms shrink.
		if (isListShowing) {
			shrinkWidgetList();
			mLauncher.getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						animationWidgetListArrowLandscape(false);
					} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						animationWidgetListArrow(false);
					}
				}
			}, 550);
		} else {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				animationWidgetListArrowLandscape(false);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				animationWidgetListArrow(false);
			}
		}
		// The flags are cleared at once, before either animation finishes.
		isArrowShowing = false;
		mState = ST_HIDDEN_ALL;
	}

	/**
	 * shake for portrait
	 * 
	 * @param margenY
	 */
	public void shakeArrow(final float margenY) {
		// Runs a value from 0 to 2 over 1500 ms linearly. The first bounce moves the arrow by
		// margenY * abs(sin(PI * v)) and the second by two thirds of that. Example: margenY 20
		// gives an offset of 20 at v 0.5, about 13.3 at v 1.5, and 0 at v 1 and 2.
		ValueAnimator sAnimator = ValueAnimator.ofFloat(0f, 2f);
		sAnimator.setDuration(1500);
		sAnimator.setInterpolator(new LinearInterpolator());
		final float arrowFrom = mArrow.getY();
		sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mState = ST_IDLE;
				Float value = (Float) animation.getAnimatedValue();
				if (value < 1f) {
					float tmp = (float) Math.abs(Math.sin(Math.PI
							* value.floatValue()));
					mArrow.setY(arrowFrom - margenY * tmp);
				} else {
					float tmp = (float) (margenY
							* (Math.abs(Math.sin(Math.PI * value.floatValue())))
							/ 1.5);

					mArrow.setY(arrowFrom - tmp);
				}
			}
		});
		sAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The end snaps back to the start coordinate, so a cancelled shake also leaves the
				// arrow in place.
				mArrow.setY(arrowFrom);
				remarkPosition();
				mState = ST_SHOW_ARROW;
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {
				mState = ST_IDLE;
			}
		});
		sAnimator.start();
		shakeAnimation = sAnimator;
	}

	/**
	 * Called when an animation ends, so reset and onSizeChanged work from the latest resting
	 * positions.
	 */
	protected void remarkPosition() {
		apX = mArrow.getX();
		apY = mArrow.getY();
		ppX = mWidgetListPanel.getX();
		ppY = mWidgetListPanel.getY();
	}

	/**
	 * Landscape version of shakeArrow, moving X instead of Y with the same two-bounce curve.
	 */
	public void shakeArrowLandscape(final float margenX) {
		ValueAnimator sAnimator = ValueAnimator.ofFloat(0f, 2f);
		sAnimator.setDuration(1500);
		sAnimator.setInterpolator(new LinearInterpolator());
		final float arrowFrom = mArrow.getX();
		sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mState = ST_IDLE;
				Float value = (Float) animation.getAnimatedValue();
				if (value < 1f) {
					float tmp = (float) Math.abs(Math.sin(Math.PI
							* value.floatValue()));
					mArrow.setX(arrowFrom - margenX * tmp);
				} else {
					float tmp = (float) (margenX
							* (Math.abs(Math.sin(Math.PI * value.floatValue())))
							/ 1.5);

					mArrow.setX(arrowFrom - tmp);
				}
			}
		});
		sAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mArrow.setX(arrowFrom);
				remarkPosition();
				mState = ST_SHOW_ARROW;
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {
				mState = ST_IDLE;
			}
		});
		sAnimator.start();
		shakeAnimation = sAnimator;
	}

	/**
	 * show animation for portrait
	 * 
	 * @param flag
	 */
	private void animationWidgetListArrow(final boolean flag) {

		// Portrait arrow slide over 300 ms. firstS is half the arrow height and margenTop its
		// negative, so sliding in moves the arrow from half hidden at the bottom to fully visible.
		// Example: height 800 and arrow 40 move the Y from 780 to 760, lifted further by the
		// status bar height on A390 models; sliding out reverses this.
		final float parentHeight = this.getHeight();

		final float mArrow_height = mArrow.getHeight();

		final float firstS = (0 + mArrow_height) / 2;

		final float margenTop = (0 - mArrow_height) / 2;

		final int toolbarHeight = mLauncher.getStatusBarHeight();

		final boolean isA390 = isA390();
		// The arrow stays hidden while the dock view shows, though the animation still runs.
		if (!mLauncher.isDockViewShowing()) {
			mArrow.setVisibility(View.VISIBLE);
		}
		ValueAnimator sAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		sAnimator.setDuration(300);
		if (flag) {
			sAnimator.setInterpolator(new DecelerateInterpolator(2));
		} else {
			sAnimator.setInterpolator(new AccelerateInterpolator(2));
		}
		sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mState = ST_IDLE;
				Float value = (Float) animation.getAnimatedValue();
				if (flag) {
					mArrow.setY(parentHeight
							- firstS * value.floatValue()
							+ margenTop
							- (isA390 ? toolbarHeight * value.floatValue() : 0));
				} else {
					mArrow.setY(parentHeight
							- firstS * (1 - value.floatValue())
							+ margenTop
							- (isA390 ? toolbarHeight
									* (1 - value.floatValue()) : 0));
				}
			}
		});
		sAnimator.addListener(new Animator.AnimatorListener() {
			// ValueAnimator calls onAnimationEnd after a cancel too; this flag keeps a cancelled
			// slide-in from queueing a shake.
			boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (flag) {
					mArrow.setY(parentHeight - firstS + margenTop
							- (isA390 ? toolbarHeight : 0));
					// Queues the shake message 500 ms later with margenTop as its margin, unless
					// the dock view is showing.
					if (mLauncher.getHandler() != null && !canceled
							&& !mLauncher.isDockViewShowing()) {
						Message msg = Message.obtain();
						msg.what = MSG_SHAKE_ARROW;
						msg.obj = new Float(margenTop);
						mLauncher.getHandler().sendMessageDelayed(msg, 500);
					}
				} else {
					// The slide-out ends fully past the bottom edge and hides the whole panel
					// view, not just the arrow.
					mArrow.setY(parentHeight);
					mArrow.setVisibility(View.INVISIBLE);
					WidgetListPanel.this.setVisibility(View.INVISIBLE);
				}
				if (flag) {
					mState = ST_SHOW_ARROW;
				} else {
					mState = ST_HIDDEN_ALL;
				}
				remarkPosition();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {
				mState = ST_IDLE;
				canceled = false;
				if (flag) {
					mArrow.setAlpha(1);
					if (!mLauncher.isDockViewShowing()) {
						mArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		sAnimator.start();
		showAnimation = sAnimator;
	}

	/**
	 * show animation for landscape
	 * 
	 * @param flag
	 */
	private void animationWidgetListArrowLandscape(final boolean flag) {

		// Landscape version of animationWidgetListArrow: the same half-width slide along X,
		// without the status bar offset.
		final float parentWidth = this.getWidth();

		final float mArrow_height = mArrow.getWidth();

		final float firstS = (0 + mArrow_height) / 2;

		final float margenTop = (0 - mArrow_height) / 2;

		if (!mLauncher.isDockViewShowing()) {
			mArrow.setVisibility(View.VISIBLE);
		}
		ValueAnimator sAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		sAnimator.setDuration(300);
		if (flag) {
			sAnimator.setInterpolator(new DecelerateInterpolator(2));
		} else {
			sAnimator.setInterpolator(new AccelerateInterpolator(2));
		}
		sAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mState = ST_IDLE;
				Float value = (Float) animation.getAnimatedValue();
				if (flag) {
					mArrow.setX(parentWidth - firstS * value.floatValue()
							+ margenTop);
				} else {
					mArrow.setX(parentWidth - firstS * (1 - value.floatValue())
							+ margenTop);
				}
			}
		});
		sAnimator.addListener(new Animator.AnimatorListener() {
			boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (flag) {
					mArrow.setX(parentWidth - firstS + margenTop);

					if (mLauncher.getHandler() != null && !canceled
							&& !mLauncher.isDockViewShowing()) {
						Message msg = Message.obtain();
						msg.what = MSG_SHAKE_ARROW;
						msg.obj = new Float(margenTop);
						mLauncher.getHandler().sendMessageDelayed(msg, 500);
					}
				} else {
					mArrow.setX(parentWidth);
					mArrow.setVisibility(View.INVISIBLE);
					WidgetListPanel.this.setVisibility(View.INVISIBLE);
				}
				if (flag) {
					mState = ST_SHOW_ARROW;
				} else {
					mState = ST_HIDDEN_ALL;
				}
				remarkPosition();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {
				mState = ST_IDLE;
				canceled = false;
				if (flag) {
					mArrow.setAlpha(1);
					if (!mLauncher.isDockViewShowing()) {
						mArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		sAnimator.start();
		showAnimation = sAnimator;
	}

	public void cancelShowAnimation() {
		// Cancelling triggers the animation's end handler, which settles the position and mState.
		if (showAnimation != null && showAnimation.isRunning()) {
			showAnimation.cancel();
		}
	}

	public void cancelShakeAnimation() {
		if (shakeAnimation != null && shakeAnimation.isRunning()) {
			shakeAnimation.cancel();
		}
	}

	public void cancelExpendAnimation() {
		if (expendAnimation != null && expendAnimation.isRunning()) {
			expendAnimation.cancel();
		}
	}

	public void cancelShakeMessage() {
		if (mLauncher.getHandler() != null) {
			mLauncher.getHandler().removeMessages(MSG_SHAKE_ARROW);
		}
	}

	/**
	 * cancel all animation
	 */
	public void cancalAll() {
		// Drops any queued shake and cancels all three tracked animations; each end handler still
		// runs and sets its final state.
		if (mLauncher.getHandler() != null) {
			mLauncher.getHandler().removeMessages(MSG_SHAKE_ARROW);
		}
		if (expendAnimation != null && expendAnimation.isRunning()) {
			expendAnimation.cancel();
		}
		if (showAnimation != null && showAnimation.isRunning()) {
			showAnimation.cancel();
		}
		if (shakeAnimation != null && shakeAnimation.isRunning()) {
			shakeAnimation.cancel();
		}
	}

	@SuppressLint("DefaultLocale")
	boolean isA390() {
		// Matches the device model name case-insensitively; on a match the portrait animations
		// offset the arrow by the status bar height.
		return Build.MODEL.toUpperCase(Locale.getDefault()).contains("A390");
	}

	public View getArrow() {
		// Falls back to a lookup when setup has not run yet.
		return (mArrow != null ? mArrow : this.findViewById(R.id.arrow_view_id));
	}

	public View getWidgetListPanel() {
		return (mWidgetListPanel != null ? mWidgetListPanel : this
				.findViewById(R.id.widget_list_panel));
	}

	public void onPackagesUpdated() {
		// Replaces the list contents with the launcher model's sorted widgets and shortcuts; setup
		// must have run.
		mWidgetListView.onPackagesUpdated(LauncherModel
				.getSortedWidgetsAndShortcuts(mLauncher));
	}

	public void onListViewConfigChanged() {
		if (mWidgetListView != null) {
			// Re-reads the item width and divider width, which can differ per configuration, then
			// lays out and refreshes the list again.
			mWidgetListView.setChildWidth(this.getResources()
					.getDimensionPixelSize(R.dimen.widget_list_text_width));
			mWidgetListView.setDividerWidth(this.getResources()
					.getDimensionPixelSize(R.dimen.widget_list_item_divider_width));
			mWidgetListView.requestLayout();
			mWidgetListView.invalidate();
			mWidgetListView.refresh();
		}
	}

	public void updateWhenWidgetValid() {
		mWidgetListView.updateWhenWidgetValid();
	}

	public WidgetListView getWidgetListView() {
		// Uses the cached list only once the panel field is set; otherwise it looks the list up by
		// id.
		return (mWidgetListPanel != null ? mWidgetListView
				: (WidgetListView) this.findViewById(R.id.widget_list));
	}

	public void setOrientation(int orientation) {
		// Selects the slide axis for every animation; values other than the landscape and portrait
		// constants skip them.
		this.orientation = orientation;
	}

	public void shake(float margenTop) {

		if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			shakeArrowLandscape(margenTop);
		} else if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
			shakeArrow(margenTop);
		}
	}

	public void setScreenRorate(boolean isScreenRotate) {
		// Arms reset for the next onLayout that runs outside an animation.
		this.isScreenRotated = isScreenRotate;
	}

	public void registTouchAreaSize() {
		// The gesture area size is the panel's extent along its slide axis: height in portrait,
		// width otherwise.
		if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLauncher.getDragLayer().enableGesture(this.getContext(),
					this.getHeight());
		} else {
			mLauncher.getDragLayer().enableGesture(this.getContext(),
					this.getWidth());
		}
	}

	private boolean isNotExpendWidget() {
		// Reads the preference only while the cached value is true, so once false it stays false
		// without further reads; a missing key counts as true.
		if (mNotExpend) {
			mNotExpend = PreferenceManager.getDefaultSharedPreferences(
					mLauncher).getBoolean("not_expend_widget", true);
		}
		return mNotExpend;
	}

	private void setHasExpendWidget() {
		mNotExpend = false;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mLauncher);
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putBoolean("not_expend_widget", false);
		// commit writes synchronously, so the flag is stored before the expand animation is
		// posted.
		e.commit();
	}
}
