/*
 * Checks the login gate from both sides: a settings row that needs a login, and the
 * ensureLoggedUserUsing callback. The first two tests click the account settings row with and
 * without a login and read the next intent the application started. They identify that intent's
 * target by the content factory class that ISchoolIntent reads back from it. The third test drives
 * the activity-result path by hand with Robolectric's receiveResult, so no LoginActivity is
 * actually run there.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.datafactory.setting.AccountSettingDataFactory;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A needlogin link sends a logged-out user to LoginActivity and, after the login, on to the screen asked for. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {
	@Before
	public void setUp() throws Exception {
		freshLoginHelper();
	}

	@Test
	public void needLoginLinkResumesAfterLogin() throws Exception {
		// The settings screen is opened before any login, so clicking account settings must route
		// to LoginActivity.
		ListBrowserActivity settings = start(ListBrowserActivity.class, LaunchActivityManager.getCommonSettingLaunchIntent(app()));
		assertFalse(helper().isLogged());
		click(row(settings, "账号设置"));
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity a = start(LoginActivity.class, login);
		// Switches LoginActivity to its password tab before the fields are filled.
		a.findViewById(R.id.passwdlogin).performClick();
		((EditText) a.findViewById(R.id.phone)).setText(MOBILE);
		((EditText) a.findViewById(R.id.passwd)).setText(PASSWORD);
		a.findViewById(R.id.loginbtn).performClick();
		// Once the login finishes, the next intent the application started must be the account
		// settings screen, named by AccountSettingDataFactory.
		assertTrue(await(a::isFinishing));
		Intent resumed = nextStarted();
		assertNotNull(resumed);
		assertEquals(AccountSettingDataFactory.class.getName(), ISchoolIntent.getContentFactoryClass(resumed));
	}

	@Test
	public void loggedUserGoesStraightThrough() throws Exception {
		// Logged in beforehand, so the first intent started is the settings screen itself.
		login();
		ListBrowserActivity settings = start(ListBrowserActivity.class, LaunchActivityManager.getCommonSettingLaunchIntent(app()));
		click(row(settings, "账号设置"));
		Intent next = nextStarted();
		assertEquals(AccountSettingDataFactory.class.getName(), ISchoolIntent.getContentFactoryClass(next));
	}

	@Test
	public void ensureLoggedUserUsingCallsBackAfterLogin() throws Exception {
		ListBrowserActivity host = start(ListBrowserActivity.class, LaunchActivityManager.getCommonSettingLaunchIntent(app()));
		// result records which callback ran: 0 for none, 1 for success, -1 for failure.
		final int[] result = {0};
		host.ensureLoggedUserUsing(new LoginResultHandler() {
			@Override public void onLoggedSuccess() { result[0] = 1; }
			@Override public void onLoggedFail() { result[0] = -1; }
		});
		// ensureLoggedUserUsing starts LoginActivity for a result from the host; the intent is
		// taken from the host's shadow so a reply can be delivered to it.
		Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A cancelled result with no login must call onLoggedFail.
		shadowOf(host).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(-1, result[0]);

		host.ensureLoggedUserUsing(new LoginResultHandler() {
			@Override public void onLoggedSuccess() { result[0] = 1; }
			@Override public void onLoggedFail() { result[0] = -1; }
		});
		login = shadowOf(host).getNextStartedActivityForResult().intent;
		// The login happens before the OK result is delivered, so LoginHelper already reports a
		// login when the host handles it, and onLoggedSuccess must run.
		login();
		shadowOf(host).receiveResult(login, android.app.Activity.RESULT_OK, null);
		assertEquals(1, result[0]);
	}
}
