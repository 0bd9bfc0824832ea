/*
 * Tests the session kept between starts. Login stores a token, freshLoginHelper drops the
 * in-memory state as a restart would, and autoLogin must bring back the same token. Logout goes
 * through the common settings list. It is checked on the server, where the token must be removed,
 * in the broadcasts Robolectric recorded and in the kept account.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The kept session, auto-login on the next start, and logout from the settings with its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	@Before
	public void setUp() throws Exception {
		freshLoginHelper();
	}

	boolean broadcast(String action) {
		// Looks through every broadcast recorded for the application in this test for one with the
		// given action.
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void autoLoginReusesKeptToken() throws Exception {
		login();
		String token = helper().getTokenInfo().mToken;
		freshLoginHelper(); // as after a restart of the process
		assertFalse(helper().isLogged());
		// autoLogin returns true and logs in without a password, reusing the kept token unchanged.
		assertTrue(helper().autoLogin(null));
		assertTrue(helper().isLogged());
		assertEquals(token, helper().getTokenInfo().mToken);
		assertEquals(stubserver.Store.USERS.get(MOBILE), serverUser());
		assertTrue(broadcast(LoginHelper.ACTION_LOGIN_SUCCESS));
	}

	@Test
	public void noKeptTokenNoAutoLogin() throws Exception {
		// With no earlier login there is no kept token, so autoLogin returns false.
		assertFalse(helper().autoLogin(null));
		assertFalse(helper().isLogged());
	}

	@Test
	public void logoutFromSettingsEndsSession() throws Exception {
		login();
		String token = helper().getTokenInfo().mToken;
		ListBrowserActivity settings = start(ListBrowserActivity.class, LaunchActivityManager.getCommonSettingLaunchIntent(app()));
		click(row(settings, "退出登录"));
		// Waits for both the server-side token removal and the clear-login-info broadcast.
		assertTrue(await(() -> !stubserver.Store.TOKENS.containsKey(token) && broadcast(LoginHelper.ACTION_SYNC_CLEARLOGININFO)));
		// ACTION_LOGOUT_SUCCESS is checked only after the main looper's clock moves two seconds,
		// letting delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(broadcast(LoginHelper.ACTION_LOGOUT_SUCCESS));
		assertFalse(helper().isLogged());
		// The kept token must be null or empty, so the following autoLogin has nothing to reuse.
		assertTrue(LoginHelper.getAccount(app())[0] == null || LoginHelper.getAccount(app())[0].isEmpty());
		assertFalse(helper().autoLogin(null));
	}
}
