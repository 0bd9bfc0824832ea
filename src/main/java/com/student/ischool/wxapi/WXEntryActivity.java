/*
 * Receives the results that the WeChat open SDK delivers back to the app and forwards them. Each
 * intent, whether at creation or redelivered, is passed to IWXAPI.handleIntent, which calls back
 * onReq or onResp. Login results of type SendAuth.Resp are copied into a WXAuthInfo and broadcast
 * within the app's own package. Any other response is treated as a share result and shown as a
 * toast.
 */
package com.student.ischool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.login.WXAuthInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {

    public static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // invalideWX may return null; in that case the intent is not handled and the activity just
        // finishes.
        api = IschoolUtil.invalideWX(WXEntryActivity.this);
        if(api != null){
            api.handleIntent(getIntent(), this);
        }
        AspLog.i(TAG, "onCreate");
        // The activity finishes as soon as the intent has been handed to the SDK.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent rather than the one that started
        // the activity.
        setIntent(intent);
        if(api != null){
            api.handleIntent(intent, this);
        }
        AspLog.i(TAG, "onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged; nothing is returned or shown.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                AspLog.i(TAG, "onReq COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                AspLog.i(TAG, "onReq COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                AspLog.i(TAG, "onReq default");
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if(resp instanceof SendAuth.Resp){
            WXAuthInfo weXinAuthRsp = new WXAuthInfo();
            weXinAuthRsp.openid = ((SendAuth.Resp) resp).openId;
            weXinAuthRsp.code = ((SendAuth.Resp) resp).code;
            weXinAuthRsp.errcode = resp.errCode;
            weXinAuthRsp.errmsg = resp.errStr;
            AspLog.v(TAG,weXinAuthRsp.toString());
            // setPackage limits the broadcast to receivers inside this app, and a login receiver
            // must register for the action weixin.login.
            Intent intent = new Intent("weixin.login");
            intent.setPackage(getPackageName());
            IntentExtraDataHelper.putObject(intent,weXinAuthRsp);
            sendBroadcast(intent);
        }else {
            String result;
            // Maps the error code to one of four toast messages; any code other than OK, user
            // cancel or auth denied falls through to the generic failure text.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "分享成功";
                    AspLog.i(TAG,"onResp ERR_OK");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "分享取消";
                    AspLog.i(TAG,"onResp ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "分享认证失败";
                    AspLog.i(TAG,"onResp ERR_AUTH_DENIED");
                    break;
                default:
                    result = "分享失败";
                    AspLog.i(TAG,"onResp default");
                    break;
            }
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }
}
