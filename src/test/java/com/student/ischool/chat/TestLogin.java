package com.student.ischool.chat;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.student.ischool.TestServers;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;

/** Logs the stand-in's user 13800000000 in through the app's LoginHelper, as the login screen's password tab does. */
public final class TestLogin {
	private TestLogin() {}

	public static void login(Context context) throws Exception {
		final LoginHelper helper = LoginHelper.getInstance(context);
		helper.login(new LoginHelper.LoginListener() {
			public void onStartLogin() {}
			public void onLoginSuccess(LoginResponse response) {}
			public void onLoginFail(String errMsg) {}
			public void onLoginCancel() {}
		}, "13800000000", "123456", "86", "0");
		assertTrue("login", TestServers.await(() -> helper.getTokenInfo().mIsLogged && helper.getTokenInfo().mToken != null
				&& stubserver.Store.TOKENS.containsKey(helper.getTokenInfo().mToken), 5000));
	}
}
