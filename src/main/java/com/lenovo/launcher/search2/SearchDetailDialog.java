/*
 * Fills a detail screen from the AppBean passed in the starting intent. When the download button
 * is pressed, it hands that bean to DummyForSearchHelper's addshortcut and closes. Missing text
 * fields show as empty strings in the info line. Picasso loads the icon from its address, and the
 * default app icon is shown while loading, on error, or when there is no address.
 */
package com.lenovo.launcher.search2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.DummyForSearchHelper;
import com.lenovo.launcher.search2.bean.AppBean;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcherhdmarket.R;

/**
 * Detail of an app found by a keyword search (extra "appBean"): icon, name, version, size,
 * downloads, developer and description, with a button that puts the app on the desktop as a
 * downloading shortcut.
 */
public class SearchDetailDialog extends Activity implements View.OnClickListener {

    private AppBean mAppBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_detail_dialog);
        // The intent must carry extras holding "appBean"; every later step reads this bean.
        mAppBean = getIntent().getExtras().getParcelable("appBean");

        ((TextView) findViewById(R.id.detail_name)).setText(mAppBean.getAppname());
        ((TextView) findViewById(R.id.detail_info)).setText(String.format("版本 %s  大小 %s  %s次下载  %s",
                text(mAppBean.getApp_version()), text(mAppBean.getApp_size()),
                text(mAppBean.getDownloadCount()), text(mAppBean.getDeveloper())));
        ((TextView) findViewById(R.id.detail_desc)).setText(mAppBean.getAppabstract());
        ImageView icon = (ImageView) findViewById(R.id.detail_icon);
        if (!TextUtils.isEmpty(mAppBean.getIcon_addr())) {
            PicassoUtil.gen(this).load(mAppBean.getIcon_addr())
                    .placeholder(R.drawable.ic_app_default)
                    .error(R.drawable.ic_app_default)
                    .into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_app_default);
        }
        findViewById(R.id.detail_download).setOnClickListener(this);
    }

    private static String text(String value) {
        // Keeps null fields from printing as "null" in the formatted info line.
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        DummyForSearchHelper.getInstance().addshortcut(mAppBean);
        finish();
    }
}
