/*
 * Share contract for a view parent: an enable check, the share action, and hooks for before and
 * after sharing.
 */
package com.lenovo.launcher.search2.topics;

import android.view.ViewParent;

/**
 * IShare
 */
public interface IShare extends ViewParent {
    
    boolean isShareEnable();

    void sharePage();
    
    void onPreShare();
    
    void onPostShare();
}
