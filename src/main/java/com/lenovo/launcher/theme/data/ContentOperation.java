package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Operations a content item supports: binding and loading its images, applying it, and deleting
 * it.
 */
public interface ContentOperation {
    
    public boolean init(Context context);
    
    /**
     *  If this content need some operations when click,add them here.
     */
    public void onContentClick(Context context,Manager.ContentType type);
    
    /**
     * bind image to view
     * 
     * @param id
     * @param descIndex this content can has multi images, descIndex means the image 
     * you want to bind to the view;
     * @param imageView
     * @param defaultIcon
     * @param imageSizeIndex
     */
    public void bindImageToView(final int id, final int descIndex, final ImageView imageView,
            final int defaultIcon,int imageSizeIndex);
    
    /**
     * @param context
     * @return the build-in image of this content.
     */
    public Bitmap getBitmap(Context context,int width,int height);
    
    /**
     * 
     * @param orientation 1 for the portrait previews, any other value for the landscape ones;
     * @param index image index;
     * @param context
     * @return the build-in image of this content.
     */
    public Bitmap getBitmap(Context context,int orientation,int index,int width,int height);
    
    /**
     * Makes this content the active theme or wallpaper.
     */
    public void apply(Context context);
    
    /**
     * Returns whether the content was removed.
     */
    public boolean delete(Context context);
}
