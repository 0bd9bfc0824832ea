/*
 * A parcelable result holding three KeyValue arrays named grade, nature and lodging. writeToParcel
 * writes them with writeTypedArray, and the parcel constructor rebuilds them with createTypedArray
 * in the same order, so a null array comes back as null.
 */
package com.student.ischool.model.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.model.KeyValue;
import com.student.ischool.model.Result;

public class InterestResponse extends Result implements Parcelable {
    public KeyValue[] grade;
    public KeyValue[] nature;
    public KeyValue[] lodging;

    public InterestResponse() {
    }

    /**
     * Only the three arrays are read here; fields inherited from Result are not carried by the
     * parcel.
     */
    protected InterestResponse(Parcel in) {
        grade = in.createTypedArray(KeyValue.CREATOR);
        nature = in.createTypedArray(KeyValue.CREATOR);
        lodging = in.createTypedArray(KeyValue.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(grade, flags);
        dest.writeTypedArray(nature, flags);
        dest.writeTypedArray(lodging, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterestResponse> CREATOR = new Creator<InterestResponse>() {
        @Override
        public InterestResponse createFromParcel(Parcel in) {
            return new InterestResponse(in);
        }

        @Override
        public InterestResponse[] newArray(int size) {
            return new InterestResponse[size];
        }
    };
}
