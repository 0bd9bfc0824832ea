/*
 * Handles callbacks from the Huawei push service. It logs the token and the connection state.
 * Pass-through messages and opened or button-clicked notifications are turned into a
 * PushNotification and shown as a dialog. Both display paths parse the payload as JSON and fill a
 * PushNotification through readFromJsonObject. They show the dialog only while the app is in the
 * foreground; otherwise the message is dropped after parsing.
 */
package com.student.ischool.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.student.ischool.datafactory.PushNotificationDialogFactory;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiReceiver extends PushReceiver {

    private static final String TAG = "Huawei PushReceiver";
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        AspLog.d(TAG, content);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
            try {
                //CP可以自己解析消息内容，然后做相应的处理
                String content = new String(msg, "UTF-8");
                AspLog.d(TAG,"-------Receive a Push pass-by message\u00a3\u00ba " +content);
                String jsonMessage = new String(msg, "UTF-8");
                // Malformed JSON is ignored silently: no dialog appears and nothing is logged for
                // it.
                try {
                    JSONObject json = new JSONObject(jsonMessage);
                    PushNotification notification = new PushNotification();
                    notification.readFromJsonObject(json);
                    if(PackageUtil.isRunningForeground(context)){
                        PushNotificationDialogFactory.showDialog(context,notification);
                    }
                } catch (JSONException e) { 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Always returns false, whether or not the payload parsed.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)){
            // A notify id of 0 stands for no id supplied, so only a non-zero id is cancelled from
            // the status bar.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            // A missing pushMsg is replaced so the JSON constructor is not handed null; any parse
            // failure is swallowed and no dialog is shown.
            String jsonMessage = content == null ? "" : content;
            try {
                JSONObject json = new JSONObject(jsonMessage);
                PushNotification notification = new PushNotification();
                notification.readFromJsonObject(json);
                if(PackageUtil.isRunningForeground(context)){
                    PushNotificationDialogFactory.showDialog(context,notification);
                }
            } catch (JSONException e) {
            }
        }
        // The superclass handler runs for every event, after the local handling of opened or
        // button-click events.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            AspLog.d(TAG,"---------The current push status\u00a3\u00ba " + (pushState ? "Connected" : "Disconnected"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
   
}
