// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a notification push; doNotify() shows it on this device.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class XGNotifaction {
    private final Context mContext;
    private final long mMsgId;
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGNotifaction(Context context, long msgId, String title, String content, String customContent) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mMsgId = msgId;
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }

    /**
     * Posts the notification; tapping or clearing it is reported to the app's XGPushBaseReceiver.
     */
    public void doNotify() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int id = (int) mMsgId;
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(mContext, XGPushManager.sChannelId) : new Notification.Builder(mContext);
        int icon = mContext.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(mTitle)
                .setContentText(mContent)
                .setAutoCancel(true)
                .setContentIntent(feedback(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, id * 2))
                .setDeleteIntent(feedback(XGPushClickedResult.NOTIFACTION_DELETED_TYPE, id * 2 + 1));
        manager.notify(id, builder.build());
    }

    private PendingIntent feedback(long actionType, int requestCode) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED);
        intent.putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, mMsgId);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, mTitle);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, mContent);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, mCustomContent);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType);
        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public String toString() {
        return "XGNotifaction [msgId=" + mMsgId + ", title=" + mTitle + ", content=" + mContent
                + ", customContent=" + mCustomContent + "]";
    }
}
