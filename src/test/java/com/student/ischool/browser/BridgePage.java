package com.student.ischool.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.browser.JSCover;
import com.student.ischool.framework.view.FloatingView;
import com.student.ischool.media.MediaPlayerManager;
import com.student.ischool.media.MediaRecorderManager;
import com.student.ischool.media.WeikePlayManager;
import com.student.ischool.view.GlobalPlayBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A page in the in-app browser, opened as the app opens links (BrowserLauncher from a running screen). The page's
 * own part is played by calling window.androidischool as its script would, and the events the app dispatches to it
 * are read back from the javascript: URLs the web view is given, one main-looper task at a time.
 */
final class BridgePage {
	static final String URL = "https://m.campus.example/lecture/index.html";

	final ActivityController<BrowserWapActivity> controller;
	final BrowserWapActivity activity;
	final JSCover bridge;
	final List<String> loaded = new ArrayList<>();
	private String last;
	/** The HTTP headers of the latest page load. */
	java.util.Map<String, String> headers;

	private BridgePage(ActivityController<BrowserWapActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.bridge = (JSCover) web().getJavascriptInterface("androidischool");
		controller.start().postCreate(null);
		record();
		controller.resume().visible();
		record();
	}

	/** Opens url the way a link in the app does: BrowserLauncher.launchBrowser from the screen on top. */
	static BridgePage open(Activity from, String url) {
		new BrowserLauncher(from).launchBrowser("", url, false);
		android.content.Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !BrowserWapActivity.class.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("launcher did not open the browser: " + next);
		return new BridgePage(Robolectric.buildActivity(BrowserWapActivity.class, next).create());
	}

	static BridgePage open(String url) {
		return open(Robolectric.buildActivity(com.student.ischool.activity.HomeActivity.class).setup().get(), url);
	}

	ShadowWebView web() {
		return shadowOf(activity.mWebView);
	}

	/** Runs the main looper task by task, keeping every URL the web view was given. */
	void pump() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			record();
		}
		record();
	}

	private void record() {
		String url = web().getLastLoadedUrl();
		if (url != null && url != last) {
			loaded.add(url);
			last = url;
			if (url.startsWith("http")) headers = web().getLastAdditionalHttpHeaders();
		}
	}

	/** Lets ms of the main looper's clock pass keeping every URL on the way. */
	void advance(long ms) {
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(ms));
		pump();
	}

	/** The detail JSON of the latest dispatched event of this name, or null. */
	String event(String name) {
		String head = "javascript:var e = new CustomEvent('" + name + "',{detail:";
		for (int i = loaded.size() - 1; i >= 0; i--) {
			String u = loaded.get(i);
			if (u.startsWith(head)) return u.substring(head.length(), u.length() - "});window.dispatchEvent(e);".length());
		}
		return null;
	}

	/** Waits (main looper and wall clock) until the page has received the event; its detail JSON. */
	String await(String name, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			String d = event(name);
			if (d != null) return d;
			if (System.currentTimeMillis() > end) throw new AssertionError("no " + name + " event; page got " + loaded);
			Thread.sleep(20);
		}
	}

	/** The media singletons live for the process; each test gets them new, bound to its own Application. */
	static void freshMedia() throws Exception {
		for (Class<?> c : new Class<?>[]{MediaPlayerManager.class, MediaRecorderManager.class, WeikePlayManager.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field bar = GlobalPlayBar.class.getDeclaredField("mPlayBar");
		bar.setAccessible(true);
		bar.set(null, null);
		Field fv = FloatingView.class.getDeclaredField("sInstance");
		fv.setAccessible(true);
		fv.set(null, null);
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
