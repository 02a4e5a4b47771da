package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18's WallpaperManager shadow names this API 36 class in
 * its method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager could not
 * even be loaded. Its name is all the shadow needs.
 */
public final class WallpaperDescription {
    /**
     * Nothing ever builds one; only the name has to resolve.
     */
    private WallpaperDescription() {
    }
}
