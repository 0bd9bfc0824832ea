// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: an image shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;

    public WXImageObject() {
    }
}
