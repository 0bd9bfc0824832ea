/*
 * Holds one chat message: sender, time, text, direction and a status code taken from the constants
 * below.
 */
package com.student.ischool.data.chat;

import com.student.ischool.data.User;

public class ChatMessage {
	public String id;
	public String senderid;
	public User userinfo;
	public long time;
	public String content;
	public boolean isReceive;
	/**
	 * Defaults to STATUS_SENDING, so a new instance counts as sending until status is reassigned.
	 */
	public int status=STATUS_SENDING;// 发送状态
	final static public int STATUS_SENDING = 0x0001000;// 发送中
	final static public int STATUS_SENDSUCCESS = 0x0001001;// 发送成功
	final static public int STATUS_SENDFAIL = 0x0001002;// 发送失败
	final static public int STATUS_RECIEVE_UNREAD = 0x0002000;// 接收未读
	final static public int STATUS_RECIEVE_READ = 0x0002001;// 接收已读
}
