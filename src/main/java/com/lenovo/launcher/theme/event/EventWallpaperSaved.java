package com.lenovo.launcher.theme.event;

/**
 * Posted on the EventBus when a wallpaper has been written to the applied-wallpaper folder.
 */
public class EventWallpaperSaved {
    private final String mPath;

    public EventWallpaperSaved(String path) {
        mPath = path;
    }

    /**
     * The full path of the saved image file.
     */
    public String getPath() {
        // Returned exactly as the poster passed it.
        return mPath;
    }
}
