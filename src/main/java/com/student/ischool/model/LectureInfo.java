/*
 * Lecture record that crosses Android component boundaries as a Parcelable, carrying its Lector as
 * a nested Parcelable. writeToParcel and CREATOR handle every field except isedittextmode in one
 * shared order, so that flag always reads back as false.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe : 讲座
 */
public class LectureInfo implements Parcelable {

    public String id;
    public String subject;//课程标题
    public long time;//开始时间

    public String intro;
    public String shortintro;

    public int appointcount;//预约人数
    public int onlinecount;//在线人数
    public int status;//1:未开始，2正在直播 3预约已满，4直播已结束
    public Lector lector;//老师
    public boolean isedittextmode;//是否是文本编辑模式
    public long lefttime;//距离开课时间
    public String cover;//直播封面图
    public boolean isjoin;//是否参与讲座

    public static final Parcelable.Creator<LectureInfo> CREATOR = new Creator<LectureInfo>() {
        @Override
        public LectureInfo createFromParcel(Parcel source) {
            LectureInfo lectureinfo = new LectureInfo();
            lectureinfo.id = source.readString();
            lectureinfo.subject = source.readString();
            lectureinfo.time = source.readLong();

            lectureinfo.intro = source.readString();
            lectureinfo.shortintro = source.readString();

            lectureinfo.appointcount = source.readInt();
            lectureinfo.onlinecount = source.readInt();
            lectureinfo.status = source.readInt();
            // Needs Lector's class loader to find Lector.CREATOR. A null lector written by
            // writeParcelable comes back as null.
            lectureinfo.lector = source.readParcelable(Lector.class.getClassLoader());
            lectureinfo.lefttime = source.readLong();
            lectureinfo.cover = source.readString();
            // Booleans travel as ints: writeToParcel stores 1 for true and 0 for false, and any
            // value other than 1 reads back as false.
            lectureinfo.isjoin = source.readInt() == 1;
            return lectureinfo;
        }

        @Override
        public LectureInfo[] newArray(int size) {
            return new LectureInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel. Null strings are written as "", so they come
        // back empty.
        dest.writeString(id == null ? "" : id);
        dest.writeString(subject == null ? "" : subject);
        dest.writeLong(time);
        dest.writeString(intro == null ? "" : intro);
        dest.writeString(shortintro == null ? "" : shortintro);
        dest.writeInt(appointcount);
        dest.writeInt(onlinecount);
        dest.writeInt(status);
        dest.writeParcelable(lector, flags);
        dest.writeLong(lefttime);

        dest.writeString(cover == null ? "" : cover);
        dest.writeInt(isjoin ? 1 : 0);

    }
}
