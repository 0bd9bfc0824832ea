/*
 * Plain holder with public fields only; any field that is not filled keeps 0 or null, so a missing
 * errcode reads as 0.
 */
package com.student.ischool.model.login;

/** 微信刷新access_token接口返回的JSON数据,出错时只有errcode和errmsg */
public class WXTokenInfo {

	public int errcode;
	public String errmsg;

	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
}
