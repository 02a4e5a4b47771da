/*
 * Text item with no behaviour of its own beyond its type "TextWeather".
 */
package com.lenovo.laweather.widget.theme_script1;

class DrawItem_Text_Weather extends DrawItem_Text {
    private static final String LOG_CLASS_NAME = "DrawItem_Text_Weather";

	DrawItem_Text_Weather() {
        this.mType = "TextWeather";
    }
}
