/*
 * Handles a wallpaper served over the network whose identity is the image location itself. Full
 * images and previews are both fetched through Picasso, and canStore returns true so callers may
 * cache the wallpaper.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Wallpaper loaded from the network.
 * 
 */
public class WallpaperNet extends Wallpaper {

    public WallpaperNet(String identity) {
        super(identity);
    }

    @Override
    public Bitmap loadWallpaper(Context context) {
        Bitmap bitmap = null;
        try {
            // Blocking Picasso fetch of the identity; an IOException yields null.
            bitmap = Picasso.with(context).load(mIdentity).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
        Bitmap bitmap = null;
        try {
          bitmap = Picasso.with(context).load(getPreView(orientation, index)).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Bitmap loadWallpaper(Context context, int targetWidth, int targetHeight) {
        // Target sizes are ignored, so the full image is always fetched.
        return this.loadWallpaper(context);
    }
    
    @Override
    public Bitmap getBitmap(Context context, int orientation, int index, int width, int height) {
        return this.getBitmap(context, orientation, index);
    }

    @Override
    public boolean canStore() {
        return true;
    }

    @Override
    public void bindImageToView(int orientation, int index, ImageView destImage, int targetWidth,
            int targetHeight) {
        // Loads asynchronously into the view, showing the default background until the load
        // finishes and sizing to the view instead of to the target arguments.
        Picasso.with(destImage.getContext()).load(getPreView(orientation, index))
                .placeholder(R.drawable.theme_default_background)
                .centerInside().fit().into(destImage);
    }
}
