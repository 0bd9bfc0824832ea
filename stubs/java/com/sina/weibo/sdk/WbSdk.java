// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: SDK setup; it checks the app gives an AuthInfo (no Weibo app is reached).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private WbSdk() {
    }

    public static synchronized void install(Context context, AuthInfo authInfo) {
        if (authInfo == null) {
            throw new IllegalArgumentException("authInfo must not be null");
        }
    }
}
