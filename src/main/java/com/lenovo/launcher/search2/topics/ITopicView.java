package com.lenovo.launcher.search2.topics;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;

/**
 * ITopicView
 */
public interface ITopicView {

    /**
     * @param invokeCode
     * @param itemWrapper
     */
    void updateTopicView(int invokeCode, FindItemBeanWrapper itemWrapper);
    
    /**
     * @param pkgName
     * @param downloadPercent
     */
    @Deprecated
    void updateSpecialPkg(String pkgName,int downloadPercent);
}
