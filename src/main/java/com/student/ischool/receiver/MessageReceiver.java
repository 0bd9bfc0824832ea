/*
 * Receives callbacks from the Tencent XG push service and mostly turns each outcome into a log
 * line. Tag set, tag delete, unregister and register results are reported as success when the
 * error code is 0, and as failure with the code otherwise. Shown, clicked and pass-through
 * messages are logged together with their result objects. The two account callbacks do nothing.
 * Every logging path goes through show, which writes at verbose level through AspLog, and several
 * also write the same text at debug level through Log.
 */
package com.student.ischool.receiver;

import android.content.Context;
import android.util.Log;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.PackageUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息接收器
 * 
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "XGMessageReceiver";

	/**
	 * Writes the text only to the verbose log through AspLog; the context is not read.
	 */
	private void show(Context context, String text) {
		AspLog.v(LogTag, text);
	}

	// 通知展示
	@Override
	public void onNotificationShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// Both arguments are required; a null in either returns before anything is logged.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String content = notifiShowedRlt.getCustomContent();
		 // Only non-empty custom content is parsed as JSON into a PushNotification. A parse
		 // failure is ignored, and the log line below is still written.
		 if (content != null && content.length() != 0) try {
            JSONObject json = new JSONObject(content);
            PushNotification  notification = new PushNotification();
            notification.readFromJsonObject(json);
            PackageUtil.isRunningForeground(context);
        } catch (JSONException e) {
        }
		String text = "您有1条新消息, 通知被展示 ， " + notifiShowedRlt.toString();
		show(context, text);

	}

	// 设置tag回调结果
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

		if (context == null) {
			return;
		}
		String text = "";
		// Error code 0 means success. For example, tag grade3 with code 0 logs the quoted name
		// with a success suffix, while any non-zero code appends that code after the failure text.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		String info = text;
		Log.d(LogTag, info);
		show(context, info);
	}

	// 删除tag回调结果
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

		if (context == null) {
			return;
		}

		String text = "";
		// Uses the same rule as onSetTagResult: code 0 means success, and any other code is
		// appended to the failure text.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}

		String info = text;
		Log.d(LogTag, info);
		show(context, info);
	}

	// 通知被打开的结果
	@Override
	public void onNotificationClickedResult(Context context,
			XGPushClickedResult clickedResult) {
		if (context == null || clickedResult == null) {
			return;
		}
		String text = "";
		// Only the clicked and deleted action types set a message. Any other type leaves the text
		// empty, so empty debug and verbose lines follow the generic line.
		if (clickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + clickedResult;
		} else if (clickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + clickedResult;
		}

		// This generic line is written for every action type, before the type-specific one.
		show(context, "广播接收到通知被点击:" + clickedResult.toString());

		Log.d(LogTag, text);
		show(context, text);
	}

	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Zero means success; any other error code is appended directly after the failure text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 设置账号的回调
	@Override
	public void onSetAccountResult(Context context, int errorCode,
			String accountName) {
	}

	// 删除账号的回调
	@Override
	public void onDeleteAccountResult(Context context, int errorCode,
			String accountName) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		// A null context or register result returns before anything is logged.
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知透传推送的消息
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		String content = message.getCustomContent();
		// Custom content is parsed only when non-empty. A JSON failure prints its stack trace, and
		// the debug and verbose log lines are written either way.
		if(content != null && content.length()!=0){
            try {
                JSONObject json = new JSONObject(content);
                PushNotification  notification = new PushNotification();
                notification.readFromJsonObject(json);
                PackageUtil.isRunningForeground(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		Log.d(LogTag, text);
		show(context, text);

	}

}
