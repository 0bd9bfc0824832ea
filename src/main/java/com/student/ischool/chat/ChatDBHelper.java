/*
 * Process-wide access to the SQLite database from ScoreDatabaseHelper, using the tables "chat"
 * (chat users), "message" (chat messages) and "new" (notifications). Every method locks on the
 * DBName string constant, so all database calls made through this class run one at a time.
 * getChatMessage returns a page of one partner's messages, newest first, grouped into one-minute
 * sessions. getLastestChatMessages takes the newest message of each partner for a conversation
 * list. The unread counts and the notification list filter on the literal 8192.
 */
package com.student.ischool.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.student.ischool.model.User;
import com.student.ischool.socket.model.AbstractChatMessage;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.ChatMessageGroup;
import com.student.ischool.data.chat.Notification;
import com.student.ischool.scorefollow.ScoreDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatDBHelper {
	public static final String DBName = "ChatDBHelper";
	private static ChatDBHelper instance;
	/**
	 * Row limit for each getChatMessage page; it is public and not final, so other code can change
	 * it at runtime.
	 */
	public static int MAXCOUNT_PERPAGE = 10;

	private SQLiteDatabase db;
	private Context context;

	private ChatDBHelper(Context ctx) {
		this.context = ctx;
		this.db = ScoreDatabaseHelper.getDB(context);
	}

	/**
	 * Not synchronized, and the context from the first call is the one kept for later calls.
	 */
	public static ChatDBHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new ChatDBHelper(ctx);
		}
		return instance;
	}

	public void deleteChat(String chatid) {
		synchronized (DBName) {
			// Removes every message stored for this partner, matched on the chatuserid column.
			db.delete("message", "chatuserid"
					+ "=?", new String[] { chatid });
		}
	}

	public void insertChatUser(User user) {
		synchronized (DBName) {
			ContentValues values = new ContentValues();
			values.put("userid", user.userid);
			values.put("nickname", user.nickname);
			// The user's headimgurl is stored in the logourl column and read back from there by
			// queryChatUserById.
			values.put("logourl", user.headimgurl);
			values.put("childrenage", user.childrenage);
			values.put("childrensex", user.childrensex);
			values.put("userlevel", user.userlevel);
			db.insert("chat", null, values);
		}
	}

	/**
	 * Returns null when no row matches; if several rows match, only the first one is read.
	 */
	public User queryChatUserById(String chatuserid) {
		User user = null;
		synchronized (DBName) {
			Cursor cursor = db.query("chat", null,
					"userid" + "=?",
					new String[] { chatuserid }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					user = new User();
					user.userid = chatuserid;
					user.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					user.headimgurl = cursor.getString(cursor
							.getColumnIndex("logourl"));
					user.childrenage = cursor.getInt(cursor
							.getColumnIndex("childrenage"));
					user.childrensex = cursor.getInt(cursor
							.getColumnIndex("childrensex"));
					user.userlevel = cursor.getInt(cursor
							.getColumnIndex("userlevel"));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * The chatuserid column holds message.senderid, and isReceive is stored as 1 or 0. The result
	 * is SQLiteDatabase.insert's row id, which is -1 on error.
	 */
	public long inserChatMessage(ChatMessage message) {
		long insert;
		synchronized (DBName) {
			ContentValues values = new ContentValues();
			values.put("chatuserid", message.senderid);
			values.put("chattime", message.time);
			values.put("chatcontent", message.content);
			values.put("isReceive", message.isReceive ? 1 : 0);
			values.put("status", message.status);
			insert = db.insert("message", null,
					values);
		}
		return insert;
	}

	public void upDateChatMessageStatus(String  id,int status) {
		synchronized (DBName) {
			ContentValues values = new ContentValues();
			values.put("status", status);
			db.update("message", values,
					"_id" + "=?",
					new String[] { id+""});
		}
	}

	public int getChatMessageCount(String chatid) {
		int count = 0;
		synchronized (DBName) {
			Cursor cursor = db.rawQuery(
					"select count(*) from " + "message"
							+ " where " + "chatuserid" + "=?",
					new String[] { chatid });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}

	// 分页获取消息，组装排序
	public List<ChatMessageGroup> getChatMessage(String chatid, String id) {
		List<ChatMessageGroup> messagegroups = new ArrayList<ChatMessageGroup>();
		List<AbstractChatMessage> messages = null;
		synchronized (DBName) {
			String selection = "chatuserid" + "=?";
			String[] selectionargs;
			if (!"0".equals(id)) {
				selection = selection + " and " + "_id" + " <?";
				selectionargs = new String[] { chatid, id };
			} else {
				selectionargs = new String[] { chatid };
			}
			Cursor cursor = db.query("message",
					null, selection, selectionargs, null, null,
					"chattime" + "  DESC", MAXCOUNT_PERPAGE + "");
			// Starting at 0 makes the first row open a group whenever its time is at least 60000.
			long curtime = 0;
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ChatMessage message = new ChatMessage();
					message.id = cursor
							.getString(cursor.getColumnIndex("_id"));
					message.senderid = chatid;
					message.content = cursor.getString(cursor
							.getColumnIndex("chatcontent"));
					message.time = cursor.getLong(cursor
							.getColumnIndex("chattime"));
					message.isReceive = (cursor.getInt(cursor
							.getColumnIndex("isReceive")) == 0 ? false
							: true);
					message.status = cursor.getInt(cursor
							.getColumnIndex("status"));

					// Each time is compared with the newest time of the current group, and groups
					// and messages are both inserted at index 0, so both lists end up oldest
					// first. Example with times 200000, 170000 and 50000: 200000 opens group A;
					// 170000 differs by 30000 and joins A as [170000, 200000]; 50000 differs by
					// 150000 and opens group B; the result is [B, A].
					if (Math.abs(message.time - curtime) >= 60 * 1000) {
						curtime = message.time;
						messages = new ArrayList<AbstractChatMessage>();
						messages.add(0, message);
						ChatMessageGroup group = new ChatMessageGroup();
						group.messages = messages;
						group.time = message.time;
						messagegroups.add(0, group);
					} else {// 一分钟之内的信息视为一个会话
						messages.add(0, message);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return messagegroups;
	}

	/**
	 * Number of distinct partners that have at least one stored message.
	 */
	public int getChatGroupCount() {
		int count = 0;
		synchronized (DBName) {
			Cursor cursor = db.rawQuery("select count(distinct "
					+ "chatuserid" + ") from "
					+ "message", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Counts received rows (isReceive 1) whose status equals 8192.
	 */
	public int getUnReadMessageCount() {
		int count = 0;
		synchronized (DBName) {
			Cursor cursor = db.rawQuery("select count(*) from "
					+ "message" + " where "
					+ "isReceive" + "=?" + " and "
					+ "status" + "=?", new String[] { "1",
					"8192" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Scans every message newest first and keeps only the first row seen for each chatuserid, so
	 * the list holds each partner's newest message, newest partner first. status is not read into
	 * these objects.
	 */
	public List<ChatMessage> getLastestChatMessages() {
		List<ChatMessage> lastmessages = new ArrayList<ChatMessage>();
		List<String> messageids = new ArrayList<String>();
		synchronized (DBName) {
			Cursor cursor = db.query("message",
					null, null, null, null, null, "chattime"
							+ "  DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String chatid = cursor.getString(cursor
							.getColumnIndex("chatuserid"));
					if (!messageids.contains(chatid)) {
						ChatMessage message = new ChatMessage();
						message.id = cursor.getString(cursor.getColumnIndex("_id"));
						message.senderid = chatid;
						message.content = cursor.getString(cursor
								.getColumnIndex("chatcontent"));
						message.time = cursor.getLong(cursor
								.getColumnIndex("chattime"));
						message.isReceive = (cursor.getInt(cursor
								.getColumnIndex("isReceive")) == 0 ? false
								: true);
						lastmessages.add(message);
						messageids.add(chatid);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			messageids.clear();
		}
		return lastmessages;
	}

	public List<Notification> getNotifications() {
		List<Notification> notifications = new ArrayList<Notification>();
		synchronized (DBName) {
			// rowid is selected under the alias _id so that getColumnIndex("_id") finds it.
			Cursor cursor = db.query("new", new String[] { "rowid AS _id", "*" },
					"isread" + "=?",
					new String[] { "8192" }, null,
					null, "newtime" + "  DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Notification notification = new Notification();
					notification.id = cursor.getString(cursor
							.getColumnIndex("_id"));
					notification.newid = cursor.getString(cursor
							.getColumnIndex("newid"));
					notification.title = cursor.getString(cursor
							.getColumnIndex("newtitle"));
					notification.replycount = cursor.getInt(cursor
							.getColumnIndex("newreplycount"));
					notification.time = cursor.getLong(cursor
							.getColumnIndex("newtime"));
					notification.communityname = cursor.getString(cursor
							.getColumnIndex("platename"));
					notification.platelogourl = cursor.getString(cursor
							.getColumnIndex("platelogourl"));
					notification.haveimg = cursor.getInt(cursor
							.getColumnIndex("haveimg")) == 1;
					// The query keeps only rows with isread 8192, so this comparison is false for
					// every notification returned.
					notification.isread = cursor.getInt(cursor
							.getColumnIndex("isread")) == 8193;
					notifications.add(notification);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return notifications;
	}
	/**
	 * Matches on newid, unlike updateNotification, which matches on _id.
	 */
	public void deleteNotification(String notificationid) {
		synchronized (DBName) {
			db.delete("new", "newid"
					+ "=?", new String[] { notificationid });
		}
	}

	/**
	 * isread is stored as the receive status, 8193 read or 8192 unread. The unread queries here
	 * select rows where it equals 8192.
	 */
	public void insertNotification(Notification notification) {
		synchronized (DBName) {
			ContentValues values = new ContentValues();
			values.put("newid", notification.newid);
			values.put("newtitle", notification.title);
			values.put("newreplycount", notification.replycount);
			values.put("newtime", notification.time);
			values.put("platename", notification.communityname);
			values.put("platelogourl", notification.platelogourl);
			values.put("isread", notification.isread ? AbstractChatMessage.STATUS_RECIEVE_READ : AbstractChatMessage.STATUS_RECIEVE_UNREAD);
			// Stored as 1 or 0, and getNotifications reads 1 back as true.
			values.put("haveimg", notification.haveimg?1:0);
			db.insert("new", null, values);
		}
	}
	/**
	 * The status is written unchanged into isread, for the row whose _id equals the given id.
	 */
	public void updateNotification(long id,int status) {
		synchronized (DBName) {
			ContentValues values = new ContentValues();
			values.put("isread", status);
			db.update("new", values,
					"_id" + "=?",
					new String[] { id+""});
		}
	}
	/**
	 * Uses the same isread filter as getNotifications, so at a given moment it equals the size of
	 * that list.
	 */
	public int getUnReadNotificationCount() {
		int count = 0;
		synchronized (DBName) {
			Cursor cursor = db.rawQuery("select count(*) from "
					+ "new" + " where "
					+ "isread" + "=?",
					new String[] { "8192" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}
}
