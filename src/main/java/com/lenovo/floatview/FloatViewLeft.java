/*
 * A left-edge floating strip for the home screen that, on a press and a rightward drag, widens to
 * the full screen and fans up to six app shortcuts out along a half-circle, then launches the one
 * under the finger on release. The shortcuts come either from the recent-task list or from rows of
 * the check_app database table, chosen by a setting read on every press. Touch handling moves
 * through three phases: ACTION_DOWN (beginPress plus a list load), MOVE (showView and doAnimator
 * once, then hit-testing), and UP/CANCEL (launch and hideView). pressFlag, mFloatState and
 * mIsShowAni track those phases, and wmParams is the shared window state that every resize pushes
 * through updateViewPosition.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.view.Display;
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

/**
 * Every window change goes through updateViewPosition, which calls WindowManager.updateViewLayout,
 * so this view must already be attached to the window manager with wmParams before any touch or
 * configuration event arrives.
 */
public class FloatViewLeft extends LinearLayout {

    /**
     * Kept as fields so that playAnimator can cancel the pulse of the previously touched slot
     * before starting a new one.
     */
    private ObjectAnimator scaleXAnim;
    private ObjectAnimator scaleYAnim;
    private WindowManager wm;
    /**
     * Taken from the application object, not created here. Its width switches between the narrow
     * float_margin_left strip and the full display width.
     */
    private WindowManager.LayoutParams wmParams;
    private Context mContext;
    private View layout;
    // arc bg
    private View mAreaView;
    /**
     * Follows the finger while the arc is open and is drawn at half alpha.
     */
    private View touchView;
    /**
     * True from an accepted ACTION_DOWN until UP or CANCEL. MOVE and UP handling are ignored while
     * it is false.
     */
    private Boolean pressFlag = false;
    private PackageManager mPackageManager;
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Slot i in layout_area, imageApp, image_text, mX and mY all describe the same shortcut.
     * mIconNum must therefore stay at most 6, and above 1 because initArc2 divides by mIconNum -
     * 1.
     */
    LinearLayout layout_area[] = new LinearLayout[6];
    ImageView imageApp[] = new ImageView[6];
    TextView image_text[] = new TextView[6];
    /**
     * Becomes SHOW only in the open animation's end listener, so hit-testing waits until the
     * fan-out has finished.
     */
    private int mFloatState = 0;
    private final int FLOATE_STATE_HIDE = 0;
    private final int FLOATE_STATE_SHOW = 1;
    private SQLiteDatabase mDatabase;
    /**
     * True from the start of the open animation until its end. It blocks a second open and blocks
     * hit-testing in between.
     */
    private boolean mIsShowAni = false;
    private Launcher mLauncher = null;
    private Vibrator mVib = null;
    /**
     * Holds -1 when no slot is under the finger. It stops the pulse and vibration from repeating
     * while the finger stays on the same slot.
     */
    private int mLastTouchIcon = -1;
    private boolean mIsShake = false;
    private boolean mIsShowName = false;
    /**
     * Resting arc position of each slot, in the view's coordinates, filled by initArc2.
     */
    float mX[] = new float[6];
    float mY[] = new float[6];
    int mIconNum = 6;
    int arcRadius;
    private int mIconWidth;
    private int mTextHeigh;
    /**
     * Raw Y of the finger when the arc opened. The open animation uses it to centre the arc
     * vertically.
     */
    int mTouchY = 0;
    int rootX = 0;
    /**
     * Raw X from the previous MOVE event, compared with the current one to detect a rightward
     * drag.
     */
    int mLastX = 0;
    /**
     * Rebuilt on every drag-open, so each open plays only its own child animators and end
     * listener.
     */
    private AnimatorSet bouncer = new AnimatorSet();
    /**
     * Reset in showView, so hideView measures how long the arc stayed expanded.
     */
    private long mStartTime = 0;
    String TAG = "FloatViewLeft";
    private AnimatorSet mAnimatorPress = new AnimatorSet();

