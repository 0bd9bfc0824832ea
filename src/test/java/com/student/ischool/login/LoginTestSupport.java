package com.student.ischool.login;

import static com.student.ischool.TestViews.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.TestServers;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared steps of the login tests: a fresh LoginHelper per test, the app's own login against the stand-in, list rows. */
final class LoginTestSupport {
	static final String MOBILE = "13800000000";
	static final String PASSWORD = "123456";

	private LoginTestSupport() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static LoginHelper helper() {
		return LoginHelper.getInstance(app());
	}

	static boolean await(Callable<Boolean> c) throws Exception {
		return TestServers.await(c, 10000);
	}

	/** Logs in through LoginHelper with the password type LoginActivity's password tab uses. */
	static void login(String mobile, String password) throws Exception {
		helper().login(null, mobile, password, "86", "0");
		if (!await(() -> helper().isLogged())) throw new AssertionError("login did not complete");
	}

	static void login() throws Exception {
		login(MOBILE, PASSWORD);
	}

	/** The user the stand-in knows by the app's current token. */
	static stubserver.Store.User serverUser() {
		String token = helper().getTokenInfo().mToken;
		return token == null ? null : stubserver.Store.TOKENS.get(token);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The row of a list screen that shows text, as the list would lay it out. */
	static View row(ListView lv, String text) {
		ListAdapter ad = lv.getAdapter();
		if (ad == null) return null;
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			View t = find(v, text);
			if (t != null) return t;
		}
		return null;
	}

	/** The whole list item that shows text. */
	static View item(ListView lv, String text) {
		ListAdapter ad = lv.getAdapter();
		if (ad == null) return null;
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			if (find(v, text) != null) return v;
		}
		return null;
	}

	/** Logs in as a new QQ user (no phone): this device has no QQ app, so the test answers as QQ would. */
	static void loginAsNewQqUser(String qqToken) throws Exception {
		helper().login(null, null, null, null, "1");
		await(() -> helper().getIUiListener() != null && !helper().isLoginOver());
		helper().getIUiListener().onComplete(new org.json.JSONObject().put("openid", "o-" + qqToken).put("access_token", qqToken));
		if (!await(() -> helper().isLogged())) throw new AssertionError("QQ login did not complete");
	}

	static View row(ListBrowserActivity a, String text) throws Exception {
		await(() -> row(a.getListView(), text) != null);
		return row(a.getListView(), text);
	}

	/** Clicks the innermost view that shows text and takes clicks, or its nearest clickable parent. */
	static void click(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p.hasOnClickListeners()) { p.performClick(); return; }
		throw new AssertionError("nothing clickable around " + v);
	}
}
