/*
 * Checks one-to-one chat end to end: the app's chat screen sends over the chat socket to
 * ChatServer, and Peer, a second raw socket client logged in as another user, reads what arrives
 * and replies. Each message is checked three ways: what Peer reads off the wire, the status the
 * app stores through ChatDBHelper, and the texts the list adapter renders. Peer must finish its
 * "online" handshake before anything is sent to it. The second test stops and restarts ChatServer
 * to check that a send fails while it is down and that the next send reconnects.
 */
package com.student.ischool.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.User;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.ChatMessageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import stubserver.ChatServer;
import stubserver.Store;

/** Private chat over the raw chat socket, against the stand-in's ChatServer; the other user is a second client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** The other user's phone: a plain client of the chat server. */
	private static class Peer {
		final Socket socket;
		final BufferedReader in;

		Peer(String token, String userid) throws Exception {
			socket = new Socket(ChatServer.ADDRESS, ChatServer.PORT);
			// Any read blocks at most 5 seconds and then throws, so a missing reply fails the test
			// instead of hanging it.
			socket.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			JsonObject body = new JsonObject();
			body.addProperty("token", token);
			body.addProperty("userid", userid);
			// Registers this socket as the other user; the server must answer with status 0 before
			// the peer can receive chat messages.
			send("online", body);
			assertEquals(0, read().get("status").getAsInt());
		}

		/**
		 * The body is serialized and stored as a string property, so the wire format is JSON
		 * nested inside JSON; each request ends with CRLF.
		 */
		void send(String method, JsonObject body) throws Exception {
			JsonObject req = new JsonObject();
			req.addProperty("method", method);
			req.addProperty("message", body.toString());
			OutputStream out = socket.getOutputStream();
			out.write((req + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		JsonObject read() throws Exception {
			StringBuilder b = new StringBuilder();
			// A reply spans lines up to a line that is exactly "<EOF>"; the lines are joined with
			// no separator and parsed as one JSON object.
			for (String line; !"<EOF>".equals(line = in.readLine()); ) b.append(line);
			return JsonParser.parseString(b.toString()).getAsJsonObject();
		}
	}

	/** Opens the chat screen with the other user and waits until it has loaded the history. */
	private static ListBrowserActivity openChat(Application app, Store.User other) throws Exception {
		// Only the id and nickname are filled in; that is all the launch intent is given here.
		User user = new User();
		user.userid = other.id;
		user.nickname = other.nickname;
		final ListBrowserActivity chat = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getLaunchChatIntent(app, user)).setup().get();
		// A non-null adapter is the sign that the screen has loaded its history.
		assertTrue(TestServers.await(() -> chat.getListView().getAdapter() != null, 5000));
		return chat;
	}

	/**
	 * Fills the input field and clicks the send button, as a user would.
	 */
	private static void send(ListBrowserActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_edittext)).setText(text);
		chat.findViewById(R.id.sendbtn).performClick();
	}

	/** The texts the chat list shows, in order. */
	private static String shown(ListView list) {
		// Each row is built fresh from the adapter with no view to reuse; rows without a content
		// view are skipped, and each text is followed by '|'. For example, "a" then "b" gives
		// "a|b|", and an empty list gives "".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content);
			if (content != null) b.append(content.getText()).append('|');
		}
		return b.toString();
	}

	private static int status(Application app, String chatid, String content) {
		// Finds a message by its text, so each test uses distinct texts; the first match wins, and
		// -1 means nothing is stored yet.
		for (ChatMessageGroup g : ChatDBHelper.getInstance(app).getChatMessage(chatid, "0"))
			for (Object m : g.messages)
				if (content.equals(((ChatMessage) m).content)) return ((ChatMessage) m).status;
		return -1;
	}

	@Test
	public void messagesGoBothWaysAreStoredAndShowAsHistory() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		TestServers.login(app);
		String me = LoginHelper.getInstance(app).getTokenInfo().mUserId;
		// A fresh phone number per test, so the two tests never share a conversation.
		final Store.User other = Store.addUser("86", "13900000088", "123456", "other user");
		// The peer goes online before the chat opens, so it can receive the very first message.
		Peer peer = new Peer(Store.newToken(other), other.id);

		final ListBrowserActivity chat = openChat(app, other);
		send(chat, "hello from the app");
		JsonObject got = peer.read();
		assertEquals("message", got.get("method").getAsString());
		// The message field is itself a JSON string and has to be parsed a second time.
		JsonObject msg = JsonParser.parseString(got.get("message").getAsString()).getAsJsonObject();
		assertEquals("hello from the app", msg.get("content").getAsString());
		assertEquals(me, msg.get("senderid").getAsString());
		// The app's own sent message must reach status 4097 in its local store.
		assertTrue(TestServers.await(() -> status(app, other.id, "hello from the app") == 4097, 5000));

		JsonObject reply = new JsonObject();
		reply.addProperty("replyid", me);
		reply.addProperty("content", "hello from the other phone");
		peer.send("chat", reply);
		final ListView list = chat.getListView();
		// The result is ignored on purpose; the assertion below then reports the actual texts if
		// they differ.
		TestServers.await(() -> shown(list).equals("hello from the app|hello from the other phone|"), 5000);
		assertEquals("hello from the app|hello from the other phone|", shown(list));
		// The peer's incoming message is stored with status 8192, unlike the app's own 4097.
		assertEquals(8192, status(app, other.id, "hello from the other phone"));
		peer.socket.close();

		// A second chat screen has to rebuild both messages from what was stored.
		final ListView history = openChat(app, other).getListView();
		assertTrue(TestServers.await(() -> shown(history).equals("hello from the app|hello from the other phone|"), 5000));
	}

	@Test
	public void aSendWhileTheServerIsGoneFailsAndTheNextOneReconnects() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		TestServers.login(app);
		final Store.User other = Store.addUser("86", "13900000089", "123456", "third user");
		final ListBrowserActivity chat = openChat(app, other);
		// This first send opens the connection, so the stop below cuts a live socket.
		send(chat, "first");
		assertTrue(TestServers.await(() -> status(app, other.id, "first") == 4097, 5000));

		ChatServer.stop();
		try {
			send(chat, "while down");
			assertTrue(TestServers.await(() -> status(app, other.id, "while down") == 4098, 8000));
		} finally {
			// Restarting in finally keeps the server up for later tests even if the assertion
			// fails.
			ChatServer.start();
		}
		send(chat, "after restart");
		assertTrue(TestServers.await(() -> status(app, other.id, "after restart") == 4097, 8000));
		// The server's own record proves the last send really arrived after the reconnect.
		assertEquals("after restart", ChatServer.MESSAGES.get(ChatServer.MESSAGES.size() - 1).content);
	}
}
