/*
 * Builds a JSON request body from a list of ids plus the device's current coordinates.
 */
package com.student.ischool.data;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.request.LocationHelper;

import java.io.IOException;

public class ComparePostData {

	public String[] ids;

	double latitude;
	double longitude;

	/**
	 * Copies the varargs into a new array, so later changes to the caller's array do not reach
	 * ids.
	 */
	public void setIds(String... ids) {
		this.ids = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			this.ids[i] = ids[i];
		}
	}

	public String generatePostData(Context context) {
		// When no location is available, the coordinates keep their previous values, which are 0.0
		// on a fresh object.
		LatLng latLng = LocationHelper.getLatLng(context);
		if (latLng != null) {
			latitude = latLng.latitude;
			longitude = latLng.longitude;
		}
		String postData = null;
		try {
			// On any of the three caught exceptions, the stack trace is printed and null is
			// returned.
			postData = JsonObjectWriter.writeObjectAsString(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return postData;
	}

}
