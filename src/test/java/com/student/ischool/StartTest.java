/*
 * The tests share one helper, launch(). It grants the runtime permissions, builds SplashActivity
 * from a launcher intent, checks that the splash asks for HomeActivity and finishes, then builds
 * HomeActivity from that recorded intent. Results that depend on the backend or on background work
 * are polled with TestServers.await, which runs the main looper between checks. Each wait ends as
 * soon as its condition holds, or fails after its limit.
 */
package com.student.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.student.ischool.activity.GuideActivity;
import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.SplashActivity;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.util.ExitManager;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.login.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The process starts, the splash asks for its permissions and hands over to the home
 * screen's four tabs, the 我的 tab shows what the server says of the user, the first-run guide, the exit. `mvn test -Dtest=StartTest#launcherOpensHomeWithFourTabs`
 * is also the way to start the app from its launcher here: it prints the home screen's view tree and writes
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensHomeWithFourTabs() throws Exception {
		HomeActivity home = launch();
		assertEquals(4, home.getTabWidget().getTabCount());
		// The tab widget and the adapter behind getTabHost must both report four tabs.
		assertEquals(4, home.getTabHost().getAdapter().getCount());

		View root = home.getWindow().getDecorView();
		System.out.println(tree(root, ""));
		// The bitmap takes the decor view's laid-out size, and root.draw paints the whole window
		// into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void webTabsLoadTheirPortalPages() throws Exception {
		HomeActivity home = launch();
		String[] pages = {"https://m.campus.example", "https://m.campus.example/article/list",
				"https://m.campus.example/tools/index"};
		for (int i = 0; i < pages.length; i++) {
			home.getTabHost().setCurrentItem(i);
			String page = pages[i];
			// getCurrentFragment follows setCurrentItem, so this is the tab just selected; its
			// intent must carry this page as its content URL.
			BaseFragment tab = (BaseFragment) home.getCurrentFragment();
			assertEquals(page, ISchoolIntent.getContentUrl(tab.getIntent()));
			WebView web = tab.getView().findViewById(R.id.webview);
			// A non-null URL shows the WebView has started on a page; the check allows 5 seconds.
			assertTrue(TestServers.await(() -> web.getUrl() != null, 5000));
		}
	}

	@Test
	public void mineTabShowsTheServersUserOrTheLoginPrompt() throws Exception {
		HomeActivity guest = launch();
		guest.getTabHost().setCurrentItem(3);
		// As a guest, the nickname view shows the not-logged-in text and the login button stays
		// visible.
		assertTrue(TestServers.await(() -> "未登录".equals(text(guest, R.id.nickname)), 5000));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.loginbtn).getVisibility());

		LoginHelper login = LoginHelper.getInstance(guest);
		login.login(null, "13800000000", "123456", "86", "0");
		assertTrue(TestServers.await(login::isLogged, 5000));
		// A fresh launch lets the home screen read the logged-in state from its start; the
		// nickname must then be the server's user name, and the login button gone.
		HomeActivity home = launch();
		home.getTabHost().setCurrentItem(3);
		assertTrue(TestServers.await(() -> "test user".equals(text(home, R.id.nickname)), 5000));
		assertEquals(View.GONE, home.findViewById(R.id.loginbtn).getVisibility());
	}

	@Test
	public void firstRunGuideShowsOnceUntilClosed() {
		Robolectric.buildActivity(GuideActivity.class).setup().destroy(); // a guide left open by an earlier start
		HomeActivity home = launch();
		// The first launch asks for GuideActivity; the intent is only recorded, so the guide is
		// built from it here.
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity shown = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// Tapping iknow must finish the guide, after which a further launch starts no activity.
		shown.findViewById(R.id.iknow).performClick();
		assertTrue(shown.isFinishing());
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void secondBackPressExits() {
		HomeActivity home = launch();
		try {
			// The first back press only shows the press-again toast and keeps the activity; the
			// second finishes it.
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(home.isFinishing());
		} finally {
			// The process would end once every activity is destroyed; later tests share this process.
			ExitManager.getDefault().setProcessExit(false);
		}
	}

	private static HomeActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Robolectric records started activities instead of running them, so the splash's intent
		// is read back and HomeActivity is built from it by hand.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	private static String text(HomeActivity home, int id) {
		View v = home.findViewById(id);
		// Returns null for a missing view or one that is not a TextView, so the equals checks
		// inside await just keep polling.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	private static String tree(View v, String indent) {
		StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
		// Only positive ids are named; when the resource-name lookup throws, the number is printed
		// instead.
		if (v.getId() != View.NO_ID && v.getId() > 0) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
		sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
		if (v.getVisibility() != View.VISIBLE) sb.append(" (hidden)");
		sb.append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Each child recurses with two more spaces of indent, so the nesting depth shows
				// in the output.
				sb.append(tree(((ViewGroup) v).getChildAt(i), indent + "  "));
			}
		}
		return sb.toString();
	}
}
