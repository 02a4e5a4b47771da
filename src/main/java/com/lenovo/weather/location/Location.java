/*
 * Location source: start a request that reports to a listener, or cancel it.
 */
package com.lenovo.weather.location;

public interface Location {
    public void requestLocationUpdates(HabitLocationListener listener);
    public void cancleRequest();
}
