/*
 * Adds Parcelable to BitmapLoader.Size so a size can travel in an Intent. writeToParcel stores
 * width and then height as two ints, and CREATOR reads them back in that order.
 */
package com.student.ischool.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.framework.loader.BitmapLoader;

/**
 * 宽高。即BitmapLoader.Size,可以直接传给图片加载的方法;另外实现了Parcelable,可以随Intent传递。
 */
public class Size extends BitmapLoader.Size implements Parcelable {

	public Size(int w, int h) {
		super(w, h);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Size> CREATOR = new Creator<Size>() {
		@Override
		public Size createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readInt becomes the width; this
			// order must match writeToParcel.
			return new Size(source.readInt(), source.readInt());
		}

		@Override
		public Size[] newArray(int size) {
			return new Size[size];
		}
	};
}
