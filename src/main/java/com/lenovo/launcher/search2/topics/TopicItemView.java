/*
 * Renders one topic entry as a title with an icon above it, a description and an action button,
 * and keeps the button's label and click behavior in step with whether the entry's package is
 * installed or tracked by the download helper. updateFromTopicBean resolves the action first,
 * which for app and book types may set isExist on the bean, and then binds the title and icon,
 * which reads isExist to choose between the installed package's own icon resource and the bean's
 * icon URI. Icons load through Picasso with this view as the target, so the placeholder, failure
 * and loaded callbacks all end in setIconDrawable. A click runs whatever ActionRunnable was last
 * stored in the button's tag.
 */
package com.lenovo.launcher.search2.topics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.DummyForSearchHelper;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.search2.bean.TopicItemBean;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class TopicItemView extends LinearLayout implements View.OnClickListener,Target {

    /**
     * Last bean passed to updateFromTopicBean; while it is still null, updateSpecialPkg ignores
     * every progress update.
     */
    private TopicItemBean topicBean;
    private ProgressTextView titleView;
    private TextView descView;
    private TextView actionView;

    public TopicItemView(Context context) {
        this(context, null);
    }

    public TopicItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.topic_item_view, this);
        titleView =  (ProgressTextView)findViewById(com.lenovo.launcher.R.id.title);
        descView = (TextView)findViewById(R.id.topic_desc);
        actionView = (TextView)findViewById(R.id.action_btn);
        // The click handler does no work of its own; it only runs the ActionRunnable that
        // updateActionApp stores in this button's tag.
        actionView.setOnClickListener(this);
    }



    private void setIconDrawable(Drawable drawable){
        // setCompoundDrawables draws with the drawable's current bounds rather than its intrinsic
        // size, and onMeasure later reads those same bounds to size the action button.
        Utilities.resizeIconDrawable(drawable);
        titleView.setCompoundDrawables(null, drawable, null, null);
    }

    private void loadIconUri(Uri iconUri){
        Picasso picasso = PicassoUtil.gen(getContext());
        // Cancelling any earlier request aimed at this view stops a slow load for a previously
        // bound bean from overwriting the icon of the current one.
        picasso.cancelRequest(this);
        // The same default icon serves as placeholder and error image, so onPrepareLoad and
        // onBitmapFailed both end up showing it.
        picasso.load(iconUri).placeholder(R.drawable.ic_default_search).error(R.drawable.ic_default_search).into(this);
    }


    private void bindTitleAndIcon(TopicItemBean itemBean){
        titleView.setText(TextUtils.isEmpty(itemBean.title) ? "" : itemBean.title);
        // isExist may have just been set by updateActionApp, which updateFromTopicBean runs before
        // this method.
        if(itemBean.isExist){
            PackageManager packageManager = getContext().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(itemBean.pkg, 0);
                // If the package is not found, the exception is swallowed and no load starts, so
                // the view keeps whatever icon it showed before.
                if (packageInfo != null) {
                    Uri icon = Uri.parse(String.format("android.resource://%s/drawable/%s", packageInfo.packageName, packageInfo.applicationInfo.icon));
                    loadIconUri(icon);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }else{
            loadIconUri(Uri.parse(itemBean.icon));
        }
    }

    private void bindDesc(TopicItemBean itemBean){
         descView.setText(itemBean.desc);
    }

    /**
     * Types 0 and 1, and 3 through updateActionBook, all run updateActionApp; 2 only logs; any
     * other value leaves the button's tag, label and progress as the previous bind left them.
     */
    private void updateActionByType(TopicItemBean itemBean) {
        switch (itemBean.type) {
            case 0:
            case 1:
                updateActionApp(itemBean);
                break;
            case 2:
                updateActionPic(itemBean);
                break;
            case 3:
                updateActionBook(itemBean);
                break;
        }
    }

    private void updateActionApp(TopicItemBean itemBean){
        LogUtil.log("update action app");

        // These defaults (download label, action -1, no payload) stand whenever the package has no
        // launcher activity and the helper reports state 0 or an unlisted state.
        int textId = R.string.download;
        int progress = DummyForSearchHelper.getInstance().getDownloadProgress(itemBean.pkg);
        Object obj = null;
        int action = -1;
        PackageManager packageManager = getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(itemBean.pkg);
        // A package counts as installed when it resolves at least one launcher activity.
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        if (null != resolveList && !resolveList.isEmpty()) {
            // This flag is only ever set to true here, never cleared, and bindTitleAndIcon reads
            // it right after this method returns.
            itemBean.isExist = true;
            ResolveInfo resolveinfo = resolveList.get(0);
            LogUtil.log("app pkg exist >>>" + itemBean.pkg + "_____ResolveInfo >>>>>" + resolveinfo);
            // Uses the first resolved launcher activity as the component to open.
            ComponentName component = new ComponentName(itemBean.pkg, resolveinfo.activityInfo.name);
            textId = R.string.open;
            action = 2;
            obj = component;
        } else {
            // State mapping: 1, 3 and 4 give the updating label with action 5; 2 gives the
            // download label with action 1; both of these carry the package name as payload, while
            // 0 and unknown states keep action -1.
            int state = DummyForSearchHelper.getInstance().getTag(itemBean.pkg);
            LogUtil.log("app pkg not exist check dummy app state >>>" + itemBean.pkg + "____state__" + state);
            switch (state) {
                case 0:
                    textId = R.string.download;
                    break;
                case 1:
                case 3:
                case 4:
                    textId = R.string.updating;
                    action = 5;
                    obj = itemBean.pkg;
                    break;
                case 2:
                    obj = itemBean.pkg;
                    action = 1;
                    textId = R.string.download;
                    break;
                default:
                    textId = R.string.download;
                    break;
            }
        }
        // A fresh ActionRunnable replaces the old tag on each bind, so a click acts on this bean's
        // latest state.
        actionView.setTag(new ActionRunnable(getContext(), action, obj,itemBean));
        LogUtil.log("action runnable :" + actionView.getTag());
        actionView.setText(textId);
        // The progress was read before the install check and is applied in both branches.
        titleView.setProgress(progress);
    }

    private void updateActionPic(TopicItemBean itemBean){
        LogUtil.log("updateActionPic");
    }

    private void updateActionBook(TopicItemBean itemBean){
        LogUtil.log("updateActionBook");
        updateActionApp(itemBean);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        LogUtil.log("onBitmapFailed >> "+drawable);
        setIconDrawable(drawable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        LogUtil.log("onBitmapLoaded >> " + loadedFrom);
        setIconDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onClick(View view) {
        if (R.id.action_btn == view.getId()) {
            LogUtil.log("handle onclick " + view);
            Object objTag = view.getTag();
            if (objTag instanceof ActionRunnable) {
                LogUtil.log("tag was ActionRunnable >> run it");
                ((ActionRunnable) objTag).run();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Index 1 is the top compound drawable, where setIconDrawable places the icon.
        Drawable[] icons = titleView.getCompoundDrawables();
        Drawable icon = icons[1];
        if (icon != null) {
            int width = icon.getBounds().width();
            // After the normal pass, the button is remeasured to exactly the icon's bounds width,
            // e.g. an icon 96 pixels wide gives a 96-pixel button.
            actionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), actionView.getMeasuredHeight());
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        LogUtil.log("onPrepareLoad >> "+drawable);
        setIconDrawable(drawable);
    }

    /**
     * The action must resolve before the icon is bound, because that step may set isExist, which
     * decides the icon source.
     */
    public void updateFromTopicBean(TopicItemBean itemBean) {
        this.topicBean = itemBean;
        LogUtil.log(itemBean);
        updateActionByType(itemBean);
        bindTitleAndIcon(itemBean);
        bindDesc(itemBean);
    }

    /**
     * Progress applies only when pkgName equals the bound bean's package; TextUtils.equals also
     * treats two nulls as equal.
     */
    public void updateSpecialPkg(String pkgName, int progress) {
        if (null != topicBean) {
            if (TextUtils.equals(topicBean.pkg, pkgName)){
                titleView.setProgress(progress);
            }
        }
    }

}
