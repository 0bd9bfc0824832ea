// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): the routes a walking search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> mRouteLines;

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
        this.error = error;
        mRouteLines = routeLines != null ? routeLines : new ArrayList<WalkingRouteLine>();
    }

    public List<WalkingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
