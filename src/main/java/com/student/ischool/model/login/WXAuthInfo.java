/*
 * Adds the code and openid values to the error fields of WXResponseInfo. toString appends them
 * after the parent's text.
 */
package com.student.ischool.model.login;

/** 微信授权信息*/
public class WXAuthInfo extends WXResponseInfo {
	public String code;
	public String openid;
	
	
	@Override
	public String toString() {
		return super.toString()+"\nWXAuthInfo [code=" + code + ", openid=" + openid
				+ "]";
	}
}
