/*
 * Holds an account and password pair; toString prints both fields.
 */
package com.student.ischool.model.login;

public class WXAccountInfo {
	public String account;
	public String password;
	
	@Override
	public String toString() {
		return "WXAccountInfo [account=" + account + ", password=" + password
				+ "]";
	}
	
	

}
