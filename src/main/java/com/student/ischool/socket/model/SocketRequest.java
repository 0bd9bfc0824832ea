package com.student.ischool.socket.model;

/**
 * Socket通用请求
 */
public class SocketRequest {
	/*
	 * 请求API名称
	 */
	public String method;
	/*
	 * 请求API使用的message
	 */
	public Object message;
}
