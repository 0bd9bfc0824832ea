// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): a transit route (walking and bus steps).
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(LatLng start, LatLng end, List<TransitStep> steps) {
        super(start, end, steps);
    }

    protected TransitRouteLine(Parcel in) {
        super(in, TransitStep.CREATOR);
    }

    public static final Parcelable.Creator<TransitRouteLine> CREATOR = new Parcelable.Creator<TransitRouteLine>() {
        @Override
        public TransitRouteLine createFromParcel(Parcel in) {
            return new TransitRouteLine(in);
        }

        @Override
        public TransitRouteLine[] newArray(int size) {
            return new TransitRouteLine[size];
        }
    };

    public static class TransitStep extends RouteStep {
        private TransitRouteStepType mStepType;

        public enum TransitRouteStepType {
            BUSLINE,
            SUBWAY,
            WAKLING
        }

        TransitStep(TransitRouteStepType stepType, int distance, int duration, LatLng entrance, LatLng exit, String instructions) {
            super(distance, duration, entrance, exit, instructions);
            mStepType = stepType;
        }

        protected TransitStep(Parcel in) {
            super(in);
            mStepType = TransitRouteStepType.values()[in.readInt()];
        }

        public String getInstructions() {
            return mInstructions;
        }

        public TransitRouteStepType getStepType() {
            return mStepType;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mStepType.ordinal());
        }

        public static final Parcelable.Creator<TransitStep> CREATOR = new Parcelable.Creator<TransitStep>() {
            @Override
            public TransitStep createFromParcel(Parcel in) {
                return new TransitStep(in);
            }

            @Override
            public TransitStep[] newArray(int size) {
                return new TransitStep[size];
            }
        };
    }
}
