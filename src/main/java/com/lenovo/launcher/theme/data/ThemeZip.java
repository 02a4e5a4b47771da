/*
 * Handles a theme stored as a zip archive whose path is its identity. init reads meta.json from
 * the archive to set the name and the fixed preview lists; bindImageToView indexes those lists, so
 * init should have returned true first. apply extracts the launcher resource archive to external
 * storage and broadcasts its new location, and delete removes the zip itself.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lenovo.launcher.theme.function.JsonParser;
import com.lenovo.launcher.theme.function.ThemeZipLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance record a info of theme.
 * 
 */
public class ThemeZip extends ThemeLocal {
    
    private final String TAG = "ZipTheme";
    
    /**
     * Location of zip theme.
     */
    private final String mPath;
    
    /**
     * Theme loader.
     */
    private final ThemeZipLoader mThemeLoader;
    
    /**
     *  Json parser to get meta.json info. 
     */
    private final JsonParser mJsonParser;


    /**
     * Constructor.
     * @param identity Identity
     */
    public ThemeZip(String identity) {
        super(identity);
        mPath = identity;
        mThemeLoader = new ThemeZipLoader();
        mJsonParser = new JsonParser();
    }


    @Override
    public boolean init(Context context) {
        Map<String, String> rtMap = new HashMap<String, String>();
        // The parser fills rtMap with the entries of meta.json; an empty map makes init return
        // false and leaves the name and preview lists unset.
        mJsonParser.parser(new File(mPath), "meta.json", rtMap);
        boolean result;
        if (rtMap.size() < 1) {
            result = false;
        } else {
            mName = rtMap.get("resource_name");
            mPreviewListPort = Arrays.asList(Constants.THEME_ZIP_PREVIEW_PORTRAIT);
            mPreviewListLand = Arrays.asList(Constants.THEME_ZIP_PREVIEW_LANDSCAPE);
            result = true;
        }
        return result;
    }


    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
        return getBitmap(context, orientation, index, -1, -1);
    }


    @Override
    public Bitmap getBitmap(Context context, int orientation, int index, int width, int height) {
        // Bitmap loading is not supported for zip themes: both overloads return null, and previews
        // are shown only through bindImageToView.
        return null;
    }
    
    /**
     * Get the density bucket name of the device.
     */
    public String getDensity(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        String levelName;
        // Only high, extra-high and extra-extra-high densities get their own name; every other
        // density, including medium and any higher bucket, falls back to hdpi.
        switch(displayMetrics.densityDpi){
            case DisplayMetrics.DENSITY_HIGH:
                levelName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                levelName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                levelName = "xxhdpi";
                break;
            default:
                levelName = "hdpi";
                break;
        }
        return levelName;
    }

    @Override
    public void apply(Context context) {
            // Extraction comes before the broadcast because the intent points at the extracted
            // copy under external storage, not at the entry inside the zip.
            mThemeLoader.unZipFiles(mPath, "content/launcher/content/res.zip", Constants.getExternalStoragePath());
            Intent intent = new Intent("action_lelauncher_themechange_zip");
            intent.putExtra("ThemeType", "zip");
            intent.putExtra("ThemePath",
                    Constants.getExternalStoragePath() + "/" + "content/launcher/content/res.zip");
            context.sendBroadcast(intent);
    }


    @Override
    public boolean delete(Context context) {
        File file = new File(mPath);
        if (file.exists()) {
            // Returns false when the file is already gone, as well as when the deletion fails.
            return file.delete();
        } else {
            return false;
        }
    }


    @Override
    public void bindImageToView(int orientation, int index, ImageView destImage, int targetWidth,
            int targetHeight) {
        List<String> path;
        // Any orientation other than portrait, including undefined, uses the landscape list; index
        // must lie within that list or get throws.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            path = mPreviewListPort;
        } else {
            path = mPreviewListLand;
        }
        // The drawable is read from the zip on the calling thread at the requested target size.
        Drawable drawable = mThemeLoader.loadDrawable(mPath, path.get(index), targetWidth,
                targetHeight);
        destImage.setImageDrawable(drawable);
    }
}
