/*
 * Drives the account screens under Robolectric and checks two things: what the app shows, and what
 * stubserver.Store and stubserver.ApiLogin record. Each test first adds a user and logs in through
 * LoginTestSupport.login, which waits until LoginHelper reports a login. It then builds the screen
 * from a LaunchActivityManager intent, so the server already knows the user by the app's token.
 * Server-dependent results are wrapped in await and are not asserted right after performClick.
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

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.datafactory.mine.BindPhoneCreateFactory;
import com.student.ischool.datafactory.setting.AccountClashSettingDataFactory;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change the bound phone, account settings with third-party binding, and an expired token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		// Starts every test from a fresh LoginHelper, the same call SessionTest uses to act as a
		// process restart.
		freshLoginHelper();
	}

	/**
	 * Sets an EditText by id; the cast throws ClassCastException if the id belongs to another kind
	 * of view.
	 */
	void text(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void changeBoundPhone() throws Exception {
		// old is the number the user is registered under and phone is the number the binding moves
		// to.
		String old = "13900000027", phone = "13900000028";
		stubserver.Store.addUser("86", old, "pw2727", "换号");
		login(old, "pw2727");
		CustomBrowserActivty a = start(CustomBrowserActivty.class, LaunchActivityManager.getChangePhoneLaunchIntent(app()));
		text(a, R.id.newphone, phone);
		a.findViewById(R.id.getcode).performClick();
		// The SMS code can only be typed once the store has recorded it under the new number, so
		// the test waits for it first.
		assertTrue(await(() -> stubserver.Store.CODES.containsKey(phone)));
		text(a, R.id.passwd, stubserver.Store.CODES.get(phone));
		// A wrong original number is tried first: the bind must be refused with a toast and the
		// screen stays open.
		text(a, R.id.phone, "13911111111");
		a.findViewById(R.id.bindbtn).performClick();
		assertTrue(await(() -> "原手机号码不正确".equals(lastToast())));
		text(a, R.id.phone, old);
		a.findViewById(R.id.bindbtn).performClick();
		// On success the store moves the user from the old key to the new one: the old entry is
		// gone and the new key holds the user the app's token names.
		assertTrue(await(a::isFinishing));
		assertNull(stubserver.Store.USERS.get(old));
		assertEquals(serverUser(), stubserver.Store.USERS.get(phone));
	}

	@Test
	public void accountSettingsShowBindingAndBindQq() throws Exception {
		String phone = "13900000030";
		stubserver.Store.addUser("86", phone, "pw3030", "设置");
		login(phone, "pw3030");
		ListBrowserActivity a = start(ListBrowserActivity.class, LaunchActivityManager.getAccountSettingLaunchIntent(app()));
		// row waits until the list shows the phone, which is how the settings list shows the phone
		// binding.
		assertNotNull(row(a, phone));
		// item returns the whole QQ list item so that its bindbtn can be found; row would return
		// only the matching text view.
		View qq = item(a.getListView(), "QQ");
		assertEquals("未绑定", ((TextView) qq.findViewById(R.id.bindbtn)).getText().toString());
		qq.findViewById(R.id.bindbtn).performClick();
		// Robolectric's device has no QQ app, so tapping bind only shows this toast; the test then
		// feeds QQ's reply to the helper's listener itself.
		assertTrue(await(() -> "未安装QQ，无法使用QQ登录".equals(lastToast())));
		// QQ's answer, as its app would give it
		helper().getIUiListener().onComplete(new org.json.JSONObject().put("openid", "o-qq-30").put("access_token", "qq-30"));
		// BOUND is keyed by provider and access token; its entry must be the very user of the
		// phone account, and the app stays logged in.
		assertTrue(await(() -> stubserver.ApiLogin.BOUND.containsKey("qq:qq-30")));
		assertEquals(stubserver.Store.USERS.get(phone), stubserver.ApiLogin.BOUND.get("qq:qq-30"));
		assertTrue(helper().isLogged());
	}

	@Test
	public void expiredTokenClearsLoginAndAsksAgain() throws Exception {
		String phone = "13900000031";
		stubserver.Store.addUser("86", phone, "pw3131", "过期");
		login(phone, "pw3131");
		// Dropping the token from the store leaves the app holding a token the server no longer
		// accepts when the account settings screen loads.
		stubserver.Store.TOKENS.remove(helper().getTokenInfo().mToken);
		ListBrowserActivity a = start(ListBrowserActivity.class, LaunchActivityManager.getAccountSettingLaunchIntent(app()));
		// The app must clear its login and then start LoginActivity; peekNextStartedActivity does
		// not consume the intent, so repeated polls still see it.
		assertTrue(await(() -> !helper().isLogged()));
		assertTrue(await(() -> {
			Intent i = shadowOf(a).peekNextStartedActivity();
			return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
		}));
	}
}
