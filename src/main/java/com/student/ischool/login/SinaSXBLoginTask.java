/*
 * Does the same session check as the Weibo callback, but on a token already stored under
 * KEY_SINAAUTHINFO. A valid session puts the uid and token into the chain as account and password
 * and starts the next task; otherwise LOGIN_FAIL is reported.
 */
package com.student.ischool.login;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.student.ischool.framework.util.AspLog;

/**
 * 类用途:新浪微博授权后的应用账号登陆 <br/>
 */
public class SinaSXBLoginTask extends Task {

	public SinaSXBLoginTask(TaskManager taskmanager, Context context) {
		super(taskmanager, context);
	}

	private String TAG = "SinaSXBLoginTask";

	@Override
	public void run() {
		Oauth2AccessToken mAccessToken = (Oauth2AccessToken)mTaskManager.getObject(RequestCode.KEY_SINAAUTHINFO);

		String accessToken = mAccessToken.getToken();
		String uid = mAccessToken.getUid();
		String expIn = "" + mAccessToken.getExpiresTime();

		// Rebuilt from the token and expiry only to call isSessionValid.
		Oauth2AccessToken newtoken = new Oauth2AccessToken(accessToken, expIn);
		if (newtoken.isSessionValid()) {
			AspLog.v(TAG, "sina uid = " + uid);
			mTaskManager.putObject(RequestCode.KEY_ACCOUNT, uid);
			mTaskManager.putObject(RequestCode.KEY_PASSWORD, accessToken);
			mTaskManager.startNextTask();
		} else {
			AspLog.v(TAG, "sina session is expired");
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
			mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, "session已过期,请重新绑定");
			mTaskManager.response();
		}
	}

}
