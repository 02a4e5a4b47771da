/*
 * Hosts SearchFindMoreFragment in the search frame, initializes topic integration, and reports
 * page analytics on resume and pause. When recreated from saved state, it compares the saved
 * locale country and font scale with the current ones and finishes at once if either changed.
 * onDestroy releases shared resources: the SearcherExtractor handler thread, the loaded wallpaper
 * and Picasso.
 */
package com.lenovo.launcher.search2;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends FragmentActivity {

    private static final String TAG = "SearchActivity";
    private static final String COUNTRY = "country";
    private static final String FONT = "font";
    private Fragment mSearchFindMoreFragment;

    @Override
    protected void onCreate(android.os.Bundle arg0) {
        super.onCreate(arg0);
        // Runs only on recreation. If the saved font "1.0" now reads "1.15", the strings differ,
        // so the activity finishes before building any UI or fragment.
        if (null != arg0) {
            String country = arg0.getString(COUNTRY);
            String font = arg0.getString(FONT);

            String curCountry = getResources().getConfiguration().locale.getDisplayCountry();
            String curFont = new StringBuilder().append(getResources().getConfiguration().fontScale).toString();
            if (!country.equals(curCountry) || !font.equals(curFont)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.search);
        TopicUtil.initTopicIntegrationManager(getApplicationContext());

        initViews();

        mSearchFindMoreFragment = new SearchFindMoreFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.menu_enter, R.anim.menu_exit);
        transaction.replace(R.id.search_frame, mSearchFindMoreFragment, "mSearchFindMoreFragment");
        // The back stack entry is never popped by Back, because onKeyDown finishes the whole
        // activity instead.
        transaction.addToBackStack(null);
        // State loss is allowed, and pending transactions run at once, so the fragment is attached
        // before onCreate returns.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void initViews() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity rather than popping the fragment. Every key returns false and
        // skips the superclass, so Activity's default key handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the extractor's handler thread, then requests the menu exit animation, releases
        // the loaded wallpaper and shuts down Picasso.
        SearcherExtractor.getInstance(this).destoryHandlerThread();
        mSearchFindMoreFragment = null;
        overridePendingTransition(0, R.anim.menu_exit);
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();
        PicassoUtil.shutDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String country = getResources().getConfiguration().locale.getDisplayCountry();
        // The font scale is turned into a string the same way onCreate builds it, so an unchanged
        // scale compares as equal.
        String font = new StringBuilder().append(getResources().getConfiguration().fontScale).toString();

        outState.putString(COUNTRY, country);
        outState.putString(FONT, font);
    }

}
