// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a pass-through (text) push message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushTextMessage(String title, String content, String customContent) {
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent + "]";
    }
}
