/*
 * Adds a code and openid to the inherited error fields, and appends them to the parent's toString.
 */
package com.student.ischool.data;

public class WXAuthInfo extends WXResponseInfo {

	public String code;
	public String openid;

	@Override
	public String toString() {
		return super.toString() + "\nWXAuthInfo [code=" + code + ", openid="
				+ openid + "]";
	}
}
