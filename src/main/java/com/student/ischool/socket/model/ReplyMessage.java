/*
 * Reply receipt extending Result with the message id, room, type, content and ranid.
 */
package com.student.ischool.socket.model;

import com.student.ischool.model.Result;

/**
 * 回执消息
 */
public class ReplyMessage extends Result {
	public String replyid;
	public String mid;
	public long time;
	public String roomid;
	public int type;
	public String content;
	public String property;
	public String ranid;
}
