/*
 * Holds an account and password pair with a descriptive toString.
 */
package com.student.ischool.data;

public class WXAccountInfo{

	public String account;
	public String password;
	@Override
	public String toString() {
		return "WXAccountInfo [account=" + account + ", password=" + password
				+ "]";
	}
}
