// Stand-in for the Huawei HMS Push SDK 2.x (com.huawei.hms.support.api.push), which no registry serves: receiver base.
// A push is delivered by sending the app's receiver one of the broadcasts below (actions and extras of this stand-in).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    /** A token was issued: extra device_token, plus any extras (belongId ...) handed on. */
    public static final String ACTION_TOKEN = "com.huawei.hms.support.api.push.action.TOKEN";
    /** A pass-through message: extra msg_data (byte[]). */
    public static final String ACTION_PUSH_MSG = "com.huawei.hms.support.api.push.action.PUSH_MSG";
    /** A notification event: extra event_type (an Event name), plus pushNotifyId, pushMsg ... handed on. */
    public static final String ACTION_EVENT = "com.huawei.hms.support.api.push.action.EVENT";
    /** Push connection state: extra push_state (boolean). */
    public static final String ACTION_PUSH_STATE = "com.huawei.hms.support.api.push.action.PUSH_STATE";

    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_EVENT_TYPE = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, intent.getStringExtra(EXTRA_DEVICE_TOKEN), extras);
        } else if (ACTION_PUSH_MSG.equals(action)) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG_DATA);
            onPushMsg(context, msg != null ? msg : new byte[0], extras);
        } else if (ACTION_EVENT.equals(action)) {
            String type = intent.getStringExtra(EXTRA_EVENT_TYPE);
            Event event;
            try {
                event = Event.valueOf(type);
            } catch (IllegalArgumentException | NullPointerException e) {
                return;
            }
            onEvent(context, event, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
