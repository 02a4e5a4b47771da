/*
 * Loads the wallpaper named by the intent on a background task, blurs it by the radius the preview
 * passed, and shows it in a CropView whose frame shape follows the current step. The apply mode
 * stored by WallpaperSetModeDialogFragment decides which steps run: each tap on the button takes
 * the crop for the step shown and either moves to the next step or starts SetWallpaperTask. That
 * task applies the kept crops behind a progress dialog that cannot be cancelled, then finishes the
 * activity. onDestroy clears both kept crops.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lenovo.launcher.lockscreen.Blur;
import com.lenovo.launcher.lockscreen.ScalingUtilities;
import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Manager.ContentType;
import com.lenovo.launcher.theme.data.Wallpaper;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Lets the user choose the part of a wallpaper to apply, with the blur chosen in the preview.
 * For the desktop the frame has the shape of the suggested wallpaper size, for the lock screen
 * the shape of the screen; when both are to be set (the apply mode of the preview), the desktop
 * part is chosen first and kept in WallpaperUtils while the lock screen part is chosen.
 */
public class CropActivity extends Activity {
    public static final String TAG = "CropActivity";

    private Wallpaper mWallpaper;
    private int mBlurRadius;
    private boolean mDesktop;
    private boolean mLockScreen;
    /** True while the lock screen part is chosen. */
    private boolean mCroppingLockScreen;

    private Bitmap mSourceImage;
    private CropView mCropView;
    private ProgressBar mLoadingProgress;
    private Button mButton;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Constants.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set before any view is created, so the views below are built with this theme.
        setTheme(R.style.Theme_LeLauncher_Holo_ThemeCenter_Custom_ActionBar_Overlay);

        Intent intent = getIntent();
        String identity = intent.getStringExtra(Constants.EXTRA_INDENTITY);
        // Without an identity mWallpaper stays null. The load task then returns null and the
        // button is never enabled.
        if (identity != null) {
            ContentType type = (ContentType) intent.getSerializableExtra(Constants.EXTRA_CONTENT_TYPE);
            mWallpaper = (Wallpaper) Manager.getInstance(this).getContent(type, identity);
        }
        mBlurRadius = intent.getIntExtra(PreviewActivity.EXTRA_BLUR_RADIUS, 0);

        // Same modes as the preview: 0 desktop, 1 lock screen, 2 both.
        int mode = getSharedPreferences(WallpaperSetModeDialogFragment.SHARE_PRE_NAME, 0).getInt(
                WallpaperSetModeDialogFragment.SHARE_PRE_KEY_WALLPAPER_MODE,
                WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_DEFAULT);
        // The three modes, traced: desktop gives mDesktop true and mLockScreen false; lock gives
        // false and true; any other value (both) gives true and true. The lock screen step comes
        // first only when the desktop is not set.
        mDesktop = mode != WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_LOCK;
        mLockScreen = mode != WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_DESKTOP;
        mCroppingLockScreen = !mDesktop;

