// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): the start and end of a transit route search.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    PlanNode mFrom;
    PlanNode mTo;

    public TransitRoutePlanOption() {
    }

    public TransitRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }

    String mCity;

    public TransitRoutePlanOption city(String city) {
        mCity = city;
        return this;
    }
}
