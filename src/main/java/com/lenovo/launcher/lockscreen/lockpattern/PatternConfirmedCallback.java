package com.lenovo.launcher.lockscreen.lockpattern;

/**
 * Callback for a confirmed pattern.
 */
public interface PatternConfirmedCallback{

    /**
     * Called upon successful pattern match
     */
    public abstract void onPatternConfirmed();
}
