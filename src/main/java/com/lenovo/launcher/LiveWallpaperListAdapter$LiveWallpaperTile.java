/*
 * Wallpaper-picker tile for one installed live wallpaper, holding its icon and WallpaperInfo; a
 * click asks the system live-wallpaper chooser to show that component.
 */
package com.lenovo.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class LiveWallpaperListAdapter$LiveWallpaperTile extends WallpaperPickerActivity$WallpaperTileInfo {
    Drawable icon;
    WallpaperInfo wallpaperInfo;

    public LiveWallpaperListAdapter$LiveWallpaperTile(Drawable icon, WallpaperInfo wallpaperInfo, Intent intent) {
        this.icon = icon;
        this.wallpaperInfo = wallpaperInfo;
    }

    @Override
    public void onClick(WallpaperPickerActivity activity) {
        // Below API 16 a click does nothing; otherwise the activity is told first, then the
        // chooser starts with request code 7.
        if (Build.VERSION.SDK_INT >= 16) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, wallpaperInfo.getComponent());
            activity.onLiveWallpaperPickerLaunch();
            Utilities.startActivityForResultSafely(activity, intent, 7);
        }
    }
}
