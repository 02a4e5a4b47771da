/*
 * Like contract: an enable check, the like-state key, and LikeUtil change callbacks.
 */
package com.lenovo.launcher.search2.topics;

import com.lenovo.launcher.search2.util.LikeUtil;

/**
 * ILike
 */
public interface ILike extends LikeUtil.OnLikeChangeListener{

    boolean isLikeEnable();
    
    String getLikeName();
}
