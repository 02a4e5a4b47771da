/*
 * Declares two bitmap conversions: one driven by a source bitmap, one by a single colour.
 */
package com.lenovo.launcher.customizer;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageConvert {
    /**
     * convert color
     */
    Bitmap convert(Context context, Bitmap target, Bitmap source);
    
    Bitmap convert(Context context,Bitmap srcCopy,int sourceColor);
}
