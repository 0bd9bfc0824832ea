package com.student.ischool.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.activity.SplashActivity;
import com.student.ischool.datafactory.setting.CommonSettingDataFactory;
import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.ThirdPartyLoginActivity;
import com.student.ischool.login.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ischool:// and web links through the kept BrowserLauncher, and the launchbrowser trampoline. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private ListBrowserActivity host() {
		// The common setting intent makes the host a real list page with its own shadow, so
		// activities it starts can be read back from it.
		return Robolectric.buildActivity(ListBrowserActivity.class, LaunchActivityManager.getCommonSettingLaunchIntent(app)).setup().get();
	}

	private static String target(Intent i) {
		// Returns null for a null intent or an implicit one, so assertEquals reports a mismatch
		// instead of throwing.
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void routesOpenTheirScreens() throws Exception {
		ListBrowserActivity a = host();
		BrowserLauncher bl = new BrowserLauncher(a);

		bl.launchBrowser(null, "ischool://index", false);
		assertEquals(HomeActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));

		// commonsetting is checked by the content factory the intent names, since the screen class
		// alone would not tell which page it is.
		bl.launchBrowser(null, "ischool://commonsetting", false);
		Intent setting = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonSettingDataFactory.class.getName(), ISchoolIntent.getContentFactoryClass(setting));

		// a web link opens the built-in browser on that page
		bl.launchBrowser(null, "https://m.campus.example/article/list", false);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowserWapActivity.class.getName(), target(web));
		assertEquals("https://m.campus.example/article/list", ISchoolIntent.getContentUrl(web));

		// close does nothing
		bl.launchBrowser(null, "ischool://close", false);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void telAsksBeforeDialling() throws Exception {
		ListBrowserActivity a = host();
		// Once confirmed, the number in the query must reach the tel: URI unchanged.
		new BrowserLauncher(a).launchBrowser(null, "ischool://tel?number=075581000001", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Nothing may be started before the positive button is pressed.
		assertNull(shadowOf(a).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's work posted to the main looper before the dial intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:075581000001", dial.getDataString());
	}

	@Test
	public void loginLogoutGobackAndClearcache() throws Exception {
		ListBrowserActivity a = host();
		BrowserLauncher bl = new BrowserLauncher(a);

		// a page that needs a login goes to the login screen first
		bl.launchBrowser(null, "https://m.campus.example/my?needlogin=1", false);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		bl.launchBrowser(null, "ischool://login?action=page.login.done", false);
		assertEquals(LoginActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));

		TestServers.login(RuntimeEnvironment.getApplication());
		bl.launchBrowser(null, "ischool://logout", false);
		// The logout finishes asynchronously, so isLogged is polled for up to 8 seconds instead of
		// being checked once.
		assertTrue(TestServers.await(() -> !LoginHelper.getInstance(app).isLogged(), 8000));

		bl.launchBrowser(null, "ischool://clearcache", false);
		assertTrue(TestViews.awaitToast("清除缓存成功", 3000));

		final List<Intent> got = new ArrayList<>();
		// The receiver is registered before the goback link so it can catch the refresh_home
		// broadcast the link names as action; RECEIVER_NOT_EXPORTED limits it to broadcasts from
		// this app.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("refresh_home"), Context.RECEIVER_NOT_EXPORTED);
		// The url is URL-encoded so its colon and slashes stay a single query value; goback must
		// broadcast it as refresh_url and then finish the host.
		bl.launchBrowser(null, "ischool://goback?action=refresh_home&url=" + URLEncoder.encode("https://m.campus.example/", "UTF-8"), false);
		assertTrue(TestServers.await(() -> got.size() == 1, 3000));
		assertEquals("https://m.campus.example/", got.get(0).getStringExtra("refresh_url"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchbrowserLinkFromOutsideOpensThePageThroughTheSplash() throws Exception {
		String page = "ischool://commonsetting";
		// The target page, itself an ischool link, is encoded into the url parameter of the
		// outside link.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ischool://launchbrowser?url=" + URLEncoder.encode(page, "UTF-8")));
		// resolveActivity tests the manifest's intent filter alone, before any activity code runs.
		ResolveInfo ri = app.getPackageManager().resolveActivity(view, 0);
		assertNotNull("the manifest takes the link", ri);
		assertEquals(ThirdPartyLoginActivity.class.getName(), ri.activityInfo.name);

		ThirdPartyLoginActivity t = Robolectric.buildActivity(ThirdPartyLoginActivity.class, view).setup().get();
		Intent next = shadowOf(t).getNextStartedActivity();
		// The link is not opened directly: SplashActivity is started with the page as its content
		// URL.
		assertEquals(SplashActivity.class.getName(), target(next));
		assertEquals(page, ISchoolIntent.getContentUrl(next));
		// Advancing the main looper two seconds runs any delayed work before checking that the
		// activity finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(t.isFinishing());

		// without a url there is nothing to open
		ThirdPartyLoginActivity empty = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("ischool://launchbrowser"))).setup().get();
		assertNull(shadowOf(empty).getNextStartedActivity());
		assertTrue(empty.isFinishing());
	}

	/**
	 * Returns a live list that fills with the action of each broadcast the receiver gets, in
	 * arrival order, for any of the given actions.
	 */
	private static List<String> receive(Context app, String... actions) {
		final List<String> got = new ArrayList<>();
		IntentFilter f = new IntentFilter();
		for (String a : actions) f.addAction(a);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, f, Context.RECEIVER_NOT_EXPORTED);
		return got;
	}

	private PendingIntent callback(String action) {
		// Keyed by the action's hashCode, so the same action always maps to the same
		// PendingIntent; the two callbacks differ by action in any case.
		return PendingIntent.getBroadcast(app, action.hashCode(), new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
	}

	private Intent loginAction(String action) {
		// getLaunchMeIntent packs both callbacks; its action is then replaced by the one under
		// test, and the manifest must route that action to ThirdPartyLoginActivity.
		Intent start = ThirdPartyLoginActivity.getLaunchMeIntent(app, callback("test.logged"), callback("test.logfail"));
		start.setAction(action);
		ResolveInfo ri = app.getPackageManager().resolveActivity(new Intent(action), 0);
		assertNotNull("the manifest takes " + action, ri);
		assertEquals(ThirdPartyLoginActivity.class.getName(), ri.activityInfo.name);
		return start;
	}

	@Test
	public void loginActionLogsInAndHandsTheTokenBack() throws Exception {
		List<String> got = receive(app, "test.logged", "test.logfail");
		// the login screen left without logging in: no token, the fail intent is called
		ActivityController<ThirdPartyLoginActivity> cancelled = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				loginAction("com.zentezo.mm.login")).setup();
		ShadowActivity.IntentForResult gaveUp = shadowOf(cancelled.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), target(gaveUp.intent));
		// A cancelled login must end with RESULT_CANCELED and mLogged false; the default of true
		// makes a missing extra fail.
		shadowOf(cancelled.get()).receiveResult(gaveUp.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled.get()).getResultCode());
		assertFalse(shadowOf(cancelled.get()).getResultIntent().getBooleanExtra("mLogged", true));
		// The fail broadcast is awaited only after pause, stop and destroy have run.
		cancelled.pause().stop().destroy();
		assertTrue(TestServers.await(() -> got.contains("test.logfail"), 3000));
		// Cleared so the second run's broadcasts are judged on their own.
		got.clear();

		ActivityController<ThirdPartyLoginActivity> c = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				loginAction("com.zentezo.mm.login")).setup();
		ThirdPartyLoginActivity t = c.get();
		// nobody logged in: the login screen is opened for a result
		ShadowActivity.IntentForResult login = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), target(login.intent));
		// The session exists before RESULT_OK arrives, so there is a token to hand back.
		TestServers.login(app);
		shadowOf(t).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertTrue(t.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		Intent back = shadowOf(t).getResultIntent();
		// The default of false makes a missing mLogged fail; the token must equal the one
		// LoginHelper now holds, and mUUID and mUA must not be empty.
		assertTrue(back.getBooleanExtra("mLogged", false));
		String token = LoginHelper.getInstance(app).getTokenInfo().mToken;
		assertTrue(token.length() > 0);
		assertEquals(token, back.getStringExtra("mToken"));
		assertTrue(back.getStringExtra("mUUID").length() > 0);
		assertTrue(back.getStringExtra("mUA").length() > 0);
		c.pause().stop().destroy();
		assertTrue(TestServers.await(() -> got.contains("test.logged"), 3000));
		assertFalse(got.contains("test.logfail"));
	}

	@Test
	public void logoutActionLogsOutAndCallsTheFailIntent() throws Exception {
		// Logged in first, so the logout has a session to clear.
		TestServers.login(app);
		List<String> got = receive(app, "test.logged", "test.logfail");
		ActivityController<ThirdPartyLoginActivity> c = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
				loginAction("com.zentezo.mm.logout")).setup();
		ThirdPartyLoginActivity t = c.get();
		// The logout action opens no screen.
		assertNull(shadowOf(t).getNextStartedActivity());
		// the logout starts after the wait for the network check
		assertTrue(TestServers.await(() -> !LoginHelper.getInstance(app).isLogged(), 8000));
		assertTrue(t.isFinishing());
		c.pause().stop().destroy();
		assertTrue(TestServers.await(() -> got.contains("test.logfail"), 3000));
		assertFalse(got.contains("test.logged"));
	}
}
