/*
 * Holds the title, body text, URLs and button labels of a push message; it is filled from a JSON
 * payload and passed between Android components as a Parcelable. Both JSON readers expect the text
 * under aps.alert, either as an object with body and an optional title or as a plain string. They
 * read the urls and buttontitles arrays from the top level of the payload. Fields are set only
 * when their key is found, so an instance read twice keeps earlier values for keys the second
 * payload lacks.
 */
package com.student.ischool.receiver;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification implements Parcelable{

	public String title;
	public String content;
	public String []urls;
	public String []buttontexts;

	public PushNotification(){

	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them: title, content, button texts,
	 * then URLs. Changing one order without the other would swap the two arrays.
	 */
	protected PushNotification(Parcel in) {
		title = in.readString();
		content = in.readString();
		buttontexts = in.createStringArray();
		urls = in.createStringArray();
	}

	/**
	 * Differs from readFromJsonObject in that button titles and URLs are read only when aps is
	 * present; with no aps, both arrays stay as they were.
	 */
	public void readFromJsonObject1(JSONObject obj){
		try {
			JSONObject aps = null;
			if(obj.has("aps"))
				aps = obj.getJSONObject("aps");
			if(aps != null){
				if(aps.has("alert")){
					try {
						JSONObject alert = aps.getJSONObject("alert");
						content = alert.getString("body");
						if(alert.has("title"))
							title = alert.getString("title");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// When alert is not an object or lacks body, the exception above was caught
					// and content is still empty, so alert is read as a plain string instead.
					if(TextUtils.isEmpty(content)){
						content = aps.getString("alert");
					}
				}

				if(obj.has("buttontitles")){
					try {
						JSONArray titles = obj.getJSONArray("buttontitles");
						buttontexts = new String[titles.length()];
						for(int i=0;i<buttontexts.length;++i)
							buttontexts[i] = titles.getString(i);
					} catch (Exception e) {
					}
				}

				if(obj.has("urls")){
					try {
						JSONArray urls1 = obj.getJSONArray("urls");
						urls = new String[urls1.length()];
						for(int i=0;i<urls.length;++i)
							urls[i] = urls1.getString(i);
					} catch (Exception e) {
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void readFromJsonObject(JSONObject obj){
		try {
			JSONObject aps = null;
			// An aps value that is not an object throws into the outer catch, so nothing at all is
			// read from that payload.
			if(obj.has("aps"))
				aps = obj.getJSONObject("aps");
			if(aps != null && aps.has("alert")){
				try {
					JSONObject alert = aps.getJSONObject("alert");
					content = alert.getString("body");
					if(alert.has("title"))
						title = alert.getString("title");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This fallback reads alert as a string. If this read fails, the outer catch also
				// skips the URL and button arrays below.
				if(TextUtils.isEmpty(content)){
					content = aps.getString("alert");
				}
			}

			if(obj.has("urls")){
				try {
					JSONArray urls1 = obj.getJSONArray("urls");
					// The array is allocated before its elements are read, so a failing element
					// leaves it at full length with that slot and all later slots null.
					urls = new String[urls1.length()];
					for(int i=0;i<urls.length;++i)
						urls[i] = urls1.getString(i);
				} catch (Exception e) {
				}
			}
			if(obj.has("buttontitles")){
				try {
					JSONArray titles = obj.getJSONArray("buttontitles");
					buttontexts = new String[titles.length()];
					for(int i=0;i<buttontexts.length;++i)
						buttontexts[i] = titles.getString(i);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeStringArray(buttontexts);
		dest.writeStringArray(urls);
	}

	public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>(){

		@Override
		public PushNotification createFromParcel(Parcel source) {
			return new PushNotification(source);
		}

		@Override
		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	
	
	};
}
