/*
 * Exercises the settings pages: the older profile editor, the credits list, the feedback form, the
 * about pages, the older and common settings pages, the push and agreement pages, cache clearing
 * and app sharing. Each test opens a ListBrowserActivity from a LaunchActivityManager intent
 * through Mine.open and clicks rows found by their visible text. It then checks either the next
 * started activity (its class, its factory through Mine.factory, or its content URL) or the effect
 * on the stubserver Store, LoginHelper, toasts and dialogs. Server replies arrive asynchronously,
 * so checks poll with TestServers.await.
 */
package com.student.ischool.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.setting.AboutWeDataFactory;
import com.student.ischool.datafactory.setting.AccountSettingDataFactory;
import com.student.ischool.datafactory.setting.PublishSettingDataFactory;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Backend;
import stubserver.Store;

/** The older profile editor, credits, feedback, about, the settings pages, clearing the cache and sharing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Resets through Mine before every test; tests that never call Mine.login expect the
	 * logged-out version of each page.
	 */
	@Before
	public void freshSession() throws Exception {
		Mine.freshSession();
	}

	private static Intent clickRow(ListBrowserActivity a, String text) throws Exception {
		// Gives the click up to 2 s to start an activity, but ignores the wait's result. A click
		// that starts nothing returns null here and fails in the caller's assertion.
		// getNextStartedActivity consumes the intent, so consecutive calls each see their own
		// launch.
		Mine.clickable(Mine.rowWith(a, text), text).performClick();
		TestServers.await(() -> shadowOf(a).peekNextStartedActivity() != null, 2000);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void olderProfileEditorSendsTheEditedNickname() throws Exception {
		Store.User u = Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getLaunchUserInfoEditIntent(Mine.app()), 8);
		// Row 1 holds the nickname field, which must start prefilled with the cached nickname. The
		// save action is the title bar's second right button.
		EditText nickname = (EditText) TestViews.row(a, 1).findViewById(R.id.content);
		assertEquals(Mine.texts(a).toString(), LoginHelper.getInstance(Mine.app()).getUserInfo().nickname, nickname.getText().toString());
		nickname.setText("豆豆妈妈");
		((TitleActionBar) a.getTitleBar()).getRightBtn2().performClick();
		// First the server record must change, then the 完善成功 toast must appear.
		assertTrue(TestServers.await(() -> "豆豆妈妈".equals(u.nickname), 8000));
		assertTrue(TestViews.awaitToast("完善成功", 3000));
	}

	@Test
	public void olderProfileEditorChecksTheNickname() throws Exception {
		Store.User u = Mine.login();
		String before = u.nickname;
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getLaunchUserInfoEditIntent(Mine.app()), 8);
		EditText nickname = (EditText) TestViews.row(a, 1).findViewById(R.id.content);
		// An empty nickname must be refused locally with its own toast, before the taken-name case
		// is tried on the server.
		nickname.setText("");
		((TitleActionBar) a.getTitleBar()).getRightBtn2().performClick();
		assertTrue(TestViews.awaitToast("输入的昵称不能为空", 3000));

		nickname.setText("乐乐妈妈");
		((TitleActionBar) a.getTitleBar()).getRightBtn2().performClick();
		assertTrue(TestViews.awaitToast("昵称已被使用", 8000));
		// After both refusals the stored nickname must still be the one captured before the page
		// opened.
		assertEquals(before, u.nickname);
	}

	@Test
	public void olderProfileEditorOpensItsPickers() throws Exception {
		Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getLaunchUserInfoEditIntent(Mine.app()), 8);
		// Row 3's content starts CitySelectActivity, while row 2's content shows a dialog. The
		// started intent is taken before row 2 is clicked.
		TestViews.row(a, 3).findViewById(R.id.content).performClick();
		Intent city = shadowOf(a).getNextStartedActivity();
		assertEquals("com.student.ischool.activity.CitySelectActivity", city.getComponent().getClassName());
		TestViews.row(a, 2).findViewById(R.id.content).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void creditsListWhatEarnedThem() throws Exception {
		Store.User u = Mine.login();
		// Copies the reason and credit of the sixth credit rule (index 5) into a new credits entry
		// for this user, timestamped now. The list then has one known reason, and the test waits
		// until that text appears on the page.
		Map<String, Object> rule = Store.list("credit_rules").get(5);
		java.util.Map<String, Object> c = new java.util.LinkedHashMap<>();
		c.put("_userid", u.id);
		c.put("reason", rule.get("reason"));
		c.put("credit", rule.get("credit"));
		c.put("time", System.currentTimeMillis());
		Store.list("credits").add(c);
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getLaunchCreditDetailIntent(Mine.app()), 1);
		assertTrue(TestServers.await(() -> Mine.texts(a).toString().contains(String.valueOf(rule.get("reason"))), 8000));
	}

	@Test
	public void feedbackIsSentOnlyWithText() throws Exception {
		Mine.login();
		// The suggestion count is taken first, so the new entry must land exactly at index before,
		// e.g. 3 existing suggestions put it at index 3.
		int before = Store.list("suggestions").size();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getLaunchFeedbackIntent(Mine.app()), 2);
		ImageButton submit = ((TitleActionBar) a.getTitleBar()).getRightBtn2();
		// Submit starts disabled, and typing must enable it; the wait's result is ignored and the
		// assert that follows decides.
		assertFalse(submit.isEnabled());
		EditText text = (EditText) TestViews.row(a, 1).findViewById(R.id.errorcontentedittext);
		text.setText("希望增加更多学校的照片");
		TestServers.await(() -> submit.isEnabled(), 2000);
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertTrue(TestServers.await(() -> Store.list("suggestions").size() == before + 1, 8000));
		assertEquals("希望增加更多学校的照片", Store.list("suggestions").get(before).get("content"));
		assertTrue(TestViews.awaitToast("提交成功", 3000));

		// Clearing the text must disable submit again.
		text.setText("");
		TestServers.await(() -> !submit.isEnabled(), 2000);
		assertFalse(submit.isEnabled());
	}

	@Test
	public void newerFeedbackMenuRowsFollowTheirRoutes() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getFeebackSettingLaunchIntent(Mine.app()), 2);
		// The 纠错勘误 row must open a PublishSettingDataFactory page.
		assertEquals(PublishSettingDataFactory.class.getName(), Mine.factory(clickRow(a, "纠错勘误")));
	}

	@Test
	public void aboutPagesAndTheUpdateCheck() throws Exception {
		ListBrowserActivity old = Mine.open(LaunchActivityManager.getLaunchAboutMeIntent(Mine.app()), 3);
		// The older about page only needs a 软件版本： line; the newer one must have 功能介绍 and a 检查更新
		// row.
		assertTrue(Mine.texts(old).toString(), Mine.texts(old).toString().contains("软件版本："));

		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAboutWeLaunchIntent(Mine.app()), 6);
		assertTrue(Mine.texts(a).contains("功能介绍"));
		Mine.clickable(Mine.rowWith(a, "检查更新"), "检查更新").performClick();
		// The update check counts as made once TestViews.logCount finds at least one versioncode
		// entry.
		assertTrue(TestServers.await(() -> TestViews.logCount("versioncode") > 0, 8000));
	}

	/** The older settings page, opened as the older "my" home's settings button opens it. */
	private static ListBrowserActivity olderSettings() throws Exception {
		// Opens the older home page by its factory name and clicks its title bar's second right
		// button. The launched page must use settingdatafactory.SettingDataFactory, a different
		// class from the setting.SettingDataFactory in ProfileTest.
		ListBrowserActivity home = Mine.open(ListBrowserActivity.getLaunchMeIntent(Mine.app(), null, null,
				com.student.ischool.datafactory.mydatafactory.MyHomePageDataFactory.class.getName(), new java.util.ArrayList<Object>()), 7);
		((TitleActionBar) home.getTitleBar()).getRightBtn2().performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(com.student.ischool.datafactory.settingdatafactory.SettingDataFactory.class.getName(), Mine.factory(open));
		return Mine.open(open, 8);
	}

	@Test
	public void olderSettingsSwitchBetweenLogoutAndLogin() throws Exception {
		Mine.login();
		ListBrowserActivity a = olderSettings();
		// The title bar's right text is the login toggle, and it reads 退出登录 while logged in.
		android.widget.TextView toggle = ((TitleActionBar) a.getTitleBar()).getRightTextView();
		assertEquals("退出登录", toggle.getText().toString());
		// The token is captured before the click so the server's token map can be checked for it
		// afterwards.
		String token = LoginHelper.getInstance(Mine.app()).getTokenInfo().mToken;
		toggle.performClick();
		assertTrue(TestServers.await(() -> !LoginHelper.getInstance(Mine.app()).isLogged(), 8000));
		// One second of looper time lets the label change and the 注销成功 toast land before they are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("登录", toggle.getText().toString());
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginHelper.getInstance(Mine.app()).isLogged());
		assertFalse(Store.TOKENS.containsKey(token));

		// Logged out, the same toggle starts LoginActivity. Logging in again through Mine must
		// turn the label back within 3 s without reopening the page.
		toggle.performClick();
		assertEquals(com.student.ischool.activity.LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Mine.login();
		assertTrue(TestServers.await(() -> "退出登录".equals(toggle.getText().toString()), 3000));
	}

	@Test
	public void olderSettingsRowsAskForLoginWhereTheyNeedIt() throws Exception {
		// Runs without logging in, so the toggle reads 登录 and 积分说明 starts LoginActivity instead of
		// its page.
		ListBrowserActivity a = olderSettings();
		assertEquals("登录", ((TitleActionBar) a.getTitleBar()).getRightTextView().getText().toString());
		assertTrue(Mine.texts(a).containsAll(java.util.Arrays.asList("个人资料", "积分说明", "版本更新", "清除图片缓存")));
		Intent credits = clickRow(a, "积分说明");
		assertEquals(com.student.ischool.activity.LoginActivity.class.getName(), credits.getComponent().getClassName());
		// 关于我们 opens its page without a login, and 版本更新 still makes the version request.
		Intent about = clickRow(a, "关于我们");
		assertEquals(com.student.ischool.datafactory.settingdatafactory.AboutDataFactory.class.getName(), Mine.factory(about));
		Mine.clickable(Mine.rowWith(a, "版本更新"), "版本更新").performClick();
		assertTrue(TestServers.await(() -> TestViews.logCount("versioncode") > 0, 8000));
	}

	@Test
	public void commonSettingsRowsOpenTheirScreensAndLogOut() throws Exception {
		Store.User u = Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getCommonSettingLaunchIntent(Mine.app()), 17);
		assertTrue(Mine.texts(a).contains("退出登录"));
		// Each clickRow consumes one started intent, so the three rows are checked in turn. 推送设置
		// opens a web page whose content URL contains /Message/PushSetting.
		assertEquals(AccountSettingDataFactory.class.getName(), Mine.factory(clickRow(a, "账号设置")));
		assertEquals(AboutWeDataFactory.class.getName(), Mine.factory(clickRow(a, "关于我们")));
		Intent push = clickRow(a, "推送设置");
		assertEquals(BrowserWapActivity.class.getName(), push.getComponent().getClassName());
		assertTrue(ISchoolIntent.getContentUrl(push).contains("/Message/PushSetting"));

		String token = LoginHelper.getInstance(Mine.app()).getTokenInfo().mToken;
		// Logging out from this page must end the local login, finish the activity after a second
		// of looper time and remove the token from the store.
		Mine.clickable(Mine.rowWith(a, "退出登录"), "退出登录").performClick();
		assertTrue(Backend.LOG.toString() + " " + LoginHelper.getInstance(Mine.app()).getTokenInfo().mToken,
				TestServers.await(() -> !LoginHelper.getInstance(Mine.app()).isLogged(), 8000));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
		assertFalse(Store.TOKENS.containsKey(token));
		// A fresh open of the page while logged out must no longer show the 退出登录 row.
		assertFalse(Mine.texts(Mine.open(LaunchActivityManager.getCommonSettingLaunchIntent(Mine.app()), 15)).contains("退出登录"));
	}

	@Test
	public void pushTopicSwitchesAndPushRecord() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getPublishSettingLaunchIntent(Mine.app()), 9);
		// Only row texts are checked on these two pages; the record page must list 推荐攻略 too.
		assertTrue(Mine.texts(a).containsAll(java.util.Arrays.asList("推荐攻略", "学校动态", "邀请推送", "回复推送")));
		ListBrowserActivity record = Mine.open(LaunchActivityManager.getPublishRecordSettingLaunchIntent(Mine.app()), 4);
		assertTrue(Mine.texts(record).contains("推荐攻略"));
	}

	@Test
	public void agreementsOpenTheUserCentrePages() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getContractSettingLaunchIntent(Mine.app()), 3);
		// Agreement rows open BrowserWapActivity, and the ending of the content URL tells which
		// agreement it is.
		Intent privacy = clickRow(a, "隐私协议");
		assertEquals(BrowserWapActivity.class.getName(), privacy.getComponent().getClassName());
		assertTrue(ISchoolIntent.getContentUrl(privacy).endsWith("/Agreement/Privacy"));
		assertTrue(ISchoolIntent.getContentUrl(clickRow(a, "免责声明")).endsWith("/Agreement/Disclaimer"));
	}

	@Test
	public void cooperationMenuRowsFollowTheirRoutes() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getCooperateSettingLaunchIntent(Mine.app()), 3);
		assertTrue(Mine.texts(a).containsAll(java.util.Arrays.asList("学校进驻", "公益合作", "我要当推广员")));
		// Besides listing its three rows, the page must open a PublishSettingDataFactory page from
		// 公益合作.
		assertEquals(PublishSettingDataFactory.class.getName(), Mine.factory(clickRow(a, "公益合作")));
	}

	@Test
	public void clearCacheEmptiesTheCookies() throws Exception {
		// A cookie is set for a test host first. After 清除缓存, CookieManager must return null for
		// that host, so the clear has to reach the WebView cookie store.
		android.webkit.CookieManager.getInstance().setCookie("https://m.school.example", "seen=1");
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getCommonSettingLaunchIntent(Mine.app()), 15);
		Mine.clickable(Mine.rowWith(a, "清除缓存"), "清除缓存").performClick();
		assertTrue(TestViews.awaitToast("清除缓存成功", 3000));
		assertNull(android.webkit.CookieManager.getInstance().getCookie("https://m.school.example"));
	}

	@Test
	public void sharingTheAppAsAPhoneWithoutWeChatOrWeibo() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getCommonSettingLaunchIntent(Mine.app()), 15);
		Mine.clickable(Mine.rowWith(a, "告诉朋友"), "告诉朋友").performClick();
		TestServers.await(() -> ShadowDialog.getLatestDialog() != null, 2000);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertNotNull(menu);
		// The share menu is a dialog whose menulist grid has exactly three entries. Entry 0 is
		// 微信好友, which on this phone shows the not-installed toast and closes the menu.
		GridView grid = (GridView) menu.findViewById(R.id.menulist);
		assertEquals(3, grid.getAdapter().getCount());
		View wechat = grid.getAdapter().getView(0, null, grid);
		Mine.clickable(wechat, "微信好友").performClick();
		assertTrue(TestViews.awaitToast("您还没有安装微信", 3000));
		assertFalse(menu.isShowing());

		Mine.clickable(Mine.rowWith(a, "告诉朋友"), "告诉朋友").performClick();
		// Opening the menu again must create a new dialog, so the wait is for one that differs
		// from the first. Entry 2 is 新浪微博, and its click must close the menu within 2 s.
		TestServers.await(() -> ShadowDialog.getLatestDialog() != menu, 2000);
		Dialog again = ShadowDialog.getLatestDialog();
		GridView grid2 = (GridView) again.findViewById(R.id.menulist);
		Mine.clickable(grid2.getAdapter().getView(2, null, grid2), "新浪微博").performClick();
		TestServers.await(() -> !again.isShowing(), 2000);
		assertFalse(again.isShowing());
	}
}
