/*
 * Tests the JSCover bridge of a browser page by calling its methods as page script would, then
 * reading the events the app dispatches back as javascript: URLs recorded by BridgePage. Before
 * each test the media singletons are reset, and the audio recording, storage and camera
 * permissions are granted on the shadow Application so the recorder path runs without prompts.
 * Commands that take arguments receive a JSON string with a params member. Because some events
 * appear only after wall-clock time passes, the tests use BridgePage.await, which pumps the looper
 * and polls. They clear page.loaded before any step whose events must not be mixed up with earlier
 * ones.
 */
package com.student.ischool.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.activity.ISchoolIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import com.student.ischool.TestServers;
import com.student.ischool.socket.model.WeiKeMessage;
import stubserver.Store;

/** The page's commands on window.androidischool, and the events they send back to the page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
		shadowOf(BridgePage.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	@Test
	public void pageCommandsRefreshOpenLinksAndClose() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		assertTrue(page.loaded.toString(), page.loaded.contains(BridgePage.URL));
		page.loaded.clear();

		page.bridge.refresh();
		page.pump();
		// refresh must reload the same URL; the reload is posted, so pump runs before the check.
		assertEquals(BridgePage.URL, page.web().getLastLoadedUrl());

		// nativeinvoke with a URL as params opens it in a new browser activity, not in this one.
		page.bridge.nativeinvoke("{\"params\":\"https://m.campus.example/lecture/2.html\"}");
		Intent next = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(BrowserWapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://m.campus.example/lecture/2.html", ISchoolIntent.getContentUrl(next));

		// showSource and the refresh toggles are called only to confirm that they leave the screen
		// running; close is what finishes the activity.
		page.bridge.showSource("<head></head>");
		page.bridge.disableRefresh();
		page.bridge.enableRefresh();
		assertFalse(page.activity.isFinishing());
		page.bridge.close();
		assertTrue(page.activity.isFinishing());
	}

	@Test
	public void voiceRecordingReportsStartTimeAndTheFile() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		// the recorder fails while recording: the page is told
		page.bridge.startVoiceRecord();
		// Waiting for the start event first makes sure the recorder exists before its error
		// listener is fetched.
		page.await("onVoiceRecordStart", 3000);
		// The shadow's error listener is called by hand, as the platform would on a failure; the
		// page must then get onVoiceRecordError with a null detail.
		shadowOf(recorder()).getErrorListener().onError(recorder(), android.media.MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		assertEquals("null", page.await("onVoiceRecordError", 3000));

		// The list is cleared so the awaits below see the second recording's events, not the first
		// one's onVoiceRecordStart.
		page.loaded.clear();
		page.bridge.startVoiceRecord();
		assertEquals("null", page.await("onVoiceRecordStart", 3000));
		// Only a non-negative recordtime is asserted, because little or no time has passed since
		// the start.
		JsonObject tick = JsonParser.parseString(page.await("onVoiceRecording", 3000)).getAsJsonObject();
		assertTrue(tick.get("recordtime").getAsInt() >= 0);
		// The stop event's res is the absolute path of an .amr file, which must exist.
		page.bridge.stopVoiceRecord();
		JsonObject stop = JsonParser.parseString(page.await("onVoiceRecordStop", 3000)).getAsJsonObject();
		String res = stop.get("res").getAsString();
		assertTrue(res, res.endsWith(".amr"));
		assertTrue(new File(res).exists());

		page.loaded.clear();
		page.bridge.startVoiceRecord();
		page.await("onVoiceRecordStart", 3000);
		// The shadow recorder's output path names the file of the recording in progress, which
		// already exists at this point.
		String second = shadowOf(recorder()).getOutputPath();
		assertTrue(new File(second).exists());
		// Cancel must send onVoiceRecordCancel and no onVoiceRecordStop, and it must delete that
		// file; the deletion is polled for because it can land after the event.
		page.bridge.cancelVoiceRecord();
		assertEquals("null", page.await("onVoiceRecordCancel", 3000));
		assertTrue(TestServers.await(() -> !new File(second).exists(), 3000));
		assertNull(page.event("onVoiceRecordStop"));
	}

	/**
	 * Reads MediaRecorderManager's private recorder field by reflection; getInstance binds the
	 * manager to the current Application after freshMedia has cleared it.
	 */
	private static android.media.MediaRecorder recorder() throws Exception {
		java.lang.reflect.Field f = com.student.ischool.media.MediaRecorderManager.class.getDeclaredField("mMediaRecorder");
		f.setAccessible(true);
		return (android.media.MediaRecorder) f.get(com.student.ischool.media.MediaRecorderManager.getInstance(BridgePage.app()));
	}

	@Test
	public void roomNewsFromTheLectureServiceReachesThePage() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		// what the lecture service's parsers broadcast when the room's hub speaks
		WeiKeMessage lecture = new WeiKeMessage();
		lecture.roomid = "room-97";
		lecture.content = "今天讲分数";
		lecture.senderid = "u-teacher";
		// Only the lecture broadcast is limited to the app's package; the others are plain
		// broadcasts, and both kinds must reach the page.
		page.activity.sendBroadcast(new Intent("receive.lecturemessage").setPackage(page.activity.getPackageName())
				.putExtra("chat.message", lecture));
		// The event detail mirrors the message's fields, so content and roomid come back as they
		// were sent.
		JsonObject got = JsonParser.parseString(page.await("onReceiveLecture", 3000)).getAsJsonObject();
		assertEquals("今天讲分数", got.get("content").getAsString());
		assertEquals("room-97", got.get("roomid").getAsString());

		WeiKeMessage question = new WeiKeMessage();
		question.roomid = "room-97";
		question.content = "老师好";
		page.activity.sendBroadcast(new Intent("receive.questionmessage").putExtra("chat.message", question));
		assertEquals("老师好", JsonParser.parseString(page.await("onReceiveQuestion", 3000)).getAsJsonObject().get("content").getAsString());

		WeiKeMessage online = new WeiKeMessage();
		online.roomid = "room-97";
		online.content = "12";
		// For an online broadcast, content holds the count as text and reaches onLineCount
		// unchanged.
		page.activity.sendBroadcast(new Intent("online").putExtra("chat.message", online));
		assertEquals("12", JsonParser.parseString(page.await("onLineCount", 3000)).getAsJsonObject().get("content").getAsString());

		// Room join results carry roomid as a plain extra instead of a message object.
		page.activity.sendBroadcast(new Intent("inroom.success").putExtra("roomid", "room-97"));
		assertEquals("room-97", JsonParser.parseString(page.await("onInroomSuccess", 3000)).getAsJsonObject().get("roomid").getAsString());
		page.activity.sendBroadcast(new Intent("inroom.fail").putExtra("roomid", "room-98"));
		assertEquals("room-98", JsonParser.parseString(page.await("onInroomFail", 3000)).getAsJsonObject().get("roomid").getAsString());

		// a closed page hears nothing more
		page.controller.pause().stop().destroy();
		// After destroy the page must get no more events; the list is cleared so an event from
		// before cannot satisfy the assertion.
		page.loaded.clear();
		page.activity.sendBroadcast(new Intent("inroom.success").putExtra("roomid", "room-99"));
		page.pump();
		assertNull(page.event("onInroomSuccess"));
	}

	@Test
	public void lecturerUploadsFilesOfThePage() throws Exception {
		TestServers.login(BridgePage.app());
		BridgePage page = BridgePage.open(BridgePage.URL);
		File pic = new File(BridgePage.app().getCacheDir(), "board.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
		}
		// Counting the lecture_files rows first keeps the test correct whatever rows the Store
		// already holds.
		int before = Store.list("lecture_files").size();
		page.bridge.lectorupload("{\"params\":{\"urls\":[\"img://" + pic.getAbsolutePath() + "\"],\"lectureid\":\"L-97\",\"filetype\":1}}");
		String done = page.await("onComplete", 8000);
		JsonObject result = JsonParser.parseString(done).getAsJsonObject();
		assertTrue(done, result.getAsJsonArray("items").size() == 1);
		assertEquals(before + 1, Store.list("lecture_files").size());
		// get(before) is the new row, because rows are appended in order.
		assertEquals("L-97", Store.list("lecture_files").get(before).get("lectureId"));
		assertEquals("1", Store.list("lecture_files").get(before).get("filetype"));

		// without a lecture id the page's command is dropped
		page.loaded.clear();
		// Here urls is a plain string instead of an array, and lectureid is missing.
		page.bridge.lectorupload("{\"params\":{\"urls\":\"img://" + pic.getAbsolutePath() + "\",\"filetype\":1}}");
		// An await whose condition is never true is simply a 500 ms wait, giving any upload time
		// to run before the check that nothing arrived.
		TestServers.await(() -> false, 500);
		page.pump();
		assertNull(page.event("onComplete"));
		assertEquals(before + 1, Store.list("lecture_files").size());

		// without a filetype the file still goes up, as filetype 0
		page.loaded.clear();
		// With filetype left out, the stored row must carry "0".
		page.bridge.lectorupload("{\"params\":{\"urls\":[\"img://" + pic.getAbsolutePath() + "\"],\"lectureid\":\"L-98\"}}");
		done = page.await("onComplete", 8000);
		result = JsonParser.parseString(done).getAsJsonObject();
		assertEquals(done, 1, result.getAsJsonArray("items").size());
		assertEquals(before + 2, Store.list("lecture_files").size());
		assertEquals("L-98", Store.list("lecture_files").get(before + 1).get("lectureId"));
		assertEquals("0", Store.list("lecture_files").get(before + 1).get("filetype"));
	}
}
