/*
 * Result type for password requests, with shared constants for success (code 0), already logged in
 * (1000) and not connected (-2); each message is looked up in ErrorMessages by its code.
 */
package com.zentezo.g3wlan.client.sdk;

public class ApplyResult extends ResultObject {

	public static ApplyResult APPLYPWD_SUCCESS = new ApplyResult(true, 0, ErrorMessages.getApplyPwdErrorMessage(0));

	public static ApplyResult ALREADY_LOGIN = new ApplyResult(false, 1000, ErrorMessages.getApplyPwdErrorMessage(1000));

	public static ApplyResult NOT_READY = new ApplyResult(false, -2,
			ErrorMessages.getApplyPwdErrorMessage(-2));

	public ApplyResult() {
		super();
	}

	public ApplyResult(boolean success, int code, String message) {
		super(success, code, message);
	}
}