    /**
     * The application context must be a LauncherApplication, since the shared window params come
     * from it.
     */
    public FloatViewLeft(Context context, Launcher launcher) {
        super(context);
        wm = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wmParams = ((LauncherApplication) getContext().getApplicationContext())
                .getMywmParams();
        mLauncher = launcher;
        mContext = context;

        // initView runs first so the slots exist and the arc is computed. initService then opens
        // the database and package manager that the list loaders need.
        initView();
        initService();

        mFloatState = FLOATE_STATE_HIDE;
        addView(layout);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, such as a rotation, collapses the view back to the narrow
        // strip.
        hideView();
    }

    private void initService() {
        mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        CommonAppDatabaseHelper dbHelper = CommonAppDatabaseHelper
                .getInstance(mContext);
        // The check_app table read by getCommonUseApp is queried through this handle.
        mDatabase = dbHelper.getWritableDatabase();
        mPackageManager = mLauncher.getPackageManager();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.arc_floatview_left, null);
        mAreaView = layout.findViewById(R.id.area_view);
        touchView = layout.findViewById(R.id.touch);
        touchView.setAlpha(0.5f);
        layout_area[0] = (LinearLayout) layout.findViewById(R.id.area_a);
        layout_area[1] = (LinearLayout) layout.findViewById(R.id.area_b);
        layout_area[2] = (LinearLayout) layout.findViewById(R.id.area_c);
        layout_area[3] = (LinearLayout) layout.findViewById(R.id.area_d);
        layout_area[4] = (LinearLayout) layout.findViewById(R.id.area_e);
        layout_area[5] = (LinearLayout) layout.findViewById(R.id.area_f);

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

