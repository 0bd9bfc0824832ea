package com.student.ischool.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.framework.util.MobileAdapter;

/**
 * mAppName is filled from MobileAdapter whenever an instance is built, including inside
 * createFromParcel and cloneFrom.
 */
public class TokenInfo implements Parcelable{

	
	/** 手机版本*/
	public String mAppName = MobileAdapter.getMMVersion();
	
	/** 用户登陆成功后得到token值*/
	public String mToken = "";
	
	public String mUA;
	
	/** 用户id*/
	public String mUserId = "";
	
	/** 登陆成功标志位*/
	public boolean mIsLogged = false;
	
	/** 登陆错误提示语*/
	public String mLoginErrorStr = "";
	
	public static final Parcelable.Creator<TokenInfo> CREATOR = new Parcelable.Creator<TokenInfo>() {
		
		@Override
		public TokenInfo createFromParcel(Parcel in) {
			// The read order must match writeToParcel: token, UA, app name, user id, logged flag,
			// error text.
			TokenInfo ti = new TokenInfo();
			ti.mToken = in.readString();
			ti.mUA = in.readString();
			ti.mAppName = in.readString();
			ti.mUserId = in.readString();
			// The flag travels as an int, 1 for logged in and 0 otherwise.
			ti.mIsLogged = in.readInt() == 1;
			ti.mLoginErrorStr = in.readString();			
			return ti;
		}

		@Override
		public TokenInfo[] newArray(int size) {
			return new TokenInfo[size];
		}
	};
	
	/**
	 * Leaves mUA and mAppName untouched.
	 */
	public void clearInfo() {
		mToken = "";
		mUserId = "";
		mIsLogged = false;
		mLoginErrorStr = "";
	}
	/**
	 * Describe the kinds of special objects contained in this Parcelable's marshaled representation
	 * 
	 * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
	 */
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
		// 将自定义类型的对象写入到Parcel对象中
		dest.writeString(mToken!=null?mToken:"");
		// A null mUA is written as "", so it comes back as "" rather than null.
		dest.writeString(mUA!=null?mUA:"");
		dest.writeString(mAppName!=null?mAppName:"");
		dest.writeString(mUserId!=null?mUserId:"");
		dest.writeInt(mIsLogged?1:0);
		dest.writeString(mLoginErrorStr!=null?mLoginErrorStr:"");		
	}
	
	/**
	 * 复制TokenInfo对象,并返回新对象
	 * 
	 * @param info
	 * @return
	 */
	public static TokenInfo cloneFrom(TokenInfo info)
	{
		TokenInfo target = new TokenInfo();
		// A null info yields a fresh instance with default values.
		if( null != info)
		{
			target.mToken = info.mToken;
			target.mUA = info.mUA;
			target.mAppName = info.mAppName;
			target.mUserId = info.mUserId;
			target.mIsLogged = info.mIsLogged;
			target.mLoginErrorStr = info.mLoginErrorStr;
		}
		return target;
	}
	
	public void setFrom( TokenInfo info)
	{
		// A null info leaves this object unchanged.
		if( null != info)
		{
			mToken = info.mToken;
			mUA = info.mUA;
			mAppName = info.mAppName;
			mUserId = info.mUserId;
			mIsLogged = info.mIsLogged;
			mLoginErrorStr = info.mLoginErrorStr;
		}
	}


}
