// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: the result of registering this device.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String mToken;
    private final String mAccount;

    XGPushRegisterResult(String token, String account) {
        mToken = token;
        mAccount = account;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + mToken + ", account=" + mAccount + "]";
    }
}
