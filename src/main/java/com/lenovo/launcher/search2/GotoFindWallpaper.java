/*
 * Works as a pass-through loading screen. It shows a spinner while topic data is fetched, then
 * opens FindListActivity for the first topic whose type_ext is "pic", marked as a lockscreen
 * launch. The anonymous listener given to TopicTool.checkServerTopicVersion drives this, and the
 * started flag limits it to one launch. When the gallery returns a result, this activity finishes
 * too. If no picture topic arrives, a delayed handler message shows a toast instead.
 */
package com.lenovo.launcher.search2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcherhdmarket.R;

import java.util.List;

public class GotoFindWallpaper extends Activity implements Handler.Callback {
    public static final String EXTRA_FIND_LOCKSCREEN = "FindLockscreen";
    private static final int MSG_TOAST_NO_WALLPAPER = 1;
    private static final int REQUEST_CODE_WALLPAPER = 101;
    /**
     * Becomes true once the gallery has been launched. After that, later onSuccess callbacks are
     * ignored and cannot start a second gallery.
     */
    private boolean started = false;
    private TopicTool.OnTopicDataLoadListener mTopicDataLoadListener;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mHandler = new Handler(this);
        mTopicDataLoadListener = new TopicTool.OnTopicDataLoadListener() {
            @Override
            public void onSuccess(List<TopicBean> beans) {
                Log.d("", "Marek - Success to get wallpaper data");
                // Results that arrive after a launch, or while this activity is finishing, are
                // dropped.
                if (!started && !isFinishing()) {
                    if (beans != null) {
                        TopicBean topic;
                        for (TopicBean bean : beans) {
                            topic = bean;
                            // The first bean with type_ext "pic" wins. The break stops the scan,
                            // so later picture topics are never shown from here.
                            if ("pic".equals(topic.type_ext)) {
                                Intent intent = FindListActivity.createFindListIntent(GotoFindWallpaper.this, topic);
                                intent.putExtra(EXTRA_FIND_LOCKSCREEN, true);
                                startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                started = true;
                                break;
                            }
                        }
                    }
                    // A success cancels any toast queued by an earlier empty result. With no
                    // picture topic, the no-wallpaper toast is queued to appear 10000 ms later.
                    if (started) {
                        mHandler.removeMessages(MSG_TOAST_NO_WALLPAPER);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_TOAST_NO_WALLPAPER, 10000);
                    }
                }
            }

            @Override
            public boolean needFilterInstalledItem() {
                return true;
            }

            @Override
            public int getLoadDataType(){
                return 2;
            }
        };
        TopicUtil.initTopicIntegrationManager(this);
        TopicTool.checkServerTopicVersion(this, mTopicDataLoadListener);

        setContentView(R.layout.goto_find_wallpaper);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loading);
        loadingImageView.setImageResource(R.drawable.search_topic_loading_ani_drawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the gallery, whatever its resultCode, closes this screen with no
        // transition, so backing out of the gallery skips the spinner.
        if (requestCode == REQUEST_CODE_WALLPAPER) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the no-wallpaper message is handled. Returning false leaves every message
        // unconsumed by this callback.
        if (msg.what == MSG_TOAST_NO_WALLPAPER) {
            Toast.makeText(this, R.string.no_wallpaper_error, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
