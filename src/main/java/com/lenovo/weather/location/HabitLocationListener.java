/*
 * Callback receiving either a resolved latitude and longitude, or a failure notice.
 */
package com.lenovo.weather.location;

public interface HabitLocationListener {
    public void onLocationChanged(double latitude, double longitude);
    public void onLocationFail();
}
