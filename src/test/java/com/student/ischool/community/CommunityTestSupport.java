package com.student.ischool.community;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Logs in through the app's LoginHelper against the stand-in, and reads what a screen shows. */
final class CommunityTestSupport {
	static final String MOBILE = "13800000000";
	static final String PASSWORD = "123456";

	private CommunityTestSupport() {}

	static void login() throws Exception {
		final LoginHelper helper = LoginHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.login(new LoginHelper.LoginListener() {
			@Override public void onStartLogin() {}
			@Override public void onLoginSuccess(LoginResponse response) {}
			@Override public void onLoginFail(String errMsg) {}
			@Override public void onLoginCancel() {}
		}, MOBILE, PASSWORD, "86", "0");
		assertTrue("login", TestServers.await(helper::isLogged, 8000));
	}

	/** The page of the drafts tabs (0 reviews, 1 posts), as the "my" area opens them. */
	static Activity draftTab(int index) throws Exception {
		final TabBrowserActivity tabs = Robolectric.buildActivity(TabBrowserActivity.class,
				LaunchActivityManager.getLaunchDraftTabIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
		tabs.getTabHost().setCurrentItem(index);
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& listTexts(tabs.getCurrentActivity()).size() > 0, 8000));
		return tabs.getCurrentActivity();
	}

	/** All the texts shown under view. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(String.valueOf(((TextView) v).getText()));
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** The texts of the rows the activity's list adapter holds (each row's view built from the adapter). */
	static List<String> listTexts(Activity a) {
		List<String> out = new ArrayList<>();
		ListView list = findList(a.getWindow().getDecorView());
		if (list == null || list.getAdapter() == null) return out;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) collect(row, out);
		}
		return out;
	}

	/** A row of the activity's list (built by the adapter) that shows text, or null. */
	static View row(Activity a, String text) {
		ListView list = findList(a.getWindow().getDecorView());
		if (list == null || list.getAdapter() == null) return null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> t = new ArrayList<>();
			collect(row, t);
			if (contains(t, text)) return row;
		}
		return null;
	}

	/** Waits until the activity's list shows text. */
	static boolean awaitText(final Activity a, final String text) throws Exception {
		return TestServers.await(() -> contains(listTexts(a), text), 5000);
	}

	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** The title bar of the screen (the root activity's). */
	static TitleActionBar titleBar(Activity a) {
		return (TitleActionBar) ((BaseFrameActivity) a).getTitleBar();
	}

	/** A copy of the stand-in's list name. */
	static List<Map<String, Object>> store(String name) {
		synchronized (stubserver.Store.DATA) {
			List<Map<String, Object>> l = stubserver.Store.DATA.get(name);
			return l == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(l);
		}
	}

	/** The rows of the stand-in's list name whose key holds value. */
	static List<Map<String, Object>> rows(String name, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : store(name)) if (value.equals(String.valueOf(m.get(key)))) out.add(m);
		return out;
	}

	static String testUserId() {
		return stubserver.Store.USERS.get(MOBILE).id;
	}

	static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean contains(List<String> texts, String part) {
		for (String t : texts) if (t.contains(part)) return true;
		return false;
	}
}
