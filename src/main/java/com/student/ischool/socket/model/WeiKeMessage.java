/*
 * Chat message tied to a room, appending roomid to the parcel after all ChatMessage fields.
 */
package com.student.ischool.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微课消息
 */
public class WeiKeMessage extends ChatMessage {
	/**
	 * Written as it is, so a null roomid reads back as null.
	 */
	public String roomid;//聊天窗口ID

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		roomid = source.readString();
	}

	public static final Parcelable.Creator<WeiKeMessage> CREATOR = new Creator<WeiKeMessage>() {

		@Override
		public WeiKeMessage createFromParcel(Parcel source) {
			WeiKeMessage result = new WeiKeMessage();
			result.readFromParcel(source);
			return result;
		}

		@Override
		public WeiKeMessage[] newArray(int size) {
			return new WeiKeMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Must stay the last write, matching readFromParcel, which reads roomid after super.
		out.writeString(roomid);
	}
}