        FrameLayout root = new FrameLayout(this);
        mCropView = new CropView(this);
        root.addView(mCropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLoadingProgress = new ProgressBar(this);
        root.addView(mLoadingProgress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mButton = new Button(this);
        // Stays disabled until the load task has shown an image, because getCroppedBitmap needs
        // one.
        mButton.setEnabled(false);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCropChosen();
            }
        });
        root.addView(mButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Sets the title, button label and frame ratio for the first step. CropView keeps the
        // ratio until it has both an image and a size.
        showStep();

        // Created here but shown only after the last step, so onDestroy can ask isShowing even
        // when nothing was applied.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        new LoadWallpaperTask().execute();
    }

    private void showStep() {
        getActionBar().setTitle(mCroppingLockScreen ? R.string.wallpaper_apply_mode_lock
                : R.string.wallpaper_apply_mode_desktop);
        // The button says "next" only on the desktop step when a lock screen step follows.
        // Otherwise this step is the last, and the button applies.
        mButton.setText(!mCroppingLockScreen && mLockScreen ? R.string.crop_next : R.string.apply);
        WallpaperDimensionUtil dimension = WallpaperDimensionUtil.getInstance(this);
        if (mCroppingLockScreen) {
            // the screen upright: short side by long side
            mCropView.setRatio(((float) dimension.getDisplayHeight()) / dimension.getDisplayWidth());
        } else {
            // The frame follows the suggested wallpaper size; for example, 2160 by 1920 gives a
            // ratio of 1.125, a frame slightly wider than tall.
            mCropView.setRatio(((float) dimension.getWallpaperDimensionWidth())
                    / dimension.getWallpaperDimensionHeight());
        }
    }

    private void onCropChosen() {
        // Taken at the picture's resolution from wherever the frame is now.
        Bitmap crop = mCropView.getCroppedBitmap();
        if (!mCroppingLockScreen) {
            // Kept in WallpaperUtils, where SetWallpaperTask reads it later; the lock screen step
            // reuses the same view and image.
            WallpaperUtils.setDesktopCroppedBitmap(crop);
            if (mLockScreen) {
                mCroppingLockScreen = true;
                // showStep sets a new ratio, and setRatio lays the frame out again centred on the
                // picture, so the position chosen for the desktop is not carried over.
                showStep();
                return;
            }
        } else {
            WallpaperUtils.setLockScreencroppedBitmap(crop);
        }
        // Disabled so a second tap cannot start a second apply task while the first one runs.
        mButton.setEnabled(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.wallperviewsetting));
        mProgressDialog.show();
        new SetWallpaperTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both kept crops are dropped when the activity is destroyed, so a later crop starts
        // without them.
        WallpaperUtils.setDesktopCroppedBitmap(null);
        WallpaperUtils.setLockScreencroppedBitmap(null);
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Loads the full wallpaper and blurs it as the preview did, so the frame shows what is
     * applied.
     */
    private class LoadWallpaperTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            if (mWallpaper == null) {
                return null;
            }
            // Kept unblurred in the field; SetWallpaperTask stores this whole picture, not the
            // blurred one shown in the frame.
            mSourceImage = mWallpaper.loadWallpaper(CropActivity.this);
            if (mSourceImage == null || mBlurRadius == 0) {
                return mSourceImage;
            }
            // Shrinks the picture by the preview's blur scale, blurs the small copy, then scales
            // it back up to the source width, so the frame shows the same blur the preview showed.
            // For example, if getBlurScale gives 4, a picture 1080 wide is blurred at 270 wide and
            // returned at 1080 wide. Math.max keeps the small width at least 1 for tiny pictures.
            float scale = 1.0f / PreviewActivity.getBlurScale(mBlurRadius);
            Bitmap small = ScalingUtilities.createScaledBitmapByWidth(mSourceImage,
                    Math.max(1, (int) (mSourceImage.getWidth() * scale)), ScalingUtilities.ScalingLogic.CROP);
            Bitmap blurred = Blur.fastblur(CropActivity.this, small, mBlurRadius);
            return ScalingUtilities.createScaledBitmapByWidth(blurred, mSourceImage.getWidth(),
                    ScalingUtilities.ScalingLogic.CROP);
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // On a failed load the spinner stays and nothing can be applied.
            if (image != null) {
                mLoadingProgress.setVisibility(View.GONE);
                mCropView.setImage(image);
                mButton.setEnabled(true);
            }
        }
    }

    private class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // An exception in either apply step only turns the result false; the storing below
            // still runs.
            boolean result = true;
            try {
                // The desktop is applied first, then the lock screen, each from the crop its own
                // step kept. In desktop-only mode the lock screen crop is never read.
                if (mDesktop) {
                    WallpaperUtils.setDesktopWallpaper(CropActivity.this,
                            WallpaperUtils.getDesktopCroppedBitmap());
                }
                if (mLockScreen) {
                    WallpaperUtils.selectLockScreenWallpaper(CropActivity.this,
                            WallpaperUtils.getLockScreencroppedBitmap());
                    // Written only after selectLockScreenWallpaper returns without throwing.
                    Settings.System.putInt(getContentResolver(), "lock_screen_wallpaper_set_flag", 2);
                    Settings.System.putInt(getContentResolver(), "lock_screen_wallpaper_changed", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            // A net wallpaper is kept among the local ones, whole and unblurred; the saving
            // thread recycles the bitmap it gets, so it gets a copy.
            if (mWallpaper.canStore()) {
                WallpaperUtils.storeWallpaper(mSourceImage.copy(mSourceImage.getConfig(), false),
                        Constants.getAppliedWallpaperPath(), mWallpaper.getName() + ".jpg");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.setMessage(getString(R.string.wallsetsuccess));
            // The blur level is logged only when the preview applied a blur.
            if (mBlurRadius != 0) {
                UmengHelper.onSwitchCommit(CropActivity.this, "GaussianWallpaper",
                        PreviewActivity.getBlurLevel(mBlurRadius));
            }
            // Finishing leads to onDestroy, which dismisses the dialog and drops both kept crops.
            finish();
        }
    }

    /**
     * Shows a picture fitted into the view with a frame of a fixed shape over it, as large as
     * the picture allows; the frame is dragged to choose the part inside it.
     */
    static class CropView extends View {
        private final Paint mShadePaint = new Paint();
        private final Paint mFramePaint = new Paint();
        /**
         * Where the fitted picture sits, in view coordinates.
         */
        private final RectF mImageRect = new RectF();
        /**
         * The frame, in view coordinates. layoutRects and the drag clamp both keep it inside
         * mImageRect.
         */
        private final RectF mCropRect = new RectF();
        private Bitmap mBitmap;
        /**
         * Frame width over height. The frame is square until setRatio is called.
         */
        private float mRatio = 1.0f;
        /**
         * The last touch point, so each move adds only the distance since the previous event.
         */
        private float mLastX;
        private float mLastY;

        CropView(Context context) {
            super(context);
            // Translucent black, drawn over the picture outside the frame.
            mShadePaint.setColor(0x99000000);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            // A 2 dp stroke converted to pixels, for example 3 px at density 1.5.
            mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        void setImage(Bitmap bitmap) {
            mBitmap = bitmap;
            layoutRects();
        }

        /**
         * The frame's width divided by its height.
         */
        void setRatio(float ratio) {
            mRatio = ratio;
            layoutRects();
        }

        /**
         * The part of the picture inside the frame, at the picture's resolution.
         */
        Bitmap getCroppedBitmap() {
            // Picture pixels per view pixel. The picture is scaled evenly, so the width alone
            // gives this value. For example, a picture 2000 wide shown 1000 wide gives 2, and a
            // frame starting 50 px into the picture crops from x = 100.
            float scale = mBitmap.getWidth() / mImageRect.width();
            int x = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scale));
            int y = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scale));
            // Clamped so rounding never reaches past the picture's right or bottom edge, and so
            // the size is at least 1, which createBitmap requires.
            int w = Math.max(1, Math.min(mBitmap.getWidth() - x, Math.round(mCropRect.width() * scale)));
            int h = Math.max(1, Math.min(mBitmap.getHeight() - y, Math.round(mCropRect.height() * scale)));
            return Bitmap.createBitmap(mBitmap, x, y, w, h);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The fit depends on the view size, so both rects are rebuilt whenever it changes.
            layoutRects();
        }

        private void layoutRects() {
            // There is nothing to lay out until both an image and a measured size exist. Whichever
            // of setImage, setRatio or onSizeChanged comes last does the work.
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Uses the smaller of the two ratios, so the whole picture fits, centred, with empty
            // bands on one axis. For example, a 2000 by 1000 picture in a 1000 by 1600 view scales
            // by 0.5 to 1000 by 500.
            float scale = Math.min(((float) getWidth()) / mBitmap.getWidth(),
                    ((float) getHeight()) / mBitmap.getHeight());
            float w = mBitmap.getWidth() * scale;
            float h = mBitmap.getHeight() * scale;
            mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
                    (getHeight() + h) / 2);
            // The frame starts as wide as the picture; if that makes it taller than the picture,
            // it is made as tall as the picture instead. For example, with that 1000 by 500
            // picture and ratio 0.5625, full width needs a height of 1778, more than 500, so the
            // frame becomes about 281 by 500.
            float cropW = w;
            float cropH = w / mRatio;
            if (cropH > h) {
                cropH = h;
                cropW = h * mRatio;
            }
            // Centred on the picture, which discards any earlier drag.
            mCropRect.set(mImageRect.centerX() - cropW / 2, mImageRect.centerY() - cropH / 2,
                    mImageRect.centerX() + cropW / 2, mImageRect.centerY() + cropH / 2);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                // Returning true claims the gesture, so the move events that follow come here.
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getX() - mLastX;
                    float dy = event.getY() - mLastY;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // the frame stays on the picture
                    dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
                    dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
                    // For example, a frame 10 px from the picture's right edge that is dragged 30
                    // px to the right moves only 10 px.
                    mCropRect.offset(dx, dy);
                    invalidate();
                    return true;
                }
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            canvas.drawBitmap(mBitmap, null, mImageRect, null);
            // Draws four shade bands around the frame: full width above and below it, and frame
            // height to its left and right, so no band overlaps another. The outline is drawn
            // last, on top.
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect, mFramePaint);
        }
    }
}
