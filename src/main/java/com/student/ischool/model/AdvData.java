/*
 * Advertisement value that moves between Android components as a Parcelable. writeToParcel
 * flattens the nine fields in a fixed order, and CREATOR builds an empty object and has
 * cloneFromParcel read them back in that same order. equals compares every field, and isavailable
 * uses the current clock to decide whether the ad may be shown.
 */
package com.student.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.framework.util.IschoolUtil;

/**
 * Describe: 广告对象
 */
public class AdvData implements Parcelable {
    public String picUrl;//图片地址
    public String slogan;
    public int type;//广告类型 1 固定的跳转、2 可定制的跳转 3弹窗广告 0 未知 加1 图片轮播广告
    public String contentId;//广告对象Id
    public String url;//跳转路由

    public float rate;//广告图宽/高
    public long start;//生效时间
    public long expire;//失效时间
    public int showtime = 3;//弹窗广告显示倒计时秒

    /**
     * Creates a blank object first so field defaults exist, then fills it through cloneFromParcel.
     * That method and writeToParcel must keep the same field order.
     */
    public static final Creator<AdvData> CREATOR = new Creator<AdvData>() {
        @Override
        public AdvData createFromParcel(Parcel source) {
            AdvData data = new AdvData();
            data.cloneFromParcel(source);
            return data;
        }

        @Override
        public AdvData[] newArray(int size) {
            return new AdvData[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AdvData other = (AdvData) obj;
        if (!IschoolUtil.compareString(this.picUrl, other.picUrl)) {
            return false;
        }
        if (!IschoolUtil.compareString(this.slogan, other.slogan)) {
            return false;
        }

        if (this.type != other.type) {
            return false;
        }

        if (!IschoolUtil.compareString(this.contentId, other.contentId)) {
            return false;
        }

        if (!IschoolUtil.compareString(this.url, other.url)) {
            return false;
        }

        if (this.rate != other.rate) {
            return false;
        }
        if (this.start != other.start) {
            return false;
        }

        if (this.expire != other.expire) {
            return false;
        }

        if (this.showtime != other.showtime) {
            return false;
        }

        return true;
    }

    /**
     * Needs a non-empty picUrl, and then either a current window or no window at all. Example:
     * with start 1000, expire 5000 and showtime 3, the ad is shown at time 3000. At 6000 it is
     * refused, because expire is non-zero and already past.
     */
    public boolean isavailable() {
        long nowtime = System.currentTimeMillis();
        if (IschoolUtil.isEmpty(picUrl)) {
            return false;
        }
        // 广告图片url不为空 且 展示时间>0 且 没过期 且已生效
        if (showtime > 0 && expire > nowtime && start <= nowtime) {
            return true;
        }
        //这种情况是广告图没有确定的 切换时间，根据返回的数据每次 生效
        if (expire == 0 && start == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as empty strings, so after a round trip a null field comes back
        // as "", not null.
        dest.writeString(picUrl == null ? "" : picUrl);
        dest.writeString(slogan == null ? "" : slogan);
        dest.writeInt(type);
        dest.writeString(contentId == null ? "" : contentId);
        dest.writeString(url == null ? "" : url);
        dest.writeFloat(rate);
        dest.writeLong(start);
        dest.writeLong(expire);
        dest.writeInt(showtime);
    }

    public void cloneFromParcel(Parcel source) {
        picUrl = source.readString();
        slogan = source.readString();
        type = source.readInt();
        contentId = source.readString();
        url = source.readString();
        rate = source.readFloat();
        start = source.readLong();
        expire = source.readLong();
        showtime = source.readInt();
    }
}
