package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options. It keeps the values the app sets; the
 * stand-in client reads openGps (GPS besides the network provider) and has no use for the others.
 */
public class LocationClientOption {
    boolean mOpenGps;
    String mCoorType;
    String mServiceName;
    boolean mPoiExtraInfo;
    String mAddrType;
    int mScanSpan;
    int mPriority;
    boolean mDisableCache;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        mPoiExtraInfo = poiExtraInfo;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void disableCache(boolean disable) {
        mDisableCache = disable;
    }
}
