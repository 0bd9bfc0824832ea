// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves at this API (it needs native libraries): one step of a route (Parcelable, as routes travel in Intents).
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public abstract class RouteStep implements Parcelable {
    protected int mDistance;
    protected int mDuration;
    protected LatLng mEntrance;
    protected LatLng mExit;
    protected String mInstructions;

    protected RouteStep(int distance, int duration, LatLng entrance, LatLng exit, String instructions) {
        mDistance = distance;
        mDuration = duration;
        mEntrance = entrance;
        mExit = exit;
        mInstructions = instructions;
    }

    protected RouteStep(Parcel in) {
        mDistance = in.readInt();
        mDuration = in.readInt();
        mEntrance = in.readParcelable(LatLng.class.getClassLoader());
        mExit = in.readParcelable(LatLng.class.getClassLoader());
        mInstructions = in.readString();
    }

    /** Metres. */
    public int getDistance() {
        return mDistance;
    }

    /** Seconds. */
    public int getDuration() {
        return mDuration;
    }

    public LatLng getEntranceLocation() {
        return mEntrance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mDistance);
        out.writeInt(mDuration);
        out.writeParcelable(mEntrance, flags);
        out.writeParcelable(mExit, flags);
        out.writeString(mInstructions);
    }
}
