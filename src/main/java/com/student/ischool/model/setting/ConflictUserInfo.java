/*
 * A parcelable record of one user in an account conflict: id, nation code, mobile, nickname, head
 * image URL, and integer Sex and City fields. The five strings are written first and the two ints
 * last, and the parcel constructor reads them back in that same order.
 */
package com.student.ischool.model.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class ConflictUserInfo implements Parcelable {

    public String Id;
    public String NationCode;
    public String Mobile;
    public String Nickname;
    public int Sex;
    public int City;
    public String HeadImgUrl;

    public ConflictUserInfo() {
    }

    /**
     * The read order differs from the declaration order, since HeadImgUrl comes before Sex and
     * City. It must follow writeToParcel, not the field declarations.
     */
    protected ConflictUserInfo(Parcel in) {
        Id = in.readString();
        NationCode = in.readString();
        Mobile = in.readString();
        Nickname = in.readString();
        HeadImgUrl = in.readString();
        Sex = in.readInt();
        City = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(NationCode);
        dest.writeString(Mobile);
        dest.writeString(Nickname);
        dest.writeString(HeadImgUrl);
        dest.writeInt(Sex);
        dest.writeInt(City);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConflictUserInfo> CREATOR = new Creator<ConflictUserInfo>() {
        @Override
        public ConflictUserInfo createFromParcel(Parcel in) {
            return new ConflictUserInfo(in);
        }

        @Override
        public ConflictUserInfo[] newArray(int size) {
            return new ConflictUserInfo[size];
        }
    };
}
