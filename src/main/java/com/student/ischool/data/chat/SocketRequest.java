/*
 * Carries a method name and a message string for one socket request.
 */
package com.student.ischool.data.chat;

public class SocketRequest {
	public String message;
	public String method;
}
