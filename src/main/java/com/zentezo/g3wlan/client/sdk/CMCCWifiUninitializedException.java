package com.zentezo.g3wlan.client.sdk;

/**
 * Checked exception that the authenticator's public calls throw until init succeeds.
 */
public class CMCCWifiUninitializedException extends Exception {
	
	private static final long serialVersionUID = 1L;
	@Override
	public String getMessage() {
		return "SDK未初始化";
	}
}
