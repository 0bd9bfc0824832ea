// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: a text shared to Weibo.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;

    public TextObject() {
    }
}
