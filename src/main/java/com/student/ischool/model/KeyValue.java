/*
 * An option entry that crosses Parcel boundaries by writing Key, Value, and selected as one byte,
 * in that order.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 一个可选项:Key为显示的名称,Value为提交的值,selected为是否选中。
 * listener只在界面上使用,不随Parcel传递。
 */
public class KeyValue implements Parcelable {

    /**
     * Either string may be null; writeString and readString carry null through.
     */
    public String Key;
    public String Value;
    public boolean selected;
    public View.OnClickListener listener;

    public KeyValue() {
    }

    protected KeyValue(Parcel in) {
        Key = in.readString();
        Value = in.readString();
        // Must read in the same order that writeToParcel writes; any nonzero byte counts as
        // selected.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Key);
        dest.writeString(Value);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
