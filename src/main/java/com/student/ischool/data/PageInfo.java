/*
 * Paging state that can pass between components as a Parcelable and can report its fields in a
 * fixed order. writeToParcel and cloneFromParcel must handle curPage, totalPage, totalRows,
 * timestamp and havePrePage in the same order, and CREATOR builds each new instance through
 * cloneFromParcel.
 */
package com.student.ischool.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class PageInfo implements Parcelable {

	public int curPage;
	public int totalPage;
	public int totalRows;
	public long timestamp;
	public boolean havePrePage;//用于家园圈是否有上一页

	/**
	 * Returns the five public fields in parcel order. If any lookup throws, it falls back to
	 * getDeclaredFields, whose order Java does not guarantee.
	 */
	public Field[] getOrderedFields() {
		Class<?> clazz = getClass();
		Field[] declaredFields = clazz.getDeclaredFields();
		Field[] orderedfields = new Field[5];

		try {
			orderedfields[0] = clazz.getField("curPage");
			orderedfields[1] = clazz.getField("totalPage");
			orderedfields[2] = clazz.getField("totalRows");
			orderedfields[3] = clazz.getField("timestamp");
			orderedfields[4] = clazz.getField("havePrePage");
		} catch (Exception e) {
			orderedfields = declaredFields;
		}
		return orderedfields;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("{curPage=" + curPage).append(",totalPage=" + totalPage)
				.append(",totalRows=" + totalRows)
				.append(",time=" + timestamp)
				.append(",havePrePage=" + havePrePage).append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(curPage);
		dest.writeInt(totalPage);
		dest.writeInt(totalRows);
		dest.writeLong(timestamp);
		// The boolean is stored as an int, 1 for true and 0 for false, and is read back by
		// comparing with 1.
		dest.writeInt(havePrePage ? 1 : 0);

	}

	/**
	 * Fills this object from a parcel in exactly the order writeToParcel wrote the fields;
	 * reordering either method breaks the round trip.
	 */
	public void cloneFromParcel(Parcel parcel) {
		curPage = parcel.readInt();
		totalPage = parcel.readInt();
		totalRows = parcel.readInt();
		timestamp = parcel.readLong();
		havePrePage = parcel.readInt() == 1;
	}

	public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {

		@Override
		public PageInfo createFromParcel(Parcel source) {
			PageInfo pageinfo = new PageInfo();
			pageinfo.cloneFromParcel(source);
			return pageinfo;
		}

		@Override
		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};

}
