package com.student.ischool.browser;

import com.student.ischool.TestServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.student.ischool.socket.ChatClientSocketManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.SignalRHub;

/**
 * The lecture room: a page joins a room (inroom), the lecturer speaks (lectorspeak), a listener asks
 * (listerspeak), the lecturer takes a message back (revoke) and the page leaves (outroom), over the app's lecture
 * service and the stand-in's hub; the page hears each result as an event.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureBridgeTest {
	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
	}

	/** Lets the app's clock run (the service's restart after a login is posted with a delay) until condition holds. */
	private static boolean await(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(condition.call())) return true;
			Thread.sleep(20);
		}
		return false;
	}

	private static SignalRHub.RoomMessage stored(String content) {
		synchronized (SignalRHub.MESSAGES) {
			for (SignalRHub.RoomMessage m : SignalRHub.MESSAGES)
				if (m.message != null && m.message.has("content") && content.equals(m.message.get("content").getAsString())) return m;
		}
		return null;
	}

	@Test
	public void aPageJoinsSpeaksRevokesAndLeavesARoom() throws Exception {
		final Application app = BridgePage.app();
		final ChatClientSocketManager service = ChatClientSocketManager.getInstance(app);
		await(service::isConneted, 8000);
		TestServers.login(app);
		// the login restarts the hub connection with the user's cookie
		await(() -> !service.isConneted(), 3000);
		assertTrue("hub connected", await(service::isConneted, 8000));

		BridgePage page = BridgePage.open(BridgePage.URL);
		page.bridge.inroom("{\"params\":\"room-b97\"}");
		assertEquals("room-b97", JsonParser.parseString(page.await("onInroomSuccess", 5000)).getAsJsonObject().get("roomid").getAsString());
		assertTrue(await(() -> SignalRHub.ROOMS.containsKey("room-b97") && !SignalRHub.ROOMS.get("room-b97").isEmpty(), 3000));

		page.bridge.lectorspeak("{\"params\":{\"roomid\":\"room-b97\",\"content\":\"the page lectures\"}}");
		JsonObject said = JsonParser.parseString(page.await("onLectureSendSuccess", 5000)).getAsJsonObject();
		assertEquals("the page lectures", said.get("content").getAsString());
		SignalRHub.RoomMessage lecture = stored("the page lectures");
		assertNotNull(lecture);
		assertEquals("lecturemessage", lecture.method);

		page.bridge.listerspeak("{\"params\":{\"roomid\":\"room-b97\",\"content\":\"the page asks\"}}");
		assertEquals("the page asks", JsonParser.parseString(page.await("onQuestionSendSuccess", 5000)).getAsJsonObject().get("content").getAsString());
		assertEquals("questionmessage", stored("the page asks").method);

		page.bridge.revoke("{\"params\":{\"roomid\":\"room-b97\",\"mid\":\"" + lecture.mid + "\"}}");
		page.await("onRevokeSuccess", 5000);
		assertTrue(stored("the page lectures").revoked);

		page.bridge.outroom("{\"params\":\"room-b97\"}");
		assertTrue(await(() -> !SignalRHub.ROOMS.containsKey("room-b97") || SignalRHub.ROOMS.get("room-b97").isEmpty(), 3000));

		// speaking in a room the page has not entered: the service enters it first, then sends
		page.loaded.clear();
		page.bridge.lectorspeak("{\"params\":{\"roomid\":\"room-b97b\",\"content\":\"into another room\"}}");
		assertEquals("into another room", JsonParser.parseString(page.await("onLectureSendSuccess", 5000)).getAsJsonObject().get("content").getAsString());
		assertEquals("room-b97b", JsonParser.parseString(page.event("onInroomSuccess")).getAsJsonObject().get("roomid").getAsString());
		assertEquals("lecturemessage", stored("into another room").method);
		assertFalse(page.activity.isFinishing());
	}
}
