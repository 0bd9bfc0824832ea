/*
 * School record that mixes two field sets. The capitalised fields are the only ones that cross a
 * Parcel; the lower-case fields never do and read back at their defaults. Two helpers turn the
 * SchoolType and LodgingType codes into display labels.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe: 学校实体
 */
public class School implements Parcelable {
    public String Sid;//学校Id
    public String Eid;//产品Id
    public String Name;//名称

    public int SchoolType;//0未分类 1公办 2民办 3国际 4外籍 80 港澳台 99 其他
    public int CommentTotal;
    public float Score;
    public int QuestionTotal;
    public int LodgingType;    //0 未知 1 走读 2 寄宿 3 走读&寄宿
    public float Star;

    /**
     * Fields of the older school screens, kept apart from the capitalised ones above. distance,
     * userCount and comment are strings, while the scores are floats.
     */
    public String id;
    public String type;
    public String distance;
    public boolean islisten;
    public boolean iscard;
    public boolean isJoin;// false---否，true---是
    public boolean isticket;
    public String logourl;
    public String name;
    public String address;
    public String tel;
    public String intro;
    public String street;
    public float point; // 招生积分
    public float grade; // 智能积分
    public String userCount; // 参评的人数。
    public String comment; // 用户评价的积分
    public String session;
    public float teachscore; // 教学水平
    public float teachersscore; // 老师水平
    public float hardwarescore; // 硬件水平
    public double latitude;
    public double longitude;
    /**
     * Public no-argument constructor, which CREATOR uses to start from an object with all fields
     * at their defaults.
     */
    public School() {
    }

    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel source) {
            // Reads the nine capitalised fields in the order writeToParcel writes them. That order
            // puts SchoolType last although it is declared fourth, so both lists must change
            // together.
            School school = new School();
            school.Sid = source.readString();
            school.Eid = source.readString();
            school.Name = source.readString();
            school.CommentTotal = source.readInt();
            school.Score = source.readFloat();
            school.Star = source.readFloat();
            school.QuestionTotal = source.readInt();
            school.LodgingType = source.readInt();
            school.SchoolType = source.readInt();
            return school;
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null ids and names are written as "", so they return as empty strings, not null.
        dest.writeString(Sid == null ? "" : Sid);
        dest.writeString(Eid == null ? "" : Eid);
        dest.writeString(Name == null ? "" : Name);
        dest.writeInt(CommentTotal);
        dest.writeFloat(Score);
        dest.writeFloat(Star);
        dest.writeInt(QuestionTotal);
        dest.writeInt(LodgingType);
        dest.writeInt(SchoolType);
    }

    ///0未知 1公办 2民办 3国际 4外籍 80 港澳台 99 其他
    public String getSchoolTypeStr(){
        String desc = "";
        switch (SchoolType){
            case 1:
                desc = "公办";
                break;
            case 2:
                desc = "民办";
                break;
            case 3:
                desc = "国际";
                break;
            case 4:
                desc = "外籍";
                break;
            case 80:
                desc = "港澳台";
                break;
            case 99:
                desc = "其他";
                break;
        }
        return desc;
    }

    /**
     * Only codes 1 to 3 get labels; for example, 3 gives 走读&寄宿. 0 and any other value return an
     * empty string.
     */
    public String getLodgingTypeStr(){
        String desc = "";
        switch (LodgingType){
            case 1:
                desc = "走读";
                break;
            case 2:
                desc = "寄宿";
                break;
            case 3:
                desc = "走读&寄宿";
                break;
        }
        return desc;
    }
}
