// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: makes the v3 share API, answering as a phone without the Weibo app (not installed, nothing sent).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    /** Extras of an answer from the Weibo app. */
    public static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_RESP_ERRSTR = "_weibo_resp_errstr";
    public static final String EXTRA_RESP_TRANSACTION = "_weibo_transaction";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            }

            /** False: the Weibo app is not installed (no install prompt is shown here). */
            @Override
            public boolean checkEnvironment(boolean showDownloadDialog) {
                return false;
            }

            /** Passes an answer of the Weibo app found in the Intent to the handler; false when there is none. */
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 2);
                response.errMsg = intent.getStringExtra(EXTRA_RESP_ERRSTR);
                response.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                return false;
            }
        };
    }
}
