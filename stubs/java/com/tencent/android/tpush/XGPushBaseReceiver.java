// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: the receiver base.
// A push is delivered by sending the app's receiver one of the broadcasts below (actions and extras of this stand-in).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** A pass-through message: extras title, content, custom_content. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** A notification push: extras msgId, title, content, custom_content; shown, then reported as showed. */
    public static final String ACTION_PUSH_NOTIFICATION = "com.tencent.android.tpush.action.PUSH_NOTIFICATION";
    /** The result of an operation: extra feedbackType (TYPE_*) and the extras of that type. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_FEEDBACK_TYPE = "feedbackType";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_ACTION_TYPE = "actionType";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UNREGISTER = 2;
    public static final int TYPE_SET_TAG = 3;
    public static final int TYPE_DELETE_TAG = 4;
    public static final int TYPE_SET_ACCOUNT = 5;
    public static final int TYPE_DELETE_ACCOUNT = 6;
    public static final int TYPE_NOTIFICATION_SHOWED = 7;
    public static final int TYPE_NOTIFICATION_CLICKED = 8;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // A push without a msgId extra gets an id made from the clock, masked to 23 bits; in the
        // SDK, a push's msgId comes from the push server.
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, System.currentTimeMillis() & 0x7fffffL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
        } else if (ACTION_PUSH_NOTIFICATION.equals(action)) {
            // Here the app's own receiver shows the notification and then reports it as showed. In
            // the SDK, the push service shows notification pushes itself, and the receiver only
            // gets the showed result.
            XGPushManager.notificationArrived(new XGNotifaction(context, msgId, title, content, customContent));
            onNotificationShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent));
        } else if (ACTION_FEEDBACK.equals(action)) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
                case TYPE_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN),
                            intent.getStringExtra(EXTRA_ACCOUNT)));
                    break;
                case TYPE_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case TYPE_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case TYPE_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case TYPE_SET_ACCOUNT:
                    onSetAccountResult(context, errorCode, intent.getStringExtra(EXTRA_ACCOUNT));
                    break;
                case TYPE_DELETE_ACCOUNT:
                    onDeleteAccountResult(context, errorCode, intent.getStringExtra(EXTRA_ACCOUNT));
                    break;
                case TYPE_NOTIFICATION_SHOWED:
                    onNotificationShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent));
                    break;
                case TYPE_NOTIFICATION_CLICKED:
                    onNotificationClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent,
                            intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
                    break;
                default:
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
