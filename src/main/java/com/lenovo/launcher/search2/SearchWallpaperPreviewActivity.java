package com.lenovo.launcher.search2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.ui.WallpaperPreviewer;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SearchWallpaperPreviewActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Only three preview images exist, so the pager may ask for positions 0 to 2 only.
     */
    private static final int[] PREVIEW_APPS_RES = {R.drawable.search_preview_apps1, R.drawable.search_preview_apps2,
            R.drawable.search_preview_apps3};
    private WallpaperPreviewer mPreviewer;
    private WallpaperLoader mLoader = new WallpaperLoader();
    private WallpaperContainer.Wallpaper mWallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_wallpaper_preview);
        mPreviewer = (WallpaperPreviewer) findViewById(R.id.wallpaper_previewer);
        // Needs a "wallpaper" extra; if it is missing, mWallpaper.title on the next line throws.
        mWallpaper = getIntent().getParcelableExtra("wallpaper");


        UmengHelper.onSwitchCommit(this, "Find_Preview_WallPaper", String.valueOf(mWallpaper.title));
        
        Button back = (Button) findViewById(R.id.btn_back);
        Button apply = (Button) findViewById(R.id.btn_apply);
        back.setOnClickListener(this);
        apply.setOnClickListener(this);
        int desiredWidth = getWallpaperDesiredMinimumWidth();
        int desiredHeight = getWallpaperDesiredMinimumHeight();
        // The image is resized and center-cropped to the size the system wallpaper asks for, so
        // the preview matches what would be applied.
        PicassoUtil.gen(this).load(mWallpaper.url).resize(desiredWidth, desiredHeight).centerCrop().into(mLoader);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_apply:
                if (mWallpaper != null) {
                    WallpaperSetter.set(this, mWallpaper, false, null);
                }
                break;
        }
    }

    /**
     * Builds the preview pages on top of the wallpaper, one fragment per position.
     */
    private class ScreenAdapter extends WallpaperPreviewer.PreviewContentAdapter {

        private ScreenAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new ScreenFragment(position);
        }
    }

    /**
     * The position goes in through the arguments, so a fragment recreated by the system (with the
     * public no-argument constructor) gets its index back.
     */
    public static class ScreenFragment extends Fragment {
        private int mIndex;

        public ScreenFragment() {
        }

        private ScreenFragment(int pos) {
            Bundle args = new Bundle();
            args.putInt("index", pos);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mIndex = getArguments().getInt("index");
            View contentView = inflater.inflate(R.layout.search_wallpaper_preview_apps, container, false);
            ImageView apps = (ImageView) contentView.findViewById(R.id.preview_apps);
            apps.setImageResource(PREVIEW_APPS_RES[mIndex]);
            return contentView;
        }
    }

    /**
     * The pages are added only after the bitmap has loaded; if loading fails, no pages are ever
     * shown.
     */
    private class WallpaperLoader implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mPreviewer.setWallpaper(bitmap);
            mPreviewer.setPreviewAdapater(new ScreenAdapter(getSupportFragmentManager()));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
