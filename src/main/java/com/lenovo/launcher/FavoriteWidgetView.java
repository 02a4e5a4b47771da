/*
 * Widget host view that shows the widget info's stored icon bitmap in an ImageView filling the
 * frame, instead of live widget content, and holds that info for callers to read or replace.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FavoriteWidgetView  extends  LauncherAppWidgetHostView{
	ImageView mImageView;
	private LauncherAppWidgetInfo mAppWidgetInfo;
	public FavoriteWidgetView(Context context,LauncherAppWidgetInfo appWidgetInfo){
		super(context);
		Bitmap bitmap = appWidgetInfo.iconBitmap;
	     mImageView = new ImageView(context);
		mImageView.setImageBitmap(bitmap);
		// -1 is MATCH_PARENT, so the image covers the whole host view.
		addView(mImageView, new FrameLayout.LayoutParams(-1, -1));
		mAppWidgetInfo = appWidgetInfo;
	}

	public void removeSelf() {
		// Detaches itself only when the parent is a ShortcutAndWidgetContainer; any other parent
		// is left unchanged.
		ViewParent parent = getParent();
		if (parent instanceof ShortcutAndWidgetContainer) {
		    ((ShortcutAndWidgetContainer) parent).removeView(this);
		}
 	}
	
	public void setInfo(LauncherAppWidgetInfo appWidgetInfo){
		mAppWidgetInfo = appWidgetInfo;
	}
	
	public LauncherAppWidgetInfo getInfo(){
		return mAppWidgetInfo;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// the ImageView gets the same listener as this view
		mImageView.setOnClickListener(onClickListener);
		
		super.setOnClickListener(onClickListener);
	}
}
