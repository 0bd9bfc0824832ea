// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): the box around a set of points.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public static final class Builder {
        private double mNorth = -90, mSouth = 90, mEast = -180, mWest = 180;
        private boolean mEmpty = true;

        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            mNorth = Math.max(mNorth, point.latitude);
            mSouth = Math.min(mSouth, point.latitude);
            mEast = Math.max(mEast, point.longitude);
            mWest = Math.min(mWest, point.longitude);
            mEmpty = false;
            return this;
        }

        /** Null when no point was included. */
        public LatLngBounds build() {
            if (mEmpty) {
                return null;
            }
            return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
        }
    }
}
