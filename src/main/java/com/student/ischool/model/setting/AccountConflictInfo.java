/*
 * Carries an account-conflict result across Android parcels: the current user's entry, an array of
 * other conflicting user entries, a string payload and an integer type. The parcel constructor
 * reads the fields in the same order that writeToParcel writes them, and that shared order is what
 * keeps the two in step.
 */
package com.student.ischool.model.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.model.Result;

public class AccountConflictInfo extends Result implements Parcelable {
    public int dataType;
    public ConflictUserInfo myInfo;
    public ConflictUserInfo[] list;
    public String data;

    public AccountConflictInfo() {
    }

    /**
     * The read order must match writeToParcel exactly: myInfo, list, data, then dataType. Changing
     * the order on either side corrupts every later field. Only these four fields are read; fields
     * inherited from Result are not taken from the parcel.
     */
    protected AccountConflictInfo(Parcel in) {
        myInfo = in.readParcelable(ConflictUserInfo.class.getClassLoader());
        list = in.createTypedArray(ConflictUserInfo.CREATOR);
        data = in.readString();
        dataType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(myInfo, flags);
        dest.writeTypedArray(list, flags);
        dest.writeString(data);
        dest.writeInt(dataType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountConflictInfo> CREATOR = new Creator<AccountConflictInfo>() {
        @Override
        public AccountConflictInfo createFromParcel(Parcel in) {
            return new AccountConflictInfo(in);
        }

        @Override
        public AccountConflictInfo[] newArray(int size) {
            return new AccountConflictInfo[size];
        }
    };
}
