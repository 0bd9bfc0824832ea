/*
 * Registers through RegisterActivity and follows the app to PerfectInfoActivity. There the profile
 * is completed with a nickname, a city from CitySelectActivity and a birthday from a date dialog.
 * fill builds a new RegisterActivity on each call and submits at once, so every rule in
 * registerChecksItsFields meets a fresh screen. The new account, the session and the saved profile
 * are checked both in stubserver.Store and in LoginHelper.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.CitySelectActivity;
import com.student.ischool.activity.PerfectInfoActivity;
import com.student.ischool.activity.RegisterActivity;
import com.student.ischool.view.MyDatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Register, the automatic login after it, and completing the profile with city and child's birthday. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Before
	public void setUp() throws Exception {
		freshLoginHelper();
	}

	/**
	 * Returns the screen so the caller can wait for it to finish; a failed attempt's message is
	 * read through lastToast.
	 */
	RegisterActivity fill(String account, String psw, String sure) {
		RegisterActivity r = start(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
		((EditText) r.findViewById(R.id.accountedit)).setText(account);
		((EditText) r.findViewById(R.id.pswedit)).setText(psw);
		((EditText) r.findViewById(R.id.surepswedit)).setText(sure);
		r.findViewById(R.id.registerbtn).performClick();
		return r;
	}

	@Test
	public void registerLogsInAndCompletesProfile() throws Exception {
		String account = "13900000021";
		RegisterActivity r = fill(account, "abc123", "abc123");
		// Registering finishes the screen and logs in: the store has the account, and the app's
		// token names that same user.
		assertTrue(await(r::isFinishing));
		assertNotNull(stubserver.Store.USERS.get(account));
		assertTrue(helper().isLogged());
		assertEquals(stubserver.Store.USERS.get(account), serverUser());
		// The profile screen is started by RegisterActivity, so its intent comes from r.
		Intent next = nextStarted(r);
		assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());

		PerfectInfoActivity p = start(PerfectInfoActivity.class, next);
		((EditText) p.findViewById(R.id.nicknameedit)).setText("新家长");
		p.findViewById(R.id.cityedit).performClick();
		// The city picker is started for a result; its intent is used directly to build
		// CitySelectActivity.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(CitySelectActivity.class.getName(), pick.getComponent().getClassName());
		CitySelectActivity city = start(CitySelectActivity.class, pick);
		// doFinal has the picker set its result and finish; the test then delivers that result to
		// p by hand.
		city.doFinal();
		Intent chosen = shadowOf(city).getResultIntent();
		shadowOf(p).receiveResult(pick, shadowOf(city).getResultCode(), chosen);
		// cityedit shows the cityname extra the picker returned.
		assertEquals(chosen.getStringExtra("cityname"), ((TextView) p.findViewById(R.id.cityedit)).getText().toString());

		p.findViewById(R.id.babybirthday).performClick();
		MyDatePickerDialog dlg = (MyDatePickerDialog) ShadowDialog.getLatestDialog();
		// The month passed to updateDate is zero-based, so 5 is June and the field must read
		// 2015-06-01.
		dlg.updateDate(2015, 5, 1);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper tasks before the date field is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("2015-06-01", ((TextView) p.findViewById(R.id.babybirthday)).getText().toString());

		p.findViewById(R.id.submitbtn).performClick();
		assertTrue(await(p::isFinishing));
		assertEquals("完善成功", lastToast());
		stubserver.Store.User u = serverUser();
		assertEquals("新家长", u.nickname);
		// The server keeps the city code as a number, compared here as a string, and the birthday
		// as epoch milliseconds of that date parsed in the default time zone.
		assertEquals(chosen.getStringExtra("citycode"), String.valueOf(u.cityCode));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2015-06-01").getTime(), u.extra.get("babybirthday"));
		// LoginHelper's cached user info carries the new nickname as well.
		assertEquals("新家长", helper().getUserInfo().nickname);
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		// Each fill trips one rule: empty fields, a 3-character password outside 6-12, a
		// confirmation that differs, then MOBILE, which already exists.
		fill("", "", "");
		assertTrue(await(() -> "账号和密码不能为空".equals(lastToast())));
		fill("13900000022", "123", "123");
		assertTrue(await(() -> "输入的密码必须是6-12位".equals(lastToast())));
		fill("13900000022", "abc123", "abc124");
		assertTrue(await(() -> "输入的密码不一致，请重新输入".equals(lastToast())));
		fill(MOBILE, "abc123", "abc123");
		assertTrue(await(() -> "账号已存在".equals(lastToast())));
		// None of the failed attempts created the 13900000022 account.
		assertNull(stubserver.Store.USERS.get("13900000022"));
	}
}
