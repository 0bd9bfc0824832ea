/*
 * Server-supplied dialog description that can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the eleven fields in one shared
 * order. The button label array is written and rebuilt as a String array.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe: 顶部进入的类型 服务端推送的
 */
public class DialogInfo implements Parcelable {
    public String title;
    public String text;
    public String content;
    public String url;
    public String logo;
    public String[] buttontexts;
    public String nebuttontext;
    public String pobuttontext;
    public int type;//0 是text 1是contentId
    public String cancelactionname;
    //cancelButton or nebutton
    public String sureactionname;

    public DialogInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field has to be inserted
     * at the same position in both places.
     */
    protected DialogInfo(Parcel in) {
        title = in.readString();
        text = in.readString();
        content = in.readString();
        url = in.readString();
        logo = in.readString();
        buttontexts = in.createStringArray();
        nebuttontext = in.readString();
        pobuttontext = in.readString();
        type = in.readInt();
        cancelactionname = in.readString();
        sureactionname = in.readString();
    }

    public static final Creator<DialogInfo> CREATOR = new Creator<DialogInfo>() {
        @Override
        public DialogInfo createFromParcel(Parcel in) {
            return new DialogInfo(in);
        }

        @Override
        public DialogInfo[] newArray(int size) {
            return new DialogInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are written as they are, not replaced with "", so Parcel's null string marker
        // brings them back as null.
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(logo);
        dest.writeStringArray(buttontexts);
        dest.writeString(nebuttontext);
        dest.writeString(pobuttontext);
        dest.writeInt(type);
        dest.writeString(cancelactionname);
        dest.writeString(sureactionname);
    }
}
