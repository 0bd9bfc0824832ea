// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final long mMsgId;
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushShowedResult(long msgId, String title, String content, String customContent) {
        mMsgId = msgId;
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + mMsgId + ", title=" + mTitle + ", content=" + mContent
                + ", customContent=" + mCustomContent + "]";
    }
}
