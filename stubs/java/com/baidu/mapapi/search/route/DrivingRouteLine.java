// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): a driving route.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(LatLng start, LatLng end, List<DrivingStep> steps) {
        super(start, end, steps);
    }

    protected DrivingRouteLine(Parcel in) {
        super(in, DrivingStep.CREATOR);
    }

    public static final Parcelable.Creator<DrivingRouteLine> CREATOR = new Parcelable.Creator<DrivingRouteLine>() {
        @Override
        public DrivingRouteLine createFromParcel(Parcel in) {
            return new DrivingRouteLine(in);
        }

        @Override
        public DrivingRouteLine[] newArray(int size) {
            return new DrivingRouteLine[size];
        }
    };

    public static class DrivingStep extends RouteStep {

        DrivingStep(int distance, int duration, LatLng entrance, LatLng exit, String instructions) {
            super(distance, duration, entrance, exit, instructions);
        }

        protected DrivingStep(Parcel in) {
            super(in);
        }

        public String getInstructions() {
            return mInstructions;
        }

        public static final Parcelable.Creator<DrivingStep> CREATOR = new Parcelable.Creator<DrivingStep>() {
            @Override
            public DrivingStep createFromParcel(Parcel in) {
                return new DrivingStep(in);
            }

            @Override
            public DrivingStep[] newArray(int size) {
                return new DrivingStep[size];
            }
        };
    }
}
