// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: Weibo share as on a phone without the Weibo app: nothing is sent; results are read only from a Weibo answer in the Intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    /** Extra holding the Weibo app's result code: 0 success, 1 cancelled, 2 failed. */
    public static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";

    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    /** False: there is no Weibo app to register with. */
    public boolean registerApp() {
        mRegistered = false;
        return mRegistered;
    }

    /** No Weibo app (and no web share) is reachable, so the message is not sent. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** Passes the Weibo app's answer in the Intent to the callback; an Intent without one is left alone. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback == null || intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_RESP_ERRCODE, 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
