/*
 * Reaches extra wallpaper setters and a getter through the PortingClass helper, which is built
 * with the android.app.WallpaperManager class name. Each method hands invokeInstanceMethod a
 * method name, the parameter types that pick the overload, the expected return class and the
 * arguments, and returns what comes back. A Void result can only be null, so callers of the
 * setters get no value from them.
 */
package com.lenovo.launcher.theme;

import android.graphics.Bitmap;

import java.io.InputStream;

public class WallpaperManagerEx extends PortingClass{

    public WallpaperManagerEx(){
        super("android.app.WallpaperManager");
    }

    public Void setStream(InputStream data) {
        return invokeInstanceMethod("setStream", 
            new Class<?>[]{InputStream.class},
            Void.class,data);
    }

    public Void setLockScreenBitmap(Bitmap bitmap) {
        return invokeInstanceMethod("setLockScreenBitmap", 
            new Class<?>[]{Bitmap.class},Void.class,bitmap);
    }    
    
    public Void setLockScreenStream(InputStream data) {
        return invokeInstanceMethod("setLockScreenStream", 
            new Class<?>[]{InputStream.class},
            Void.class,data);
    }

    public Void setLockScreenStreamByteFile(InputStream data) {
        return invokeInstanceMethod("setLockScreenStreamByteFile", 
            new Class<?>[]{InputStream.class},
            Void.class,data);
    }     
    public Void setHorizontalLockScreenStreamByteFile(InputStream data){
        return invokeInstanceMethod("setHorizontalLockScreenStreamByteFile", 
            new Class<?>[]{InputStream.class},
            Void.class,data);
    }

    public Void setBitmapLenovo(Bitmap bitmap){
        return invokeInstanceMethod("setBitmapLenovo", 
            new Class<?>[]{Bitmap.class},Void.class,bitmap);
    }

    /**
     * Passes an empty parameter-type array and no arguments, because the target takes none.
     */
    public Bitmap getBitmapPure(){
        return invokeInstanceMethod("getBitmapPure", 
            new Class<?>[]{},Bitmap.class);
    }    
}
