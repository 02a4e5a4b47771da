/*
 * Shows a preview of one wallpaper, found by the identity and content type in the launching
 * intent, and lets the user blur it, send it to cropping, delete it, or apply it to the desktop
 * and/or lock screen. LoadWallpapperAsyncTask fills mSourceImage off the UI thread, and the apply
 * button and the crop and blur menu items wait for it. The blur handlers keep mBlurRadius and
 * mBlurImage, which SetWallpaperAsyncTask reads when applying. The apply targets come from a
 * stored preference that is read on every resume and whenever the mode dialog reports a change.
 */
package com.lenovo.launcher.theme;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.lockscreen.Blur;
import com.lenovo.launcher.lockscreen.ScalingUtilities;
import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Manager.ContentType;
import com.lenovo.launcher.theme.data.Wallpaper;
import com.lenovo.launcher.theme.util.LogUtil;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.umeng.analytics.MobclickAgent;

public class PreviewActivity extends Activity implements WallpaperSetModeDialogFragment.OnWallpaperModeChangedListener{

	public final static String TAG = "PreviewActivity";
	public static final String EXTRA_BLUR_RADIUS = "blurRadius";

    private ImageView mImageView;
    private Button mWallButton;
    private ProgressBar mLoadingProgress;

    private Wallpaper mWallpaper;
    private Bitmap mSourceImage;
    private Menu mMenu;
    protected ProgressDialog mProgressDialog;

	/**
	 * Apply targets passed to SetWallpaperAsyncTask. Both start true, but checkWallpaperMode
	 * overwrites them in onResume; a stored mode outside 0–2 leaves them as they were.
	 */
	protected boolean mLockScreenSelect = true;
	protected boolean mDesktopSelect = true;
    private Button mShowMenuButton;
	private RelativeLayout mMenuContainer;


	/**
	 * Static, so they are shared by every instance. onCreate sets them from the default display's
	 * metrics.
	 */
	protected static int mScreenWidth;
	protected static int mScreenHeight;
	/**
	 * Last blurred bitmap, or null when no blur is chosen. A non-null value makes the apply task
	 * use the blurred image. mBlurRadius is 0, 6, 12 or 24, set from the blur menu.
	 */
	private Bitmap mBlurImage;
	private int mBlurRadius = 0;

	/**
	 * Analytics label for a blur radius. Any radius other than 6, 12 or 24 maps to "None".
	 */
	protected static String getBlurLevel(int blurRadius) {
		return blurRadius == 6 ? "Light" 
				: (blurRadius == 12 ? "Moderate" 
						: (blurRadius == 24 ? "Heavy" : "None"));
	}

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only phones are locked to portrait; tablets keep whatever orientation they have.
        if (!Constants.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setTheme(R.style.Theme_LeLauncher_Holo_ThemeCenter_Custom_ActionBar_Overlay);
        setContentView(R.layout.third_wallpaper_preview);

        ActionBar actionbar = getActionBar();

		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.desktop_preview);



        String identity = null;
        ContentType type = null;

