package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;

/**
 * Stand-in for the Umeng social SDK (not served by any registry). Likes are kept in memory for the
 * process and never sent anywhere; every call completes at once with status 200.
 */
public class UMSocialService {
    private final SocializeEntity mEntity = new SocializeEntity();

    public SocializeEntity getEntity() {
        return mEntity;
    }

    public void initEntity(Context context, SocializeClientListener listener) {
        mEntity.mInitialized = true;
        complete(listener);
    }

    public void likeChange(Context context, SocializeClientListener listener) {
        mEntity.setLikeStatus(mEntity.getLikeStatus() == LIKESTATUS.LIKE ? LIKESTATUS.UNLIKE : LIKESTATUS.LIKE);
        complete(listener);
    }

    public void postLike(Context context, SocializeClientListener listener) {
        mEntity.setLikeStatus(LIKESTATUS.LIKE);
        complete(listener);
    }

    public void postUnLike(Context context, SocializeClientListener listener) {
        mEntity.setLikeStatus(LIKESTATUS.UNLIKE);
        complete(listener);
    }

    private void complete(SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(200, mEntity);
    }
}
