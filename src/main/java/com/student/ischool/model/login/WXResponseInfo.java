/*
 * Holds an error code and message, and toString prints both of them.
 */
package com.student.ischool.model.login;

/** 微信请求返回信息*/
public class WXResponseInfo {
	/** 错误代码*/
	public int errcode;
	
	/** 错误提示信息*/
	public String errmsg;
	@Override
	public String toString() {
		return "WXResponseInfo [errcode=" + errcode + ", errmsg=" + errmsg + "]";
	}
	
	
	
}
