package com.student.ischool.chat;

import com.student.ischool.TestServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.SignalRHub;
import stubserver.Store;

/** The live-lecture service the Application binds, over the SignalR client, against the stand-in's hub. */
@RunWith(RobolectricTestRunner.class)
public class LectureTest {
	/** Another listener's phone in the same room: a plain WebSocket client speaking the hub protocol. */
	private static class Peer extends WebSocketClient {
		/**
		 * Filled on the WebSocket's thread and drained by next(); a blocking queue lets the test
		 * wait for entries safely.
		 */
		final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
		/**
		 * Each invocation gets a new id, counting up from 1.
		 */
		int nextId = 1;

		Peer(String token) throws Exception {
			// Authentication is the iSchoolAuth cookie on the upgrade request.
			super(new URI("ws://" + SignalRHub.ADDRESS + SignalRHub.PATH), Collections.singletonMap("Cookie", "iSchoolAuth=" + token));
			assertTrue(connectBlocking(5, TimeUnit.SECONDS));
			// The handshake record must precede any invocation, or the hub will not accept them.
			send("{\"protocol\":\"json\",\"version\":1}\u001e");
		}

		@Override public void onOpen(ServerHandshake h) {}
		@Override public void onClose(int code, String reason, boolean remote) {}
		@Override public void onError(Exception e) {}

		@Override public void onMessage(String text) {
			for (String record : text.split("\u001e")) {
				if (record.isEmpty()) continue;
				JsonObject o = JsonParser.parseString(record).getAsJsonObject();
				// Only invocations of "Receive" are kept; their first argument is a JSON string
				// that is parsed once more and queued. Handshake replies, pings and completions
				// are dropped.
				if (o.has("type") && o.get("type").getAsInt() == 1 && "Receive".equals(o.get("target").getAsString()))
					received.add(JsonParser.parseString(o.getAsJsonArray("arguments").get(0).getAsString()).getAsJsonObject());
			}
		}

		/**
		 * Wraps the method and message in one request, sends it as a single string argument, and
		 * also uses the method name as the hub target.
		 */
		void invoke(String method, JsonObject message) {
			JsonObject req = new JsonObject();
			req.addProperty("method", method);
			req.add("message", message);
			JsonArray args = new JsonArray();
			args.add(req.toString());
			JsonObject inv = new JsonObject();
			inv.addProperty("type", 1);
			inv.addProperty("invocationId", String.valueOf(nextId++));
			inv.addProperty("target", method);
			inv.add("arguments", args);
			send(inv + "\u001e");
		}

