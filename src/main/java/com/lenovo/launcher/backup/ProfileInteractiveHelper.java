/*
 * Holds a singleton and the static initialLoadDone flag that both widget loaders share, so the
 * default dock is built only once.
 */
package com.lenovo.launcher.backup;

public class ProfileInteractiveHelper {

    public static final ProfileInteractiveHelper INSTANCE = new ProfileInteractiveHelper();

    static boolean initialLoadDone = false;

    private ProfileInteractiveHelper() {
    }

}
