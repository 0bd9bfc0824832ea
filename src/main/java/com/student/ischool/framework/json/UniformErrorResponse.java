/*
 * Error fields parsed from a server response, with checks for whether a real error is present and
 * whether the login token has expired.
 */
package com.student.ischool.framework.json;

import android.text.TextUtils;

public class UniformErrorResponse {

	public Integer errorCode;
	public String errorMessage;
	public boolean hasError() {
		// True only when the code is non-null and non-zero and the message is non-empty; for
		// example, code 5 with an empty message counts as no error.
		return (errorCode != null && errorCode != 0 && !TextUtils
				.isEmpty(errorMessage));
	}

	public boolean checkTokenIfExpired() {
		// Code 2 or any code from 104 to 108 inclusive counts as expired; for example, 105 gives
		// true and 109 gives false.
		boolean expired = (errorCode != null && ((errorCode >= 104 && errorCode <= 108) || errorCode == 2));

		return expired;
	}
}
