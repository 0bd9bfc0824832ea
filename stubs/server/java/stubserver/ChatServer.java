// Part of the backend stand-in (see Backend.java): the legacy raw TCP chat server at socket.school-app.example:443.
// stubs/hosts points that host at 127.0.0.2, since 127.0.0.1:443 is the HTTPS server. The client writes one JSON
// request per line ({"method":"online"|"chat","message":"<JSON text>"}); every answer is one JSON object
// {status, errorDescription, method, message:"<JSON text>"} followed by a line <EOF>. Chat messages are kept: a
// receiver that is not connected gets them when it next comes online. A reply to someone else's post or review
// (interface.ashx add_comment with a parentid) sends the post's author a "new" notification of that post, kept
// the same way until the author comes online.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {
	public static final String ADDRESS = "socket.school-app.example"; // bound where stubs/hosts points it
	public static final int PORT = 443;

	/** A chat message as the server keeps it. */
	public static class Message {
		public String id, senderid, replyid, content;
		public long time;
		public boolean delivered;
	}

	/** Every chat message received, oldest first. */
	public static final List<Message> MESSAGES = new ArrayList<>();
	private static final Set<Client> CLIENTS = ConcurrentHashMap.newKeySet();
	/** "new" notifications not yet sent: {userid, message JSON text}, oldest first. */
	private static final List<String[]> NOTICES = new ArrayList<>();
	private static ServerSocket server;
	private static int nextId = 1;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = new ServerSocket(PORT, 50, InetAddress.getByName(ADDRESS));
		final ServerSocket s = server;
		daemon("chat-accept", () -> {
			while (!s.isClosed()) {
				try {
					Client c = new Client(s.accept());
					CLIENTS.add(c);
					daemon("chat-client", c::run);
				} catch (IOException e) {
					if (!s.isClosed()) log("accept failed: " + e);
				}
			}
		});
	}

	public static synchronized void stop() {
		if (server == null) return;
		try { server.close(); } catch (IOException ignored) { }
		server = null;
		for (Client c : CLIENTS) c.close();
		CLIENTS.clear();
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** The app's Notification {id, newid, title, communityname, platelogourl, replycount, haveimg, time} of a post just replied to by from. */
	public static void replied(Store.User from, String postId) {
		Map<String, Object> post = ApiSchool.find("comments", "id", postId);
		if (post == null || from.id.equals(ApiSchool.str(post.get("userid")))) return;
		int replies = 0;
		for (Map<String, Object> c : ApiSchool.data("comments")) if (postId.equals(ApiSchool.str(c.get("parentid")))) replies++;
		Map<String, Object> community = ApiSchool.find("communities", "id", ApiSchool.str(post.get("communityid")));
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("id", ApiSchool.newId());
		n.put("newid", postId);
		String title = ApiSchool.str(post.get("title"));
		n.put("title", ApiSchool.empty(title) ? post.get("content") : title);
		n.put("communityname", community == null ? "" : community.get("title"));
		n.put("platelogourl", community == null ? "" : community.get("logourl"));
		n.put("replycount", replies);
		n.put("haveimg", ApiSchool.bool(post.get("haveimg")));
		n.put("time", System.currentTimeMillis());
		String to = ApiSchool.str(post.get("userid")), json = Backend.GSON.toJson(n);
		log("new " + postId + " for " + to);
		for (Client c : CLIENTS) {
			Store.User u = c.user;
			if (u == null || !to.equals(u.id)) continue;
			try {
				c.send(0, "", "new", json);
				return;
			} catch (IOException e) {
				c.close();
			}
		}
		synchronized (NOTICES) { NOTICES.add(new String[] {to, json}); }
	}

	static void log(String s) { synchronized (Backend.LOG) { Backend.LOG.add("CHAT " + s); } }

	private static class Client {
		final Socket socket;
		volatile Store.User user;
		volatile String token;

		Client(Socket socket) { this.socket = socket; }

		void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					if (line.trim().isEmpty()) continue;
					try {
						handle(JsonParser.parseString(line).getAsJsonObject());
					} catch (RuntimeException e) {
						log("unreadable request: " + line);
					}
				}
			} catch (IOException ignored) {
			} finally {
				close();
				CLIENTS.remove(this);
			}
		}

		void handle(JsonObject req) throws IOException {
			String method = str(req, "method");
			JsonObject msg = body(req.get("message"));
			log(method + (user == null ? "" : " " + user.id));
			if ("online".equals(method)) {
				String token = str(msg, "token"), userid = str(msg, "userid");
				Store.User u = token == null ? null : Store.TOKENS.get(token);
				if (u == null || (userid != null && !userid.isEmpty() && !userid.equals(u.id))) {
					user = null;
					send(2, "请先登录", "online", "");
					return;
				}
				user = u;
				this.token = token;
				send(0, "", "online", "");
				List<Message> waiting = new ArrayList<>();
				synchronized (MESSAGES) {
					for (Message m : MESSAGES) if (!m.delivered && u.id.equals(m.replyid)) { m.delivered = true; waiting.add(m); }
				}
				for (Message m : waiting) send(0, "", "message", Backend.GSON.toJson(chatMessage(m)));
				List<String> notices = new ArrayList<>();
				synchronized (NOTICES) {
					for (java.util.Iterator<String[]> it = NOTICES.iterator(); it.hasNext(); ) {
						String[] n = it.next();
						if (u.id.equals(n[0])) { notices.add(n[1]); it.remove(); }
					}
				}
				for (String n : notices) send(0, "", "new", n);
			} else if ("chat".equals(method)) {
				Store.User u = user;
				if (u == null || Store.TOKENS.get(token) != u) {
					user = null;
					send(2, "请先登录", "online", "");
					return;
				}
				String replyid = str(msg, "replyid"), content = str(msg, "content");
				if (replyid == null || replyid.isEmpty() || content == null || content.isEmpty()) return;
				Message m = new Message();
				synchronized (MESSAGES) {
					m.id = String.valueOf(nextId++);
					m.senderid = u.id;
					m.replyid = replyid;
					m.content = content;
					m.time = System.currentTimeMillis();
					MESSAGES.add(m);
				}
				String json = Backend.GSON.toJson(chatMessage(m));
				for (Client c : CLIENTS) {
					Store.User to = c.user;
					if (c == this || to == null || !replyid.equals(to.id)) continue;
					try {
						c.send(0, "", "message", json);
						m.delivered = true;
					} catch (IOException e) {
						c.close();
					}
				}
			}
		}

		synchronized void send(int status, String description, String method, String message) throws IOException {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("status", status);
			r.put("errorDescription", description);
			r.put("method", method);
			r.put("message", message);
			OutputStream out = socket.getOutputStream();
			out.write((Backend.GSON.toJson(r) + "\r\n<EOF>\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		void close() {
			try { socket.close(); } catch (IOException ignored) { }
		}
	}

	/** The client's ChatMessage {id, senderid, userinfo, time, content}; userinfo is the sender. */
	static Map<String, Object> chatMessage(Message m) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", m.id);
		r.put("senderid", m.senderid);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userid", m.senderid);
		for (Store.User u : Store.USERS.values()) if (u.id.equals(m.senderid)) {
			info.put("nickname", u.nickname);
			info.put("headimgurl", u.headImgUrl);
			info.put("cityname", u.cityName);
		}
		r.put("userinfo", info);
		r.put("time", m.time);
		r.put("content", m.content);
		return r;
	}

	/** A request's message: JSON text (as the client writes it) or an object. */
	static JsonObject body(JsonElement e) {
		try {
			if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
			if (e != null && e.isJsonObject()) return e.getAsJsonObject();
		} catch (RuntimeException ignored) { }
		return new JsonObject();
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
