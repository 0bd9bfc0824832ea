/*
 * Starts Weibo single sign-on from the top activity and turns the callback into task-chain state.
 * On success with a still-valid session, the Weibo uid and access token are stored as account and
 * password and the next task starts. On expiry, cancel, failure or a handler that cannot be built,
 * LOGIN_FAIL and a message are stored and the listener is notified. The handler lives in a static
 * field that every callback sets back to null.
 */
package com.student.ischool.login;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;

/**
 * 类用途: 新浪微博登陆 <br/>
 */
public class SinaLoginTask extends Task {

	private String TAG = SinaLoginTask.class.getSimpleName();

	/** 微博授权类，提供登陆等功能 */
	public static SsoHandler mSsoHandler;

	/**
	 * 微博授权回调
	 */
	private class AuthDialogListener implements WbAuthListener {

		@Override
		public void onSuccess(final Oauth2AccessToken mAccessToken) {
			mSsoHandler = null;
			AspLog.v(TAG, "sinal login complete");
			String accessToken = mAccessToken.getToken();
			String uid = mAccessToken.getUid();
			String expIn = "" + mAccessToken.getExpiresTime();

			// The token is rebuilt from its string and expiry time only to ask the SDK whether the
			// session is still valid.
			Oauth2AccessToken newtoken = new Oauth2AccessToken(accessToken, expIn);
			if (newtoken.isSessionValid()) {
				AspLog.v(TAG, "sina uid = " + uid);
				mTaskManager.putObject(RequestCode.KEY_ACCOUNT, uid);
				mTaskManager.putObject(RequestCode.KEY_PASSWORD, accessToken);
				// The following task reads these values from the manager.
				mTaskManager.startNextTask();
			} else {
				AspLog.v(TAG, "sina session is expired");
				mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
				mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, "session已过期,请重新绑定");
				mTaskManager.response();
			}
		}

		@Override
		public void cancel() {
			mSsoHandler = null;
			AspLog.v(TAG, "sina login cancel");
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
			mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, "取消登录");
			mTaskManager.response();

		}

		@Override
		public void onFailure(WbConnectErrorMessage message) {
			mSsoHandler = null;
			AspLog.v(TAG, "sina login fail:" + message.getErrorMessage());
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
			String msg = message.getErrorMessage();
			if (IschoolUtil.isEmpty(msg)) {
				msg = "登陆失败";
			}
			mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, msg);
			mTaskManager.response();
		}
	}

	public SinaLoginTask(TaskManager taskmanager, Context context) {
		super(taskmanager, context);
	}

	@Override
	public void run() {

		AspLog.v(TAG, "start sso authorize");

		try {
			// A failed construction is treated as the Weibo client being missing, and the method
			// returns without starting authorization.
			mSsoHandler = new SsoHandler(BaseFrameActivity.getTopActivity());
		} catch (Exception e) {
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
			mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, "没有安装微博客户端");
			mTaskManager.response();
			return;
		}

		mSsoHandler.authorize(new AuthDialogListener());
	}

	String SINA_ACCESS_TOKEN = "access_token";
	String SINA_EXPIRES_IN = "expires_in";
	String SINA_UID = "uid";
	String SINA_USER_NAME = "userName";
	String SINA_NAME = "name";
	String SINA_REMIND_IN = "remind_in";

	private static Oauth2AccessToken mAccessToken;

	public static String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Comma-separated list of the requested permission scopes.
	 */
	public static final String SCOPE = "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "" + "invitation_write";

	/**
	 * Field initializers run after the Task constructor, so mContext is already set when this
	 * AuthInfo is built.
	 */
	private AuthInfo mAuthInfo = new AuthInfo(mContext, CONSUMER_KEY, REDIRECT_URL, SCOPE);
}
