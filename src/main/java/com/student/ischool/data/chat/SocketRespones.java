/*
 * Extends Result with a method name, message, error description and integer status.
 */
package com.student.ischool.data.chat;

import com.student.ischool.data.Result;

public class SocketRespones extends Result {
	public String method;
	public String message;
	public String errorDescription;
	public int status;
}
