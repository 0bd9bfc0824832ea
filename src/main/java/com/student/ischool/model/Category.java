/*
 * Home-page category entry used both as list data and as a Parcelable. Only id, name, url and
 * logourl cross a Parcel; layout, selection, listener and the other fields come back at their
 * defaults. equals matches on name and url, and a blank value on this object matches anything.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.student.ischool.framework.model.Size;

/**
 * Describe: 首页分类对象
 */
public class Category implements Parcelable {

    public String subtitle;
    public String name;
    public String hint;
    public String id;
    public int index;
    public int type;//0是 选择学校类型、1是选择课程特色


    public String url;// 1是“只可看一个”的跳路由 ，2是“有子项”的不跳路由点开才有子项
    public String logourl;
    public int logores;
    public Size logosize;
    public int margintop;
    public float fontsize;

    public View.OnClickListener listener;

    public float x;
    public float y;
    public float w;
    public float h;
    public Size size;


    public boolean isselected;

    public static int TYPE_SCHOOL = 0;
    public static int TYPE_TRAIN = 1;

    public boolean ishot;

    /**
     * Reads id, name, url and logourl in the order writeToParcel writes them. Null strings were
     * written as "", so they return as empty strings.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            Category category = new Category();
            category.id = source.readString();
            category.name = source.readString();
            category.url = source.readString();
            category.logourl = source.readString();

            return category;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Category)) {
            return false;
        }
        Category other = (Category) obj;
        return (TextUtils.isEmpty(this.name) || this.name.equals(other.name))
                && (TextUtils.isEmpty(this.url) || this.url.equals(other.url));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id == null ? "" : id);
        dest.writeString(name == null ? "" : name);
        dest.writeString(url == null ? "" : url);
        dest.writeString(logourl == null ? "" : logourl);
    }
}
