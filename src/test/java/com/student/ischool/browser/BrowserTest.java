/*
 * Tests the in-app browser screen by calling its web view client and key handling directly, then
 * reading what the shadow web view was told to load. Each test opens the page through BridgePage,
 * which launches it from a home screen as a real link would and records every URL the web view
 * receives while the main looper runs. setUp resets the media singletons before each test so that
 * none of them holds a previous test's Application. Results are read from started intents, shadow
 * web view state and the recorded URL list, so pump must run before reading anything a posted task
 * produces.
 */
package com.student.ischool.browser;

import com.student.ischool.TestServers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.student.ischool.R;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.login.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The in-app X5 browser opens a link with the user's headers, shows and hides its loading bar, refreshes on
 * upload.art.success and goes back in its history; what its web client does with the links and requests of
 * a page (ischool:// routes, other schemes, links inside the page, local img:// and video:// files).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
	}

	@Test
	public void opensTheLinkWithTheUsersHeadersAndRefreshesOnUpload() throws Exception {
		// Logging in first gives LoginHelper a token; the checks below compare the first load's
		// headers and cookie with its user agent and token value.
		TestServers.login(BridgePage.app());
		BridgePage page = BridgePage.open(BridgePage.URL);
		// The recorded list is the failure message, so a failed assertion shows what the page did
		// receive.
		assertTrue(page.loaded.toString(), page.loaded.contains(BridgePage.URL));
		// getLastAdditionalHttpHeaders is null when a URL is loaded without a header map, so this
		// checks that the page was opened with one.
		assertNotNull(page.headers);
		String ua = LoginHelper.getInstance(page.activity).getTokenInfo().mUA;
		// The User-Agent must be the token's user agent, and the map passed by the activity must
		// have no X-Requested-With entry.
		assertEquals(ua, page.headers.get("User-Agent"));
		assertFalse(page.headers.containsKey("X-Requested-With"));
		// the page gets the login cookie for its own host
		String cookie = android.webkit.CookieManager.getInstance().getCookie(BridgePage.URL);
		assertTrue(String.valueOf(cookie), cookie != null && cookie.contains(
				"iSchoolAuth=" + LoginHelper.getInstance(page.activity).getTokenInfo().mToken));
		// Until onPageFinished runs, the loading bar must be visible.
		assertEquals(View.VISIBLE, page.activity.findViewById(R.id.loadingprogress).getVisibility());

		// the page finishes loading: the loading bar goes
		WebViewClient client = page.web().getWebViewClient();
		// The shadow web view never calls its own client, so the test calls onPageStarted and then
		// onPageFinished, in the order a real load would.
		client.onPageStarted(page.activity.mWebView, BridgePage.URL, null);
		client.onPageFinished(page.activity.mWebView, BridgePage.URL);
		// pump runs any posted hide of the loading bar before its visibility is read.
		page.pump();
		assertEquals(View.GONE, page.activity.findViewById(R.id.loadingprogress).getVisibility());

		// Clearing the list first means the assertion below sees only what the broadcast caused,
		// which must be exactly one reload of the page URL.
		page.loaded.clear();
		// Broadcast delivery is queued on the main looper, so the receiver only runs during the
		// pump that follows.
		page.activity.sendBroadcast(new Intent("upload.art.success"));
		page.pump();
		assertEquals(Collections.singletonList(BridgePage.URL), page.loaded);

		// back goes back in the page's history while it has one, then leaves
		page.web().setCanGoBack(true);
		// With canGoBack set, one back key press must call goBack exactly once and must leave the
		// activity running.
		page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.web().getGoBackInvocations());
		assertFalse(page.activity.isFinishing());
	}

	@Test
	public void aLinkWithoutSchemeIsNotLoaded() throws Exception {
		// The scheme-less URL goes straight into getLaunchMeIntent and does not pass through
		// BrowserLauncher.
		BrowserWapActivity bad = Robolectric.buildActivity(BrowserWapActivity.class,
				BrowserWapActivity.getLaunchMeIntent(BridgePage.app(), "m.campus.example/index.html", null)).setup().get();
		String last = shadowOf(bad.mWebView).getLastLoadedUrl();
		// Either nothing was loaded or the last load is a javascript: URL, as the app's event
		// dispatch produces; loading the scheme-less string would fail this check.
		assertTrue(String.valueOf(last), last == null || last.startsWith("javascript:"));
	}

	@Test
	public void linksInThePageGoToTheRouterTheSystemOrThisView() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		WebViewClient client = page.web().getWebViewClient();

		// ischool:// links go to the app's router
		assertTrue(client.shouldOverrideUrlLoading(page.activity.mWebView, "ischool://web?url=https%3A%2F%2Fm.campus.example%2Fa.html"));
		// Returning true means the web view does not load the link itself. The route shows up as
		// the next started activity, and its content URL is the decoded url query parameter.
		Intent routed = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(BrowserWapActivity.class.getName(), routed.getComponent().getClassName());
		assertEquals("https://m.campus.example/a.html", ISchoolIntent.getContentUrl(routed));

		// other schemes go to the system
		assertTrue(client.shouldOverrideUrlLoading(page.activity.mWebView, "tel:10086"));
		// A tel: link becomes an ACTION_VIEW intent whose data is the same URI.
		Intent call = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());

		// a web link inside a page with history loads in this view, with the headers
		page.web().pushEntryToHistory(BridgePage.URL);
		// The pushed history entry makes the page count as having history, and clearing the list
		// makes the next check see only this link's load.
		page.loaded.clear();
		// The client returns true even for an in-page web link, because it loads that URL itself
		// with headers instead of letting the web view follow it.
		assertTrue(client.shouldOverrideUrlLoading(page.activity.mWebView, "https://m.campus.example/lecture/3.html"));
		page.pump();
		assertEquals("https://m.campus.example/lecture/3.html", page.web().getLastLoadedUrl());
		assertNotNull(page.web().getLastAdditionalHttpHeaders());
		// No started activity shows that the link stayed in this view.
		assertNull(shadowOf(page.activity).getNextStartedActivity());
	}

	@Test
	public void localImageAndVideoFilesAreServedToThePage() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		WebViewClient client = page.web().getWebViewClient();
		File img = new File(BridgePage.app().getCacheDir(), "photo.png");
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(bytes);
		}
		WebResourceResponse r = client.shouldInterceptRequest(page.activity.mWebView, get("img://" + img.getAbsolutePath()));
		assertNotNull(r);
		assertEquals("image/png", r.getMimeType());
		// The response body must be byte for byte what was written.
		assertArrayEquals(bytes, read(r.getData()));

		File video = new File(BridgePage.app().getCacheDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(bytes);
		}
		r = client.shouldInterceptRequest(page.activity.mWebView, get("video://" + video.getAbsolutePath()));
		assertEquals("video/mp4", r.getMimeType());
		assertArrayEquals(bytes, read(r.getData()));

		// a file that is not there, and a web resource, are left to the web view
		assertNull(client.shouldInterceptRequest(page.activity.mWebView, get("img://" + img.getAbsolutePath() + ".gone")));
		assertNull(client.shouldInterceptRequest(page.activity.mWebView, get("https://m.campus.example/app.js")));
	}

	/**
	 * A minimal GET request for shouldInterceptRequest in which only getUrl varies; the other
	 * members are fixed defaults.
	 */
	private static WebResourceRequest get(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	/**
	 * Reads the stream to its end in 256-byte chunks and closes it; read returns -1 at the end,
	 * which stops the loop.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
