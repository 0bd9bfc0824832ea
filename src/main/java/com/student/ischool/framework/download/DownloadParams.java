/*
 * Holds one download's identity (url), byte counts, state code and target file path. It is passed
 * as a Parcelable inside progress broadcasts and returned by the download database helper.
 */
package com.student.ischool.framework.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 数据包装类-下载参数
 * <p/>
 * Details:当前控制流程的唯一情报
 * <p/>
 *
 */
public class DownloadParams implements Parcelable {

	/**
	 * 下载长度
	 */
	public long downloadlength;
	/**
	 * 文件总长度
	 */
	public long totallength;
	/**
	 * 该任务的定位符
	 */
	public String url;
	/**
	 * -1 is the unset state, which handleDownloadButtonClickEvent treats as startable.
	 */
	public int state = -1;
	/**
	 * 下载文件的存放路径
	 */
	public String filepath;

	public DownloadParams() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must be the same as the read order in createFromParcel.
		dest.writeLong(downloadlength);
		dest.writeLong(totallength);
		dest.writeInt(state);
        // A null url or filepath is written as an empty string, so after a round trip it arrives
        // as empty rather than null.
        dest.writeString((url == null) ? "" : url);
        dest.writeString((filepath == null) ? "" : filepath);
	}

    public static final Parcelable.Creator<DownloadParams> CREATOR = new Parcelable.Creator<DownloadParams>() {

        @Override
        public DownloadParams[] newArray(int size) {
            return new DownloadParams[size];
        }

        @Override
        public DownloadParams createFromParcel(Parcel source) {
            DownloadParams myDownloadTask = new DownloadParams();
            myDownloadTask.downloadlength = source.readLong();
            myDownloadTask.totallength = source.readLong();
            myDownloadTask.state = source.readInt();
            myDownloadTask.url = source.readString();
            myDownloadTask.filepath = source.readString();
            return myDownloadTask;
        }
    };

    /**
     * 比较Url，判断两个模型是否表示同一个任务
     */
    public boolean match(DownloadParams otherDownloadTask) {
        // False when the other object is null or has an empty url. It is also false when this url
        // is null, because equals is called on the other's url.
        return otherDownloadTask != null && !TextUtils.isEmpty(otherDownloadTask.url)
                && otherDownloadTask.url.equals(this.url);
    }

    public void copyFrom(DownloadParams otherDownloadTask) {
        // Overwrites all five fields; the argument must not be null.
        this.url = otherDownloadTask.url;
        this.downloadlength = otherDownloadTask.downloadlength;
        this.totallength = otherDownloadTask.totallength;
        this.state = otherDownloadTask.state;
        this.filepath = otherDownloadTask.filepath;
    }
}
