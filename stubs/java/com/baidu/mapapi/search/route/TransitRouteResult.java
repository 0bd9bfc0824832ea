// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): the routes a transit search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {
    private final List<TransitRouteLine> mRouteLines;

    TransitRouteResult(ERRORNO error, List<TransitRouteLine> routeLines) {
        this.error = error;
        mRouteLines = routeLines != null ? routeLines : new ArrayList<TransitRouteLine>();
    }

    public List<TransitRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
