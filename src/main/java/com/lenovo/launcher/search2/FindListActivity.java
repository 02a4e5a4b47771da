/*
 * Shows one topic's items as a horizontally paged gallery with a line indicator, drawn over a
 * blurred backdrop. The topic arrives as a parcelable in the intent built by createFindListIntent.
 * onCreate reads it, records an analytics event, connects the adapter, pager and indicator, and
 * then fills the adapter. onResume and onPause bracket page analytics under a name made from the
 * topic title.
 */
package com.lenovo.launcher.search2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lenovo.launcher.search2.adapter.FindListAdapter;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.ui.LinePageIndicator;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.umeng.analytics.MobclickAgent;

public class FindListActivity extends Activity {
    private static final String EXTRA_ITEM_BEAN = "extra_item_bean";
    private String mPageName;

    /**
     * Builds the only intent shape onCreate reads. onCreate dereferences the bean without a null
     * check, so callers must pass a non-null findBean.
     */
    public static Intent createFindListIntent(Context ctx, TopicBean findBean) {
        Intent i = new Intent(ctx, FindListActivity.class);
        i.putExtra(EXTRA_ITEM_BEAN, findBean);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_find_list);

        // Uses the snapshot taken by SearchFindMoreFragment as the window background when one
        // exists, and otherwise a bundled blurred drawable.
        Bitmap blurBg = SearchFindMoreFragment.getSnapshoot();
        if (null != blurBg) {
            getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(getResources(), blurBg));
        }else{
            getWindow().getDecorView().setBackgroundResource(R.drawable.find_default_blur);
        }

        TopicBean findBean = getIntent().getParcelableExtra(EXTRA_ITEM_BEAN);

        // A topic titled "Cats" gives the page name "Find_Topic_Cats", which getPageName then
        // reports to analytics.
        mPageName = "Find_Topic_" + findBean.title;
        String des = String.format("title:%s", findBean.title);
        // GotoFindWallpaper sets this flag under the same "FindLockscreen" key, so gallery opens
        // from that path are counted under a separate event.
        if(getIntent()!=null&&getIntent().getBooleanExtra("FindLockscreen", false)){
            UmengHelper.onSwitchCommit(this, "Find_Lockscreen_Open_PIC", des);
        }else {
            UmengHelper.onSwitchCommit(this, "Find_Open_TOPIC", des);
        }

        LightAnimViewPager viewPager = (LightAnimViewPager) findViewById(android.R.id.list);
        LinePageIndicator mTabIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        
        FindListAdapter delayAdapter = new FindListAdapter(viewPager);
        viewPager.setAdapter(delayAdapter);
        // Keeps up to three pages on each side attached, so LightAnimViewPager can still find
        // child views for position + 1 and position + 2 while animating.
        viewPager.setOffscreenPageLimit(3);
        
        mTabIndicator.setViewPager(viewPager);
        mTabIndicator.setSelectedColor(Color.WHITE);
        mTabIndicator.setBackgroundColor(getResources().getColor(com.lenovo.launcher.widgets.R.color.transparent));
        mTabIndicator.setFades(false);

        // Items are set after the indicator is bound to the pager, so the indicator is told
        // afterwards to redraw for the new page count.
        delayAdapter.setItems(findBean.getItems());
        mTabIndicator.notifyDataSetChanged();
    }

    private String getPageName() {
        // Falls back to the class name only while mPageName is still unset, for example if
        // analytics is called before onCreate assigns it.
        return TextUtils.isEmpty(mPageName) ? getClass().getName() : mPageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
        super.onPause();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a cross-fade instead of the default transition. The event is not
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
