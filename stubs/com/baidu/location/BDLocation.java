package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result object: a fix with its city, or, like the SDK's
 * failed result, Double.MIN_VALUE as latitude and longitude, an error code as its type and no
 * city.
 */
public class BDLocation {

    /** Result type of the SDK when the location server could not be used. */
    public static final int TypeServerError = 167;

    /** Result type of the SDK for a fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    BDLocation(int locType, double latitude, double longitude, String city) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    @Override
    public String toString() {
        return "BDLocation[locType=" + mLocType + ", latitude=" + mLatitude + ", longitude="
                + mLongitude + ", city=" + mCity + "]";
    }
}
