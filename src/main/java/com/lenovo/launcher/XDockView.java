/*
 * Declares the contract for a launcher dock that holds shortcut items, takes dragged views into
 * positions or folder icons with animations, and switches among the three modes of State. Every
 * implementation shares the constant timings and the single Paint and shortcut list declared here,
 * because interface fields are static.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashSet;

public interface XDockView {
    /**
     * Interface fields are implicitly public static final, so these timing and distance values are
     * compile-time constants; only this one is typed long.
     */
    long ANIM_INTERVAL = 80;
    int BEGIN_REORDER_DURATION = 160;
    int MIN_SCROLL_DISTANCE = 30;
    int REORDER_ANIMATION_DURATION = 150;
    
    int DRAGGROUP = 1;
 
    /**
     * Every implementation and caller draws with this same Paint object; FILTER_BITMAP_FLAG
     * smooths bitmaps drawn scaled, and any setter call on it changes it for all users.
     */
    Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Only the reference is final, so the list's contents stay mutable and are common to every
     * implementation; ArrayList is not synchronized, so concurrent access needs outside locking.
     */
    ArrayList<ShortcutInfo> mAllInfos = new ArrayList<ShortcutInfo>();
    
    View addDragItemInfo(ShortcutInfo shortcutinfo, int i);
    
    void addItemToFolderIcon(ItemInfo iteminfo);
    
    /**
     * Carries start and end bounds, start alpha and scale, final scale, duration, separate motion
     * and alpha interpolators and a completion callback.
     */
    void animDragviewIntoFolderIcon(ShortcutInfo shortcutinfo, DragView dragview, Rect from, Rect to, float alpha,
            float scaleX, float scaleY, float finalScaleX, float finalScaleY, int duration,
            Interpolator motionInterpolator, Interpolator alphaInterpolator, Runnable onComplete, int endStyle,
            View anchorView, XFolderIcon folderIcon);
    
    void animDragviewIntoPosition(DragView dragview, ItemInfo iteminfo, Rect rect);
    
    
    void animDropToFolder(View view, View view1, Rect rect);
    
    boolean conatins(BaseFolderIcon.FolderRingAnimator folderringanimator);
    
    boolean dropToCurrentScreen(DragView dragview, ItemInfo iteminfo, int coords[], Rect rect);
    
    void flyBackAllItems();
    
    void flyToStackFolderIcon(View view);
    
    void freeStackFolderIcon();
    
    boolean getAddLayoutMode();
    
    boolean getAnimationStatus();
    
    int getDockVisibility();
    
    View getDragItem();
    
    BaseFolderIcon getFolderIcon();
    
    XDockViewLayout getLayout();
    
    State getMode();
    
    void hideDockView();
    
    void hideFolderAccept(BaseFolderIcon.FolderRingAnimator folderringanimator);
    
    boolean isAnimStacking();
    
    boolean isDockViewFull();
    
    boolean isFolderMode();
   
    boolean isNeedAdjust();
    
    boolean isNormalMode();
    
  
    boolean isStackMode();
    
    boolean isToStackFolderIcon();
    
    void refreshDockView(HashSet<String> pkg, boolean flag);
    
    void removeDockItem(View dockitemview, boolean flag);
    
    void removeDockItemByInfo(ItemInfo iteminfo, boolean flag);
    
    void removeDockViewFolder();
    
    void removeItemsByApplicationInfo(ArrayList<AppInfo> list);
    
    void removeItemsByComponentName(HashSet<ComponentName> hashset);
    
    void removeItemsByPackageName(ArrayList<String> list);
    
    void setAddLayoutMode(boolean flag);
    
    void setAdjustStatus(boolean flag);
    
    void setAnimStacking(boolean flag);
    
    void setAnimationStatus(boolean flag);
    
    void setBackByDrag();
    
    
    void setDragTargerStatus(boolean flag);
    
    void setFolderMode();
    
 
    void setModeAfterRotate(State state);
    
    void setup(Launcher launcher, DragController dragcontroller);
    
    void show(boolean flag);
    
    void showFolderAccept(BaseFolderIcon.FolderRingAnimator folderringanimator);
    
    void showFullScreenStatus();
    
    void showOutOfDockViewMessage();
    
    void showOutOfFolderMessage();
    
    void updateShortcuts(ArrayList<AppInfo> appInfos);
    
    View dropToFolder(DragView dragview, ItemInfo iteminfo);
    
    void clearDockView();
    
    void exitDockView();
    
    void endAnimatorSet();
    
    void startAnimatorSet(boolean isAnimation, boolean firstRun);
    
    /**
     * The explicit public adds nothing, as every interface method is already public.
     */
    public View addExternalItem(ItemInfo shortcutinfo, int i);
    
    /**
     * A nested enum in an interface is implicitly public and static, and enum constructors are
     * always private, so this empty constructor adds no behavior.
     */
    static enum State {
        NORMAL, STACK_MODE, FOLDER_MODE;
        
        private State() {
        }
    }
}
