/*
 * Text item with no behaviour of its own beyond its type "TemperatureUnit".
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Text_TemperatureUnit extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_SimAll";

	DrawItem_Text_TemperatureUnit() {
        this.mType = "TemperatureUnit";
    }
}
