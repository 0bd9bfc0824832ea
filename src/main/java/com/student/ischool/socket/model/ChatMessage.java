/*
 * Adds sender, receiver and request-id fields to the base message and parcels them after the base
 * fields, in the same order for writing and reading.
 */
package com.student.ischool.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.model.User;

/**
 * 聊天信息
 */
public class ChatMessage extends AbstractChatMessage {

	public String ranid;// 请求的 randomid
	public String senderid;//发送者ID
	public boolean isReceive;//是否接收
	public String name;//接收的用户名称
	public String headimgurl;//接收的用户头像
	public User userinfo;// older chat screens; not parceled

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		ranid = source.readString();
		senderid = source.readString();
		isReceive = source.readInt() == 1;
		name = source.readString();
		headimgurl = source.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Unlike the base fields, these strings are written as they are, so null reads back as
		// null.
		out.writeString(ranid);
		out.writeString(senderid);
		out.writeInt(isReceive ? 1 : 0);
		out.writeString(name);
		out.writeString(headimgurl);

	}

	/**
	 * A separate CREATOR is needed so unparceling builds a ChatMessage and runs this override
	 * rather than the base one.
	 */
	public static final Parcelable.Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

		@Override
		public ChatMessage createFromParcel(Parcel source) {
			ChatMessage result = new ChatMessage();
			result.readFromParcel(source);
			return result;
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};

}
