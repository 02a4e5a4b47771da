/*
 * Text item with no behaviour of its own beyond its type "TemperatureMax".
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Text_Temperature_Max extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_Sim2";

    DrawItem_Text_Temperature_Max() {
        this.mType = "TemperatureMax";
    }
}
