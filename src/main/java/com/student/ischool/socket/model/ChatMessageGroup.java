/*
 * Groups a list of chat messages under a single shared timestamp.
 */
package com.student.ischool.socket.model;

import java.util.List;

/**
 * 消息组
 */
public class ChatMessageGroup {
	public long time;//消息时间
	public List<AbstractChatMessage> messages;//消息
}
