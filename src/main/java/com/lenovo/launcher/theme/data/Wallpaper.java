package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Instance record a info of wallpaper. A wallpaper has a single
 * preview, which is always kept in the portrait preview list.
 * 
 */
public abstract class Wallpaper extends Content {

    /**
     * Constructor.
     * @param identity Identity
     */
    public Wallpaper(String identity) {
        super(identity);
    }

    /**
     * Load wallpaper drawable to bitmap with full image size.
     * Be careful of that, the bitmap can be too large to load
     * for application, and may occur a OOM.
     * @param context Context.
     * @return Wallpaper.
     */
    public abstract Bitmap loadWallpaper(Context context);
    
    /**
     * Load wallpaper drawable to bitmap with target size.
     * When the bitmap is large more than targetWidth and
     * targetHeight, it may load the scaled bitmap through
     * BitmapFactory.Options.inSampleSize feature.
     * @param context Context.
     * @param targetWidth The decoding target width.
     * @param targetHeight The decoding target height.
     * @return Wallpaper.
     */
    public abstract Bitmap loadWallpaper(Context context, int targetWidth, int targetHeight);
    
    /**
     * Whether the wallpaper need to store
     * or cache.
     * @return `True` if the wallpaper need to cache,
     * otherwise `false`.
     */
    public boolean canStore() {
        // Defaults to false; subclasses return true when the wallpaper should be cached.
        return false;
    }

    /**************************************
     * overwrites setPreViewList/getPreView
     **************************************/
    @Override
    public void setPreViewList(int orientation, String path) {
        mPreviewListPort.add(path);
    }

    /**
     * Always reports one preview for either orientation, matching the single preview kept.
     */
    @Override
    public int getPreviewSize(int orientation) {
        return 1;
    }
    
    /**
     * Reads from the portrait list whatever the orientation, since that is where setPreViewList
     * stores it.
     */
    @Override
    public String getPreView(int orientation, int index) {
        return mPreviewListPort.get(index);
    }
    
    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public void apply(Context context) {
        // Do nothing.
    }
    
    @Override
    public boolean delete(Context context) {
        return false;
    }


    /**
     * Opens the market preview screen with the identity and the content type. The content type is
     * put as an extra, so it must be serializable.
     */
    @Override
    public void onContentClick(Context context, Manager.ContentType contentType) {
        Intent intent = new Intent("com.lenovo.launcher.action.WALLPAPER_PREVIEW_MARKET");
        intent.putExtra("EXTRA_INDENTITY", mIdentity);
        intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
        context.startActivity(intent);
    }

}
