/*
 * Previews a wallpaper and its description on a LockscreenView, and lets the user enable it as the
 * lockscreen or cancel. The wallpaper bean comes from the intent under EXTRA_WALLPAPER. Its bitmap
 * comes from PicassoUtil.get when cached, and otherwise is loaded asynchronously into
 * WallpaperLoader, which stores it and enables the enable button. finish is overridden to play a
 * zoom-out on the content before the real finish.
 */
package com.lenovo.launcher.search2;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lenovo.launcher.lockscreen.Lockscreen;
import com.lenovo.launcher.lockscreen.LockscreenView;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class LockscreenPreviewActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_WALLPAPER = "wallpaper";
    public static final String EXTRA_WORDS = "words";
    public static final String TAG = "LockscreenPreview";
    /**
     * Must be in the launching intent. showLockscreen and onClick dereference it and its desc
     * without checks.
     */
    private WallpaperContainer.Wallpaper mWallpaperBean;
    /**
     * Null until a bitmap comes from the cache or the async load. onClick passes it to
     * Lockscreen.enableLockscreen.
     */
    private Bitmap mWallpaper;
    /**
     * Kept in a field so the same target object stays reachable for the activity's lifetime while
     * Picasso loads into it.
     */
    private WallpaperLoader mLoader = new WallpaperLoader();
    private LockscreenView mLockscreenView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lockscreen.logd(TAG, "Marek - onCreate lockscreen preview activity");
        overridePendingTransition(R.anim.lockscreen_preview_zoom_in, R.anim.lockscreen_preview_zoom_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().getDecorView().setBackgroundResource(getResources().getColor(android.R.color.transparent));
        showLockscreen();
    }

    private void showLockscreen() {
        mWallpaperBean = getIntent().getParcelableExtra(EXTRA_WALLPAPER);
        View lockscreen = LayoutInflater.from(this).inflate(R.layout.lockscreen_preview, null);
        mLockscreenView = (LockscreenView) lockscreen.findViewById(R.id.lockscreenView);
        mLockscreenView.setPreview(true);
        mLockscreenView.setWords(mWallpaperBean.desc.toString());
        // Cache hit: the wallpaper is applied at once and no network load or analytics event
        // happens.
        mWallpaper = PicassoUtil.get(mWallpaperBean.url);
        if (mWallpaper != null) {
            mLockscreenView.setWallpaper(mWallpaper);
            // The content view is not set yet, so look the button up in the inflated layout
            lockscreen.findViewById(R.id.enable).setEnabled(true);
        } else {
            // The load is posted so it runs after setContentView below. By then, findViewById in
            // onBitmapLoaded can locate the enable button.
            mLockscreenView.post(new Runnable() {
                @Override
                public void run() {
                    PicassoUtil.gen(LockscreenPreviewActivity.this)
                            .load(mWallpaperBean.url)
                            .into(mLoader);
                }
            });
        }
        setContentView(lockscreen);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loading);
        loadingImageView.setImageResource(R.drawable.search_topic_loading_ani_drawable);
        findViewById(R.id.enable).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Lockscreen.logd(TAG, "Marek - On restart lockscreen preview activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lockscreen.logd(TAG, "Marek - On resume " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lockscreen.logd(TAG, "Marek - On pause lockscreen preview activity");
        // The zoom transition is applied again on pause, as in onCreate.
        overridePendingTransition(R.anim.lockscreen_preview_zoom_in, R.anim.lockscreen_preview_zoom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lockscreen.logd(TAG, "Marek - On destroy lockscreen preview activity");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        } else if (v.getId() == R.id.enable) {
            // Passes the wallpaper's URL, the loaded bitmap and the description text to the
            // lockscreen, then closes the preview through the animated finish.
            Lockscreen.enableLockscreen(this, mWallpaperBean.url, mWallpaper, mWallpaperBean.desc.toString());
            finish();
        }
    }

    @Override
    public void finish() {
        // The real finish is delayed until the 300 ms zoom-out ends. Setting the decor alpha to 0
        // hides the window before it goes, and overridePendingTransition(0, 0) suppresses the
        // system exit animation. Each call starts a new zoom-out.
        Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.lockscreen_preview_zoom_out);
        zoomOut.setDuration(300);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getWindow().getDecorView().setAlpha(0);
                LockscreenPreviewActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        View content = findViewById(android.R.id.content);
        content.startAnimation(zoomOut);
    }

    private class WallpaperLoader implements Target {

        /**
         * A failed load leaves mWallpaper and the enable button unchanged.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            Log.d(TAG, "Marek - loadedFrom is " + loadedFrom);
            // isFinishing stays false during the 300 ms exit animation, because super.finish runs
            // only at its end. A bitmap arriving then is still applied.
            if (!isFinishing() && bitmap != null) {
                mWallpaper = bitmap;
                mLockscreenView.setLockscreenWallpaper(bitmap, true);
                findViewById(R.id.enable).setEnabled(true);
                // Only the asynchronous path records this event; a cache hit in showLockscreen
                // does not.
                String des = String.format("title:%s", mWallpaperBean.title);
                UmengHelper.onSwitchCommit(LockscreenPreviewActivity.this, "Find_Lockscreen_Enable_PIC", des);
            }
        }
    }
}
