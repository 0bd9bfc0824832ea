// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a notification the user tapped or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;
    public static final long NOTIFACTION_DELETED_TYPE = 2L;

    private final long mMsgId;
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;
    private final long mActionType;

    XGPushClickedResult(long msgId, String title, String content, String customContent, long actionType) {
        mMsgId = msgId;
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
        mActionType = actionType;
    }

    public long getActionType() {
        return mActionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + mMsgId + ", title=" + mTitle + ", content=" + mContent
                + ", customContent=" + mCustomContent + ", actionType=" + mActionType + "]";
    }
}
