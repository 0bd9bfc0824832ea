// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): a route from a start to an end, as steps (Parcelable, as routes travel in Intents).
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteLine<T extends RouteStep> implements Parcelable {
    protected LatLng mStart;
    protected LatLng mEnd;
    protected int mDistance;
    protected int mDuration;
    protected List<T> mSteps;

    protected RouteLine(LatLng start, LatLng end, List<T> steps) {
        mStart = start;
        mEnd = end;
        mSteps = steps != null ? steps : new ArrayList<T>();
        for (T step : mSteps) {
            mDistance += step.getDistance();
            mDuration += step.getDuration();
        }
    }

    protected RouteLine(Parcel in, Parcelable.Creator<T> stepCreator) {
        mStart = in.readParcelable(LatLng.class.getClassLoader());
        mEnd = in.readParcelable(LatLng.class.getClassLoader());
        mDistance = in.readInt();
        mDuration = in.readInt();
        int count = in.readInt();
        mSteps = new ArrayList<T>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            mSteps.add(stepCreator.createFromParcel(in));
        }
    }

    public List<T> getAllStep() {
        return mSteps;
    }

    /** Metres. */
    public int getDistance() {
        return mDistance;
    }

    /** Seconds. */
    public int getDuration() {
        return mDuration;
    }

    public LatLng getStartLocation() {
        return mStart;
    }

    public LatLng getEndLocation() {
        return mEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mStart, flags);
        out.writeParcelable(mEnd, flags);
        out.writeInt(mDistance);
        out.writeInt(mDuration);
        out.writeInt(mSteps.size());
        for (T step : mSteps) {
            step.writeToParcel(out, flags);
        }
    }
}
