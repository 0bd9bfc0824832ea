/*
 * Receives WeChat payment results, copies them into a WxPayRsp and broadcasts them inside the app
 * under the action weixin.pay. It follows the same pattern as the login entry activity:
 * handleIntent runs on create and on each new intent, and the activity finishes right after
 * creation.
 */
package com.student.ischool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.pay.WxPayRsp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements	IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If invalideWX returns null, nothing is handled, but the activity still finishes.
		api = IschoolUtil.invalideWX(WXPayEntryActivity.this);
		if(api != null){
			api.handleIntent(getIntent(), this);
		}
		AspLog.i(TAG, "onCreate");
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if(api != null){
			api.handleIntent(intent, this);
		}
	}

	/**
	 * Incoming requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		AspLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are cast to PayResp; responses of any other type are logged and then
		// dropped.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			PayResp payResp = (PayResp) resp;
			WxPayRsp wxPayRsp = new WxPayRsp();
			wxPayRsp.errCode = payResp.errCode;
			wxPayRsp.errStr = payResp.errStr;
			Intent intent = new Intent("weixin.pay");
			// Delivery is restricted to this app's own receivers, and the error code and string
			// are the only fields carried.
			intent.setPackage(getPackageName());
			IntentExtraDataHelper.putObject(intent,wxPayRsp);
			sendBroadcast(intent);
		}
	}
}
