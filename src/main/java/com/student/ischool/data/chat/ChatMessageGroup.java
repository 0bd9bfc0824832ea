/*
 * Bundles a list of chat messages with one time value for the whole group.
 */
package com.student.ischool.data.chat;

import java.util.List;

public class ChatMessageGroup {
	public long time;
	public List<ChatMessage> messages;
}
