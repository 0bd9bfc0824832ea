/*
 * Socket response that can be filled from a JSON object and passed between processes as a
 * Parcelable. message is kept as JSON text so that it parcels as a string.
 */
package com.student.ischool.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SOCKET响应
 */
public class SocketRespones implements Parcelable {
	public int status;//返回码
	public String errorDescription;//返回错误信息
	public String method;//方法
	public Object message;//消息

	/**
	 * Each key is optional. A type error on one key ends parsing and leaves the later fields
	 * unchanged.
	 */
	public void readFromJsonObject(JSONObject object) {
		try {
			if (object.has("status")) {
				status = object.getInt("status");
			}
			if (object.has("errorDescription")) {
				errorDescription = object.getString("errorDescription");
			}
			if (object.has("method")) {
				method = object.getString("method");
			}
			if (object.has("message")) {
				
				try{
					// An object message is stored as its JSON text. If it is not an object, the
					// array form is tried, and if that also fails the outer catch swallows the
					// error.
					message=object.getJSONObject("message").toString();
				}catch(JSONException e){
					e.printStackTrace();
					message=object.getJSONArray("message").toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void readFromParcel(Parcel source) {
		status = source.readInt();
		errorDescription = source.readString();
		method = source.readString();
		// message always comes back as a String here, whatever its type was before writing.
		message = source.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(status);
		out.writeString(errorDescription == null ? "" : errorDescription);
		out.writeString(method == null ? "" : method);
		out.writeString(message == null ? "" : message.toString());
	}

	public static final Parcelable.Creator<SocketRespones> CREATOR = new Creator<SocketRespones>() {

		@Override
		public SocketRespones createFromParcel(Parcel source) {
			SocketRespones result = new SocketRespones();
			result.readFromParcel(source);
			return result;
		}

		@Override
		public SocketRespones[] newArray(int size) {
			return new SocketRespones[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
