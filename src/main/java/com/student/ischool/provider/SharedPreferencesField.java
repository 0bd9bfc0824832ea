/*
 * Key names for stored login settings: the auto-login switch, login type, account, password and
 * refresh token.
 */
package com.student.ischool.provider;

public class SharedPreferencesField {
	//是否开启自动登录
	public static final String PREKEY_AUTOLOGIN_IFENABLE = "autologin_ifenable";
	public static final String PREKEY_LOGINTYPE = "logintype";
	public static final String PREKEY_ACCOUNT = "account";
	public static final String PREKEY_PASSWORD = "password";
	public static final String PREKEY_WXREFRESHTOKEN = "refreshtoken";
}
