/*
 * A DrawItem_Image_Multi typed "ImageAmPm" whose mImageNumMax is fixed at 2.
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Image_AmPm extends DrawItem_Image_Multi {
    
    private static final String LOG_CLASS_NAME = "DrawItem_Image_AmPm";
    
    DrawItem_Image_AmPm () {
        mType = "ImageAmPm";
        mImageNumMax = 2;
    }
    
}
