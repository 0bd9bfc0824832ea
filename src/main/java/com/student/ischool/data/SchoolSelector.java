/*
 * Holds the filters for a school search, turns them into a form-encoded query string and passes
 * them between components as a Parcelable. generatePostData adds the location, the set filters and
 * an area that falls back to the city code. writeToParcel and CREATOR must keep the same field
 * order.
 */
package com.student.ischool.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.request.LocationHelper;

public class SchoolSelector implements Parcelable {

	public static final String DISTANCEID_ALL = "0";
	public static final String DISTANCEID_ONE_KM = "1";
	public static final String DISTANCEID_THREE_KM = "2";
	public static final String DISTANCEID_FIVE_KM = "3";
	public static final String SORTID_DISTANCE = "0";
	public static final String SORTID_PREFERENTIAL = "1";
	public static final String SORTID_SCORE = "2";
	public static final String SORTID_FAMILYCOUNT = "3";
	public String categoryid;
	public String keyword;

	public String sortid;
	public String distanceid;

	public String areaid;
	public int type = -1; // type -1：普通用户 0：会员用户 1：名牌用户 2：热门相关学校

	/**
	 * Appends each field that AspireUtils.isEmpty accepts as name=value& in a fixed order, then
	 * strips one trailing ampersand. For example, with no location, sortid 0, distanceid 1 and
	 * areaid 110, the result is sortid=0&distanceid=1&areaid=110.
	 */
	public String generatePostData(Context context) {
		
		LatLng latLng = LocationHelper.getLatLng(context);
		StringBuffer sb = new StringBuffer();
		if (latLng != null) {
			sb.append("latitude=" + latLng.latitude + "&" + "longitude="
					+ latLng.longitude + "&");
		}

		if (!AspireUtils.isEmpty(categoryid)) {
			sb.append("categoryid=" + categoryid + "&");
		}
		if (!AspireUtils.isEmpty(sortid)) {
			sb.append("sortid=" + sortid + "&");
		}
		if (!AspireUtils.isEmpty(distanceid)) {
			sb.append("distanceid=" + distanceid + "&");
		}
		if (!AspireUtils.isEmpty(keyword)) {
			sb.append("keyword=" + keyword + "&");
		}

		// An empty areaid is replaced by the city code from LocationHelper and stays stored in
		// this object, so later calls reuse it.
		if (AspireUtils.isEmpty(areaid)) {
			areaid = LocationHelper.getCityCode(context);
		}

		if (!AspireUtils.isEmpty(areaid)) {
			sb.append("areaid=" + areaid + "&");
		}

		// type is appended last with no ampersand; the default -1 is left out.
		if (type != -1) {
			sb.append("type=" + type);
		}

		String str = sb.toString();
		// Removes the separator left by the last appended field. A selector with nothing appended
		// yields an empty string.
		if (str.endsWith("&")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Nulls are written as empty strings, so after a round trip a null field comes back as an
		// empty string.
		dest.writeString(categoryid != null ? categoryid : "");
		dest.writeString(sortid != null ? sortid : "");
		dest.writeString(distanceid != null ? distanceid : "");
		dest.writeString(areaid != null ? areaid : "");
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<SchoolSelector> CREATOR = new Parcelable.Creator<SchoolSelector>() {

		@Override
		public SchoolSelector createFromParcel(Parcel source) {
			// Reads in the order writeToParcel wrote: categoryid, sortid, distanceid, areaid, then
			// type. keyword is not restored and stays null.
			SchoolSelector schollSelector = new SchoolSelector();
			schollSelector.categoryid = source.readString();
			schollSelector.sortid = source.readString();
			schollSelector.distanceid = source.readString();
			schollSelector.areaid = source.readString();
			schollSelector.type = source.readInt();
			return schollSelector;
		}

		@Override
		public SchoolSelector[] newArray(int size) {
			return new SchoolSelector[size];
		}
	};

}
