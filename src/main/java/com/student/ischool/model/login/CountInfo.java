package com.student.ischool.model.login;

import android.os.Parcel;
import android.os.Parcelable;

/** 统计个类*/
public class CountInfo implements Parcelable {

	/** 发布数量 */
	public int publish; 
	
	/** 回复数量 */
	public int reply; 
	
	/** 关注数量 */
	public int follow; 
	
	/** 喜欢数量*/
	public int like; 
	
	/** 消息数量*/
	public int message; 

	/** Counters of the older "my" page; they are not parceled. */
	public int commentedschoolcount;
	public int mycollectcount;
	public int speakcount;
	public int replycount;
	public int attentioncount;
	public int fanscount;
	
	/**
	 * Fields are read in the exact order writeToParcel writes them: publish, reply, follow, like,
	 * message.
	 */
	public static final Parcelable.Creator<CountInfo> CREATOR = new Parcelable.Creator<CountInfo>() {
		@Override
		public CountInfo createFromParcel(Parcel in) {
			CountInfo ci = new CountInfo();
			ci.publish = in.readInt();
			ci.reply = in.readInt();
			ci.follow = in.readInt();
			ci.like = in.readInt();
			ci.message = in.readInt();
			return ci;
		}

		@Override
		public CountInfo[] newArray(int size) {
			return new CountInfo[size];
		}
	};
	
	/**
	 * Describe the kinds of special objects contained in this Parcelable's marshaled representation
	 * 
	 * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
    
	/**
	 * Flatten this object in to a Parcel.
	 * 
	 * @param dest The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(publish);
		dest.writeInt(reply);
		dest.writeInt(follow);
		dest.writeInt(like);
		dest.writeInt(message);
	}
	
	/**
	 * 重置对象的数据
	 * @param info
	 */
	public void resetCountInfo(CountInfo info) {
		this.publish = info.publish;
		this.reply = info.reply;
		this.follow = info.follow;
		this.like = info.like;
		this.message = info.message;
	}
}
