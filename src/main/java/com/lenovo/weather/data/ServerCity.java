/*
 * Plain holder for one city's server id, name, name language, descriptor and integer time zone,
 * with a getter and setter for each field except that none is given for the time zone's type
 * conversion or checks. Unlike PresetCity, it has no database mapping.
 */
package com.lenovo.weather.data;

public class ServerCity {

    private String mCityServerId;

    private String mCityName;

    private String mCityNameLanguage;

    private String mCityDescriptor;

    /**
     * An int, like PresetCity's TIME_ZONE column, which createTable seeds with 8.
     */
    private int mTimeZone;

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }

    public void setmCityNameLanguage(String mCityNameLanguage) {
        this.mCityNameLanguage = mCityNameLanguage;
    }

    public String getmCityDescriptor() {
        return mCityDescriptor;
    }

    public void setmCityDescriptor(String mCityDescriptor) {
        this.mCityDescriptor = mCityDescriptor;
    }

}
