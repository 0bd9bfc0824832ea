// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): a walking route.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(LatLng start, LatLng end, List<WalkingStep> steps) {
        super(start, end, steps);
    }

    protected WalkingRouteLine(Parcel in) {
        super(in, WalkingStep.CREATOR);
    }

    public static final Parcelable.Creator<WalkingRouteLine> CREATOR = new Parcelable.Creator<WalkingRouteLine>() {
        @Override
        public WalkingRouteLine createFromParcel(Parcel in) {
            return new WalkingRouteLine(in);
        }

        @Override
        public WalkingRouteLine[] newArray(int size) {
            return new WalkingRouteLine[size];
        }
    };

    public static class WalkingStep extends RouteStep {

        WalkingStep(int distance, int duration, LatLng entrance, LatLng exit, String instructions) {
            super(distance, duration, entrance, exit, instructions);
        }

        protected WalkingStep(Parcel in) {
            super(in);
        }

        public String getInstructions() {
            return mInstructions;
        }

        public static final Parcelable.Creator<WalkingStep> CREATOR = new Parcelable.Creator<WalkingStep>() {
            @Override
            public WalkingStep createFromParcel(Parcel in) {
                return new WalkingStep(in);
            }

            @Override
            public WalkingStep[] newArray(int size) {
                return new WalkingStep[size];
            }
        };
    }
}
