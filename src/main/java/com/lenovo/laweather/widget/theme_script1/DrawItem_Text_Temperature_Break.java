/*
 * Text item with no behaviour of its own beyond its type "TemperatureBreak".
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Text_Temperature_Break extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_Sim3";

    DrawItem_Text_Temperature_Break() {
        this.mType = "TemperatureBreak";
    }
}
