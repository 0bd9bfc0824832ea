/*
 * Holds an integer error code and an error string as public fields.
 */
package com.student.ischool.pay;

public class WxPayRsp {
	public int errCode;
	public String  errStr;
}
