// Stand-in for the Baidu Map SDK demo helpers (com.baidu.mapapi.overlayutil), normally copied into apps and absent here: puts a group of overlays on a BaiduMap and zooms the map to them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected BaiduMap mBaiduMap;
    private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays of this group. */
    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                mOverlayList.add(mBaiduMap.addOverlay(option));
            }
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /** Centres and zooms the map so that every marker of this group shows. */
    public void zoomToSpan() {
        if (mBaiduMap == null || mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /** A tap on one of this group's markers is taken; other markers are left to others. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }

    protected static void addStepMarkers(List<OverlayOptions> options, LatLng start, LatLng end, List<LatLng> stepPoints, int stepIcon) {
        if (start != null) {
            options.add(new com.baidu.mapapi.map.MarkerOptions().position(start)
                    .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation)).zIndex(10));
        }
        for (LatLng point : stepPoints) {
            if (point != null && !point.equals(start)) {
                options.add(new com.baidu.mapapi.map.MarkerOptions().position(point)
                        .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(stepIcon)).zIndex(5));
            }
        }
        if (end != null) {
            options.add(new com.baidu.mapapi.map.MarkerOptions().position(end)
                    .icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(android.R.drawable.star_on)).zIndex(10));
        }
    }
}
