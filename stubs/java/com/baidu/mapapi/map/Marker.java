// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): an icon at a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        if (mMap != null) {
            mMap.invalidate();
        }
    }
}
