// Stand-in for the Baidu Map SDK demo helpers (com.baidu.mapapi.overlayutil), normally copied into apps and absent here: draws a driving route: its start, the start of each step and its end.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOvelray extends OverlayManager {
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOvelray(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null) {
            return options;
        }
        List<LatLng> stepPoints = new ArrayList<LatLng>();
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            stepPoints.add(step.getEntranceLocation());
        }
        addStepMarkers(options, mRouteLine.getStartLocation(), mRouteLine.getEndLocation(), stepPoints, android.R.drawable.ic_menu_directions);
        return options;
    }
}
