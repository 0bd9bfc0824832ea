// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: the base of a request sent to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
    public String packageName;

    public abstract int getType();
}
