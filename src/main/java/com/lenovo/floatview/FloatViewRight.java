/*
 * Runs a panel that sits as a narrow strip on the right screen edge. When a finger pressed on the
 * strip slides left, the panel widens to full screen, dims what lies behind it and fans up to six
 * app icons along a half circle. A DOWN loads the app list, either from recent tasks or from a
 * database table depending on a setting, and fills the slots. A leftward MOVE calls showView and
 * doAnimator, and later MOVEs track which icon lies under the finger. UP launches that icon's app,
 * and hideView shrinks the window back; every step changes one shared window layout object and
 * applies it through updateViewPosition.
 */
package com.lenovo.floatview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.floatview.db.CommonAppDatabaseHelper;
import com.lenovo.floatview.recent.RecentActivity;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherApplication;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

import java.util.ArrayList;
import java.util.List;

public class FloatViewRight extends LinearLayout{

	private Context mContext;
	private WindowManager wm = null;
	/**
	 * Layout parameters held by the application object and changed in place; a change reaches the
	 * window only when updateViewPosition hands them to the window manager.
	 */
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * True from the handled DOWN until UP or CANCEL; MOVE and UP do nothing while it is false.
	 */
	private Boolean pressFlag = false;

	private View layout;
	private View mAreaView;
	private View touchView;
	LinearLayout[] layout_area = new LinearLayout[6];
	ImageView[] imageApp = new ImageView[6];
	TextView[] image_text = new TextView[6];

	private float mTouchStartX;
	private float mTouchStartY;

	private PackageManager mPackageManager;
	private SQLiteDatabase mDatabase;

	/**
	 * Becomes SHOW only when the opening animation ends, and drops back to HIDE on UP or CANCEL.
	 */
	private int mFloatState = 0;
	private final int FLOATE_STATE_HIDE = 0;
	private final int FLOATE_STATE_SHOW = 1;

	/**
	 * True from the start of the opening animation until it ends, so MOVE neither restarts it nor
	 * hit-tests slots that are still sliding in.
	 */
	private boolean mIsShowAni = false;

	private Launcher mLauncher = null;
	private Vibrator mVib = null;
	/**
	 * Slot last enlarged under the finger, or -1 for none; stops playAnimator from replaying on
	 * the same icon at every MOVE.
	 */
	private int mLastTouchIcon = -1;
	private boolean mIsShake = false;
	private boolean mIsShowName = false;

