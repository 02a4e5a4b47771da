/*
 * A net wallpaper entry that stands for a category: clicking it opens the wallpaper classification
 * screen, passing the id info and the display name under the keys id and nm.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WallpaperNetClassification extends WallpaperNet{

    public WallpaperNetClassification(String identity) {
        super(identity);
    }

    @Override
    public void onContentClick(Context context, Manager.ContentType contentType) {
        Intent intent = new Intent(
                "com.lenovo.launcher.action.NET_WALLPAPER_CLASSIFICATION_MARKET");
        Bundle bundle = new Bundle();
        bundle.putString("id", getInfo("id"));
        bundle.putString("nm", mName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
