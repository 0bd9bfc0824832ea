// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: QQ login as on a phone without the QQ app: login reports an error, there is never a session, logout clears it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    /** Request code of the QQ login screen. */
    public static final int REQUEST_LOGIN = 11101;
    /** Error code for a login that cannot start because QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private String mOpenId;
    private String mAccessToken;

    private Tencent(String appId) {
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** False: no QQ login ever succeeds here. */
    public boolean isSessionValid() {
        return mOpenId != null && mAccessToken != null;
    }

    /** Reports to the listener, on the main thread, that QQ is not installed; returns the error code. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", "未安装QQ，无法使用QQ登录"));
                }
            });
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void logout(Context context) {
        mOpenId = null;
        mAccessToken = null;
    }

    /**
     * Passes the result of the QQ login screen to the listener: a cancelled screen is onCancel,
     * anything else is an error, as no QQ app answers here. Other request codes are not handled.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", "未安装QQ，无法使用QQ登录"));
        }
        return true;
    }
}
