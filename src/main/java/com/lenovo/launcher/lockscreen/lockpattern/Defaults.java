package com.lenovo.launcher.lockscreen.lockpattern;

/**
 * Fallback values used when the lock pattern preferences hold no entry.
 */
public class Defaults {

    /**
     * Default for whether the app has exited completely.
     */
    public static final boolean EXITED_HARD = false;
    
    /**
     * The length of the grid used to display the pattern.
     */
    public static final int GRID_LENGTH = 3;

    /**
     * Minimum dots the pattern can have before the user can save it.
     */
    public static final int PATTERN_MIN = 4;
    
    /**
     * Maximum dots the user can have in the pattern.
     */
    public static final int PATTERN_MAX = 5;
    
    /**
     * Whether tactile feedback is to be enabled.
     */
    public static final boolean TACTILE_FEEDBACK = true;

    /**
     * Default pattern highlight mode.
     */
    public static final String HIGHLIGHT_MODE = "no";
    
    /**
     * Default for the separation reminder setting.
     */
    public static final boolean REMIND_OF_SEPARATION = true;
}
