// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): describes a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private int mZIndex;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        Marker marker = new Marker();
        marker.mPosition = mPosition;
        marker.mIcon = mIcon;
        marker.mZIndex = mZIndex;
        return marker;
    }
}
