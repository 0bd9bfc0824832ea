// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: the error of a failed Weibo login.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private String mErrorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
