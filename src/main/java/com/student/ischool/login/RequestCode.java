/*
 * Holds the string keys used with TaskManager.putObject and getObject, and the integer status
 * codes that tasks store under KEY_RETURNCODE before calling response. Codes are grouped by
 * operation, mostly as a STARING, SUCCESS and FAIL triple whose values differ by one.
 */
package com.student.ischool.login;

/**
 * 类用途: 所有任务和相关操作的状态码 <br/>
 */
public class RequestCode {

	public static final String KEY_CODE = "code";
	/**
	 * Holds a Weibo Oauth2AccessToken, which SinaSXBLoginTask reads.
	 */
	public static final String KEY_SINAAUTHINFO = "sinaauthinfo";
	/**
	 * For Weibo login this carries the OAuth access token rather than a typed password.
	 */
	public static final String KEY_PASSWORD = "password";
	/**
	 * Holds the WXAuthInfo delivered by the WeChat broadcast.
	 */
	public static final String KEY_WXAUTHINFO = "wxauthinfo";
	public static final String KEY_LOGINRESPONSE = "loginresponse";
	public static final String KEY_NATIONCODE = "nationcode";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_OLDPHONE = "oldphone";
	public static final String KEY_OLDNATIONCODE = "oldnationcode";
	/**
	 * Also used as the SharedPreferences key under which RegisterTask saves the account.
	 */
	public static final String KEY_ACCOUNT = "account";
	/**
	 * Its value is one of the int codes below; on failure, listeners read it together with
	 * KEY_ERRORMESSAGE.
	 */
	public static final String KEY_RETURNCODE = "returncode";
	/**
	 * Holds an Assign object, not a string; registration reads its key data and Kid, and WeChat
	 * login reads its State and Kid.
	 */
	public static final String KEY_PUBLICKEY = "PublicKey";
	public static final String KEY_ERRORMESSAGE = "errormessage";
	public static final String KEY_PAYPARAMS = "payresponse";
	public final static String KEY_ORDERID = "orderid";
	public static final String KEY_PRIVATEKEY = "privatekey";
	public static final String KEY_PAYTYPE = "paytyep";
	public static final String KEY_PRODUCTID = "productid";
	public static final String KEY_COUPONIDS = "couponids";
	public static final String KEY_USEPOINT = "usepoint";
	public static final String KEY_THIRDPARTY_LOGIN_TYPE = "thirdparty_login_type";
	/**
	 * 登陆相关任务的状态码
	 */
	public static final int GETASSIGN_STARING = 1000;
	public static final int GETASSIGN_SUCCESS = 1001;
	public static final int GETASSIGN_FAIL = 1002;

	public static final int REGISTER_STARING = 2000;
	public static final int REGISTER_SUCCESS = 2001;
	public static final int REGISTER_FAIL = 2002;

	public static final int BIND_STARING = 3010;
	public static final int BIND_SUCCESS = 3011;
	public static final int BIND_FAIL = 3012;

	public static final int CHGPWD_STARING = 3020;
	public static final int CHGPWD_SUCCESS = 3021;
	public static final int CHGPWD_FAIL = 3022;

	public static final int FORGETPWD_STARING = 3030;
	public static final int FORGETPWD_SUCCESS = 3031;
	public static final int FORGETPWD_FAIL = 3032;	

	/**
	 * Every failure path in the shown Weibo and WeChat tasks reports LOGIN_FAIL, including a user
	 * cancel.
	 */
	public static final int LOGIN_STARING = 3000;
	public static final int LOGIN_SUCCESS = 3001;
	public static final int LOGIN_FAIL = 3002;
	public static final int LOGIN_CANCEL = 3003;

	public static final int LOGOUT_STARING = 4000;
	public static final int LOGOUT_SUCCESS = 4001;
	public static final int LOGOUT_FAIL = 4002;

	public static final int GET_WXTOKEN_STARING = 5000;
	public static final int GET_WXTOKEN_SUCCESS = 5001;
	public static final int GET_WXTOKEN_FAIL = 5002;

	public static final int PREPAY_STARING = 6001;
	public static final int PREPAY_FAIL = 6002;

	public static final int PAY_STARING = 7001;
	public static final int PAY_SUCCESS = 7002;
	public static final int PAY_FAIL = 7003;
	
	public static final int CANCELORDER_STARING = 8001;
	public static final int CANCELORDER_SUCCESS = 8002;
	public static final int CANCELORDER_FAIL = 8003;
	
	/**
	 * 第三方登陆相关任务的状态码
	 */
	public static final int QQLOGIN_STARING = 8000;
	public static final int WXLOGIN_STARING = 8001;
	public static final int SINALOGIN_STARING = 8002;
	
}
