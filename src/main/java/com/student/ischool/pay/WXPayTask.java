/*
 * Sends a WeChat Pay request as a TaskManager step and learns the outcome from an in-app
 * broadcast. run registers a receiver for "weixin.pay", builds a PayReq from the stored
 * "payresponse", sends it, and reports 7001. The receiver then maps the WxPayRsp in the broadcast
 * to 7002 when errCode is 0, or to 7003 with a message otherwise, unregisters itself and calls
 * response().
 */
package com.student.ischool.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXPayTask extends Task {
    private WXPayBroadcastReceiver mReceiver;

    public WXPayTask(TaskManager taskManager, Context context) {
        super(taskManager, context);
    }

    @Override
    public void run() {
        // The receiver is registered before the request is sent, so that a result broadcast is not
        // missed.
        registerReceiver();
        WXPayResponse response = (WXPayResponse) mTaskManager.getObject("payresponse");
        PayReq req = new PayReq();
        req.appId = response.appid;
        req.partnerId = response.partnerid;
        req.prepayId = response.prepayid;
        // packageValue is the fixed "Sign=WXPay", and the long timestamp is converted to a decimal
        // string because the PayReq field is a String.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = response.noncestr;
        req.timeStamp = response.timestamp + "";
        req.sign = response.sign;
        IWXAPI api = IschoolUtil.invalideWX(mContext);
        // When invalideWX returns null the request is never sent, so the receiver is unregistered
        // at once and failure 7003 is reported.
        if (api == null) {
            unRegisterReceiver();
            mTaskManager.putObject("returncode", 7003);
            mTaskManager.putObject("errormessage", "微信支付失败");
            mTaskManager.response();
            return;
        }
        api.sendReq(req);
        // 7001 only means the request was handed off, and PayHelper takes no action on it; the
        // final code comes from the receiver.
        mTaskManager.putObject("returncode", 7001);
        mTaskManager.response();
    }

    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new WXPayBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("weixin.pay");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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

    private class WXPayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if ("weixin.pay".equals(action)) {
                // A null rsp is handled as a failure below.
                WxPayRsp rsp = (WxPayRsp) IntentExtraDataHelper.fromIntent(intent, WxPayRsp.class.getName());
                // The receiver is unregistered before reporting, so it handles no further
                // "weixin.pay" broadcasts.
                unRegisterReceiver();
                if (rsp != null && rsp.errCode == 0) {
                    mTaskManager.putObject("returncode", 7002);
                    mTaskManager.response();
                } else {
                    mTaskManager.putObject("returncode", 7003);
                    String errStr = rsp != null ? rsp.errStr : null;
                    // Falls back to "微信支付失败" when the response's errStr is null or empty.
                    if (IschoolUtil.isEmpty(errStr)) errStr = "微信支付失败";
                    mTaskManager.putObject("errormessage", errStr);
                    mTaskManager.response();
                }
            }
        }
    }
}
