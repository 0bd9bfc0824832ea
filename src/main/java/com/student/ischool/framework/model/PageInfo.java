/*
 * Paging state: current page, total pages, total rows, a timestamp and whether a previous page
 * exists. It goes through a Parcel via writeToParcel and CREATOR, and getOrderedFields lists the
 * same five fields in a fixed order.
 */
package com.student.ischool.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class PageInfo implements Parcelable {
    public PageInfo() {
    }

	public int curPage;
	public int totalPage;
	public int totalRows;
    public long timestamp;
	public boolean havePrePage;
   
	/**
	 * getDeclaredFields returns fields in no set order, so the five public fields are looked up by
	 * name into a fixed order. If any lookup throws, the unordered declared-fields array is
	 * returned instead.
	 */
	public Field[] getOrderedFields() {
	    Field[] fields = null;
	    Class cls = getClass();
	    fields = cls.getDeclaredFields();
	    Field[] nfields = new Field[5];
	    try {
	        nfields[0] = cls.getField("curPage");
	        nfields[1] = cls.getField("totalPage");
	        nfields[2] = cls.getField("totalRows");
	        nfields[3] = cls.getField("timestamp");
	        nfields[4] = cls.getField("havePrePage");
	        fields = nfields;
	    } catch (Exception e) {
	    }
	    return fields;
	}
    public String toString() {
        String ret = "{";
        ret += "curPage=" + curPage;
        ret += ",totalPage=" + totalPage;
        ret += ",totalRows=" + totalRows;
        ret += ",time=" + timestamp;
        ret += ",havePrePage=" +havePrePage;
        ret += "}";
        return ret;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as int, int, int, long, then the boolean as 1 or 0. cloneFromParcel must read in
		// exactly this order, and any value other than 1 reads back as false.
		dest.writeInt(curPage);
		dest.writeInt(totalPage);
		dest.writeInt(totalRows);
		dest.writeLong(timestamp);
		dest.writeInt(havePrePage?1:0);
	}
	public void cloneFromParcel(Parcel in){
		curPage = in.readInt();
		totalPage = in.readInt();
		totalRows = in.readInt();
		timestamp = in.readLong();
		havePrePage = in.readInt() == 1;
	}
	public static final Parcelable.Creator<PageInfo> CREATOR
			= new Parcelable.Creator<PageInfo>() {
		public PageInfo createFromParcel(Parcel in) {
			PageInfo pi = new PageInfo();
			pi.cloneFromParcel(in);
			return pi;
		}

		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};
}
