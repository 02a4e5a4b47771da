/*
 * Handles a wallpaper image held as a file at mWallpaperPath, with its preview file reached
 * through getPreView. Full wallpapers are decoded with BitmapFactory in two passes so that a
 * target size can downsample them, while previews are loaded from file through Picasso. delete
 * removes the wallpaper file; apply does nothing.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Local wallpaper based on file system.
 * 
 */
public class WallpaperFile extends WallpaperLocal {

    private final String TAG = "FileWallpaper";
    
    protected String mWallpaperPath;

    protected String mWallpaperPreviewPath;

    public WallpaperFile(String identity) {
        super(identity);
    }

    @Override
    public Bitmap loadWallpaper(Context context) {
        // Passing -1 for both sizes skips sampling and decodes the image at full size.
        return loadWallpaper(context, -1, -1);
    }
    
    @Override
    public Bitmap loadWallpaper(Context context, int width, int height) {
        return getBitmap(mWallpaperPath, width, height);
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
        Bitmap bitmap = null;
        try {
          bitmap = Picasso.with(context).load(new File(getPreView(orientation, index))).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    public Bitmap getBitmap(Context context, int orientation, int index, int width, int height) {
        return this.getBitmap(context, orientation, index);
    }

    /**
     * Decodes the file in two passes over two streams: the first reads only the dimensions, the
     * second decodes the pixels with a sample size chosen from them. Errors while opening or
     * reading are printed and null is returned.
     */
    private Bitmap getBitmap(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass only reads the image bounds.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // The bounds pass consumes the stream, so it is closed and the file is reopened for
            // the real decode.
            inputStream.close();
            options.inJustDecodeBounds = false;
            if (targetWidth > 0 || targetHeight > 0) {
                int wrate = options.outWidth / targetWidth;
                int hrate = options.outHeight / targetHeight;
                // The smaller of the two ratios is used so that neither side drops below its
                // target; e.g. a 4000x3000 image with target 1000x1000 gives ratios 4 and 3, so
                // inSampleSize is 3.
                int sim = wrate < hrate ? wrate : hrate;
                options.inSampleSize = sim;
            }

            inputStream = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException exp) {
            exp.printStackTrace();
        } finally {
            // Closes the second stream; the first was closed before the file was reopened.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Ignore close failure.
                }
            }
        }

        return bitmap;
    }

    /**
     * Obtain the wallpaper's path.
     * @return path of the wallpaper file.
     */
    public String getWallpaperPath() {
        return mWallpaperPath;
    }

    @Override
    public void apply(Context context) {
        // Do nothing.
    }

    @Override
    public boolean delete(Context context) {
        File file = new File(mWallpaperPath);
        // Returns the result of File.delete, which is false when the file is absent or cannot be
        // removed.
        return file.delete();
    }
    

    @Override
    public void bindImageToView(int orientation, int index, ImageView destImage, int targetWidth,
            int targetHeight) {
        Picasso.with(destImage.getContext()).load(new File(getPreView(orientation, index)))
                .centerInside()
                .placeholder(R.drawable.theme_default_background).fit().into(destImage);
    }
}
