/*
 * Covers the password recovery and change screens. Each is a CustomBrowserActivty reached either
 * through LoginActivity's forget link or through a LaunchActivityManager intent. The tests read
 * the SMS codes back from stubserver.Store.CODES after the app requests them. Success is judged by
 * the password stored for the user and, in findPasswordByPhone, by logging in with the new
 * password. The mail flow runs GetBackPswActivity and checks stubserver.ApiLogin.MAILS for the
 * address it sent to.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.activity.GetBackPswActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.view.PicVertifyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Find the password by phone (picture and SMS codes), the older e-mail flow, and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	@Before
	public void setUp() throws Exception {
		freshLoginHelper();
	}

	void text(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void findPasswordByPhone() throws Exception {
		String phone = "13900000023";
		// The user starts with oldpw1, so the login at the end proves the stored password was
		// replaced.
		stubserver.Store.addUser("86", phone, "oldpw1", "找回");
		LoginActivity login = start(LoginActivity.class, LoginActivity.getLaunchMeIntent(app(), null, null));
		// forgetpwd starts the find-password screen from LoginActivity, so its intent is read from
		// that activity.
		login.findViewById(R.id.forgetpwd).performClick();
		CustomBrowserActivty a = start(CustomBrowserActivty.class, nextStarted(login));
		text(a, R.id.phone, phone);
		// The first bindbtn click with a phone shows the codebar and opens the picture-code
		// dialog.
		a.findViewById(R.id.bindbtn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.codebar).getVisibility());
		PicVertifyDialog pic = (PicVertifyDialog) ShadowDialog.getLatestDialog();
		((EditText) pic.findViewById(R.id.codeinput)).setText("4821");
		assertTrue(await(() -> stubserver.Store.CODES.containsKey(phone)));
		text(a, R.id.code, stubserver.Store.CODES.get(phone));
		text(a, R.id.passwd, "newpw23");
		// With the SMS code and a new password in place, the second bindbtn click submits the
		// reset.
		a.findViewById(R.id.bindbtn).performClick();
		assertTrue(await(a::isFinishing));
		assertEquals("newpw23", stubserver.Store.USERS.get(phone).password);
		// login throws AssertionError if the new password does not log in.
		login(phone, "newpw23");
	}

	@Test
	public void findPasswordWithWrongSmsCode() throws Exception {
		CustomBrowserActivty a = start(CustomBrowserActivty.class, LaunchActivityManager.getFindPwdLaunchIntent(app()));
		// getcode with no phone only shows a toast asking for the number.
		a.findViewById(R.id.getcode).performClick();
		assertTrue(await(() -> "请输入手机号码".equals(lastToast())));
		text(a, R.id.phone, MOBILE);
		// This click has a phone but no picture code is typed; the test goes straight on to a
		// wrong SMS code.
		a.findViewById(R.id.bindbtn).performClick();
		text(a, R.id.code, "x");
		text(a, R.id.passwd, "whatever");
		a.findViewById(R.id.bindbtn).performClick();
		assertTrue(await(() -> "验证码错误".equals(lastToast())));
		assertFalse(a.isFinishing());
		// MOBILE's password is still PASSWORD, so the failed reset wrote nothing.
		assertEquals(PASSWORD, stubserver.Store.USERS.get(MOBILE).password);
	}

	@Test
	public void getBackPasswordByMail() throws Exception {
		// The mail screen is built from a plain explicit intent rather than a
		// LaunchActivityManager one.
		GetBackPswActivity a = start(GetBackPswActivity.class, new Intent(app(), GetBackPswActivity.class));
		a.findViewById(R.id.sendbtn).performClick();
		// Each click checks one rule in turn: an empty address, a malformed one, then an
		// unregistered one.
		assertTrue(await(() -> "邮箱不能为空".equals(lastToast())));
		text(a, R.id.accountedit, "not-a-mail");
		a.findViewById(R.id.sendbtn).performClick();
		assertTrue(await(() -> "错误的邮箱格式,请重新输入!".equals(lastToast())));
		text(a, R.id.accountedit, "nobody@school.example");
		a.findViewById(R.id.sendbtn).performClick();
		assertTrue(await(() -> "该邮箱未注册".equals(lastToast())));
		// The address formed from MOBILE is accepted: the success tip becomes visible and the
		// address is recorded in MAILS.
		text(a, R.id.accountedit, MOBILE + "@school.example");
		a.findViewById(R.id.sendbtn).performClick();
		assertTrue(await(() -> a.findViewById(R.id.sendsuccesstip).getVisibility() == View.VISIBLE));
		assertTrue(stubserver.ApiLogin.MAILS.contains(MOBILE + "@school.example"));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = "13900000025";
		stubserver.Store.addUser("86", phone, "oldpw1", "改密");
		login(phone, "oldpw1");
		CustomBrowserActivty a = start(CustomBrowserActivty.class, LaunchActivityManager.getEditPwdLaunchIntent(app()));
		text(a, R.id.passwd2, "newpw25");
		text(a, R.id.passwd3, "newpw26");
		a.findViewById(R.id.confirmbtn).performClick();
		// Mismatched new passwords are rejected with a toast before any code is requested.
		assertTrue(await(() -> "两次输入的密码不一致，请重新确认".equals(lastToast())));
		// No phone is typed here; the code is stored under the logged-in user's phone.
		a.findViewById(R.id.getcode).performClick();
		assertTrue(await(() -> stubserver.Store.CODES.containsKey(phone)));
		// On this screen the SMS code goes into phonecode, unlike the find screen's code field.
		text(a, R.id.phonecode, stubserver.Store.CODES.get(phone));
		text(a, R.id.passwd3, "newpw25");
		a.findViewById(R.id.confirmbtn).performClick();
		assertTrue(await(a::isFinishing));
		assertEquals("newpw25", stubserver.Store.USERS.get(phone).password);
	}

	/** The change-password confirm button stays disabled until the SMS code and both new passwords are filled. */
	@Test
	public void changePasswordConfirmNeedsEveryField() throws Exception {
		login();
		CustomBrowserActivty a = start(CustomBrowserActivty.class, LaunchActivityManager.getEditPwdLaunchIntent(app()));
		View confirm = a.findViewById(R.id.confirmbtn);
		text(a, R.id.phonecode, "123456");
		// Each field is filled in turn and the button is checked after every setText, with no
		// click in between.
		assertFalse(confirm.isEnabled());
		text(a, R.id.passwd2, "newpw27");
		assertFalse(confirm.isEnabled());
		text(a, R.id.passwd3, "newpw27");
		assertTrue(confirm.isEnabled());
	}
}
