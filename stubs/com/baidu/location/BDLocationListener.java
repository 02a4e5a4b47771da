package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener interface (the SDK is not served by any
 * registry). Only the callbacks the app implements.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
