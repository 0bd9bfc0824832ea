// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: the app's Weibo key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;
    private final String mPackageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
        mPackageName = context == null ? null : context.getPackageName();
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getScope() {
        return mScope;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
