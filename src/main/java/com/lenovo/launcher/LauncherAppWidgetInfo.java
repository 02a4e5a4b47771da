/*
 * Holds the saved record of a placed app widget: widget id, provider, optional label and icon,
 * sizing, and a config flag, written into ContentValues for the database. It keeps a reference to
 * the live host view, so span-based size ranges can be pushed to it; the first push is skipped on
 * later binds once sent. It also manages recommendation listeners, dropping null or inactive ones
 * before notifying the rest.
 */
package com.lenovo.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

/**
 * Represents an AppWidget.
 *
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    /**
     * Indicates that the widget hasn't been instantiated yet.
     */
    static final int NO_ID = -1;

    /**
     * Identifier for this widget when talking with {@link android.appwidget.AppWidgetManager} for
     * updates.
     */
    public int appWidgetId = NO_ID;

    /**
     * Flattened when saved, so it must be non-null by then.
     */
    ComponentName providerName;

    public String label;
    public Bitmap iconBitmap;

    // -1 means not initialized yet.
    int minWidth = -1;
    int minHeight = -1;

    // Maintain reference to host; this allows us to indicate that we've been deleted
    AppWidgetHostView hostView = null;
    public  int needConfig=0;
    

    public LauncherAppWidgetInfo(int appWidgetId) {
        // Item type 4 marks widget items.
        itemType = 4;
        this.appWidgetId = appWidgetId;
    }

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        // Spans stay at -1 until the widget is sized.
        spanX = -1;
        spanY = -1;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("appWidgetId", appWidgetId);
        // Calls flattenToString on the provider, so a null provider fails here.
        values.put("appWidgetProvider",
                providerName.flattenToString());
        values.put("needConfig",
                needConfig);
        
        if (label != null) {
            values.put("title", label);
        }
        // The icon and label are written only when present.
        if (iconBitmap != null) {
            writeBitmap(values, iconBitmap);
        }
    }

    void onBindAppWidget(Launcher launcher) {
        // Only the first bind sends size ranges; later binds rely on notifyWidgetSizeChanged being
        // called directly.
        if (!mHasNotifiedInitialWidgetSizeChanged) {
            notifyWidgetSizeChanged(launcher);
        }
    }

    void notifyWidgetSizeChanged(Launcher launcher) {
        // Size ranges come from the current spans and go to the stored host view, which unbind
        // sets to null.
        AppWidgetResizeFrame.updateWidgetSizeRanges(hostView, launcher, spanX, spanY);
        mHasNotifiedInitialWidgetSizeChanged = true;
    }

    private boolean mHasNotifiedInitialWidgetSizeChanged;

    View commendView;
    
    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }
    
    @Override
    void unbind() {
        super.unbind();
        // Drops the host view reference along with the base unbind.
        hostView = null;
    }
    
    interface RecommendListener{
        void onRecommendStatusChanged();
        boolean isActive();
    }
    
    public boolean isRecommend(){
        // Sub-item type 2 marks a recommended widget.
        return subItemType == 2;
    }
    
    private ArrayList<RecommendListener> listeners = new ArrayList<RecommendListener>();
    void addRecommendListener(RecommendListener listener){
        // Duplicate listeners are ignored.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }
    
    void removeRecommendListener(RecommendListener listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }
    
    void checkInvalidListeners(){
        // Iterates backwards, so removing an index does not skip the next listener.
        for(int i=listeners.size()-1;i>-1;i--){
            RecommendListener l = listeners.get(i);
            if(l == null ||  !l.isActive()){
                listeners.remove(i);
            }
        }
    }
    
    @Override
    void notifyRecommendStatusChange() {
        // Prunes first, so only active listeners are notified, in the order they were added.
        checkInvalidListeners();
        for(int i=0;i<listeners.size();i++){
            listeners.get(i).onRecommendStatusChanged();
        }
    }
}
