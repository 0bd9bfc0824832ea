/*
 * Base reply with an error code and message, both shown by toString.
 */
package com.student.ischool.data;

public class WXResponseInfo {

	public int errcode;
	public String errmsg;

	@Override
	public String toString() {
		return "WXResponseInfo [errcode=" + errcode + ", errmsg=" + errmsg
				+ "]";
	}
}
