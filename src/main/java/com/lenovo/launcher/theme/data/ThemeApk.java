/*
 * Handles a theme installed as its own package. init reads the package's app_name string and its
 * list of preview drawable names through a context created for that package. Later preview calls
 * resolve those names to drawables at a density chosen from the screen density. Applying
 * broadcasts the package name and identity, and delete opens the system uninstall screen. The
 * portrait height-to-width ratio is static, so it is measured from the first preview of whichever
 * instance initialises first and is then shared by every instance.
 */
package com.lenovo.launcher.theme.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.Arrays;

/***
 * recognize L4 APK Wallpaper
 * */
public class ThemeApk extends ThemeLocal {
    private final String TAG = "APKTheme";
    public static final String THEME_PACKAGE_CATEGORY = "android.intent.category.THEMESKIN";
    
    private static final String APK_RES_APP_NAME = "app_name";
    private static final String APK_RES_TYPE_STR = "string";
    private static final String APK_RSE_THEME_PREVIEWS = "config_theme_previews";
    private static final String APK_RES_TYPE_ARR = "array";
    private static final String APK_RES_TYPE_DRAEABLE = "drawable";

    private final String mPkgName;

    
    /**
     * Shared across instances and stays -1 until an init measures a first portrait preview. No
     * code here assigns the landscape value, so it stays -1.
     */
    private static float mPortraitTimes = -1;  // height / width
    private static float mLandspaceTimes = -1; // height / width
    
    /**
     * Stays -1 unless init finds the preview array, which sets it to 1.
     */
    private int mSupportMode = -1;
    

    public ThemeApk(String indentity) {
        super(indentity);

        mPkgName = indentity;
    }

    /**
     * Returns false only when the package has no app_name string. If the package context cannot be
     * created, it returns true without setting a name or previews.
     */
    @Override
    public boolean init(Context context) {
        Context themecontext = createAPKContext(context);
        
        if(themecontext == null){
            return true;
        }
        
        // The lookup is by resource name inside the theme package, so the id belongs to that
        // package and not to this app.
        int res = themecontext.getResources().getIdentifier(APK_RES_APP_NAME,
                APK_RES_TYPE_STR, mPkgName);
        
        if (res == 0) {
            return false;
        }
        
        mName = themecontext.getString(res);
        
        res = themecontext.getResources().getIdentifier(
                APK_RSE_THEME_PREVIEWS, APK_RES_TYPE_ARR, mPkgName);
        
        if (res != 0) {
            
            String[] array = null;
            try{
                array = themecontext.getResources().getStringArray(res);
            }catch(Resources.NotFoundException e){
                e.printStackTrace();
            }
            
            if (array != null) {
                // The entries are drawable resource names, not file paths. getBitmap and
                // bindImageToView resolve them by index later.
                mPreviewListPort = Arrays.asList(array);
                
                // Runs only while the shared ratio is unset. For example, a 720x1280 preview gives
                // 1280/720, about 1.78.
                if(mPortraitTimes == -1){
                    Drawable drawable = findDrawableByResourceName(array[0], themecontext);

                    if(drawable != null){
                        mPortraitTimes = 1.0f * drawable.getIntrinsicHeight()
                                / drawable.getIntrinsicWidth();
                    }
                }

                
                mSupportMode = 1;
            }
        }

        return true;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
      
        // Only the portrait list is used and orientation is ignored. Returns null when the
        // drawable is missing or is not a BitmapDrawable.
        Drawable drawable = findDrawableByResourceName(mPreviewListPort.get(index), createAPKContext(context));
        
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }
        
        return null;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index, int width, int height) {

     // The requested size is ignored, so the result is the drawable's own bitmap.
     return getBitmap(context, orientation, index);
    }
    
    private Context createAPKContext(Context context) {
        Context themecontext = null;
        
        try {
            // Gives access to the installed package's resources. Returns null when the package is
            // not found.
            themecontext = context.createPackageContext(
                    mPkgName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return themecontext;
    }
    
    /**
     * Returns null when the context is null, the name does not resolve, or loading throws
     * NotFoundException or OutOfMemoryError.
     */
    private Drawable findDrawableByResourceName(String res,Context context){
        Drawable draw = null;

        if(context != null){
            int drawRes = 0;
            try{
                drawRes = context.getResources().getIdentifier(
                        res, APK_RES_TYPE_DRAEABLE, context.getPackageName());
                
                if (drawRes != 0) {
                    ActivityManager mActivityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    final float dens = context.getResources().getDisplayMetrics().density;
                    final int naffectedDpi;
                    
                    // Picks a density bucket: a density of 1.0 or less loads mdpi, 1.5 loads hdpi,
                    // and 2.0 or more uses the launcher large-icon density from ActivityManager.
                    if (dens <= 1.0f) { // (0, 1]
                        naffectedDpi = DisplayMetrics.DENSITY_MEDIUM;
                    } else if (dens > 1.0 && dens < 2.0){  // (1, 2)
                        naffectedDpi = DisplayMetrics.DENSITY_HIGH;
                    }else {
                        naffectedDpi = mActivityManager
                                .getLauncherLargeIconDensity();
                    }
                    
                    draw = context.getResources().getDrawableForDensity(
                            drawRes, naffectedDpi);

                }
            }catch(Resources.NotFoundException e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }
        }
        
        return draw;
    }

    @Override
    public void bindImageToView(int orientation, int index,
            ImageView imageView,int screenWidth, int screenHeight) {
        
        
        // Resolves and decodes on the calling thread. The screen width and height are ignored.
        Drawable drawable = findDrawableByResourceName(mPreviewListPort.get(index), createAPKContext(imageView.getContext()));
        
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void apply(Context context) {

        Intent intent = new Intent();
        // Only announces the change. Whatever receives this action performs the theme switch.
        intent.setAction("action_lelauncher_themechange");
        intent.putExtra("theme_packagename", mPkgName);
         intent.putExtra("ThemeIdentity", mIdentity);
        context.sendBroadcast(intent);
        
    
        
    }

    @Override
    public boolean delete(Context context) {
        Uri packageURI = Uri.parse("package:"+mPkgName);
        Intent uninstallIntent = 
        new Intent(Intent.ACTION_DELETE, packageURI);
        // NEW_TASK lets the screen start from a non-Activity context. The method returns true as
        // soon as the uninstall screen is started, before the user responds.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
        
        return true;
    }
    
    public int getSupportMode() {
        return mSupportMode;
    }

    public float getPortraitTimes() {
       return mPortraitTimes;
    }

    public float getLandspaceTimes() {
       return mLandspaceTimes;
    }

}
