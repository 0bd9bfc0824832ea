// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): the start and end of a walking route search.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
    PlanNode mFrom;
    PlanNode mTo;

    public WalkingRoutePlanOption() {
    }

    public WalkingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
