/*
 * Base message model passed between processes as a Parcelable. writeToParcel and readFromParcel
 * must keep the same field order. Subclasses append their own fields after calling super, so this
 * base block comes first in the parcel.
 */
package com.student.ischool.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 抽象的聊天信息
 * 
 */
public class AbstractChatMessage implements Parcelable {
	// 消息状态
	// 发出
	public static final int STATUS_SENDING = 4096;//发送中
	public static final int STATUS_SENDSUCCESS = 4097;//发送成功
	public static final int STATUS_SENDFAIL = 4098;//发送失败
	// 接收
	public static final int STATUS_RECIEVE_UNREAD = 8192;//未读
	public static final int STATUS_RECIEVE_READ = 8193;//已读
	// 已经撤回
	public static final int STATUS_REVOKE = 12288;//已撤回
	public String id;//请求ID
	public String content;//添加信息的内容
	public long time;//时间
	public String mid;//消息ID
	public String property;//消息属性
	public int type;//消息类型
	public boolean isplay;//是否正在播放语音、视频
	/**
	 * New messages start as sending until a listener moves them to success or failure.
	 */
	public int status = STATUS_SENDING;//默认发送中

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Null strings are written as empty strings, so after a round trip a null id, content, mid
		// or property reads back as empty text.
		out.writeString(id == null ? "" : id);
		out.writeString(content == null ? "" : content);
		out.writeLong(time);
		out.writeString(mid == null ? "" : mid);
		out.writeString(property == null ? "" : property);
		out.writeInt(type);
		out.writeInt(isplay ? 1 : 0);
		out.writeInt(status);
	}

	public static final Parcelable.Creator<AbstractChatMessage> CREATOR = new Creator<AbstractChatMessage>() {

		@Override
		public AbstractChatMessage createFromParcel(Parcel source) {
			AbstractChatMessage result = new AbstractChatMessage();
			result.readFromParcel(source);
			return result;
		}

		@Override
		public AbstractChatMessage[] newArray(int size) {
			return new AbstractChatMessage[size];
		}
	};

	public void readFromParcel(Parcel source) {
		id = source.readString();
		content = source.readString();
		time = source.readLong();
		mid = source.readString();
		property = source.readString();
		type = source.readInt();
		// Booleans are carried as ints: 1 reads as true, and any other value reads as false.
		isplay = source.readInt() == 1;
		status=source.readInt();
	}
}
