/*
 * Opens WeChat authorization and waits for the "weixin.login" broadcast that carries the result.
 * On receipt it stores the WXAuthInfo under KEY_WXAUTHINFO and starts the next task. If no WeChat
 * API is available, it reports LOGIN_FAIL at once.
 */
package com.student.ischool.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.login.WXAuthInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 类用途:微信登陆任务 <br/>
 */
public class WXLoginTask extends Task {

	private static final String TAG = "WXLoginTask";
	private WXLoginBroadcastReceiver mReceiver;

	public WXLoginTask(TaskManager taskmanager, Context context) {
		super(taskmanager, context);
	}

	@Override
	public void run() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		IWXAPI api = IschoolUtil.invalideWX(mContext);
		// A null API from IschoolUtil.invalideWX is the only failure path here; the listener is
		// notified and no receiver is registered.
		if (api != null){
			api.sendReq(req);
			registerReceiver();
		}else{
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.LOGIN_FAIL);
			mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, "微信登录失败");
			mTaskManager.response();
		}
	}

	private void registerReceiver() {
		// The guard keeps one receiver per task instance, so repeated runs do not register it
		// twice.
		if (mReceiver == null) {
			mReceiver = new WXLoginBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("weixin.login");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// On API 33 and later the receiver is registered as not exported, so broadcasts
				// from other apps do not reach it.
				mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mReceiver, filter);
			}
		}
	}

	private void unRegisterReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	private class WXLoginBroadcastReceiver extends BroadcastReceiver {

		public WXLoginBroadcastReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent == null ? null : intent.getAction();
			if ("weixin.login".equals(action)) {
				// Unregistered on the first matching broadcast, so later ones do not restart the
				// chain.
				unRegisterReceiver();
				 WXAuthInfo authinfo = (WXAuthInfo)IntentExtraDataHelper.fromIntent(intent,WXAuthInfo.class.getName());

				mTaskManager.putObject(RequestCode.KEY_WXAUTHINFO, authinfo);
				mTaskManager.startNextTask();
			}
		}
	}
}
