// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: a Weibo OAuth 2 access token.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    /** expiresIn is the lifetime in seconds from now. */
    public Oauth2AccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        setExpiresIn(expiresIn);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mAccessToken;
    }

    /** Time of expiry, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public void setExpiresIn(String expiresIn) {
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            try {
                setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            } catch (NumberFormatException e) {
                mExpiresTime = 0;
            }
        }
    }

    @Override
    public String toString() {
        return "uid: " + mUid + ", access_token: " + mAccessToken + ", expires_in: " + mExpiresTime;
    }
}
