// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: a Weibo post made of a text, an image and a media object.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public WeiboMultiMessage() {
    }
}
