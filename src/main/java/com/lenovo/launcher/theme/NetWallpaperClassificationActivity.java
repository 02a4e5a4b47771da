/*
 * Hosts a single FragmentWallpaperAlbum in the theme_home root view. It titles the action bar from
 * the "nm" extra and reports resume and pause to MobclickAgent analytics.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName: NetWallpaperClassificationActivity
 * @Description: Shows the network wallpapers of one classification
 */
public class NetWallpaperClassificationActivity extends ThemeLightActivity {

	private static final String TAG = "NetWallpaperClassificationActivity";

	private ActionBar mActionBar;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragmentManager = getFragmentManager();
		mActionBar = getActionBar();
		Bundle b = getIntent().getExtras();
		String name = null;
		if (b != null) {
			// Missing extras and a missing "nm" key both leave name null, which falls back to the
			// default title.
			name = b.getString("nm");
		}
		if (name == null) {
			mActionBar.setTitle(R.string.wallpaper_classification);
		} else {
			mActionBar.setTitle(name);
		}
		setContentView(R.layout.theme_home);
		Fragment fragment = new FragmentWallpaperAlbum();
		// Marked visible before commit, since nothing else in this activity sets the hint on it.
		fragment.setUserVisibleHint(true);
		mFragmentManager.beginTransaction().replace(R.id.root_view, fragment).commit();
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

}
