/*
 * Runs a content screen as a small state machine. The fragment builds an empty FrameLayout, and a
 * UserInterface holds one State at a time that works inside it. StateShowContent registers on the
 * EventBus and asks the Manager to load content asynchronously. If the EventContent for its type
 * arrives empty, it swaps in StateNoContent, which waits for an EventWallpaperSaved and then swaps
 * back. Each swap destroys the previous state first, so its bus registration and Manager session
 * end before the next state starts. Subclasses override setState and showContent to supply their
 * own states and rendering.
 */
package com.lenovo.launcher.theme;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.event.EventContent;
import com.lenovo.launcher.theme.event.EventWallpaperSaved;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FragmentContent extends Fragment {
    private final String TAG = FragmentContent.class.getSimpleName();

    protected UserInterface mUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layoutView = new FrameLayout(inflater.getContext());
        // Extras from the launching intent let the Manager be initialised for the content type.
        // They may be null.
        Bundle bundle = getActivity().getIntent().getExtras();
        mUI = new UserInterface();
        // The state must be set before show(), because show() does nothing while no state is set.
        setState(layoutView, bundle);
        mUI.show();
        return layoutView;
    }

    protected void setState(ViewGroup rootView, Bundle bundle) {
        mUI.setState(new StateShowContent(rootView, bundle));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current state is destroyed here, because earlier ones were destroyed when
        // setState replaced them.
        mUI.getState().onDestroy();
    }

    protected static class UserInterface {
        /**
         * Current screen state. It stays null until the first setState call.
         */
        private State mState;

        public void setState(State state) {
            // Destroying the old state unregisters it from the EventBus, so it stops reacting to
            // events once replaced.
            if (mState != null) {
                mState.onDestroy();
            }
            mState = state;
        }

        public State getState() {
            return mState;
        }

        public void show() {
            if (mState != null) {
                mState.show(this);
            }
        }
    }

    protected static abstract class State {
        protected ViewGroup mRootView;

        public State(ViewGroup rootView) {
            mRootView = rootView;
        }

        public abstract void show(UserInterface ui);

        public void onConfigurationChanged(Configuration newConfig) {
        }

        public void onDestroy() {
        }
    }

    protected static class StateShowContent extends State {
        private final Manager mManager;
        /**
         * Defaults to local wallpapers. Subclasses change it to choose which Manager content they
         * load and which EventContent events they accept.
         */
        protected Manager.ContentType mContentType = Manager.ContentType.WallpaperLocal;
        protected UserInterface mUI;

        public StateShowContent(ViewGroup rootView, Bundle bundle) {
            super(rootView);
            mManager = Manager.getInstance(rootView.getContext());
            // A null bundle skips init and reuses what the Manager already holds. StateNoContent
            // passes null when it recreates this state.
            if (bundle != null) {
                mManager.init(mContentType, bundle);
            }
        }

        @Override
        public void show(UserInterface ui) {
            mUI = ui;
            // Registration comes before the load request so the resulting EventContent reaches
            // this state. The false argument asks for a fresh load rather than an append.
            EventBus.getDefault().register(this);
            mManager.loadContentAsync(mContentType, false);
        }

        public void onEventMainThread(EventContent eventContent) {
            // Events for other content types share the bus and are ignored.
            if (eventContent == null || eventContent.mContentType != mContentType) {
                return;
            }
            List<Content> contentList = eventContent.mContentList;
            if (contentList == null || contentList.isEmpty()) {
                // With no content, this state is replaced by StateNoContent, which destroys this
                // state (unregistering it and calling Manager.exit), and the new state is then
                // shown.
                setState();
                mUI.show();
            } else {
                showContent(contentList);
            }
        }

        /**
         * Empty hook that subclasses use to render the list.
         */
        protected void showContent(List<Content> contentList) {
        }

        protected void setState() {
            mUI.setState(new StateNoContent(mRootView));
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            mManager.exit(mContentType);
        }
    }

    protected static class StateNoContent extends State {
        protected UserInterface mUI;

        public StateNoContent(ViewGroup rootView) {
            super(rootView);
            // Registers in the constructor, not in show() as StateShowContent does.
            EventBus.getDefault().register(this);
        }

        @Override
        public void show(UserInterface ui) {
            mUI = ui;
        }

        /**
         * Any saved wallpaper triggers a reload by switching back to StateShowContent with no
         * bundle.
         */
        public void onEventMainThread(EventWallpaperSaved eventWallpaperSaved) {
            setState();
            mUI.show();
        }

        protected void setState() {
            mUI.setState(new StateShowContent(mRootView, null));
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            // Clears the root view so the next state starts with an empty container.
            mRootView.removeAllViews();
        }
    }
}
