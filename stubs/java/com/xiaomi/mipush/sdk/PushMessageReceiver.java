// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: the push receiver base.
// A push is delivered by sending the app's receiver one of the broadcasts below (actions and extras of this stand-in).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** A notification message arrived: extras content, topic, alias, extra (Bundle of strings). */
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.sdk.action.MESSAGE_ARRIVED";
    /** The user tapped a notification message: same extras. */
    public static final String ACTION_MESSAGE_CLICKED = "com.xiaomi.mipush.sdk.action.MESSAGE_CLICKED";
    /** Result of registering: extras command, commandArguments (String list), resultCode (long), reason. */
    public static final String ACTION_REGISTER_RESULT = "com.xiaomi.mipush.sdk.action.REGISTER_RESULT";
    /** Result of any other command: same extras. */
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.sdk.action.COMMAND_RESULT";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "commandArguments";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_REASON = "reason";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action) || ACTION_MESSAGE_CLICKED.equals(action)) {
            Map<String, String> extra = new HashMap<String, String>();
            Bundle bundle = intent.getBundleExtra(EXTRA_EXTRA);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    extra.put(key, value == null ? null : value.toString());
                }
            }
            MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_TOPIC), intent.getStringExtra(EXTRA_ALIAS),
                    intent.getStringExtra(EXTRA_CONTENT), extra);
            if (ACTION_MESSAGE_ARRIVED.equals(action)) {
                onNotificationMessageArrived(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        } else if (ACTION_REGISTER_RESULT.equals(action) || ACTION_COMMAND_RESULT.equals(action)) {
            List<String> arguments = intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS);
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND), arguments,
                    intent.getLongExtra(EXTRA_RESULT_CODE, 0L), intent.getStringExtra(EXTRA_REASON));
            if (ACTION_REGISTER_RESULT.equals(action)) {
                onReceiveRegisterResult(context, message);
            } else {
                onCommandResult(context, message);
            }
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
