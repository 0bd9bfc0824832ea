package com.student.ischool;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.login.LoginHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests of several packages share: views found by text, list screens and their rows, a fresh session, toasts, the stand-in's log. */
public final class TestViews {
	private TestViews() {}

	/** The first view under v (depth first) that is a TextView showing exactly text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Row i of a list screen, as its adapter builds it. */
	public static View row(ListBrowserActivity a, int i) {
		return a.getListAdapter().getView(i, null, a.getListView());
	}

	/** Opens a list screen and waits until it shows at least atLeast rows. */
	public static ListBrowserActivity openList(Intent intent, final int atLeast) throws Exception {
		final ListBrowserActivity a = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue("list of " + atLeast, TestServers.await(() -> a.getListAdapter() != null && a.getListAdapter().getCount() >= atLeast, 8000));
		return a;
	}

	/** The app keeps one LoginHelper per process; each test runs in a new Application, so the old one is dropped. */
	public static void freshLoginHelper() throws Exception {
		java.lang.reflect.Field f = LoginHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A new process: the app keeps one LoginHelper and one cookie jar, while each test runs in a new Application. */
	public static void freshSession() throws Exception {
		freshLoginHelper();
		UrlLoader.getInstance(RuntimeEnvironment.getApplication()).getCookieJar().clear();
	}

	/** Waits until the latest toast shows text; true if it did in time. */
	public static boolean awaitToast(final String text, long millis) throws Exception {
		return TestServers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), millis);
	}

	/** How many of the requests the stand-in has logged contain part. */
	public static int logCount(String part) {
		int n = 0;
		synchronized (stubserver.Backend.LOG) {
			for (String line : stubserver.Backend.LOG) if (line.contains(part)) n++;
		}
		return n;
	}
}
