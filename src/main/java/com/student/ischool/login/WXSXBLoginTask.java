/*
 * Logs into the app account with the WeChat authorization code. It requires a WXAuthInfo with
 * errcode 0 and a non-empty code, plus an Assign under KEY_PUBLICKEY, and posts the code with the
 * Assign's State and Kid through UrlLoader to a LoginParser. Otherwise it reports LOGIN_FAIL with
 * a retry message.
 */
package com.student.ischool.login;

import android.content.Context;
import android.text.TextUtils;

import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.model.login.Assign;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.WXAuthInfo;

import okhttp3.FormBody;

/**
 * 类用途:微信授权后的应用账号登陆 <br/>
 */
public class WXSXBLoginTask extends Task {

	private LoginParser mParser;

	public WXSXBLoginTask(TaskManager taskmanager, Context context) {
		super(taskmanager, context);
	}

	private static final String TAG = "WXSXBLoginTask";

	@Override
	public void run() {
		WXAuthInfo wxauthinfo = (WXAuthInfo)mTaskManager.getObject(RequestCode.KEY_WXAUTHINFO);
		
		if (wxauthinfo != null && wxauthinfo.errcode == 0 && !TextUtils.isEmpty(wxauthinfo.code)){
			AspLog.v(TAG, "wx openid = " + wxauthinfo.openid);
			// The parser is built once per task instance; LOGIN_STARING is stored at that point
			// but response is not called, so the listener sees it only with a later notification.
			if (mParser == null) {
				mParser = new LoginParser(mContext,mTaskManager);
				mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_STARING);
			}
			
			Assign assign = (Assign)mTaskManager.getObject(RequestCode.KEY_PUBLICKEY);
			TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
			
			FormBody body = new FormBody.Builder().add("code", wxauthinfo.code).add("state", assign.State).add("Kid", assign.Kid).build();

			UrlLoader.getInstance(mContext)
					.loadUrl("https://user.login-service.example/login/WXAuth", body, new MakeHttpHead(mContext, tokenInfo), mParser);	
		}
		else{
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
			mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, "获取code失败,请重试");
			mTaskManager.response();
		}
	}

}
