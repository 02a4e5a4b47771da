package com.lenovo.launcher.theme.data;

/**
 * Local wallpaper, such as one from the file system.
 * 
 */
public abstract class WallpaperLocal extends Wallpaper {

    /**
     * Constructor.
     * @param identity Identity
     */
    public WallpaperLocal(String identity) {
        super(identity);
    }
}
