// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: the error of a failed Weibo login.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private String mErrorCode;
    private String mErrorMessage;

    public WbConnectErrorMessage() {
    }

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
