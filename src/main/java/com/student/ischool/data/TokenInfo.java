/*
 * Login session details that can be copied or passed as a Parcelable. writeToParcel and CREATOR
 * must keep the same field order, and cloneFrom gives a separate holder with the same values.
 */
package com.student.ischool.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenInfo implements Parcelable {

	public String mToken;
	public String mUA;
	public String mAppName;
	public String mUserId;
	public boolean mIsLogged;
	public String mLoginErrorStr;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Each null string is written as an empty string, so after a round trip no string field is
		// null.
		dest.writeString(mToken != null ? mToken : "");
		dest.writeString(mUA != null ? mUA : "");
		dest.writeString(mAppName != null ? mAppName : "");
		dest.writeString(mUserId != null ? mUserId : "");
		// The flag is written as 1 or 0 and is read back as true only for 1.
		dest.writeInt(mIsLogged ? 1 : 0);
		dest.writeString(mLoginErrorStr != null ? mLoginErrorStr : "");
	}

	public static final Parcelable.Creator<TokenInfo> CREATOR = new Parcelable.Creator<TokenInfo>() {

		@Override
		public TokenInfo createFromParcel(Parcel source) {
			TokenInfo tokeninfo = new TokenInfo();
			tokeninfo.mToken = source.readString();
			tokeninfo.mUA = source.readString();
			tokeninfo.mAppName = source.readString();
			tokeninfo.mUserId = source.readString();
			tokeninfo.mIsLogged = source.readInt() == 1;
			tokeninfo.mLoginErrorStr = source.readString();
			return tokeninfo;
		}

		@Override
		public TokenInfo[] newArray(int size) {
			return new TokenInfo[size];
		}
	};

	/**
	 * Copies field references into a new object. A null argument yields a fresh TokenInfo with
	 * mIsLogged false and all strings null.
	 */
	public static TokenInfo cloneFrom(TokenInfo tokenInfo) {
		TokenInfo info = new TokenInfo();
		if (tokenInfo != null) {
			info.mToken = tokenInfo.mToken;
			info.mUA = tokenInfo.mUA;
			info.mAppName = tokenInfo.mAppName;
			info.mUserId = tokenInfo.mUserId;
			info.mIsLogged = tokenInfo.mIsLogged;
			info.mLoginErrorStr = tokenInfo.mLoginErrorStr;
		}
		return info;

	}

}