        Intent intent = getIntent();
        // If the identity extra is missing, mWallpaper stays null. Loading then yields no image,
        // so the apply button and the crop and blur items stay disabled.
        if (intent != null) {
            identity = intent.getStringExtra("EXTRA_INDENTITY");
            if (identity != null) {
                type = (ContentType) intent.getSerializableExtra("EXTRA_CONTENT_TYPE");
                mWallpaper = (Wallpaper) Manager.getInstance(this).getContent(type, identity);
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        LogUtil.LOGD(TAG, mScreenWidth + "X" + mScreenHeight);

        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        mLoadingProgress = (ProgressBar) findViewById(R.id.pb_loading);

        mWallButton = (Button) findViewById(R.id.wallsetloadButton);

        mImageView = (ImageView) findViewById(R.id.preview_image);

        mWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the image has loaded. The button is disabled first so a
                // second task cannot start, and the task gets the target flags as they are at
                // click time.
                if (mSourceImage != null) {
                	mWallButton.setEnabled(false);
                    showProgressDialog();
                    new SetWallpaperAsyncTask(mDesktopSelect, mLockScreenSelect).execute();
                }
            }
        });

        mMenuContainer = (RelativeLayout) findViewById(R.id.menuContainer);
		// The apply-mode chooser is shown only when Utilities.isNeedLockScreen() is true;
		// otherwise the stored mode is still read but cannot be changed here.
		if(Utilities.isNeedLockScreen()){
	        mMenuContainer.setVisibility(View.VISIBLE);
	        mMenuContainer.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v) {
	        		showMenuDialog();
	        	}
	        });
		}else{
			mMenuContainer.setVisibility(View.GONE);
		}

        mShowMenuButton = (Button)findViewById(R.id.showMenuButton);
       


        // Started last because onPreExecute touches the progress bar and button found above.
        new LoadWallpapperAsyncTask().execute();
    }




	/**
	 * Reads "WallpaperApplyMode" (default 0, desktop only) and updates both the button label and
	 * the target flags together.
	 */
	private void checkWallpaperMode(){

		// 0: desktop only, 1: lock screen only, 2: both
		int mode = getSharedPreferences("com.lenovo.launcher.theme", 0).getInt("WallpaperApplyMode", 0);
		switch(mode){
		case 0:
			mShowMenuButton.setText(R.string.wallpaper_apply_mode_desktop);
			mDesktopSelect = true;
			mLockScreenSelect = false;
			break;
		case 1:
			mShowMenuButton.setText(R.string.wallpaper_apply_mode_lock);
			mDesktopSelect = false;
			mLockScreenSelect = true;
			break;
		case 2:
			mShowMenuButton.setText(R.string.wallpaper_apply_mode_all);
			mDesktopSelect = true;
			mLockScreenSelect = true;
			break;
		}

	}
	

    /**
     * The delete item shows only when the wallpaper allows deletion. Crop and blur are left as the
     * menu resource declares unless the image is already loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.preview_activity_menu, menu);
        mMenu = menu;
        MenuItem item = menu.findItem(R.id.menu_delete);
        if (mWallpaper != null && mWallpaper.canDelete()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        if (mSourceImage != null) {
            menu.findItem(R.id.menu_crop).setEnabled(true);
            menu.findItem(R.id.menu_blur).setEnabled(true);
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Asks for confirmation, then deletes using the content type read again from the
            // intent and closes the preview.
            case R.id.menu_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.theme_delete))
                .setNegativeButton(getString(R.string.result_cancel), null)
                .setPositiveButton(getString(R.string.result_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ContentType type = (ContentType) getIntent().getSerializableExtra("EXTRA_CONTENT_TYPE");
                        Manager.getInstance(PreviewActivity.this).deleteContent(type, mWallpaper);
                        finish();
                    }
                });
                builder.show();
                break;
            // Passes identity, type and the current blur radius to CropActivity and closes this
            // screen. mWallpaper is non-null here because this item is enabled only after a
            // successful load.
            case R.id.menu_crop:
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("EXTRA_INDENTITY", mWallpaper.getIdentity());
                intent.putExtra("EXTRA_CONTENT_TYPE", getIntent().getSerializableExtra("EXTRA_CONTENT_TYPE"));
                intent.putExtra(EXTRA_BLUR_RADIUS, mBlurRadius);
                startActivity(intent);
                finish();
                break;
            // Clearing mBlurImage makes the apply task use the unblurred original again.
            case R.id.blur_none:
            	item.setChecked(true);
            	mBlurRadius = 0;
            	mBlurImage = null;
            	mImageView.setImageBitmap(mSourceImage);
                break;
            // The radius must be set before blurWallpaper, which reads mBlurRadius for both the
            // scale and the blur.
            case R.id.blur_light:
            	item.setChecked(true);
            	mBlurRadius = 6;
            	mImageView.setImageBitmap(blurWallpaper(mSourceImage));
                break;
            case R.id.blur_moderate:
            	item.setChecked(true);
            	mBlurRadius = 12;
            	mImageView.setImageBitmap(blurWallpaper(mSourceImage));
                break;
            case R.id.blur_heavy:
            	item.setChecked(true);
            	mBlurRadius = 24;
            	mImageView.setImageBitmap(blurWallpaper(mSourceImage));
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }
    
    /**
     * Shrinks the image by getBlurScale before blurring. For example, at radius 12 a 1080-wide
     * image becomes 54 wide, and fastblur then runs on that small copy. The result is kept in
     * mBlurImage and is much smaller than the source; the apply task scales it back up.
     */
    private Bitmap blurWallpaper(Bitmap sourceImage) {
    	float scale = 1.0f / getBlurScale(mBlurRadius);
    	Bitmap scaleWallpaper = ScalingUtilities.createScaledBitmapByWidth(sourceImage, (int)(sourceImage.getWidth() * scale), ScalingUtilities.ScalingLogic.CROP);
    	mBlurImage = Blur.fastblur(this, scaleWallpaper, mBlurRadius);
    	return mBlurImage;
    }
    
    /**
     * Downscale divisor per radius: 6→10, 12→20, 24→30, anything else→1.
     */
    protected static float getBlurScale(int blurRadius) {
    	return blurRadius == 6 ? 10.0f : (blurRadius == 12 ? 20.0f : (blurRadius == 24 ? 30.0f : 1.0f));
    }

    /**
     * doInBackground writes mSourceImage directly and returns null. onPostExecute therefore reads
     * the field, not its argument. If no bitmap loads, the spinner stays visible and the button
     * stays disabled.
     */
    private class LoadWallpapperAsyncTask extends AsyncTask<Void, Integer, Bitmap> {

        public LoadWallpapperAsyncTask() {
        }
        @Override
        protected void onPreExecute() {
            mLoadingProgress.setVisibility(View.VISIBLE);
            mWallButton.setEnabled(false);
        }
        @Override
        protected Bitmap doInBackground(Void... arg0) {

            if (mWallpaper != null) {
                mSourceImage = mWallpaper.loadWallpaper(PreviewActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap wallpaper) {

            if (mSourceImage != null) {
                mImageView.setImageBitmap(mSourceImage);
                mImageView.setMinimumWidth(mSourceImage.getWidth());
                mImageView.setMinimumHeight(mSourceImage.getHeight());
                mLoadingProgress.setVisibility(View.GONE);
                mWallButton.setEnabled(true);
                // The menu may not exist yet; onCreateOptionsMenu then enables these items.
                if (mMenu != null) {
                    mMenu.findItem(R.id.menu_crop).setEnabled(true);
                    mMenu.findItem(R.id.menu_blur).setEnabled(true);
                }
            }
        }

    }

    /**
     * The target flags are captured when the task is built, so later mode changes do not affect a
     * running apply.
     */
    private class SetWallpaperAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private boolean mbDesktop;
		private boolean mbLockscreen;

        public SetWallpaperAsyncTask(boolean desktop, boolean lockscreen) {
			mbDesktop = desktop;
			mbLockscreen = lockscreen;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean result = false;
            Bitmap bitmap = null;
            try {
				// Starts as true; only an exception makes it false. A crop that returns null
				// returns false at once and also skips the storing step at the end.
				result = true;
				
				// Blurred path: the unblurred original is stored first, before mSourceImage is
				// replaced. The small blurred bitmap is then scaled to the source width (for
				// example 54→1080) so the rest of the task applies it at full width.
				if (mBlurImage != null && mSourceImage != null) {
					if (mWallpaper != null && mWallpaper.canStore()) {
                        WallpaperUtils.storeWallpaper(mSourceImage, Constants.getAppliedWallpaperPath(), mWallpaper.getName() + ".jpg");
					}
                    mSourceImage = ScalingUtilities.createScaledBitmapByWidth(mBlurImage, mSourceImage.getWidth(), ScalingUtilities.ScalingLogic.CROP);
				}

				// Display size and wallpaper dimension, used only in the isYogaTablet2 branches.
				int horizontalWidth = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getDisplayWidth();
				int horizontalHeight = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getDisplayHeight();
				int dimensionWidth = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getWallpaperDimensionWidth();
				int dimensionHeight = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getWallpaperDimensionHeight();

				if(mbDesktop){

					if(Utilities.isYogaTablet2()){
						// An image already at the wallpaper dimension is set unchanged. Otherwise
						// the centre is cropped to the display's width/height ratio, for example
						// 1.6 for 2560×1600.
						if(dimensionWidth == mSourceImage.getWidth() && dimensionHeight == mSourceImage.getHeight()){
							WallpaperUtils.setDesktopWallpaper(PreviewActivity.this, mSourceImage);
						}else{
							bitmap = crop(mSourceImage, ((float) horizontalWidth) / horizontalHeight);
							if(bitmap == null){
								return false;
							}
							WallpaperUtils.setDesktopWallpaper(PreviewActivity.this, bitmap);
							// Bitmap.createBitmap can return the source itself when the region
							// covers the whole bitmap. Dropping the reference keeps mSourceImage
							// from being recycled while later steps still use it.
							if (bitmap == mSourceImage) {
								bitmap = null;
							}
	
						    if (bitmap != null && !bitmap.isRecycled()) {
						        bitmap.recycle();
						        bitmap = null;
						    }
						}

					}else{
						WallpaperUtils.setDesktopWallpaper(PreviewActivity.this, mSourceImage);
					}
				}

                if (mbLockscreen) {
                	if(Utilities.isYogaTablet2()){


						// On this tablet the lock screen gets two images. This one is portrait:
						// the ratio is inverted, and it is scaled to height×width before being
						// written as a byte stream.
						bitmap = crop(mSourceImage, ((float) horizontalHeight) / horizontalWidth);
						if(bitmap == null){
							return false;
						}
						bitmap = WallpaperUtils.zoomBitmapAll(bitmap,
								horizontalHeight, horizontalWidth);
						WallpaperUtils.setLockScreenStreamByteFile(PreviewActivity.this,bitmap);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}





						// Landscape lock-screen image. It is scaled directly when it matches the
						// wallpaper dimension; otherwise it is centre-cropped to the display ratio
						// first, then scaled.
						if(dimensionWidth == mSourceImage.getWidth() && dimensionHeight == mSourceImage.getHeight()){
							bitmap = WallpaperUtils.zoomBitmapAll(mSourceImage,
									horizontalWidth, horizontalHeight);

							WallpaperUtils.setHorizontalLockScreenWallpaper(PreviewActivity.this, bitmap);
						    if (bitmap != null && !bitmap.isRecycled()) {
						        bitmap.recycle();
						        bitmap = null;
						    }
						}else{

							bitmap = crop(mSourceImage, ((float) horizontalWidth) / horizontalHeight);
							if(bitmap == null){
								return false;
							}
							bitmap = WallpaperUtils.zoomBitmapAll(bitmap,
									horizontalWidth, horizontalHeight);
							WallpaperUtils.setHorizontalLockScreenWallpaper(PreviewActivity.this, bitmap);
							if (bitmap == mSourceImage) {
								bitmap = null;
							}

						    if (bitmap != null && !bitmap.isRecycled()) {
						        bitmap.recycle();
						        bitmap = null;
						    }
						}


					}else{
						// On other devices the image is handed over as is, and two Settings.System
						// values are written; this needs the platform's write-settings permission.
						WallpaperUtils.selectLockScreenWallpaper(PreviewActivity.this, mSourceImage);



						Settings.System.putInt(getContentResolver(), "lock_screen_wallpaper_set_flag", 2);
						Settings.System.putInt(getContentResolver(), "lock_screen_wallpaper_changed",	1);
					}
                }
            }catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
			// When no blur was chosen the original is stored here, after applying, even if
			// applying threw; the blurred path already stored the original above. The saving
			// thread recycles what it gets, and the original is still on screen, so it gets a copy.
			if (mWallpaper != null && mWallpaper.canStore() && mBlurImage == null && mSourceImage != null) {
				WallpaperUtils.storeWallpaper(mSourceImage.copy(mSourceImage.getConfig(), false), Constants.getAppliedWallpaperPath(), mWallpaper.getName() + ".jpg");
			}
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // The same success message is set whatever the result. Blur analytics are sent only
            // for a non-zero radius. finish() leads to onDestroy, which dismisses the dialog.
            mProgressDialog.setMessage(getResources().getString(R.string.wallsetsuccess));
            if (mBlurRadius != 0) {
            	UmengHelper.onSwitchCommit(PreviewActivity.this, "GaussianWallpaper", getBlurLevel(mBlurRadius));
            }
            finish();
        }
    }

    /**
     * Crops the centre of the bitmap to the given width/height ratio.
     */
    public Bitmap crop(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int retX = w / 2;
        int retY = h / 2;

        int cropHeight = h;
        int cropWidth = w;
        if (((float) w) / h > ratio) {
            cropWidth = (int) (cropHeight * ratio);
        } else {
            cropHeight = (int) (cropWidth / ratio);
        }

        int x = retX - cropWidth / 2;
        int y = retY - cropHeight / 2;

        Bitmap cutImage = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
        return cutImage;
    }

    /**
     * Non-cancelable spinner, so the user cannot leave while the apply task runs.
     */
    public void showProgressDialog() {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.wallperviewsetting));
        mProgressDialog.show();
    }

    /**
     * Does nothing when the dialog is absent or not showing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {

        // Only drops the reference; the bitmap is not recycled here.
        if (mSourceImage != null && !mSourceImage.isRecycled()) {
            mSourceImage = null;
        }
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sets the success text, hides the dialog if shown, and re-enables the apply button.
     */
    public void processdialog() {
        mProgressDialog.setMessage(getResources().getString(R.string.wallsetsuccess));
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mWallButton.setEnabled(true);
    }

	/**
	 * The dialog fragment reports a new choice through onModeChanged.
	 */
	public void showMenuDialog(){

		DialogFragment newFragment = WallpaperSetModeDialogFragment.newInstance();
		newFragment.show(getFragmentManager(), "dialog");
	}
	@Override
	public void onModeChanged(){
		checkWallpaperMode();
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reading here picks up a mode saved while this screen was in the background.
		checkWallpaperMode();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
