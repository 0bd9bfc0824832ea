// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): a start or end of a route search: a point, or a city and a place name.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    final LatLng mLocation;
    final String mCity;
    final String mPlace;

    private PlanNode(LatLng location, String city, String place) {
        mLocation = location;
        mCity = city;
        mPlace = place;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location, null, null);
    }

    public static PlanNode withCityNameAndPlaceName(String city, String place) {
        return new PlanNode(null, city, place);
    }
}
