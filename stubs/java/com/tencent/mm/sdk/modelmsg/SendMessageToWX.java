// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: a request to share a message in WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        public Req() {
        }

        @Override
        public int getType() {
            return 2;
        }
    }
}
