package com.student.ischool.school;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.student.ischool.TestServers;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;

import org.robolectric.RuntimeEnvironment;

/** Logs the stand-in's user 13800000000 in through the app's LoginHelper, as the login screen's password tab does. */
public final class TestLogin {
	private TestLogin() {}

	public static void login() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		final LoginHelper helper = LoginHelper.getInstance(app);
		if (helper.isLogged()) return;
		helper.login(new LoginHelper.LoginListener() {
			@Override public void onStartLogin() {}
			@Override public void onLoginSuccess(LoginResponse response) {}
			@Override public void onLoginFail(String errMsg) {}
			@Override public void onLoginCancel() {}
		}, "13800000000", "123456", "86", "0");
		assertTrue("login", TestServers.await(() -> helper.isLogged() && !helper.isLoginOver() && helper.getTokenInfo().mToken != null
				&& stubserver.Store.TOKENS.containsKey(helper.getTokenInfo().mToken), 8000));
	}
}
