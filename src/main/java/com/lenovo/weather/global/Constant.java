/*
 * Holds broadcast action strings; the private constructor blocks instantiation, so use the fields
 * statically.
 */
package com.lenovo.weather.global;

public class Constant {
    
    public final static String RECEIVER_ACTION_LAUNCH_CALENDAR = "com.lenovo.acwea.launchCalendar.action";
    
    public final static String RECEIVER_ACTION_LAUNCH_DESKCLOCK = "com.lenovo.weather.action.launchDeskclock";
    
    private Constant() { }
}
