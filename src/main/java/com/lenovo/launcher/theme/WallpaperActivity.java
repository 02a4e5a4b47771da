package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.ui.TablePageIndicator;
import com.lenovo.launcher.theme.ui.TableViewPager;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the wallpaper screens: either a single local-wallpaper fragment or a three-tab pager whose
 * current tab index is kept across recreation.
 */
public class WallpaperActivity extends ThemeLightActivity implements
        TableViewPager.OnPageChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "WallpaperActivity";
    private String PAGE_POSITION = "page_positon";
    private int mPageIndex = 0;
    private FragmentManager mFragmentManager;
    private ActionBar mActionBar;
    private final int[] CONTENT = new int[] { R.string.wallpaper_net,
            R.string.wallpaper_classification, R.string.wallpaper_local };
    private List<Fragment> mFragmentThemeList;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index is stored beside the views' and fragments' state; initAllWallpaperUI hands
        // it back to the pager when the tabbed layout is rebuilt.
        outState.putInt(PAGE_POSITION, mPageIndex);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The process ends when the screen is closed, not when it is made again for a new
        // configuration.
        if (!isChangingConfigurations()) {
            System.exit(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tracks the visible tab so onSaveInstanceState can store it.
        mPageIndex = position;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager = getFragmentManager();

        mActionBar = getActionBar();
        mActionBar.setTitle(R.string.title_bar_custom_wallpaper);

        // The region check picks the layout. In the single-fragment branch mFragmentThemeList
        // stays null and no pager or indicator is created.
        if (SettingsValue.isSystemPropertiesRegionRow()) {
            initLocalWallpaperUI();
        } else {
            initAllWallpaperUI(savedInstanceState);
        }

    }

    private void initLocalWallpaperUI() {
        setContentView(R.layout.theme_home);
        Fragment fragment1 = new FragmentWallpaperLocal();
        mFragmentManager.beginTransaction()
                .replace(R.id.root_view, fragment1).commit();
    }

    private void initAllWallpaperUI(Bundle savedInstanceState) {
        setContentView(R.layout.theme_table_view_pager);

        // The fragment order must match CONTENT (net, classification, local), because the adapter
        // indexes both lists by the same position.
        mFragmentThemeList = new ArrayList<Fragment>();

        mFragmentThemeList.add(new FragmentWallpaperNet());
        mFragmentThemeList.add(new FragmentWallpaperNetClassification());
        mFragmentThemeList.add(new FragmentWallpaperLocal());

        TablePageIndicator pageIndicator = new TablePageIndicator(this);
        // The indicator takes the custom-view slot of the action bar. Both the custom and title
        // flags are set, so the title stays visible next to it.
        mActionBar.setCustomView(pageIndicator, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        mActionBar
                .setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_CUSTOM
                                | ActionBar.DISPLAY_SHOW_TITLE);

        TableViewPager pager = (TableViewPager) findViewById(R.id.theme_table_view_pager);
        SubAdapter mAdapter = new SubAdapter(mFragmentManager);
        pager.setAdapterAndIndicator(mAdapter, pageIndicator);
        pager.setOnPageChangeListener(this);

        // On a first launch the pager stays on its default page. After recreation the saved index
        // is restored, and getInt falls back to 0 if the key is absent.
        if (savedInstanceState != null) {
            pager.setPageIndex(savedInstanceState.getInt(PAGE_POSITION));
        }
    }

    /**
     * The page count comes from CONTENT, so mFragmentThemeList must hold at least CONTENT.length
     * fragments or getItem fails.
     */
    class SubAdapter extends FragmentPagerAdapter {
        public SubAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentThemeList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title lookup in range for any non-negative position, e.g.
            // position 4 with 3 titles reads title 1.
            return getString(CONTENT[position % CONTENT.length]);
        }
    }

    public void onResume() {
        super.onResume();
        // This analytics session call is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.theme_action_bar_provider_other_wallpaper, menu);
        return true;
    }

    /**
     * Action-bar view that launches the system SET_WALLPAPER chooser when tapped.
     */
    public static class ActionProviderOtherWallpaper extends ActionProvider {
        final Context mContext;

        public ActionProviderOtherWallpaper(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onCreateActionView() {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Inflated without a parent, because the action bar attaches the returned view itself.
            View root = layoutInflater.inflate(
                    R.layout.theme_action_bar_other_wallpaper, null);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent localIntent = new Intent(
                            "android.intent.action.SET_WALLPAPER");
                    mContext.startActivity(localIntent);
                }
            });
            return root;
        }
    }
    
}
