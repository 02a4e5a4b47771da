/*
 * Hosts a two-pane settings screen. SeniorSettingsFragment fills the left list_settingsss area,
 * and the start methods swap the content_setting area on the right, each also setting the
 * content_title header. A single NothingsFragment instance is reused as the empty right-pane
 * placeholder and is shown first. The activity records font scale and locale display language and
 * finishes itself when either changes, or when an ACTION_LOCALE_CHANGED broadcast arrives through
 * a receiver registered in onCreate and unregistered in onDestroy. Umeng session tracking is tied
 * to onResume and onPause.
 */
package com.lenovo.launcher.settings2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.lockscreen.SettingsFragment;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity {
    SeniorSettingsFragment mListFragment;
    NothingsFragment mNothingsFragment;
    View mLeftZone;
    TextView mTitle;
    /**
     * Created along with the activity, so it is bound to the main thread's looper, and runnables
     * posted to it run in a later message.
     */
    Handler mHandler = new Handler();
    private float mLastFont = 0;
    /**
     * Null until getLastConfig first runs in onCreate; onConfigurationChanged calls equals on it.
     */
    private String mLastString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_setting_main);
        mTitle = (TextView) findViewById(R.id.content_title);
        mLeftZone = findViewById(R.id.list_zone);
        mListFragment = new SeniorSettingsFragment();
        mNothingsFragment = new NothingsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        fragmentTransaction.add(R.id.list_settingsss, mListFragment);
        fragmentTransaction.commit();
        mTitle.setText(R.string.menu_desktop_settings);
        // The right pane starts with the placeholder fragment and an empty message.
        startNothingsFragment("");
        // Takes the first snapshot of font scale and locale language, which each configuration
        // change is compared against.
        getLastConfig(getResources().getConfiguration());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, filter);
        
    }
    private void getLastConfig(Configuration lastConfiguration){
        mLastFont = lastConfiguration.fontScale;
        mLastString = lastConfiguration.locale.getDisplayLanguage();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        // This is an exact float comparison. Each flag is true when its setting is unchanged since
        // the last snapshot.
        boolean fontscale = (mLastFont == configuration.fontScale);
        boolean local = mLastString.equals(configuration.locale.getDisplayLanguage());
        
        // A change in either font scale or locale display language closes the activity. Otherwise
        // only the left pane width is re-read from settings_left, which can resolve to a different
        // size under the new configuration.
        if(!(fontscale && local)){
             finish();
        }else if (mLeftZone != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLeftZone.getLayoutParams();
            lp.width  = (int) getResources().getDimension(R.dimen.settings_left);
            mLeftZone.setLayoutParams(lp);
        } 
        // The snapshot is refreshed in both cases, so the next change is measured from the current
        // configuration.
        getLastConfig(getResources().getConfiguration());
    }
    /**
     * The three overloads reuse the single NothingsFragment instance. They differ only in whether
     * the header title is set and whether the message is a String or a string resource id.
     */
    public void startNothingsFragment(final String text) {
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, mNothingsFragment);
        ft.commit();
        if(null != mNothingsFragment){
            // mText exists only after onCreateView, and commit runs asynchronously, so setText is
            // deferred to a later main-thread message instead of being called right away.
            mHandler.post(new Runnable() {                   
             @Override
             public void run() {
                 mNothingsFragment.setText(text);
             }
         });
        }
    }
    public void startNothingsFragment(int title,final String text) {
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, mNothingsFragment);
        ft.commit();
        mTitle.setText(title);
        if(null != mNothingsFragment){
            mHandler.post(new Runnable() {                   
             @Override
             public void run() {
                 mNothingsFragment.setText(text);
             }
         });
        }
    }
    public void startNothingsFragment(int title,final int id) {
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, mNothingsFragment);
        ft.commit();
        mTitle.setText(title);
        if(null != mNothingsFragment){
            mHandler.post(new Runnable() {                   
             @Override
             public void run() {
                 mNothingsFragment.setText(id);
             }
         });
        }
    }
    /**
     * Each start method from here down builds a new fragment instance, replaces whatever is in
     * content_setting with it and sets the header from the title resource id. No transaction is
     * added to the back stack, so the previous right-pane fragment is not restored on back.
     */
    public void startBackupFragment(int title) {
        Fragment fg = new ProfileSettingsFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startLockscreenSettingsFragment(int title) {
        Fragment fg = new SettingsFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startSlideFragment(int title) {
        Fragment fg = new PagedviewSildeFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startSearchSettingsFragment(int title) {
        Fragment fg = new SearchSettingsFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startFontSettingsFragment(int title) {
        Fragment fg = new FontSettingsFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startIconSettingsFragment(int title) {
        Fragment fg = new IconSettingsFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startFeedbackFragment(int title) {
        Fragment fg = new UmengConversationFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startAboutSettingFragment(int title) {
        Fragment fg = new AboutLenovoDesktopFragment();
        FragmentTransaction  ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    
    public void startGestureFragment(int title){
        Fragment fg = new GestureSettingsFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting, fg);
        ft.commit();
        mTitle.setText(title);
    }
    
    public void startChildrenFragment(int title){
        Fragment fg = new ChildrenPrefFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting,fg);
        ft.commit();
        mTitle.setText(title);
    }
    public void startCustomAppFragment(int title){
        CustomAppPrefFragment fg = new CustomAppPrefFragment();
        // The custom app fragment is given a reference to the left-hand list fragment before it is
        // committed.
        fg.setParentPreferenceFragment(mListFragment);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_setting,fg);
        ft.commit();
        mTitle.setText(title);
    }
    @Override
    public void onResume(){
        super.onResume();
        // The MobclickAgent session calls are paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }
     
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        // Because the snapshot is refreshed on pause, the next onConfigurationChanged compares
        // against the configuration that was in effect when the activity last left the foreground.
        getLastConfig(getResources().getConfiguration());
    }
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any locale change broadcast closes the activity, independently of the check in
            // onConfigurationChanged.
            if(Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())){
                finish();
            }
        }
    };
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }
}
