/*
 * Holds a fixed version string and logs it at debug level through Logging.
 */
package com.lenovo.weather.utlis;

public class Version {
    private static final String VERSION_CODE = "3.0.5";

    public static final void printfVersion() {
        Logging.d("VERSION_CODE = " + VERSION_CODE);
    }
}
