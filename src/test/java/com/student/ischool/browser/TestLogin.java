package com.student.ischool.browser;

import android.content.Context;

import com.student.ischool.TestServers;
import com.student.ischool.login.LoginHelper;

/** Logs the stand-in's user 13800000000 in through the app's LoginHelper, as the login screen's password tab does. */
final class TestLogin {
	private TestLogin() {}

	static void login(Context context) throws Exception {
		final LoginHelper helper = LoginHelper.getInstance(context);
		helper.login(null, "13800000000", "123456", "86", "0");
		if (!TestServers.await(() -> helper.isLogged() && helper.getTokenInfo().mToken != null
				&& stubserver.Store.TOKENS.containsKey(helper.getTokenInfo().mToken), 8000))
			throw new AssertionError("login did not complete");
	}
}