        // Computes the slot positions before the slots are hidden, because nothing is loaded until
        // the first press.
        initArc2();
        for (int i = 0; i < mIconNum; i++) {
            layout_area[i].setVisibility(View.INVISIBLE);
            final int index = i;
            // The listener reads items at click time, so it launches whatever the latest load put
            // in slot index.
            imageApp[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.get(index).getIntent()
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(items.get(index).getIntent());
                }
            });
        }
    }

    /**
     * Each slot is placed on a half-circle of radius arcRadius whose leftmost point is the left
     * edge. Angles run from -90 to +90 degrees in steps of 180/(mIconNum-1), which is 36 degrees
     * for six icons. The half icon-width terms cancel out, so mY = arcRadius + y and mX = x +
     * padding. For example, with r = 200, slot 0 gets y = -200, so mY = 0 and mX = padding. Slot 5
     * gets mY = 400. Slot 2 (at -18 degrees) gets x ≈ 190.
     */
    public void initArc2() {
        Resources res = mContext.getResources();
        arcRadius = (int) res.getDimension(R.dimen.float_arc_r);
        mIconWidth = (int) res.getDimension(R.dimen.float_icon_width);
        mTextHeigh = (int) res.getDimension(R.dimen.float_text_height);

        double x, y;
        for (int i = 0; i < mIconNum; i++) {
            y = (Math.sin(Math.PI / (mIconNum - 1) * i - Math.PI / 2) * arcRadius);
            x = (Math.cos(Math.PI / (mIconNum - 1) * i - Math.PI / 2) * arcRadius);

            System.out.println("---" + i + "    ---  x:" + x + "--y:" + y);
            mY[i] = (float) (mIconWidth / 2.0f + arcRadius + y - mIconWidth / 2.0f);
            mX[i] = (float) (mIconWidth / 2.0f + x - mIconWidth / 2.0f) + res.getDimension(R.dimen.float_padding_space);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture is consumed only while pressFlag is set. Returning false from ACTION_DOWN
        // drops the rest of that gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN while a press is active is ignored.
                if (!pressFlag) {
                    pressFlag = true;
                    mStartTime = System.currentTimeMillis();
                    mTouchStartX = event.getRawX();
                    mTouchStartY = event.getRawY();
                    // beginPress clears items, so each press reloads the list from the source
                    // selected just below.
                    beginPress();
                    if (SettingsValue.getCustomOrRecent(mContext).equals(
                            "recent")) {
                        getRecetTaskItems();
                    } else {
                        getCommonUseApp();
                    }
                    // With nothing to show, the press is released and the touch is not consumed.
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
                    // The arc opens once, only when it is not already shown, no open animation is
                    // running, and the finger moved more than 3 px to the right since the last
                    // MOVE.
                    if (mFloatState != FLOATE_STATE_SHOW && event.getRawX() - mLastX > 3 && !mIsShowAni) {
                        mTouchY = (int) event.getRawY();
                        mIsShowAni = true;
                        showView();

                        // showView runs first, so the window is already full width and initArc2
                        // has refreshed mX and mY before the animators read them.
                        doAnimator();
                    }
                    if (mFloatState == FLOATE_STATE_SHOW && !mIsShowAni) {

                        // The touch indicator is shifted 85 px up and left of the finger, and only
                        // while the finger is inside the view's width.
                        if (event.getX() >= 0 && event.getX() <= getWidth()) {
                            touchView.setX(event.getX() - 85);
                            touchView.setY(event.getY() - 85);
                        }

                        // The first slot hit wins. mLastTouchIcon falls back to -1 only when the
                        // loop reaches the last slot without a hit.
                        for (int i = 0; i < mIconNum; i++) {
                            if (hitDetect(event, i)) {
                                playAnimator(i);

                                mLastTouchIcon = i;
                                break;
                            } else if (i == mIconNum - 1) {
                                mLastTouchIcon = -1;
                            }
                        }
                    }
                    mLastX = (int) event.getRawX();
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pressFlag) {
                    touchView.setVisibility(View.GONE);
                    // Only UP launches anything; CANCEL just collapses. The i < items.size() check
                    // matters because slots past the list end are invisible but still
                    // hit-testable.
                    for (int i = 0; i < mIconNum; i++) {
                        if (event.getAction() == MotionEvent.ACTION_UP && hitDetect(event, i)
                                && i < items.size()) {
                            if (items.get(i) == null) {
                                continue;
                            }
                            Intent appInIntent = items.get(i).getIntent();
                            // If a direct start fails because the activity is not found or not
                            // permitted, the app is retried through its package's launcher entry.
                            try {
                                appInIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(appInIntent);
                            } catch (ActivityNotFoundException e) {
                                safelyStartActivity(appInIntent);
                            } catch (SecurityException e) {
                                safelyStartActivity(appInIntent);
                            }
                        }
                    }
                    pressFlag = false;

                    // The view also collapses during the open animation. Cancelling an AnimatorSet
                    // runs its end listener at once, which sets SHOW and clears mIsShowAni.
                    // Assigning HIDE after the cancel is what leaves the state hidden.
                    if (mFloatState == FLOATE_STATE_SHOW
                            || mIsShowAni) {
                        if (bouncer.isRunning())
                            bouncer.cancel();
                        mFloatState = FLOATE_STATE_HIDE;
                        mTouchY = 0;
                        for (int i = 0; i < mIconNum; i++) {
                            // Parks every slot at X = -100, off the left edge, until the next open
                            // animation moves them back.
                            layout_area[i].setX(-100);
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
     * 判断当前Launcher是否处于特殊模式
     */
    private boolean isInEditModeOrMngMode() {
        // Returns true only when the launcher, its workspace and its screen-manager view all exist
        // and the launcher is in edit view mode, in children mode, or showing the screen manager.
        return mLauncher != null
                && mLauncher.getWorkspace() != null
                && mLauncher.getScreenMngPagedView() != null
                && (mLauncher.getWorkspace().isInEditViewMode()
                        || mLauncher.getScreenMngPagedView().getVisibility() == View.VISIBLE
                        || mLauncher.isChildrenMode());
    }
    
    /**
     * A fresh set per open, with one X animator per slot. Each starts (400 / mIconNum) ms after
     * the previous one, which is 66 ms for six slots through integer division. Slot 5 therefore
     * starts at 330 ms.
     */
    private void doAnimator() {
        bouncer = new AnimatorSet();
        bouncer.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Only here does the arc become hit-testable. Alpha is forced back to 1 on every
                // slot.
                mFloatState = FLOATE_STATE_SHOW;
                mIsShowAni = false;
                for (int i = 0; i < mIconNum; i++) {
                    layout_area[i].setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

        });
        final long ANIM_DURATION = 400;
        long delay = ANIM_DURATION / mIconNum;
        for (int i = 0; i < mIconNum; i++) {
            final int index = i;
            // The animated value scales the resting X, so each slot slides from -1.5 × mX (left of
            // the edge) to mX. Slot 0, whose mX is only the padding, barely moves.
            ValueAnimator itemAnim = ValueAnimator.ofFloat(-1.5f, 1.0f);
            itemAnim.setInterpolator(new AccelerateInterpolator(2f));
            itemAnim.setDuration(ANIM_DURATION);
            itemAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    layout_area[index].setX(mX[index] * scale);
                }
            });
            itemAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    // The Y offset is fixed when each slot starts. If the arc would overflow the
                    // top, it is top-aligned. If it would overflow the bottom, it is
                    // bottom-aligned. Otherwise it is shifted so the arc's centre lands on
                    // mTouchY. For example, with r = 200, icon = 100, mTouchY = 500 and height
                    // 1920, the offset is 250. Slot 0 then sits at 250, and the middle of the arc
                    // sits at 450 + 50 = 500.
                    if (mTouchY - arcRadius - mIconWidth / 2 <= 0) {
                        layout_area[index].setY(mY[index]);
                    } else if (mTouchY - (getHeight() - arcRadius - mIconWidth / 2) >= 0) {
                        layout_area[index].setY(mY[index] + getHeight() - arcRadius * 2 - mIconWidth - mTextHeigh);
                    } else {
                        layout_area[index].setY(mY[index] + (mTouchY - arcRadius - mIconWidth / 2));
                    }

                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                }
            });

            // The set's overshoot interpolator is applied to all children added so far, so it
            // replaces the accelerate interpolator set on each one.
            bouncer.play(itemAnim).after(i * delay);
        }
        bouncer.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                android.R.anim.overshoot_interpolator));
        bouncer.start();
    }

    /**
     * 显示现有应用一组图标排布
     */
    private List<RecentTaskItem> getCommonUseApp() {
        // isgoing guards against re-entry. While a load is in progress, the method returns null
        // without touching items.
        if (isgoing == false) {
            isgoing = true;
            items.clear();

            Cursor c = null;
            Intent baseIntent = null;
            try {

                // sort cursor data from database by index(descend)
                final String sortOrder = BaseColumns._ID + " " + "DESC";
                // Rows are read newest first, by descending _ID.
                c = mDatabase.query("check_app", null, null, null, null, null,
                        sortOrder);
                if (c != null && c.getCount() > 0) {
                    final int N = c.getCount();
                    String package_name = null;
                    String activityName = null;
                    for (int i = 0; i < N; i++) {
                        c.moveToPosition(i);
                        package_name = c.getString(c
                                .getColumnIndex("package"));
                        activityName = c.getString(c
                                .getColumnIndex("data2"));
                        baseIntent = new Intent();
                        baseIntent.setClassName(package_name, activityName);

                        // A row is kept only if its package is installed, its activity is not in
                        // the hidden list, and the launcher model can build a shortcut for it.
                        if (baseIntent != null
                                && isInstallApp(package_name)
                                && RecentActivity.isHiddenApp(activityName) == false) {
                            ShortcutInfo shortcutInfo = mLauncher.getModel().getShortcutInfo(
                                    mPackageManager, baseIntent, mLauncher);
                            if (shortcutInfo != null) {
                                items.add(new RecentTaskItem(mLauncher,
                                        mPackageManager, shortcutInfo, baseIntent, false));
                            }
                        }
                    }
                }
                // The first mIconNum items fill the slots in order, and the remaining slots are
                // hidden so they show no stale icon.
                int N;
                if (items.size() >= mIconNum) {
                    N = mIconNum;
                } else {
                    N = items.size();
                }

                for (int i = 0; i < N; i++) {
                    imageApp[i].setImageDrawable(items.get(i).icon);
                    image_text[i].setText(items.get(i).label);
                    layout_area[i].setVisibility(View.VISIBLE);
                }
                if (items.size() < mIconNum) {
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
            isgoing = false;
            return items;
        } else {
            return null;
        }
    }

    /**
     * Any failure from getPackageInfo, not only a missing package, counts as not installed.
     */
    private boolean isInstallApp(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The window becomes the narrow full-height strip again before the list loads. The previous
     * items are dropped.
     */
    private void beginPress() {
        mLastTouchIcon = -1;
        rootX = wmParams.x;
        wmParams.width = (int) mContext.getResources().getDimension(
                R.dimen.float_margin_left);
        wmParams.height = LayoutParams.MATCH_PARENT;

        updateViewPosition();

        items.clear();
    }

    /**
     * The window expands to the display width with an 0.8 dim behind it. The name and shake
     * settings are re-read each time the arc opens.
     */
    private void showView() {
        mStartTime = System.currentTimeMillis();
        mAreaView.setVisibility(View.VISIBLE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        wmParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmParams.dimAmount = 0.8f;
        wmParams.width = dm.widthPixels;
        wmParams.height = LayoutParams.MATCH_PARENT;
        initArc2();
        mIsShowName = SettingsValue.isCustomAppShowName(mContext);
        mIsShake = SettingsValue.isCustomAppShake(mContext);
        for (int i = 0; i < mIconNum; i++) {
            layout_area[i].setAlpha(1f);
            if (mIsShowName) {
                image_text[i].setVisibility(View.VISIBLE);
            } else {
                image_text[i].setVisibility(View.GONE);
            }
        }
        // Slots are parked at X = 4000, off screen, until their animator's first update places
        // them.
        for (int i = 0; i < mIconNum; i++) {
            layout_area[i].setX(4000);
        }
        updateViewPosition();

        // The inflated content is resized to the full display as well, not only the window.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout
                .getLayoutParams();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        requestLayout();
    }

    private void hideView() {

        // Visible time is counted in whole seconds, so 2500 ms is reported as 2 and anything under
        // a second is not reported.
        long alivetime = (System.currentTimeMillis() - mStartTime) / 1000;
        if (0 < alivetime) {
            UmengHelper.onPageCommit(getContext(), "FloatviewLeft_Show",
                    alivetime);
        }
        mAreaView.setVisibility(View.INVISIBLE);
        // Removes the dim flag and shrinks the window back to the strip width.
        wmParams.flags = wmParams.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmParams.dimAmount = 0.5f;
        wmParams.width = (int) mContext.getResources().getDimension(
                R.dimen.float_margin_left);
        wmParams.height = LayoutParams.MATCH_PARENT;

        updateViewPosition();
    }

    public void updateViewPosition() {
        wm.updateViewLayout(this, wmParams);
    }

    /**
     * A snapshot of one shortcut's label, icon and launch intent, built from the launcher's
     * ShortcutInfo. The context's application context must be a LauncherApplication.
     */
    public static class RecentTaskItem {
        CharSequence label;
        Drawable icon;
        Intent baseIntent;

        RecentTaskItem(Context context, PackageManager pm,
                       ShortcutInfo shortcutInfo, Intent baseintent, Boolean continue_user) {
            label = shortcutInfo.title;
            baseIntent = baseintent;
            LauncherApplication app = ((LauncherApplication) context
                    .getApplicationContext());
            icon = new BitmapDrawable(app.getResources(),
                    shortcutInfo.getIcon(LauncherAppState.getInstance()
                            .getIconCache()));
        }

        Intent getIntent() {
            return baseIntent;
        }
    }

    /**
     * Returns null for a non-positive count. Otherwise it returns at most numTasks recent tasks
     * from ActivityManager.
     */
    private List<ActivityManager.RecentTaskInfo> getRecentTasks(int numTasks) {
        if (numTasks <= 0) {
            return null;
        }
        ActivityManager am = (ActivityManager) mContext
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 传入要取的最大个数，和flag
        List<ActivityManager.RecentTaskInfo> recentTasks = am
                .getRecentTasks(numTasks, 0);
        return recentTasks;
    }

    /**
     * getHitRect gives the slot's bounds relative to its parent. offsetTo moves that rectangle to
     * the slot's on-screen position, keeping its size, so it can be compared with the event's raw
     * coordinates.
     */
    private boolean hitDetect(MotionEvent event, int i) {
        Rect frame = new Rect();
        layout_area[i].getHitRect(frame);
        int[] point = new int[2];
        layout_area[i].getLocationOnScreen(point);
        frame.offsetTo(point[0], point[1]);
        return frame.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Cancelling the previous set also fires its end listener, which returns the previously
     * touched slot to scale 1 before the new slot pulses.
     */
    private void playAnimator(final int i) {
        if (mLastTouchIcon == i) {
            return;
        }
        if (mAnimatorPress != null && mAnimatorPress.isRunning()) {
            scaleYAnim.cancel();
            scaleXAnim.cancel();
            mAnimatorPress.cancel();
        }
        playVibrator(i);
        mAnimatorPress = new AnimatorSet();
        // Over 400 ms, X scales through 1, 1.05, 1.5, 1 and Y through 1, 1.05, 1.3, 1, so the slot
        // ends at its normal size.
        scaleXAnim = ObjectAnimator.ofFloat(layout_area[i], "scaleX", 1f, 1.05f, 1.5f, 1f);
        scaleYAnim = ObjectAnimator.ofFloat(layout_area[i], "scaleY", 1f, 1.05f, 1.3f, 1f);
        mAnimatorPress.setDuration(400);
        mAnimatorPress.setInterpolator(new DecelerateInterpolator(2.0f));

        mAnimatorPress.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout_area[i].setScaleX(1f);
                layout_area[i].setScaleY(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mAnimatorPress.play(scaleXAnim).with(scaleYAnim);
        mAnimatorPress.start();
    }

    private void playVibrator(int i) {
        // Vibrates for 150 ms only when the shake setting is on and the slot is visible, so empty
        // slots stay silent.
        if (mIsShake && layout_area[i].getVisibility() == View.VISIBLE) {
            mVib.vibrate(150);
        }
    }

    /**
     * Shared by both loaders, the slot click listeners and the UP handler. Slot i always shows
     * items.get(i).
     */
    List<RecentTaskItem> items = new ArrayList<RecentTaskItem>();
    boolean isgoing = false;

    /***
     * 显示最近应用一组图标排布和逻辑
     */
    private List<RecentTaskItem> getRecetTaskItems() {
        if (isgoing == false) {
            isgoing = true;

            // A MAIN/LAUNCHER query used below to check that a recent task's package has a
            // launcher entry.
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            items.clear();
            // Asks for up to 20 recent tasks. Only the first mIconNum that pass the filters are
            // shown.
            List<ActivityManager.RecentTaskInfo> recentTasksInfos = getRecentTasks(20);
            for (int i = 0; i < recentTasksInfos.size(); i++) {
                ActivityManager.RecentTaskInfo recentInfo = recentTasksInfos
                        .get(i);
                if (null == recentInfo || null == recentInfo.baseIntent) {
                    continue;
                }
                String pkgName = recentInfo.baseIntent.getComponent()
                        .getPackageName();
                String clsName = recentInfo.baseIntent.getComponent()
                        .getClassName();
                Intent baseIntent = recentInfo.baseIntent;
                // For one specific package, the task's original activity is used to build a fresh
                // launcher intent instead of its base intent.
                if (pkgName.equals("com.lenovo.ideafriend")) {
                    if (recentInfo.origActivity != null) {
                        clsName = recentInfo.origActivity.getClassName();
                        baseIntent = new Intent(Intent.ACTION_MAIN, null);
                        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        baseIntent.setClassName(pkgName, clsName);
                    }
                }

                // 排除usb信息
                if (clsName
                        .equals("com.android.settings.deviceinfo.UsbConnectionActivity")
                        || clsName.equals("com.lenovo.install.InstallActivity")) {
                    continue;
                }

                ShortcutInfo shortcutInfo = mLauncher.getModel().getShortcutInfo(
                        mPackageManager, baseIntent, mLauncher);
                // Tasks without a shortcut, or belonging to the launcher's own package, are
                // skipped.
                if (shortcutInfo != null
                        && recentInfo.baseIntent.getComponent() != null
                        && recentInfo.baseIntent.getComponent()
                                .getPackageName() != null
                        && !recentInfo.baseIntent.getComponent()
                                .getPackageName()
                                .equals(mLauncher.getPackageName())) {
                    ResolveInfo resolveInfo = null;
                    // All launcher activities are queried again for each task. The task is kept
                    // only if one of them belongs to the same package.
                    List<ResolveInfo> rList = mPackageManager
                            .queryIntentActivities(intent, 0);
                    if (rList != null && rList.size() > 0) {
                        for (ResolveInfo tempRi : rList) {
                            if (tempRi != null
                                    && tempRi.activityInfo != null
                                    && tempRi.activityInfo.applicationInfo != null
                                    && pkgName
                                            .equals(tempRi.activityInfo.applicationInfo.packageName)) {

                                resolveInfo = tempRi;
                                break;
                            }

                        }

                    }
                    if (resolveInfo != null && shortcutInfo.title != null) {

                        items.add(new RecentTaskItem(mLauncher, mPackageManager, shortcutInfo, baseIntent, false));
                    }

                }
            }
            // Same slot fill as getCommonUseApp: up to mIconNum shown, the rest hidden.
            int N;
            if (items.size() >= mIconNum) {
                N = mIconNum;
            } else {
                N = items.size();
            }
            for (int i = 0; i < N; i++) {
                imageApp[i].setImageDrawable(items.get(i).icon);
                image_text[i].setText(items.get(i).label);
                layout_area[i].setVisibility(View.VISIBLE);
            }
            if (items.size() < mIconNum) {
                for (int i = items.size(); i < mIconNum; i++) {
                    if (i == 0) {
                        i = 0;
                    }
                    layout_area[i].setVisibility(View.INVISIBLE);
                }
            }
            isgoing = false;
            return items;
        } else {
            return null;
        }

    }

    /**
     * Falls back to the first launcher activity of the intent's package. If none resolves, nothing
     * happens. If that start also fails, a toast is shown.
     */
    private void safelyStartActivity(Intent intent) {
        ComponentName mComponetName = startActivityFromPkg(intent
                .getComponent().getPackageName());
        if (mComponetName != null) {
            try {
                Intent mIntent = new Intent("android.intent.action.MAIN");
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setComponent(mComponetName);
                mContext.startActivity(mIntent);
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
     * Returns the first MAIN/LAUNCHER activity found for the package, or null if there is none.
     */
    private ComponentName startActivityFromPkg(String packageName) {
        ComponentName mComponent = null;
        PackageManager pm = mContext.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(packageName);
        List<ResolveInfo> appList = pm.queryIntentActivities(i,
                PackageManager.GET_RESOLVED_FILTER);
        if (appList != null && !appList.isEmpty()) {
            ResolveInfo mInfo = appList.get(0);
            mComponent = new ComponentName(mInfo.activityInfo.packageName,
                    mInfo.activityInfo.name);
        }
        return mComponent;
    }
}
