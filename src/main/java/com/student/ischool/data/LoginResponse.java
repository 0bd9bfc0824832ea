/*
 * Login reply holding a status, error text, user id, token and UserInfo.
 */
package com.student.ischool.data;

public class LoginResponse {

	public int status = 1;// 0表示没有错误，1表示登录验证出错了，2表示访问请求出错了

	public String errorDescription;

	public String userid;
	public String token;
	public UserInfo userinfo;
}