		/** The next reply of the given method. */
		JsonObject next(String method) throws Exception {
			// One 5-second deadline covers the whole search, not each poll; entries for other
			// methods are thrown away, so a reply skipped while waiting for a different one is
			// lost.
			long end = System.currentTimeMillis() + 5000;
			for (JsonObject o; (o = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
				if (method.equals(o.get("method").getAsString())) return o;
			throw new AssertionError("no " + method);
		}
	}

	/** Records what the service reports for one send, as the page's listeners do. */
	private static class Listener extends IMessageSendListener.Stub {
		/**
		 * Volatile, so a write made by a callback on another thread is seen by the polling lambda.
		 */
		volatile String randomId, result;
		final ChatMessage message;

		Listener(ChatMessage message) { this.message = message; }

		@Override public void onSending() {}
		@Override public void onSendSuccess() { result = "success"; }
		@Override public void onSendFail(SocketRespones respones) { result = "fail"; }
		@Override public void startTimeOutTimer() {}
		@Override public void setRandomId(String rid) { randomId = rid; }
		@Override public String getRandomId() { return randomId; }
		/**
		 * Copies the service's mid and status into the test's own message; this is how lecture.mid
		 * gets set for the revoke step.
		 */
		@Override public void setChatMessage(ChatMessage m) { message.mid = m.mid; message.status = m.status; }
		@Override public ChatMessage getChatMessage() { return message; }
	}

	/**
	 * Builds a room message with only the room id and the content set.
	 */
	private static WeiKeMessage message(String roomid, String content) {
		WeiKeMessage m = new WeiKeMessage();
		m.roomid = roomid;
		m.content = content;
		return m;
	}

	/** The service's broadcasts, heard where it sends them: the context it keeps for the process. */
	private static final List<Intent> heard = new CopyOnWriteArrayList<>();

	private static void listen(Application app) {
		// Clears the list before registering, so only broadcasts from the current test are
		// searched.
		heard.clear();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"inroom.success", "inroom.fail", "online", "receive.lecturemessage", "receive.questionmessage"})
			filter.addAction(action);
		// Registers on the context the socket manager holds, because that is where the service
		// sends its broadcasts.
		ChatClientSocketManager.getInstance(app).getContext().registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) { heard.add(intent); }
		}, filter, Context.RECEIVER_EXPORTED);
	}

	/** The last broadcast of the action that the service sent, or null. */
	private static Intent broadcast(Application app, String action) {
		// Searches from the end, so the most recent broadcast of that action wins.
		for (int i = heard.size() - 1; i >= 0; i--) if (action.equals(heard.get(i).getAction())) return heard.get(i);
		return null;
	}

	private static String extra(Application app, String action) {
		Intent i = broadcast(app, action);
		if (i == null) return null;
		// The class loader must be set before unparcelling, or WeiKeMessage cannot be read from
		// the extras.
		i.setExtrasClassLoader(WeiKeMessage.class.getClassLoader());
		WeiKeMessage m = i.getParcelableExtra("chat.message");
		return m == null ? null : m.content;
	}

	private static Application connected() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// the connection the service opens at the app's start; a login then restarts it with the user's cookie
		TestTime.await(() -> ChatClientSocketManager.getInstance(app).isConneted(), 8000);
		TestServers.login(app);
		// The drop caused by the login restart can pass between two polls, so this wait is not
		// asserted.
		TestTime.await(() -> !ChatClientSocketManager.getInstance(app).isConneted(), 3000);
		assertTrue("hub connected", TestTime.await(() -> ChatClientSocketManager.getInstance(app).isConneted(), 8000));
		return app;
	}

	@Test
	public void joinSpeakRevokeAndLeaveARoom() throws Exception {
		final Application app = connected();
		listen(app);
		// A null listener: the outcome is read from the inroom broadcasts instead.
		ChatClientManager.inroom(app, "room89", null);
		assertTrue(TestTime.await(() -> broadcast(app, "inroom.success") != null, 5000));
		assertEquals("room89", broadcast(app, "inroom.success").getStringExtra("roomid"));
		// The online count arrives as the content of the "online" broadcast's message, here 1 for
		// the app alone.
		assertTrue(TestTime.await(() -> "1".equals(extra(app, "online")), 5000));

		Store.User other = Store.addUser("86", "13900000189", "123456", "listener");
		Peer peer = new Peer(Store.newToken(other));
		try {
			JsonObject room = new JsonObject();
			room.addProperty("roomid", "room89");
			peer.invoke("inroom", room);
			// Status 0 from the hub means the peer joined the room; the app should then see a
			// count of 2.
			assertEquals(0, peer.next("inroom").get("status").getAsInt());
			assertTrue(TestTime.await(() -> "2".equals(extra(app, "online")), 5000));

			JsonObject said = new JsonObject();
			said.addProperty("roomid", "room89");
			said.addProperty("content", "a question from the peer");
			peer.invoke("questionmessage", said);
			assertTrue(TestTime.await(() -> "a question from the peer".equals(extra(app, "receive.questionmessage")), 5000));
			said.addProperty("content", "the peer lectures");
			// The same JSON object is reused, with only its content replaced.
			peer.invoke("lecturemessage", said);
			assertTrue(TestTime.await(() -> "the peer lectures".equals(extra(app, "receive.lecturemessage")), 5000));

			WeiKeMessage lecture = message("room89", "the lecturer speaks");
			final Listener speak = new Listener(lecture);
			// A success callback is not enough on its own; the peer must also receive the message
			// with the logged-in user as its sender.
			ChatClientManager.lectorSpeak(app, lecture, speak);
			assertTrue(TestTime.await(() -> speak.result != null, 5000));
			assertEquals("success", speak.result);
			JsonObject heard = peer.next("lecturemessage");
			assertEquals("the lecturer speaks", heard.getAsJsonObject("message").get("content").getAsString());
			assertEquals(LoginHelper.getInstance(app).getTokenInfo().mUserId, heard.getAsJsonObject("message").get("senderid").getAsString());
			// The mid has been filled in by Listener.setChatMessage.
			assertNotNull(lecture.mid);

			WeiKeMessage asked = message("room89", "a listener asks");
			final Listener ask = new Listener(asked);
			ChatClientManager.listenerSpeak(app, asked, ask);
			assertTrue(TestTime.await(() -> "success".equals(ask.result), 5000));
			assertEquals("a listener asks", peer.next("questionmessage").getAsJsonObject("message").get("content").getAsString());

			// Revokes the lecture message whose mid the earlier send assigned; the peer's notice
			// holds an array of objects carrying that mid.
			final Listener revoke = new Listener(lecture);
			ChatClientManager.revoke(app, lecture, revoke);
			assertTrue(TestTime.await(() -> "success".equals(revoke.result), 5000));
			assertEquals(lecture.mid, peer.next("revoke").getAsJsonArray("message").get(0).getAsJsonObject().get("mid").getAsString());
			boolean revoked = false;
			// The last hub record with this mid decides the result.
			for (SignalRHub.RoomMessage rm : SignalRHub.MESSAGES) if (rm.mid.equals(lecture.mid)) revoked = rm.revoked;
			assertTrue(revoked);

			ChatClientManager.outroom(app, "room89");
			// When the app leaves, the peer is told the count has fallen back to 1.
			assertEquals("1", peer.next("onlinecount").getAsJsonObject("message").get("content").getAsString());
		} finally {
			// Closing in finally keeps a failed assertion from leaving the peer connected.
			peer.closeBlocking();
		}
	}

	@Test
	public void theServerGoneFailsASendThenTheServiceReconnectsAndRejoins() throws Exception {
		final Application app = connected();
		ChatClientManager.inroom(app, "room90", null);
		// The hub lists the room with at least one member once the join is done.
		assertTrue(TestTime.await(() -> SignalRHub.ROOMS.containsKey("room90") && !SignalRHub.ROOMS.get("room90").isEmpty(), 5000));

		SignalRHub.stop();
		try {
			// The service has to notice the drop before the send, so that the send is tried while
			// disconnected.
			assertTrue(TestTime.await(() -> !ChatClientSocketManager.getInstance(app).isConneted(), 5000));
			final Listener down = new Listener(message("room90", "while down"));
			// The cast is needed because the listener keeps the message typed as ChatMessage.
			ChatClientManager.lectorSpeak(app, (WeiKeMessage) down.message, down);
			assertTrue(TestTime.await(() -> down.result != null, 5000));
			assertEquals("fail", down.result);
		} finally {
			// Restarting in finally keeps the hub up even if the assertions fail.
			SignalRHub.start();
		}
		// TestTime advances the main looper, so the service's delayed reconnect work comes due
		// within the wait.
		assertTrue("reconnected", TestTime.await(() -> ChatClientSocketManager.getInstance(app).isConneted(), 10000));
		// The room is joined again with no new inroom call from the test.
		assertTrue("rejoined", TestTime.await(() -> SignalRHub.ROOMS.containsKey("room90") && !SignalRHub.ROOMS.get("room90").isEmpty(), 5000));
	}
}
