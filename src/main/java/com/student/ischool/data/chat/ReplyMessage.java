/*
 * Pairs a reply's content text with the id in replyid.
 */
package com.student.ischool.data.chat;

public class ReplyMessage {
	public String replyid;
	public String content;
}
