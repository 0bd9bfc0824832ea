/*
 * Exercises LoginActivity itself, built fresh before every test with null for both launch
 * arguments, by typing into its phone and passwd fields and clicking its buttons. The same passwd
 * field serves both modes. After passwdlogin is clicked it holds the password; in the other tests
 * it holds the SMS code that getcode requests. Results are checked in stubserver.Store,
 * LoginHelper's state, the kept account, the URL loader's cookie jar and the broadcasts
 * Robolectric recorded.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Password and SMS-code login in LoginActivity against the stand-in's user centre, and the area-code picker. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
	/**
	 * The activity under test, rebuilt by setUp before every test.
	 */
	LoginActivity a;

	@Before
	public void setUp() throws Exception {
		freshLoginHelper();
		a = start(LoginActivity.class, LoginActivity.getLaunchMeIntent(app(), null, null));
	}

	void type(String phone, String secret) {
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.passwd)).setText(secret);
	}

	@Test
	public void passwordLoginKeepsTokenCookieAndBroadcasts() throws Exception {
		List<Intent> sent = new ArrayList<>();
		// Switches to password mode; the SMS-code test leaves this unclicked and types a code into
		// the same field.
		a.findViewById(R.id.passwdlogin).performClick();
		type(MOBILE, PASSWORD);
		// The login button enables once both fields hold text.
		assertTrue(a.findViewById(R.id.loginbtn).isEnabled());
		a.findViewById(R.id.loginbtn).performClick();
		assertTrue(await(a::isFinishing));
		// LoginActivity finishes with RESULT_OK, so a caller that started it for a result sees the
		// success.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertTrue(helper().isLogged());
		assertEquals(stubserver.Store.USERS.get(MOBILE), serverUser());
		// the token is kept for the next start, and the user centre's cookie is in the app's jar
		assertEquals(helper().getTokenInfo().mToken, LoginHelper.getAccount(app())[0]);
		// For the user centre's URL the jar must return a cookie named iSchoolAuth whose value is
		// the current token.
		assertTrue(com.student.ischool.framework.loader.UrlLoader.getInstance(app()).getCookieJar()
				.loadForRequest(okhttp3.HttpUrl.parse("https://user.ischool.example/")).stream()
				.anyMatch(c -> "iSchoolAuth".equals(c.name()) && c.value().equals(helper().getTokenInfo().mToken)));
		assertTrue(org.robolectric.Shadows.shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> LoginHelper.ACTION_LOGIN_SUCCESS.equals(i.getAction())));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		a.findViewById(R.id.passwdlogin).performClick();
		type(MOBILE, "654321");
		a.findViewById(R.id.loginbtn).performClick();
		// The toast carries the server's reply for a wrong password; the activity neither finishes
		// nor logs in.
		assertTrue(await(() -> "密码错误".equals(lastToast())));
		assertFalse(a.isFinishing());
		assertFalse(helper().isLogged());

		// the login failed before the waiting dialog's screen was up: that screen still closes once it starts
		Intent waiting = nextStarted(a);
		assertEquals(CustomBrowserActivty.class.getName(), waiting.getComponent().getClassName());
		// Drains the main looper so that the failure is fully handled before the waiting screen is
		// created.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		CustomBrowserActivty dialog = start(CustomBrowserActivty.class, waiting);
		assertTrue("the waiting dialog stays open", await(dialog::isFinishing));
	}

	@Test
	public void emptyFieldsKeepLoginOffAndCodeNeedsPhone() throws Exception {
		// The button stays disabled both with both fields empty and with only the phone filled.
		type("", "");
		assertFalse(a.findViewById(R.id.loginbtn).isEnabled());
		type(MOBILE, "");
		assertFalse(a.findViewById(R.id.loginbtn).isEnabled());
		type("", "");
		// getcode with an empty phone shows a toast asking for the number.
		a.findViewById(R.id.getcode).performClick();
		assertTrue(await(() -> "请输入手机号码".equals(lastToast())));
	}

	@Test
	public void smsCodeLoginRegistersNewPhone() throws Exception {
		String phone = "13900000015";
		// Only the phone is typed and passwdlogin is not clicked, so passwd takes an SMS code; the
		// test never adds this number, yet a server user with it exists by the end.
		type(phone, "");
		a.findViewById(R.id.getcode).performClick();
		assertTrue(await(() -> stubserver.Store.CODES.containsKey(phone)));
		// getcode becomes disabled after the code request.
		assertTrue(await(() -> !a.findViewById(R.id.getcode).isEnabled()));
		((EditText) a.findViewById(R.id.passwd)).setText("000000".equals(stubserver.Store.CODES.get(phone)) ? "111111" : "000000");
		a.findViewById(R.id.loginbtn).performClick();
		assertTrue(await(() -> "验证码错误".equals(lastToast())));
		((EditText) a.findViewById(R.id.passwd)).setText(stubserver.Store.CODES.get(phone));
		a.findViewById(R.id.loginbtn).performClick();
		assertTrue(await(a::isFinishing));
		assertEquals(phone, serverUser().mobile);
	}

	@Test
	public void areaCodePickerReturnsCode() throws Exception {
		// The area-code picker is a ListBrowserActivity started from LoginActivity; the test
		// carries its result back by hand, and phonecode must then show +852 for the row clicked.
		a.findViewById(R.id.phonecode).performClick();
		Intent picker = nextStarted(a);
		ListBrowserActivity list = start(ListBrowserActivity.class, picker);
		click(row(list, "中国香港"));
		assertTrue(list.isFinishing());
		Intent result = org.robolectric.Shadows.shadowOf(list).getResultIntent();
		assertNotNull(result);
		org.robolectric.Shadows.shadowOf(a).receiveResult(picker, org.robolectric.Shadows.shadowOf(list).getResultCode(), result);
		assertEquals("+852", ((TextView) a.findViewById(R.id.phonecode)).getText().toString());
	}
}
