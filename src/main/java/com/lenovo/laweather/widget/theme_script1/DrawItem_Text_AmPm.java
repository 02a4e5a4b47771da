/*
 * Behaves as the text item but reports its type as TextAmPm.
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Text_AmPm extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_AmPm";

    DrawItem_Text_AmPm() {
        super();
        mType = "TextAmPm";
    }
}
