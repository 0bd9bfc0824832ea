// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: Weibo login as on a phone without the Weibo app: authorize reports a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    /** Request code of the Weibo login screen. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    private static final String NOT_INSTALLED = "没有安装微博客户端";

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        mActivity = activity;
    }

    /** Reports on the main thread that the Weibo app is not installed, so no login is possible. */
    public void authorize(WbAuthListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WbAuthListener pending = mListener;
                mListener = null;
                if (pending != null) {
                    pending.onFailure(new WbConnectErrorMessage("-1", NOT_INSTALLED));
                }
            }
        });
    }

    /** The result of the Weibo login screen for a login still waiting: cancelled, or failed as no Weibo app answers. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener pending = mListener;
        if (requestCode != REQUEST_CODE_SSO_AUTH || pending == null) {
            return;
        }
        mListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            pending.cancel();
        } else {
            pending.onFailure(new WbConnectErrorMessage("-1", NOT_INSTALLED));
        }
    }
}
