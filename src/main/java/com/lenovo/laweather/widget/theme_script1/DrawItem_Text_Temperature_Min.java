/*
 * Text item with no behaviour of its own beyond its type "TemperatureMin".
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Text_Temperature_Min extends DrawItem_Text {

    private static final String LOG_CLASS_NAME = "DrawItem_Text_Sim1";

    DrawItem_Text_Temperature_Min() {
        this.mType = "TemperatureMin";
    }
}
