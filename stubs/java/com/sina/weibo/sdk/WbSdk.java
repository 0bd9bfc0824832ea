// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: SDK setup; it keeps the app's AuthInfo (no Weibo app is reached).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    private WbSdk() {
    }

    public static synchronized void install(Context context, AuthInfo authInfo) {
        if (authInfo == null) {
            throw new IllegalArgumentException("authInfo must not be null");
        }
        sAuthInfo = authInfo;
    }

    public static synchronized AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
