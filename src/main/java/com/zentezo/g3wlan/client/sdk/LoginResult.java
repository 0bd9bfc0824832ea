/*
 * Login outcome type with shared constants for the fixed outcomes that loginCMCC returns. Only
 * LOGIN_SUCCESS has success set to true, so the already-logged-in (1000) and CMCC-AUTO-connected
 * (1001) cases report false, and callers must read the code.
 */
package com.zentezo.g3wlan.client.sdk;

public class LoginResult extends ResultObject {
	
	public static LoginResult LOGIN_SUCCESS = new LoginResult(true, 0, ErrorMessages.getLoginErrorMessage(0));
	
	public static LoginResult ALREADY_LOGIN = new LoginResult(false, 1000, ErrorMessages.getLoginErrorMessage(1000));

	public static LoginResult NOT_READY = new LoginResult(false, -2,
			ErrorMessages.getLoginErrorMessage(-2));

	/**
	 * Returned while the background connect to CMCC-AUTO is still pending.
	 */
	public static LoginResult START_CONNECT_TO_CMCCAUTO = new LoginResult(false, -3,
			ErrorMessages.getLoginErrorMessage(-3));
	
	public static LoginResult CMCCAUTO_CONNECTED = new LoginResult(false, 1001,
			ErrorMessages.getLoginErrorMessage(1001));
	
	public static LoginResult LOGIN_CANCELLED = new LoginResult(false, -4,
			ErrorMessages.getLoginErrorMessage(-4));
	
	public LoginResult() {
		super();
	}

	public LoginResult(boolean success, int code, String message) {
		super(success, code, message);
	}
}
