package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.ui.TablePageIndicator;
import com.lenovo.launcher.theme.ui.TableViewPager;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends ThemeLightActivity implements TableViewPager.OnPageChangeListener {
    private static final String TAG = "ThemeActivity";
	private FragmentManager mFragmentManager;
	private List<Fragment> mFragmentThemeList;
	private ActionBar mActionBar;
	private String PAGE_POSITION = "page_positon";
	private int mPageIndex = 0;

    /**
     * Tab titles in pager order; the count must match mFragmentThemeList, which holds the net page
     * first, then the local one.
     */
    private final int CONTENT[] = {
            R.string.theme_net, R.string.theme_local};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mFragmentManager =  getFragmentManager();

        mActionBar = getActionBar();
        mActionBar.setTitle(R.string.title_bar_custom_theme);

        // In this region only the local themes fragment is shown, with no pager or tab indicator,
        // and the saved page index goes unused.
        if(SettingsValue.isSystemPropertiesRegionRow()){
            initLocalThemeUI();

        }else{
            initAllThemeUI(savedInstanceState);

        }

    }

    /**
     * The page index is saved beside the views' and fragments' state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE_POSITION, mPageIndex);
    }
    @Override
    public void onPageScrollStateChanged(int arg0){
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2){
    }

    @Override
    public void onPageSelected(int position){
        mPageIndex = position;
    }

    private void initLocalThemeUI(){
        setContentView(R.layout.theme_home);

        Fragment localTheme = new FragmentThemeLocal();
        mFragmentManager.beginTransaction().replace(R.id.root_view, localTheme).commit();
    }

    private void initAllThemeUI(Bundle savedInstanceState){


        setContentView(R.layout.theme_table_view_pager);

        mFragmentThemeList = new ArrayList<Fragment>();
        mFragmentThemeList.add(new FragmentThemeNet());
        mFragmentThemeList.add(new FragmentThemeLocal());
        TablePageIndicator indicator = new TablePageIndicator(this);
        mActionBar.setCustomView(indicator, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);


        TableViewPager pager = (TableViewPager) findViewById(R.id.theme_table_view_pager);
        SubAdapter mSubAdapter = new SubAdapter(mFragmentManager);
        pager.setAdapterAndIndicator(mSubAdapter, indicator);
        pager.setOnPageChangeListener(this);
        // Returns to the page that was showing before the activity was recreated, using the index
        // saved in onSaveInstanceState.
        if(savedInstanceState != null){
            pager.setPageIndex(savedInstanceState.getInt(PAGE_POSITION));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //statistics
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //statistics
        MobclickAgent.onPause(this);
    }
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
            // Hands out the fragments made in initAllThemeUI rather than creating new ones, so
            // position must stay below the two entries.
            return  mFragmentThemeList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(CONTENT[position % CONTENT.length]);
        }
    }
}
