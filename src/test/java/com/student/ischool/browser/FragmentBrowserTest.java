/*
 * Tests the web page fragment in two hosts: the fragment-host activity started from a
 * BrowserCustomCreateFactory intent, and a tab of the home screen. The fragment's web view exists
 * only after the fragment's view is created, so the first test steps the activity lifecycle by
 * hand and records the last loaded URL after each step. The bridge is taken from the shadow web
 * view's javascript interface and called directly, as page script would call it. Loads are
 * collected into plain lists by two helpers that differ in how they drain the looper and how they
 * skip repeats.
 */
package com.student.ischool.browser;

import com.student.ischool.TestServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.student.ischool.R;
import com.student.ischool.activity.HomeActivity;
import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.framework.browser.JSCover;
import com.student.ischool.framework.browser.X5WebView;
import com.student.ischool.framework.datafactory.BrowserCustomCreateFactory;
import com.student.ischool.framework.fragment.BrowserWapFragment;
import com.student.ischool.framework.loader.NetRequestGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A web page shown as a fragment, in the fragment-host screen (BrowserCustomCreateFactory) and as the home
 * screen's 攻略 tab; the page's bridge works there too, including pull-to-refresh on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentBrowserTest {
	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
		// the system's sticky connectivity broadcast, which a phone gives every receiver as it registers
		BridgePage.app().sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Every URL the web view is given while the main looper runs, task by task. */
	private static List<String> pump(X5WebView view, List<String> into) {
		ShadowWebView web = shadowOf(view);
		String last = null;
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			// URLs are compared by reference. An equal string that is a new object counts as a new
			// load, while the same String instance seen again in a row is kept once. last starts
			// at null, so the first URL seen is always added.
			if (web.getLastLoadedUrl() != null && web.getLastLoadedUrl() != last) into.add(last = web.getLastLoadedUrl());
		}
		return into;
	}

	/**
	 * Drains the main looper, then records the web view's last load. It returns early while the
	 * fragment has no view yet.
	 */
	private static void record(FragmentBrowserActivity host, List<String> into) {
		android.view.View v = host.findViewById(R.id.webview);
		if (v == null) return;
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf((X5WebView) v).getLastLoadedUrl();
		// Unlike pump, this compares with equals against the list's last entry, so the same URL
		// still showing after the next lifecycle step is not added twice.
		if (url != null && (into.isEmpty() || !url.equals(into.get(into.size() - 1)))) into.add(url);
	}

	@Test
	public void fragmentHostShowsTheWebPageWithItsBridge() throws Exception {
		TestServers.login(BridgePage.app());
		String url = "https://m.campus.example/school/detail.aspx?id=9";
		// The activity is only built here; the lifecycle is stepped by hand below so that loads
		// can be recorded between steps.
		org.robolectric.android.controller.ActivityController<FragmentBrowserActivity> c = Robolectric.buildActivity(
				FragmentBrowserActivity.class, BrowserCustomCreateFactory.getLaunchMeIntent(BridgePage.app(), url));
		List<String> loads = new ArrayList<>();
		FragmentBrowserActivity host = c.create().get();
		c.start();
		// Recording after start, postCreate and resume catches the page load whichever of these
		// steps starts it.
		record(host, loads);
		c.postCreate(null);
		record(host, loads);
		c.resume().visible();
		record(host, loads);
		assertTrue(loads.toString(), loads.contains(url));
		// The current fragment must be the web page fragment the factory intent asked for.
		assertTrue(host.getCurrentFragment() instanceof BrowserWapFragment);
		// the page gets the login cookie for its own host
		String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
		assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("iSchoolAuth="
				+ com.student.ischool.login.LoginHelper.getInstance(host).getTokenInfo().mToken));
		X5WebView view = (X5WebView) host.findViewById(R.id.webview);
		JSCover bridge = (JSCover) shadowOf(view).getJavascriptInterface("androidischool");
		assertNotNull(bridge);

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) host.findViewById(R.id.refreshlayout);
		// Both directions are checked, so neither call can pass simply by matching the layout's
		// default enabled state.
		bridge.enableRefresh();
		assertTrue(refresh.isEnabled());
		bridge.disableRefresh();
		assertFalse(refresh.isEnabled());

		// the page's links load in the fragment's own view
		shadowOf(view).pushEntryToHistory(url);
		// With history present, the client takes the link itself and loads it in the fragment's
		// view.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://m.campus.example/school/detail.aspx?id=10"));
		// record drains the looper, so a posted loadUrl is seen before the assertion.
		record(host, loads);
		assertEquals("https://m.campus.example/school/detail.aspx?id=10", loads.get(loads.size() - 1));
	}

	@Test
	public void homeTabShowsTheArticlePage() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Selecting index 1 opens the article tab; idle lets the fragment transaction run so that
		// the fragment's view exists.
		home.getTabHost().setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserWapFragment tab = null;
		// The fragment manager can hold other fragments, so the exact class, a created view and
		// the article list content URL together select the tab's own fragment.
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
			if (f.getClass() == BrowserWapFragment.class && f.getView() != null
					&& (NetRequestGlobal.BASEURL + "/article/list").equals(com.student.ischool.framework.activity.ISchoolIntent.getContentUrl(((BrowserWapFragment) f).getIntent())))
				tab = (BrowserWapFragment) f;
		assertNotNull(tab);
		X5WebView view = (X5WebView) tab.getView().findViewById(R.id.webview);
		JSCover bridge = (JSCover) shadowOf(view).getJavascriptInterface("androidischool");
		List<String> loads = new ArrayList<>();
		// refresh gives something to observe; loads starts empty, so its last entry must be the
		// reload of the article list URL.
		bridge.refresh();
		pump(view, loads);
		assertEquals(NetRequestGlobal.BASEURL + "/article/list", loads.get(loads.size() - 1));
		// the tab may be pulled to refresh
		assertTrue(((SwipeRefreshLayout) tab.getView().findViewById(R.id.refreshlayout)).isEnabled());
	}
}
