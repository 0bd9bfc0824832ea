/*
 * Drives the app's push receivers by sending broadcasts addressed to its own package and draining
 * the main looper, then checks what they start, show or log. setUp puts HomeActivity in front and
 * empties the queue of started activities, so started() later sees only what a delivered message
 * caused. A click must start an activity carrying the payload's URL. An arrival in the foreground
 * starts CustomBrowserActivty, which dialogOf builds to reach the AlertDialog it shows. The
 * XGPushBaseReceiver tests read log lines under one tag and the tags kept in the xg_push_stand_in
 * preferences.
 */
package com.student.ischool.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.student.ischool.R;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.ListBrowserActivity;

import com.student.ischool.activity.HomeActivity;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The push receivers the manifest declares, driven by the broadcasts of the push stand-ins, and the in-app push dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The link in PUSH's urls array; carries() looks for exactly this string in started intents.
	 */
	private static final String URL = "https://m.campus.example/news/42.html";
	/**
	 * Alert with title and body, two button titles and one URL; the first title is expected on the
	 * positive button and the second on the negative.
	 */
	private static final String PUSH = "{\"aps\":{\"alert\":{\"title\":\"升学提醒\",\"body\":\"报名今天截止\"}},"
			+ "\"buttontitles\":[\"去看看\",\"关闭\"],\"urls\":[\"" + URL + "\"]}";
	/**
	 * The alert is a plain string and there is no urls array, so a click on this message must
	 * start nothing.
	 */
	private static final String NO_URL = "{\"aps\":{\"alert\":\"没有链接的消息\"}}";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// ShadowAlertDialog keeps the latest dialog across tests; resetting it keeps dialogOf from
		// finding a dialog left by an earlier test.
		ShadowAlertDialog.reset();
		// the app is in use: its home screen is on top
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Drains every intent the home screen started during setup, so each later started() call
		// sees only what a broadcast caused.
		while (started() != null) { }
	}

	private void deliver(Intent intent) {
		// setPackage limits delivery to this app's receivers; idling the main looper runs
		// onReceive and anything it posts before the test asserts.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent xiaomi(String action, String content) {
		// Wraps the content the way PushMessageReceiver reads it, under EXTRA_CONTENT of an intent
		// with the given action.
		return new Intent(action).putExtra(PushMessageReceiver.EXTRA_CONTENT, content);
	}

	/** The next activity the app started, or null. */
	private Intent started() {
		// Each call pops one intent from the shadow's queue, so a second call returns the next
		// intent or null.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Accepts the URL either as the data URI or as the string form of any extra, so the test does
	 * not depend on how the receiver passes the link; an intent whose extras hold URL under any
	 * key returns true from the loop.
	 */
	private static boolean carries(Intent intent, String url) {
		Bundle extras = intent.getExtras();
		if (url.equals(intent.getDataString())) return true;
		if (extras != null) for (String k : extras.keySet()) if (url.equals(String.valueOf(extras.get(k)))) return true;
		return false;
	}

	private void background() {
		// Replaces the process list with one entry for this package, pid 1, at
		// IMPORTANCE_BACKGROUND, so a receiver that checks the app's importance sees it as not in
		// front.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	/** Opens the dialog screen the receiver started; the dialog it shows. */
	private AlertDialog dialogOf(Intent intent) {
		assertNotNull("no dialog screen started", intent);
		// The arrival must have started the dialog screen by explicit component; an implicit
		// intent has no component and fails here too.
		assertEquals(CustomBrowserActivty.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume on the received intent, which is where the dialog
		// gets shown; the controller itself is not kept.
		ActivityController<CustomBrowserActivty> c = Robolectric.buildActivity(CustomBrowserActivty.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void xiaomiClickOpensTheUrlAndAnArrivalInTheForegroundShowsTheDialog() {
		// A click opens the link at once, with no dialog in between.
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_CLICKED, PUSH));
		Intent opened = started();
		assertNotNull(opened);
		assertTrue(opened.toString(), carries(opened, URL));

		// The same payload arriving while HomeActivity is in front opens the dialog screen
		// instead.
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, PUSH));
		AlertDialog dialog = dialogOf(started());
		assertEquals("升学提醒", shadowOf(dialog).getTitle().toString());
		assertEquals("报名今天截止", shadowOf(dialog).getMessage().toString());
		assertEquals("去看看", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// After the positive button, idling runs the click's posted work before the queue is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent fromDialog = null;
		// Drains the whole queue and keeps the last intent, so extra starts before it do not
		// matter; that last one must carry the URL.
		for (Intent i; (i = started()) != null; ) fromDialog = i;
		assertNotNull(fromDialog);
		assertTrue(fromDialog.toString(), carries(fromDialog, URL));
	}

	@Test
	public void xiaomiMessagesWithoutUrlOrWithBadContentOpenNothing() {
		// Neither a message without urls nor malformed JSON may start anything, whether clicked or
		// arrived.
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_CLICKED, NO_URL));
		assertNull(started());
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_CLICKED, "{not json"));
		assertNull(started());
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "{not json"));
		assertNull(started());

		// Once the app is in the background, even a valid arrival starts no dialog screen.
		background();
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, PUSH));
		assertNull(started());
	}

	@Test
	public void theDialogsOnlyButtonOfAMessageWithoutUrlJustCloses() {
		// A single button title and no urls: the one button appears as positive, and clicking it
		// starts nothing.
		deliver(xiaomi(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, "{\"aps\":{\"alert\":\"没有链接的消息\"},\"buttontitles\":[\"知道了\"]}"));
		Intent screen = started();
		AlertDialog dialog = dialogOf(screen);
		assertEquals("没有链接的消息", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started());
	}

	@Test
	public void huaweiPassThroughAndOpenedNotificationShowTheDialog() {
		// PushReceiver takes its payload as UTF-8 bytes under EXTRA_MSG_DATA instead of a string.
		deliver(new Intent(PushReceiver.ACTION_PUSH_MSG).putExtra(PushReceiver.EXTRA_MSG_DATA, PUSH.getBytes(StandardCharsets.UTF_8)));
		assertEquals("报名今天截止", shadowOf(dialogOf(started())).getMessage().toString());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification.Builder is given channel id hw, so the channel must exist before
		// notification 7 is posted for the opened event to cancel.
		nm.createNotificationChannel(new android.app.NotificationChannel("hw", "hw", NotificationManager.IMPORTANCE_DEFAULT));
		nm.notify(7, new Notification.Builder(app, "hw").setSmallIcon(android.R.drawable.stat_notify_chat).build());
		// The opened event names the notification id in pushNotifyId and the payload as a string
		// in pushMsg; notification 7 must be gone and the dialog must show the payload's title.
		deliver(new Intent(PushReceiver.ACTION_EVENT).putExtra(PushReceiver.EXTRA_EVENT_TYPE, "NOTIFICATION_OPENED")
				.putExtra("pushNotifyId", 7).putExtra("pushMsg", PUSH));
		assertNull(shadowOf(nm).getNotification(7));
		assertEquals("升学提醒", shadowOf(dialogOf(started())).getTitle().toString());

		// Undecodable bytes and an opened event with neither id nor payload both start nothing.
		deliver(new Intent(PushReceiver.ACTION_PUSH_MSG).putExtra(PushReceiver.EXTRA_MSG_DATA, "not json".getBytes(StandardCharsets.UTF_8)));
		deliver(new Intent(PushReceiver.ACTION_EVENT).putExtra(PushReceiver.EXTRA_EVENT_TYPE, "NOTIFICATION_OPENED"));
		assertNull(started());
	}

	@Test
	public void xgNotificationIsShownByTheAppsCallbackAndTheReceiverLogsEvents() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification action must post exactly one notification titled from EXTRA_TITLE and log
		// that it was shown.
		deliver(new Intent(XGPushBaseReceiver.ACTION_PUSH_NOTIFICATION).putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 93L)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "升学提醒").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "报名今天截止")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, PUSH));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("升学提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(logged("通知被展示"));

		// A pass-through message whose custom content is malformed JSON is still logged.
		deliver(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "透传")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{not json"));
		assertTrue(logged("收到消息"));
		// A failed TYPE_SET_TAG feedback with error code 2 is logged with the tag in quotes
		// followed by the code.
		deliver(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.TYPE_SET_TAG)
				.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 2).putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "grade6"));
		assertTrue(logged("\"grade6\"设置失败,错误码：2"));
		// None of the three events starts an activity.
		assertNull(started());
	}

	/** An XG notification without custom content is still shown and its showed event logged. */
	@Test
	public void xgNotificationWithoutCustomContentIsShownAndLogged() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(new Intent(XGPushBaseReceiver.ACTION_PUSH_NOTIFICATION).putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 94L)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "升学提醒").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "报名今天截止"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(logged("通知被展示"));
		assertNull(started());
	}

	/** The 推送设置 page's switch of a topic, as the page shows it when opened anew. */
	private ToggleButton topicSwitch(String topic) throws Exception {
		// Opens the settings page anew on each call, so the state read back is what the page
		// rebuilds and not what the last click left on the old view.
		ListBrowserActivity page = TestViews.openList(LaunchActivityManager.getPublishSettingLaunchIntent(app), 9);
		for (int i = 0; i < page.getListAdapter().getCount(); i++) {
			View toggle = TestViews.row(page, i).findViewById(R.id.switchbtn);
			// Rows without R.id.switchbtn are skipped; a switch is matched by its tag, which holds
			// the topic name.
			if (toggle != null && topic.equals(toggle.getTag())) return (ToggleButton) toggle;
		}
		throw new AssertionError(topic);
	}

	@Test
	public void xgRegistersAtStartAndThePushSwitchesSetAndDeleteTheirTopicsTags() throws Exception {
		SharedPreferences xg = app.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
		// Registration at start is checked through the logged line holding the token kept in the
		// preferences and a null account.
		assertTrue(logged("token=" + xg.getString("token", null) + ", account=null]注册成功"));

		ToggleButton news = topicSwitch("学校动态");
		assertTrue(news.isChecked());
		// Turning 学校动态 off must log a successful delete and drop it from the stored tags set,
		// while 推荐攻略 stays on.
		news.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("\"学校动态\"删除成功"));
		assertFalse(xg.getStringSet("tags", Collections.emptySet()).contains("学校动态"));
		news = topicSwitch("学校动态");
		assertFalse(news.isChecked());
		assertTrue(topicSwitch("推荐攻略").isChecked());

		// Turning it on again logs a set, restores the tag and shows the switch checked when the
		// page is reopened.
		news.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("\"学校动态\"设置成功"));
		assertTrue(xg.getStringSet("tags", Collections.emptySet()).contains("学校动态"));
		assertTrue(topicSwitch("学校动态").isChecked());
	}

	private static boolean logged(String text) {
		// Only lines under the XGMessageReceiver tag count, and a substring of the message is
		// enough to match.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XGMessageReceiver")) if (item.msg.contains(text)) return true;
		return false;
	}
}
