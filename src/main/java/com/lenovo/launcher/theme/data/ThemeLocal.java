/*
 * Shared base for the package, default and folder themes, adding no behaviour.
 */
package com.lenovo.launcher.theme.data;

public abstract class ThemeLocal extends Theme {
    
    public ThemeLocal(String indentity) {
        super(indentity);
    }
}
