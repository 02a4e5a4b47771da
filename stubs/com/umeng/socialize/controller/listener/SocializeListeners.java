package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social SDK (not served by any registry).
 */
public class SocializeListeners {
    public interface SocializeClientListener {
        void onStart();

        void onComplete(int netStatus, SocializeEntity entity);
    }
}
