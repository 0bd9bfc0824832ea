/*
 * Runs the phone-binding flows for a user who logged in through QQ and has no phone in
 * stubserver.Store. bindScreenOfNewQqUser reaches the bind screen the way the app does, through
 * the password-change screen's redirect. Each test then goes through fillCode and the bind button.
 * Results are checked on screen, through toasts and finishing activities, and in the store, where
 * a successful bind makes the phone key point at the user named by the app's token.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.find;
import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A QQ user without a phone is sent to bind one, binds it, or takes over a phone bound elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
	@Before
	public void setUp() throws Exception {
		freshLoginHelper();
	}

	void text(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** A new QQ user asks for a code to change his password; the server answers 2000 and the app opens the bind screen. */
	CustomBrowserActivty bindScreenOfNewQqUser(String qqToken) throws Exception {
		loginAsNewQqUser(qqToken);
		CustomBrowserActivty pwd = start(CustomBrowserActivty.class, LaunchActivityManager.getEditPwdLaunchIntent(app()));
		pwd.findViewById(R.id.getcode).performClick();
		// A one-element array lets the lambda hand the started intent back, since a lambda can
		// only capture effectively final locals.
		Intent[] next = {null};
		// Polls the application's started activities until the redirect appears;
		// getNextStartedActivity consumes each intent it returns.
		assertTrue(await(() -> (next[0] = nextStarted()) != null));
		// filterEquals compares action, data, type, component and categories but not extras, so
		// this only checks that the target is the bind screen.
		assertTrue(next[0].filterEquals(LaunchActivityManager.getBindAccountLaunchIntent(app())));
		return start(CustomBrowserActivty.class, next[0]);
	}

	/** Asks for the SMS code on the bind screen and types it with the phone. */
	void fillCode(CustomBrowserActivty a, String phone) throws Exception {
		text(a, R.id.phone, phone);
		a.findViewById(R.id.getcode).performClick();
		// Waits until the store holds a code for this phone, then types that code into passwd.
		assertTrue(await(() -> stubserver.Store.CODES.containsKey(phone)));
		text(a, R.id.passwd, stubserver.Store.CODES.get(phone));
	}

	@Test
	public void noPhoneOpensBindScreenAndBindsOne() throws Exception {
		CustomBrowserActivty a = bindScreenOfNewQqUser("qq-2000");
		String phone = "13900000026";
		// A three-digit number is rejected with a toast when getcode is clicked, and the screen
		// stays open.
		text(a, R.id.phone, "139");
		a.findViewById(R.id.getcode).performClick();
		assertTrue(await(() -> "手机号码格式不正确".equals(lastToast())));
		assertFalse(a.isFinishing());

		fillCode(a, phone);
		// Overwrites the correct code with a wrong one, so the bind fails and no user is stored
		// under the phone.
		text(a, R.id.passwd, "x");
		a.findViewById(R.id.bindbtn).performClick();
		assertTrue(await(() -> "验证码错误".equals(lastToast())));
		assertNull(stubserver.Store.USERS.get(phone));

		// Retypes the stored code; the same code is still accepted after the failed attempt.
		text(a, R.id.passwd, stubserver.Store.CODES.get(phone));
		a.findViewById(R.id.bindbtn).performClick();
		assertTrue(await(a::isFinishing));
		assertEquals("绑定成功", lastToast());
		// The QQ user now sits under the phone key and carries the phone as mobile.
		assertEquals(serverUser(), stubserver.Store.USERS.get(phone));
		assertEquals(phone, serverUser().mobile);
	}

	@Test
	public void phoneBoundElsewhereIsTransferred() throws Exception {
		String phone = "13900000029";
		// other already owns the phone, so binding it to the QQ user takes the conflict path.
		stubserver.Store.User other = stubserver.Store.addUser("86", phone, "pw2929", "原主");
		CustomBrowserActivty a = bindScreenOfNewQqUser("qq-2001");
		fillCode(a, phone);
		a.findViewById(R.id.bindbtn).performClick();

		// 2001: the conflict dialog opens over whatever is on screen
		Intent[] next = {null};
		// The conflict screen is recognised by its conflictinfo extra; any started intent without
		// it is consumed by the poll and skipped.
		assertTrue(await(() -> (next[0] = nextStarted()) != null && next[0].hasExtra("conflictinfo")));
		CustomBrowserActivty dlgHost = start(CustomBrowserActivty.class, next[0]);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// find searches the dialog's view tree for the details button by its text; the click
		// finishes the host at once, so no await is needed.
		click(find(dlg.getWindow().getDecorView(), "查看详情"));
		assertTrue(dlgHost.isFinishing());

		// The clash list is started by the dialog host, so its intent is read from that activity
		// rather than from the application.
		ListBrowserActivity clash = start(ListBrowserActivity.class, nextStarted(dlgHost));
		// Waits until the list shows the previous owner before the transfer row is clicked.
		row(clash, "原主");
		click(row(clash, "转绑"));
		assertTrue(await(clash::isFinishing));
		assertEquals("转绑成功", lastToast());
		// After the transfer the phone names the QQ user and the previous owner's mobile is
		// cleared.
		assertEquals(serverUser(), stubserver.Store.USERS.get(phone));
		assertNull(other.mobile);
	}
}
