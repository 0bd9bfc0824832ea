/*
 * A Parcelable login result carried in the login and sync broadcasts between processes. Null
 * strings are written as empty strings, so a copy read back holds "" where the sender had null.
 * cloneFromParcel must read the fields in the same order that writeToParcel writes them.
 */
package com.student.ischool.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.model.Result;
import com.student.ischool.model.login.UserInfo;

public class LoginResponse extends Result implements Parcelable {
  public String token;
  public String userid;
  public UserInfo userinfo;

  public String logintype;

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(status);
    dest.writeString(errorDescription == null ? "" : errorDescription);
    dest.writeString(token == null ? "" : token);
    dest.writeString(userid == null ? "" : userid);
    dest.writeParcelable(userinfo, flags);
    dest.writeString(logintype == null ? "" : logintype);
  }

  @Override public int describeContents() {
    return 0;
  }

  public void cloneFromParcel(Parcel source) {
    status = source.readInt();
    errorDescription = source.readString();
    token = source.readString();
    userid = source.readString();
    // The user is read with UserInfo's own class loader, matching the writeParcelable call above.
    userinfo = source.readParcelable(UserInfo.class.getClassLoader());
    logintype = source.readString();
  }

  public static final Creator<LoginResponse> CREATOR =
      new Creator<LoginResponse>() {
        @Override public LoginResponse createFromParcel(Parcel source) {
          LoginResponse resp = new LoginResponse();
          resp.cloneFromParcel(source);
          return resp;
        }

        @Override public LoginResponse[] newArray(int size) {
          return new LoginResponse[size];
        }
      };
}
