// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves at this API (it needs native libraries): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    String mAddrType = "";
    String mCoorType = "gcj02";
    int mPriority = 1;
    int mScanSpan = 0;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** "all" asks for the address (city, city code, street) with each fix. */
    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /** Below 1000 ms one fix is reported per start(); from 1000 ms on, one every span until stop(). */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
