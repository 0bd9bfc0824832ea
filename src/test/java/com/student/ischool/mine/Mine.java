package com.student.ischool.mine;

import static com.student.ischool.TestViews.find;
import static com.student.ischool.TestViews.row;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** What the "my" tests share: the stand-in's user logged in through LoginHelper, list screens and their rows' texts. */
final class Mine {
	private Mine() {}

	static Context app() { return RuntimeEnvironment.getApplication(); }

	/** A background thread's failure fails the test instead of ending the test VM through the app's CrashHandler. */
	static final List<Throwable> CRASHES = new java.util.concurrent.CopyOnWriteArrayList<>();

	static void catchCrashes() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { e.printStackTrace(); CRASHES.add(e); });
	}

	/** Logs the stand-in's user in afresh (the helper is shared by the tests of a run), as the login screen's password tab does. */
	/** A new process: the app keeps one LoginHelper and one cookie jar, while each test runs in a new Application. */
	static void freshSession() throws Exception {
		catchCrashes();
		TestViews.freshSession();
	}

	static Store.User login() throws Exception {
		catchCrashes();
		final LoginHelper helper = LoginHelper.getInstance(app());
		final boolean[] done = new boolean[1];
		helper.login(new LoginHelper.LoginListener() {
			@Override public void onStartLogin() {}
			@Override public void onLoginSuccess(LoginResponse response) { done[0] = true; }
			@Override public void onLoginFail(String errMsg) {}
			@Override public void onLoginCancel() {}
		}, "13800000000", "123456", "86", "0");
		final Store.User u = Store.USERS.get("13800000000");
		assertTrue("login", TestServers.await(() -> done[0] && helper.isLogged() && helper.getUserInfo() != null
				&& u.mobile.equals(helper.getUserInfo().mobile), 8000));
		return u;
	}

	/** Opens a list screen and waits until it shows at least n rows. */
	static ListBrowserActivity open(Intent intent, final int n) throws Exception {
		catchCrashes();
		return TestViews.openList(intent, n);
	}

	static List<String> texts(View v) {
		List<String> l = new ArrayList<>();
		collect(v, l);
		return l;
	}

	private static void collect(View v, List<String> into) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
	}

	/** Every text of every row, in order. */
	static List<String> texts(ListBrowserActivity a) {
		List<String> l = new ArrayList<>();
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) l.addAll(texts(row(a, i)));
		return l;
	}

	/** The row whose texts include text; fails when none does. */
	static View rowWith(ListBrowserActivity a, String text) {
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = row(a, i);
			if (texts(v).contains(text)) return v;
		}
		throw new AssertionError("no row " + text + " in " + texts(a));
	}

	/** The view holding text, or its nearest clickable ancestor. */
	static View clickable(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
		while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
		if (v == null) throw new AssertionError(text + " is not clickable");
		return v;
	}

	static String factory(Intent intent) {
		return com.student.ischool.framework.activity.ISchoolIntent.getContentFactoryClass(intent);
	}
}
