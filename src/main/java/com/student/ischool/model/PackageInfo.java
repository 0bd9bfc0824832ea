/*
 * Response holding a Parcelable array of Package objects. Only items crosses a Parcel, so price,
 * point and the inherited Result fields come back at their defaults.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe: 服务包
 */
public class PackageInfo extends Result implements Parcelable {

    public Package items[];
    public float price;
    public float point;

    public static final Creator<PackageInfo> CREATOR = new Creator<PackageInfo>() {
        @Override
        public PackageInfo createFromParcel(Parcel source) {
            PackageInfo account = new PackageInfo();
            if (source.readByte() != 0) {
                // readParcelableArray returns Parcelable[], so each element is cast into a new
                // Package array one at a time.
                Parcelable parcelables[] = source.readParcelableArray(Package.class.getClassLoader());
                if (parcelables != null){
                    account.items = new Package[parcelables.length];
                    for (int i = 0;i<parcelables.length;i++){
                        account.items[i] = (Package)parcelables[i];
                    }
                }

            }
            return account;
        }

        @Override
        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null or empty array writes only flag 0, and the reader then leaves items null.
        if (items != null && items.length > 0){
            dest.writeByte((byte) (1));
            dest.writeParcelableArray(items,flags);
        }else {
            dest.writeByte((byte) (0));
        }
    }
}
