// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: a message shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
