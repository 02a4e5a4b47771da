package com.lenovo.launcher;

import android.view.View;

/**
 * Indicates that there is an object will react to the Launcher transition.
 */
interface LauncherTransitionable {
    /**
     * Called when the Launcher wants to start the transition animation.
     * This the time to do some initialization.
     *
     * @param launcher The Launcher activity.
     * @param animated If the transition will be animated.
     * @param toWorkspace If this is a transition to Workspace.
     */
    void onLauncherTransitionPrepare(Launcher launcher, boolean animated, boolean toWorkspace);

    /**
     * Called right before the transition animation starts.
     * This is the time to initial the animation the dependents on where the Launcher is now.
     *
     * @param launcher The Launcher activity.
     * @param animated If the transition will be animated.
     * @param toWorkspace If this is a transition to Workspace.
     */
    void onLauncherTransitionStart(Launcher launcher, boolean animated, boolean toWorkspace);

    /**
     * Called for every step of the transition animation.
     * Note that the animation may not be linear. It may slow down or speed up at some points.
     *
     * @param launcher The Launcher activity.
     * @param t The value of the animation time interpolator, between 0 and 1 inclusive.
     */
    void onLauncherTransitionStep(Launcher launcher, float t);

    /**
     * Called right after the transition animation really ends.
     * This is the time to do some cleanups.
     *
     * @param launcher The Launcher activity.
     * @param animated If the transition will be animated.
     * @param toWorkspace If this is a transition to Workspace.
     */
    void onLauncherTransitionEnd(Launcher launcher, boolean animated, boolean toWorkspace);

    /**
     * @return The content view of this object.
     */
    View getContent();
}
