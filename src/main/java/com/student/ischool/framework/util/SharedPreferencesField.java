/*
 * Holds only string constants: the name of the app's SharedPreferences file and the keys stored in
 * it. The keys cover login and account state, app state such as launch count and hot words, and
 * global values such as the UUID and user agent. Changing a value would leave entries saved under
 * the old string unreachable.
 */
package com.student.ischool.framework.util;

public class SharedPreferencesField {

	/**
	 * ISchool的SharedPreferences文件名
	 */
	public static final String PREF_NAME = "com.ischool.perf";

	/**
	 * 用户账号key
	 */
	public static final String PREKEY_ACCOUNT = "account";

	/**
	 * 用户密码key
	 */
	public static final String PREKEY_PASSWORD = "password";

	/**
	 * 登录模式
	 */
	public static final String PREKEY_MODE = "mode";

	/**
	 * 用户标识key
	 */
	public static final String PREKEY_USERINFO = "userinfo";

	/**
	 * 微信刷新token
	 */
	public static final String PREKEY_WXREFRESHTOKEN = "refreshtoken";

	/**
	 * 兴趣引导页面
	 */
	public static final String PREKEY_INTEREST_GUIDE = "interest_guide";

	/**
	 * 热词
	 */
	public static final String PREKEY_HOTWORD = "hotword";

	/**
	 * 是否自动登录
	 */
	public static final String PREKEY_AUTOLOGIN_IFENABLE = "autologin_ifenable";

	/**
	 * 第几次进入app
	 */
	public static final String PREKEY_LAUNCHCOUNT = "launchcount";

	/**
	 * 登录类型
	 */
	public static final String PREKEY_LOGINTYPE = "logintype";

	/**
	 * osua
	 */
	public static final String GLOBAL_KEY_OSUA = "osua";

	/**
	 * useragent
	 */
	public static final String GLOBAL_KEY_USERAGENT = "user_agent";

	/**
	 * uuid
	 */
	public static final String GLOBAL_KEY_UUID = "uuid";
}
