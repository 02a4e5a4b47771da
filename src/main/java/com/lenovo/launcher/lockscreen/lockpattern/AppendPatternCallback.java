package com.lenovo.launcher.lockscreen.lockpattern;

import java.util.List;

/**
 * Callback that lets a pattern view report drawing progress and completed patterns.
 */
public interface AppendPatternCallback {
    
    /**
     * Called while the user is still drawing the pattern.
     */
    public void onAppendPattern(List<Point> drawingPattern);
    
    /**
     * 
     * @param drawingPattern
     * @return true to validate pattern, false to show 'wrong pattern' view state
     */
    public boolean onConfirmPattern(List<Point> drawingPattern);
}
