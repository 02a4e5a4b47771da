package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (not served by any registry): the like state of one topic,
 * kept in memory only.
 */
public class SocializeEntity {
    public boolean mInitialized;
    LIKESTATUS mLikeStatus = LIKESTATUS.UNLIKE;
    int mLikeCount;

    public LIKESTATUS getLikeStatus() {
        return mLikeStatus;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    /** Sets the state; the count follows each change. */
    public void setLikeStatus(LIKESTATUS status) {
        if (status != mLikeStatus) {
            mLikeCount += (status == LIKESTATUS.LIKE) ? 1 : -1;
            mLikeStatus = status;
        }
    }
}
