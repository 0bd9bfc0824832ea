// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves at this API (it needs native libraries): one fix, with the address when it was asked for.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final String mCity;
    private final String mCityCode;
    private final String mStreet;

    BDLocation(double latitude, double longitude, float radius, String city, String cityCode, String street) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mCity = city;
        mCityCode = cityCode;
        mStreet = street;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return mRadius;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getStreet() {
        return mStreet;
    }

    @Override
    public String toString() {
        return "BDLocation{" + mLatitude + "," + mLongitude + " r=" + mRadius + " city=" + mCity + " cityCode=" + mCityCode
                + " street=" + mStreet + "}";
    }
}
