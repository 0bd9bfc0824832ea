/*
 * Handles Xiaomi push callbacks. A clicked notification opens its first URL through
 * BrowserLauncher, and an arrived notification is shown as a dialog while the app is in the
 * foreground. Successful register results store the registration id. Both message paths take the
 * payload from the message content, replaced by the category extra when that extra is present, and
 * parse it as JSON into a PushNotification. Topic, alias and registration id are kept in instance
 * fields of this receiver object.
 */
package com.student.ischool.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.student.ischool.datafactory.PushNotificationDialogFactory;
import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.PackageUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    private String TAG = "XiaoMiReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The topic takes precedence: the alias is recorded only when the message carries no
        // topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } 

        String content = message.getContent();
        // A category extra, when present, replaces the content as the JSON payload; for example,
        // content A with category B parses B.
        if (message.getExtra() != null && message.getExtra().get("category") != null) {
            content = message.getExtra().get("category");
        }

        // A missing or empty payload ends handling before any JSON parsing.
        if (content == null || content.length() == 0)
            return;
        try {
            JSONObject json = new JSONObject(content);
            PushNotification notification = new PushNotification();
            notification.readFromJsonObject(json);

            String uri = null;
            // Only the first URL is opened, so urls {u1, u2} sends u1 to the browser. A missing
            // array, an empty array or an empty first entry ends handling without opening
            // anything.
            if (notification.urls == null || notification.urls.length <= 0 || TextUtils.isEmpty(uri = notification.urls[0]))
                return;
            (new BrowserLauncher(context)).launchBrowser("", uri, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

        String logText = "Arrived a notification message. Content is " + message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } 
        // The log shows the fields after this update, so a message with neither topic nor alias
        // logs values left from an earlier message on the same instance.
        AspLog.v(TAG, logText + ",mTopic=" + mTopic + ",mAlias=" + mAlias);
        String content = message.getContent(); 
        if (message.getExtra() != null && message.getExtra().get("category") != null) {
            content = message.getExtra().get("category");
        }
        if (content == null || content.length() == 0)
            return;
        try {
            JSONObject json = new JSONObject(content);
            PushNotification notification = new PushNotification();
            notification.readFromJsonObject(json);
            // A notification that arrives while the app is in the background is parsed but not
            // shown.
            if(PackageUtil.isRunningForeground(context)){
            	PushNotificationDialogFactory.showDialog(context,notification);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // The registration id is the first command argument, and it is stored only for a register
        // command with result code 0.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            } 
        }

    }

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Follows the same rule as onReceiveRegisterResult; other commands leave the stored fields
		// unchanged.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else {
			message.getReason();
		}
	}
}