	/**
	 * Resting left and top of each slot, with Y measured from the arc's top; filled by initArc.
	 */
	float mX[] = new float[6];
	float mY[] = new float[6];
	int mIconNum = 6;
	/**
	 * Raw Y of the finger when the panel opened; doAnimator places the arc around it, and release
	 * resets it to 0.
	 */
	int mTouchY = 0;
	int rootX = 0;
	/**
	 * Raw X seen at the previous MOVE, compared with the current one to detect a leftward slide.
	 */
	int mLastX = 0;
	/**
	 * Arc radius in pixels, read from a dimension resource.
	 */
	int rR;
	private int mIconWidth;
	private int mTextHeigh;
	private ObjectAnimator scaleYAnim;
	private ObjectAnimator scaleXAnim;
	/**
	 * Staggered opening animation; replaced on each opening and cancelled on release.
	 */
	private AnimatorSet bouncer = new AnimatorSet();
	/**
	 * Time of the last press or opening; hideView turns the elapsed time into whole seconds.
	 */
	private long mStartTime = 0;
	String TAG = "FloatViewRight";

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change, such as rotation, collapses the panel back to the edge strip,
		// because the arc and the window width were sized for the old screen.
		hideView();
	}

	public FloatViewRight(Context context, Launcher launcher) {
		super(context);
		// The window manager must be set before initView, since initArc reads the display size
		// through it.
		wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = ((LauncherApplication)getContext().getApplicationContext()).getMywmParamsRight();
		mLauncher = launcher; 
		mContext = context;

		initView();

		// initService reads the launcher's package manager, so mLauncher has to be assigned before
		// this call.
		initService();

		mFloatState = FLOATE_STATE_HIDE;

		addView(layout);  

	}

	private void initService() {
		// The vibrator is used by playVibrator; the database comes from a shared helper instance
		// and is read by getCommonUseApp.
		mVib = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
		final CommonAppDatabaseHelper dbHelper = CommonAppDatabaseHelper.getInstance(mContext);
		mDatabase = dbHelper.getWritableDatabase();
		mPackageManager = mLauncher.getPackageManager();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.arc_floatview_right, null);
		mAreaView = layout.findViewById(R.id.area_view);  
		touchView = layout.findViewById(R.id.touch);
		// Half-transparent marker that MOVE keeps near the finger while the panel is open.
		touchView.setAlpha(0.5f);

		layout_area[0] = (LinearLayout)layout.findViewById(R.id.area_a);
		layout_area[1] = (LinearLayout)layout.findViewById(R.id.area_b);
		layout_area[2] = (LinearLayout)layout.findViewById(R.id.area_c);
		layout_area[3] = (LinearLayout)layout.findViewById(R.id.area_d);
		layout_area[4] = (LinearLayout)layout.findViewById(R.id.area_e);
		layout_area[5] = (LinearLayout)layout.findViewById(R.id.area_f);

		imageApp[0] = (ImageView) layout.findViewById(R.id.image_a);  
		imageApp[1] = (ImageView) layout.findViewById(R.id.image_b);  
		imageApp[2] = (ImageView) layout.findViewById(R.id.image_c);  
		imageApp[3] = (ImageView) layout.findViewById(R.id.image_d);
		imageApp[4] = (ImageView) layout.findViewById(R.id.image_e);
		imageApp[5] = (ImageView) layout.findViewById(R.id.image_f);

		image_text[0] = (TextView) layout.findViewById(R.id.text_a);
		image_text[1] = (TextView) layout.findViewById(R.id.text_b);
		image_text[2] = (TextView) layout.findViewById(R.id.text_c);
		image_text[3] = (TextView) layout.findViewById(R.id.text_d);
		image_text[4] = (TextView) layout.findViewById(R.id.text_e);
		image_text[5] = (TextView) layout.findViewById(R.id.text_f);

		initArc();

		// Every slot starts invisible; the loaders make visible only as many slots as they fill.
		for (int i = 0; i < mIconNum; i++) {
			layout_area[i].setVisibility(View.INVISIBLE);
			final int index = i;
			imageApp[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A click launches the slot's app in a new task; the captured index selects
					// the item loaded by the last DOWN.
					items.get(index).getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(items.get(index).getIntent());
				}
			});
		}
	}

	/**
	 * Computes each slot's resting position on a half circle of radius rR. Slot i sits at angle
	 * i*180/(n-1) degrees minus 90, so six slots are 36 degrees apart. The icon-width terms cancel
	 * to zero, and X is shifted so the arc's rightmost points sit at the screen width minus the
	 * right margin, the icon width and the padding.
	 */
	public void initArc(){
		Display dl = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		dl.getMetrics(metrics);
		rR = (int) mContext.getResources().getDimension(R.dimen.float_arc_r);
		mIconWidth = (int) mContext.getResources().getDimension(R.dimen.float_icon_width);
		mTextHeigh = (int) mContext.getResources().getDimension(R.dimen.float_text_height);
		// Spread the icons over a half circle that opens towards the right screen edge
		for (int i = 0; i < mIconNum; i++) {
			// Slot 0 has angle -90 degrees, giving y = -rR and x = 0, so mY[0] = 0, while slot 5
			// gets mY = 2*rR; with rR = 200, slots 2 and 3 at -18 and 18 degrees get x about
			// -190.2, bulging furthest left.
			double y = Math.sin(Math.PI / (mIconNum - 1) * i - Math.PI / 2) * rR;
			double x = -Math.cos(Math.PI / (mIconNum - 1) * i - Math.PI / 2) * rR;
			System.out.println("---"+i + "    ---  x:" + x + "--y:" + y);
			mY[i] = (float) (rR + y + mIconWidth / 2 - (mIconWidth/2));
			mX[i] = (float) (x + mIconWidth / 2 - (mIconWidth/2)) + (metrics.widthPixels - (int) mContext.getResources().getDimension(R.dimen.float_margin_right) - mIconWidth - mContext.getResources().getDimension(R.dimen.float_padding_space));
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Returning false from DOWN declines the gesture, so no MOVE or UP for it reaches this view;
	 * returning true keeps them coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // Only the first DOWN of a gesture is handled; repeated DOWNs are ignored until UP or
            // CANCEL clears pressFlag.
            if (!pressFlag) {
                pressFlag = true;
                mStartTime = System.currentTimeMillis();
                mTouchStartX = (float) event.getRawX();
                mTouchStartY = (float) event.getRawY();
                // beginPress clears the item list and narrows the window, then the setting picks
                // which loader refills the list.
                beginPress();
                if(SettingsValue.getCustomOrRecent(mContext).equals("recent")) {
                	getRecetTaskItems();
        		} else {
                	getCommonUseApp();
        		}
                // With nothing to show, or while the launcher is editing, managing screens or in
                // children mode, the DOWN is declined and pressFlag is reset so the next DOWN
                // starts over.
                if (items != null && items.size() <= 0) {
                    pressFlag = false;
                    return false;
                }
                if (isInEditModeOrMngMode()) {
                    pressFlag = false;
                    return false;
                }
                return true;
            }
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressFlag) {

				// Opens only if the finger moved more than 3 pixels left since the previous MOVE
				// and no opening is running; for example, a previous X of 1000 and a current X of
				// 995 give 5, so the panel opens.
				if(mFloatState != FLOATE_STATE_SHOW && 
						mLastX - event.getRawX() > 3 && !mIsShowAni) {
					mTouchY = (int) event.getRawY();
					mIsShowAni = true;
					showView();
					doAnimator();
				}

				// Hit-testing waits until the opening animation has ended and set SHOW.
				if(mFloatState == FLOATE_STATE_SHOW && !mIsShowAni) {

					if(event.getX() >= 0 && event.getX() <= getWidth() ) {
						// The marker is shifted up and left by 85 pixels from the finger's
						// position within this view.
						touchView.setX(event.getX() - 85);
						touchView.setY(event.getY() - 85);
					}

					// The first slot under the finger wins. The last-touched index is cleared only
					// when the loop reaches the last slot without a hit, so re-entering the same
					// icon animates it again.
					for (int i = 0; i < mIconNum; i++) {

						if (hitDetect(event, i)) {  
							playAnimator(i);
							mLastTouchIcon = i;
							break;
						} else {
							if(i == mIconNum - 1) {
								mLastTouchIcon = -1;
							}
						}

					}
				}
				// Recorded on every MOVE of the press, so the next MOVE measures its step from
				// here.
				mLastX = (int) event.getRawX();
                return true;
			} 

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (pressFlag) {
				touchView.setVisibility(View.GONE);
				for (int i = 0; i < mIconNum; i++) {
					// Only UP launches; CANCEL only collapses. The size check skips slots left
					// empty because fewer apps were loaded, since hitDetect does not look at
					// visibility.
					if (event.getAction() == MotionEvent.ACTION_UP && hitDetect(event, i)) {
						if(i < items.size()) {
							if(items.get(i) != null) {
								Intent intent = items.get(i).getIntent();
								try {
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// If the stored component cannot be started,
									// safelyStartActivity falls back to the package's launcher
									// activity.
									safelyStartActivity(intent);
								}
								catch (SecurityException ex) {
									safelyStartActivity(intent);
								}
							}
						}
					}
				}

				pressFlag = false;

				if(mFloatState == FLOATE_STATE_SHOW || mIsShowAni) {
					// Cancelling must come before setting HIDE, because Animator.cancel also calls
					// onAnimationEnd, whose listener sets SHOW and clears mIsShowAni.
					if(bouncer.isRunning()){
						bouncer.cancel();
					}
					mFloatState = FLOATE_STATE_HIDE;
					mTouchY = 0;
					for (int i = 0; i < mIconNum; i++) {
						// Moves every slot far to the right, so none shows at its old place before
						// the next opening animation positions it.
						layout_area[i].setX(2000);
					}
					hideView();
                    return true;
				}
                return true;
			} 
			break;
		}
		return false;
	}

	/**
	 * True only when the workspace and the screen manager both exist and the workspace is in edit
	 * view mode, the screen manager is visible or children mode is on.
	 */
	private boolean isInEditModeOrMngMode() {
		return mLauncher != null && mLauncher.getWorkspace() != null
				&& mLauncher.getScreenMngPagedView() != null
				&& (mLauncher.getWorkspace().isInEditViewMode() ||
					mLauncher.getScreenMngPagedView().getVisibility() == VISIBLE ||
					mLauncher.isChildrenMode());
	}

	/**
	 * Slides the slots in from the right one after another. Each animator scales its slot's
	 * resting X from 1.5 times down to 1 over 400 ms. Slot i starts i * 66 ms later, since 400 / 6
	 * truncates to 66, so the last slot starts at 330 ms.
	 */
	private void doAnimator() {
		// Each open builds a fresh bouncer and adds its listener.
		bouncer = new AnimatorSet();
		bouncer.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Only here does the panel count as open, so MOVE starts hit-testing; alpha is
				// restored on every slot.
				mFloatState = FLOATE_STATE_SHOW;
				mIsShowAni = false;
				for (int i = 0; i < mIconNum; i++) {
					layout_area[i].setAlpha(1.0f);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

		});

		long duration = 400;
		long itemDelay = duration / mIconNum;

		for (int i = 0; i < mIconNum; i++) {
			final int index = i;			
			ValueAnimator anim = ValueAnimator.ofFloat(1.5f, 1.0f);
			anim.setInterpolator(new AccelerateInterpolator(2.0f));
			anim.setDuration(duration);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float floatValue = (Float) animator.getAnimatedValue();
					// X is scaled rather than offset, so a slot with mX = 900 starts at 1350 and
					// slides left to 900.
					layout_area[index].setX(mX[index] * floatValue);
				}
			});
			anim.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator arg0) {
					// Chooses the arc's vertical offset from the finger's Y. Near the top, the arc
					// starts at the window top; near the bottom, it is pinned so the lowest icon
					// and its label end at the window bottom. Otherwise it shifts by mTouchY - rR
					// - iconWidth/2: with rR 200, icon 100 and touch 600, the offset is 350, so
					// the middle of the arc, at mY about 200, is centred on the finger at 600.
					if(mTouchY - rR - mIconWidth/2 <= 0) {
						layout_area[index].setY(mY[index]);
					} else if((mTouchY - (getHeight() - rR - mIconWidth/2)) >= 0) {
						layout_area[index].setY(mY[index] + getHeight() - rR * 2  - mIconWidth  - mTextHeigh);
					} else {
						layout_area[index].setY(mY[index] + (mTouchY - rR  - mIconWidth/2));
					}
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}

			});

			bouncer.play(anim).after(i * itemDelay);
		}

		// AnimatorSet hands its interpolator to its child animations, so the overshoot curve
		// replaces the accelerate curve each animator was given.
		bouncer.setInterpolator(AnimationUtils.loadInterpolator(mContext,
				android.R.anim.overshoot_interpolator));
		bouncer.start();
	}

	/**
	 * Guards both loaders against re-entry; while it is set, a loader returns null without
	 * touching items.
	 */
	private boolean isgoing = false;
    /**
     * Apps currently offered, in slot order; filled by a loader on DOWN and read by the click and
     * UP handlers.
     */
    List<RecentTaskItem> items = new ArrayList<RecentTaskItem>();
	/**
	 * Reads the check_app table newest row first and turns each row's package and data2 columns
	 * into an explicit component intent. It keeps a row only if the package is installed, the
	 * class is not hidden and the launcher model returns shortcut info for it.
	 */
	private List<RecentTaskItem> getCommonUseApp() {
		if(!isgoing) {
			isgoing = true;
			items.clear();
			Cursor c = null;
			try {
				final String orderBy = "_id DESC";
				c = mDatabase.query("check_app", null, null, null, null,
						null, orderBy);
				if (c != null && c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						String pkg = c.getString(c.getColumnIndex("package"));
						String strclass = c.getString(c.getColumnIndex("data2"));
						Intent intent = new Intent();
						intent.setClassName(pkg, strclass);
						if (intent != null && isInstallApp(pkg)) {
							if (!RecentActivity.isHiddenApp(strclass)) {
								ShortcutInfo shortcutInfo = mLauncher.getModel()
										.getShortcutInfo(mPackageManager, intent, mLauncher);
								if(shortcutInfo != null) {
									items.add(new RecentTaskItem(mLauncher, mPackageManager,
											shortcutInfo, intent, false));
								}
							}
						}
					}
				}
				// Only the first six items get a slot; for example, nine rows fill all six, while
				// three rows leave slots 3 to 5 invisible.
				int count = items.size() >= mIconNum? mIconNum:items.size();
				for (int i = 0; i < count; i++) {
					imageApp[i].setImageDrawable(items.get(i).icon);
					image_text[i].setText(items.get(i).label);
					layout_area[i].setVisibility(View.VISIBLE);
				}
				if((items.size() < mIconNum)) {
					for (int i = items.size(); i < mIconNum; i++) {
                        if (i == 0) {
                            i = 0;
                        }
						layout_area[i].setVisibility(View.INVISIBLE);
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}else {
				return null;
		}
		isgoing = false;
		return items;
	}

	/**
	 * For an unknown package, getPackageInfo throws; the exception is caught and logged, and the
	 * method returns false.
	 */
	private boolean isInstallApp(String pkg) {
		boolean isInstall = false;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(pkg, 0);
			if (packageInfo != null) {
				isInstall = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstall;
	}

	/**
	 * Prepares a new press: clears the last icon and the items, records the window's X, and
	 * narrows the window to the strip width before pushing the change.
	 */
	private void beginPress() {
        mLastTouchIcon = -1;
		rootX = wmParams.x;
		wmParams.width = (int) mContext.getResources().getDimension(R.dimen.float_margin_left);
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		updateViewPosition();
		items.clear();
	}

	/**
	 * Widens the window to the full display width with a 0.8 dim behind it and applies the name
	 * and vibration settings. It also parks every slot at X 4000 until doAnimator slides it in.
	 */
	private void showView() {
		mStartTime = System.currentTimeMillis();
		mAreaView.setVisibility(View.VISIBLE);  

		Display dl = wm.getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		dl.getMetrics(metrics);
		wmParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wmParams.dimAmount = 0.8f;
		wmParams.width = metrics.widthPixels;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		// The arc is recomputed here because the display width may differ from when the view was
		// built.
		initArc();

		mIsShowName = SettingsValue.isCustomAppShowName(mContext);
		mIsShake = SettingsValue.isCustomAppShake(mContext);
		for (int i = 0; i < mIconNum; i++) {

			layout_area[i].setAlpha(1.0f);
			if(mIsShowName) {
				image_text[i].setVisibility(View.VISIBLE);
			} else{
				image_text[i].setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < mIconNum; i++) {
			layout_area[i].setX(4000);
		}

		updateViewPosition();

		LinearLayout.LayoutParams params = (LayoutParams) layout.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		requestLayout();
	}

    private void hideView() {
		// Whole seconds the panel was shown; for example, 2500 ms gives 2, and anything under one
		// second is not reported.
		long time = (System.currentTimeMillis() - mStartTime) / 1000;
		if (time > 0) {
            UmengHelper.onPageCommit(getContext(), "FloatviewRight_Show", time);
		}
        mAreaView.setVisibility(View.INVISIBLE);
        // Clears the dim flag, returns to the strip width and anchors the window top-right, so the
        // strip stays on the right edge.
        wmParams.flags = wmParams.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmParams.dimAmount = 0.5f;
        wmParams.width = (int) mContext.getResources().getDimension(R.dimen.float_margin_left);
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT ;
        updateViewPosition();
	}

	public void updateViewPosition() {
		wm.updateViewLayout(this, wmParams);
	}

	/**
	 * Returns null for a non-positive count; otherwise returns the ActivityManager's list of at
	 * most numTasks recent tasks, with no flags.
	 */
	private List<ActivityManager.RecentTaskInfo> getRecentTasks(int numTasks) {

		if (numTasks <= 0) {
			return null;
		}

		int flags = 0;

		ActivityManager am = (ActivityManager)mContext.getApplicationContext().
				getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(numTasks, flags);

		return tasks;
	}

	/**
	 * getHitRect gives bounds in the parent's coordinates; moving the rectangle's origin to the
	 * view's on-screen location makes it comparable with the raw touch point.
	 */
	private boolean hitDetect(MotionEvent event, int i) {
		final Rect hitRect = new Rect();
		final int[] coords  = new int[2];
		layout_area[i].getHitRect(hitRect);
		layout_area[i].getLocationOnScreen(coords);
		hitRect.offsetTo(coords[0], coords[1]);
		return hitRect.contains((int)event.getRawX(), (int)event.getRawY());
	}

	private AnimatorSet mAnimatorPress = new AnimatorSet();

	/**
	 * Enlarges the slot under the finger once per entry. A running press animation is cancelled
	 * first, and since cancel also fires onAnimationEnd, the earlier slot's listener resets its
	 * scale to 1.
	 */
	private void playAnimator(final int i) {
		if(mLastTouchIcon != i) {
			if(mAnimatorPress != null && mAnimatorPress.isRunning()){
				scaleYAnim.cancel();
				scaleXAnim.cancel();
				mAnimatorPress.cancel();
			}
			playVibrator(i);
			mAnimatorPress = new AnimatorSet();
			// Over 400 ms the width goes 1, 1.05, 1.5 and back to 1, and the height goes 1, 1.05,
			// 1.3 and back to 1.
			scaleXAnim = ObjectAnimator.ofFloat(layout_area[i], 
					"scaleX", 1f, 1.05f, 1.5f, 1f);
			scaleYAnim  = ObjectAnimator.ofFloat(layout_area[i], 
					"scaleY", 1f, 1.05f, 1.3f, 1f);
			mAnimatorPress.setDuration(400);
			mAnimatorPress.setInterpolator(new DecelerateInterpolator(2.0f));
			mAnimatorPress.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					layout_area[i].setScaleX(1f);
					layout_area[i].setScaleY(1f);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}

			});
			mAnimatorPress.play(scaleXAnim).with(scaleYAnim);
			mAnimatorPress.start();
		}
	}

	/**
	 * Vibrates for 150 ms only when the shake setting read in showView is on and the slot is
	 * visible.
	 */
	private void playVibrator(int i) {
		if(mIsShake && layout_area[i].getVisibility() == View.VISIBLE) {
			mVib.vibrate(150);
		}
	}

	// Fills the icon slots with launchable apps from the recent task list
	private List<RecentTaskItem> getRecetTaskItems() {
		// Looks at up to 20 recent tasks, and returns null if another load is running.
		if(!isgoing) {
			isgoing = true;
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
			items.clear();
			List<ActivityManager.RecentTaskInfo> infolist = getRecentTasks(20);
			for (int i = 0; i < infolist.size(); i++) {
				final ActivityManager.RecentTaskInfo rti = infolist.get(i);
				if (rti == null || rti.baseIntent == null) {
					continue;
				}
				String pkgname = rti.baseIntent.getComponent().getPackageName();
				String activetyname = rti.baseIntent.getComponent().getClassName();
				Intent newIntent = rti.baseIntent;
				// For one specific package whose task records its original activity, a fresh
				// launcher intent for that activity replaces the task's base intent.
				if (pkgname.equals("com.lenovo.ideafriend") && rti.origActivity != null) {
					activetyname = rti.origActivity.getClassName();
					newIntent = new Intent(Intent.ACTION_MAIN, null);
					newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					newIntent.setClassName(pkgname, activetyname);
				}
				// Two particular activities are never offered.
				if (activetyname.equals("com.android.settings.deviceinfo.UsbConnectionActivity")
						|| activetyname.equals("com.lenovo.install.InstallActivity")) {
					continue;
				}
	
				ShortcutInfo shortcutInfo = mLauncher.getModel().getShortcutInfo(
						mPackageManager, newIntent, mLauncher);
				if (shortcutInfo == null) {
					continue;
				}
	            
				// Tasks of the launcher's own package are skipped.
				if(rti.baseIntent.getComponent() != null 
						&& rti.baseIntent.getComponent().getPackageName() != null
						&& rti.baseIntent.getComponent().getPackageName().equals(mLauncher.getPackageName())) {
					continue;
				}
				
				ResolveInfo resolveInfo = null;
				// A task is kept only if its package owns some launcher activity; the query lists
				// every launcher activity, and the loop stops at the first one whose package name
				// matches.
				final List<ResolveInfo> list = mPackageManager.queryIntentActivities(mainIntent,0);
				if(list != null && list.size() > 0)
				{
					for(ResolveInfo info : list)
					{
						if(info != null && info.activityInfo != null && info.activityInfo.applicationInfo != null && 
								pkgname.equals(info.activityInfo.applicationInfo.packageName))
						{
							resolveInfo = info;
							break;
						}
					}
				}
				if (resolveInfo != null && shortcutInfo.title != null) {
					items.add(new RecentTaskItem(mLauncher, mPackageManager,
							shortcutInfo, newIntent, false));
				}
			}

			// Same slot filling as getCommonUseApp: the first six items are shown and the
			// remaining slots are hidden.
			int count = items.size() >= mIconNum? mIconNum:items.size();
			for (int i = 0; i < count; i++) {
				imageApp[i].setImageDrawable(items.get(i).icon);
				image_text[i].setText(items.get(i).label);
				layout_area[i].setVisibility(View.VISIBLE);
			}
			if((items.size() < mIconNum)) {
				for (int i = items.size(); i < mIconNum; i++) {
                    if (i == 0) {
                        i = 0;
                    }
					layout_area[i].setVisibility(View.INVISIBLE);
                }
			}
			
			isgoing = false;
			
			return items;
		} else 
		return null;
	}

	/**
     * Label, icon and launch intent of one app shown in the arc.
     */
    public static class RecentTaskItem {
        /**
         * Shortcut title, shown as the slot's label.
         */
        CharSequence label;
        Intent baseIntent;
        Drawable icon;

		RecentTaskItem(Context context, PackageManager pm, ShortcutInfo shortcutInfo, Intent baseintent, Boolean check) {
            label = shortcutInfo.title;
            baseIntent = baseintent;
            LauncherApplication app =(LauncherApplication)(context.getApplicationContext());
            // Icon taken from the launcher's icon cache and wrapped as a drawable for the slot's
            // image view.
            icon = new BitmapDrawable(app.getResources(), shortcutInfo.getIcon(LauncherAppState.getInstance().getIconCache()));
        }
        
        Intent getIntent() {
            return baseIntent;
        }
    }

	/**
	 * Fallback launch: resolves the first launcher activity of the intent's package and starts it
	 * in a new task. It shows a toast if that also fails, and does nothing if the package has no
	 * launcher activity.
	 */
	private void safelyStartActivity(Intent in) {
		ComponentName mComponetName = startActivityFromPkg(in.getComponent().getPackageName());
		if (mComponetName != null) {
			try {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setComponent(mComponetName);
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.activity_not_found,
						Toast.LENGTH_SHORT).show();
			} catch (SecurityException e) {
				Toast.makeText(mContext, R.string.activity_not_found,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns the first MAIN/LAUNCHER activity inside the package, or null if none resolves.
	 */
	private ComponentName startActivityFromPkg(String pkg) {
		PackageManager manager = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(pkg);
		List<ResolveInfo> infos = manager.queryIntentActivities(mainIntent,
				PackageManager.GET_RESOLVED_FILTER);
		ComponentName componentName = null;
		if (infos != null && !infos.isEmpty()) {
			ResolveInfo i = infos.get(0);
			componentName = new ComponentName(i.activityInfo.packageName,
					i.activityInfo.name);
		}
		return componentName;
	}

}
