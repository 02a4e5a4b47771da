/*
 * One app cell in search results: it shows the name, a progress text view with the icon, and an
 * "open" label when the app counts as installed. updateApp binds an AppBean, reads install state
 * and download progress from DummyForSearchHelper, and starts an icon load. The icon arrives
 * through the Picasso Target callbacks on this same view. A tap launches the installed app's
 * launcher activity, or opens SearchDetailDialog with the bean when the app is not installed.
 * updateSpecialPkg later changes progress only for the bound package.
 */
package com.lenovo.launcher.search2.keyword;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.DummyForSearchHelper;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.search2.SearchDetailDialog;
import com.lenovo.launcher.search2.bean.AppBean;
import com.lenovo.launcher.search2.topics.ProgressTextView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.umeng.fb.UmengHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * The view itself is the Picasso Target, so the placeholder, error and loaded icons all reach
 * setIconDrawable through the callbacks below.
 */
public class ResultAppView extends RelativeLayout implements View.OnClickListener, Target {
    private ProgressTextView progressView;
    private TextView launchLabel;
    private TextView nameView;
    private AppBean appBean;
    /**
     * Set on each updateApp call, and chooses between launching and opening details in onClick.
     */
    private boolean installed = false;

    public ResultAppView(Context context) {
        this(context, null);
    }

    public ResultAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.result_app_item_view, this);
        progressView = (ProgressTextView) findViewById(R.id.result_app_progress);
        launchLabel = (TextView) findViewById(R.id.result_app_open_label);
        nameView = (TextView) findViewById(R.id.result_app_name);
        setOnClickListener(this);
    }

    /**
     * Finds a launcher activity of pkg through the PackageManager. If several match, the first one
     * returned is used.
     */
    private ComponentName findLaunchComponent(String pkg) {
        PackageManager pm = getContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(pkg);
        // queryIntentActivities returns an empty list when nothing matches; then the component
        // is null.
        List apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER);
        ComponentName component = null;
        if (null != apps && !apps.isEmpty()) {
            ResolveInfo resolveInfo = (ResolveInfo) apps.get(0);
            component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
        return component;
    }

    /**
     * The icon is resized first, then placed as the top compound drawable of the progress view.
     */
    private void setIconDrawable(Drawable drawable) {
        Utilities.resizeIconDrawable(drawable);
        progressView.setCompoundDrawables(null, drawable, null, null);
    }

    private void loadIcon(Uri uri) {
        Picasso picasso = PicassoUtil.gen(getContext());
        // Cancels any load still pending for this view, so a recycled cell does not get the
        // previous app's icon after binding a new one.
        picasso.cancelRequest(this);
        picasso.load(uri)
                .placeholder(R.drawable.ic_app_default)
                .error(R.drawable.ic_app_default)
                .into(this);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setIconDrawable(errorDrawable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setIconDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onClick(View view) {
        // An installed app is started through its launcher component. A missing component, or a
        // start that fails, shows the activity_not_found toast.
        if (installed) {
            ComponentName componentName = findLaunchComponent(appBean.getPackage_name());
            if (componentName == null) {
                Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException|SecurityException e) {
                Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A not-installed app records a click event, then opens SearchDetailDialog with the
            // bean under "appBean". putParcelable requires AppBean to be Parcelable.
            UmengHelper.onSwitchCommit(getContext(), "NewSearch_App_Detail_Click", "in");
            Intent newIntent = new Intent(getContext(), SearchDetailDialog.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("appBean", this.appBean);
            newIntent.putExtras(bundle);
            // REORDER_TO_FRONT brings an existing SearchDetailDialog forward instead of stacking a
            // second one.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(newIntent);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setIconDrawable(placeHolderDrawable);
    }

    public void updateApp(AppBean bean) {
        appBean = bean;
        // The app counts as installed only when the helper returns tag 0 for its package.
        installed = DummyForSearchHelper.getInstance().getTag(bean.getPackage_name()) == 0;
        launchLabel.setVisibility(installed ? VISIBLE : INVISIBLE);
        nameView.setText(bean.getAppname());

        // Progress is read again on each bind, so a recycled cell shows the current value for its
        // new package.
        int progress = DummyForSearchHelper.getInstance().getDownloadProgress(bean.getPackage_name());
        progressView.setProgress(progress);
        loadIcon(Uri.parse(bean.getIcon_addr()));
    }

    /**
     * Ignores the update when no bean is bound yet or the package differs, so the adapter can call
     * this on every visible cell.
     */
    public void updateSpecialPkg(String pkg, int progress) {
        if (appBean == null || !TextUtils.equals(appBean.getPackage_name(), pkg)) {
            return;
        }
        progressView.setProgress(progress);
    }
}
