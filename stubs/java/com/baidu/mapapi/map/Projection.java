// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): converts map points to view pixels (Web Mercator, 256-pixel tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        LatLng center = mMap.mTarget;
        double scale = 256 * Math.pow(2, mMap.mZoom);
        double x = (worldX(latLng.longitude) - worldX(center.longitude)) * scale + mMap.viewWidth() / 2.0;
        double y = (worldY(latLng.latitude) - worldY(center.latitude)) * scale + mMap.viewHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** Longitude as a fraction of the world's width. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height (Mercator). */
    static double worldY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double phi = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }
}
