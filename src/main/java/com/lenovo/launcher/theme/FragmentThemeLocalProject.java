package com.lenovo.launcher.theme;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.ThemeApk;
import com.lenovo.launcher.theme.event.EventContent;

import java.util.List;

/**
 * Theme project view; its state can lock the screen to portrait from the first theme's support
 * mode.
 */
public class FragmentThemeLocalProject extends FragmentThemeLocal {
    @Override
    protected void setState(ViewGroup rootView, Bundle bundle) {
        mUI.setState(new StateShowThemeLocalProject(rootView, bundle, getActivity()));
    }

    protected static class StateShowThemeLocalProject extends StateShowThemeLocal {
        public StateShowThemeLocalProject(ViewGroup rootView, Bundle bundle, Activity activity) {
            super(rootView, bundle, activity);
            mContentType = Manager.ContentType.ThemeLocalProject;
        }

        @Override
        public void onEventMainThread(EventContent eventContent) {
            // As in the parent, only the events of this state's content type are handled.
            if (eventContent == null || eventContent.mContentType != mContentType) {
                return;
            }
            List<Content> contentList = eventContent.mContentList;
            if (contentList == null || contentList.isEmpty()) {
                return;
            }
            // The first item must be a ThemeApk; its settings decide the layout for the whole
            // list.
            ThemeApk theme = (ThemeApk) contentList.get(0);
            int supportMode = theme.getSupportMode();
            // 1: portrait only
            if (1 == supportMode) {
                mWidthTimesPort = theme.getPortraitTimes();
                mWidthTimesLand = mWidthTimesPort;
                // The support mode value 1 is also passed straight to setRequestedOrientation as
                // the orientation constant.
                mActivity.setRequestedOrientation(supportMode);
            }
            super.onEventMainThread(eventContent);
        }
    }
}
