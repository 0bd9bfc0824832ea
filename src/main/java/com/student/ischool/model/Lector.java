/*
 * Lecturer value made Parcelable so it can travel inside LectureInfo and between Android
 * components.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe: 老师
 */
public class Lector implements Parcelable {
    public String id;
    public String name;
    public String headimgurl;
    public String intro;
    public String shortintro;

    public int onlinecount;
    public int coursecount;

    /**
     * Reads the five strings and then the two counts, matching the order in writeToParcel exactly.
     * Any mismatch would shift every later value into the wrong field.
     */
    public static final Creator<Lector> CREATOR = new Creator<Lector>() {
        @Override
        public Lector createFromParcel(Parcel source) {
            Lector lector = new Lector();
            lector.id = source.readString();
            lector.name = source.readString();
            lector.headimgurl = source.readString();
            lector.intro = source.readString();
            lector.shortintro = source.readString();

            lector.onlinecount = source.readInt();
            lector.coursecount = source.readInt();
            return lector;
        }

        @Override
        public Lector[] newArray(int size) {
            return new Lector[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings become "" on the way out, so a round trip turns null into an empty string. The
     * two counts are written as plain ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id == null ? "" : id);
        dest.writeString(name == null ? "" : name);
        dest.writeString(headimgurl == null ? "" : headimgurl);
        dest.writeString(intro == null ? "" : intro);
        dest.writeString(shortintro == null ? "" : shortintro);

        dest.writeInt(onlinecount);
        dest.writeInt(coursecount);
    }
}
