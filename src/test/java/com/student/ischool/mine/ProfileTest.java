/*
 * Drives the account profile screen under Robolectric against the stubserver backend. Most tests
 * log in a Store.User, open a ListBrowserActivity from a launch intent through Mine.open, and
 * click real views. They then poll with TestServers.await until the change shows both in the Store
 * user record and in LoginHelper's cached user info. Interest tags are found by walking grid rows
 * for the views whose tag is a KeyValue, and the server-side selection is read back from the
 * user's extra map. The avatar tests go through the album menu and answer the picker with
 * receiveResult.
 */
package com.student.ischool.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.mine.InterestDataFactory;
import com.student.ischool.datafactory.mine.MineInfoDataFactory;
import com.student.ischool.datafactory.setting.SettingDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.KeyValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The profile with its nickname and interests, choosing interests, and the share route. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Resets through Mine before every test, and each test logs in itself when it needs a user, so
	 * one test's nickname, interest or avatar changes are not relied on by the next.
	 */
	@Before
	public void freshSession() throws Exception {
		Mine.freshSession();
	}

	/** The tag views of the interest grids, in order. */
	private static List<View> tags(ListBrowserActivity a) {
		// Walks every adapter row and keeps only GridView rows. For each grid cell it asks the
		// adapter for a fresh view (convertView null) and reduces it to the view carrying the
		// KeyValue. The result keeps adapter order, so index 0 is the first tag of the first grid.
		List<View> l = new ArrayList<>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			View row = TestViews.row(a, i);
			if (row instanceof GridView) {
				GridView g = (GridView) row;
				for (int j = 0; j < g.getAdapter().getCount(); j++) l.add(tagView(g.getAdapter().getView(j, null, g)));
			}
		}
		return l;
	}

	private static View tagView(View v) {
		// Depth-first search: returns v itself when its tag is a KeyValue, otherwise the first
		// match among its descendants in child order, or null when nothing in the subtree carries
		// one.
		if (v.getTag() instanceof KeyValue) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View t = tagView(((ViewGroup) v).getChildAt(i));
			if (t != null) return t;
		}
		return null;
	}

	private static List<String> interests(Store.User u) {
		List<String> keys = new ArrayList<>();
		// Reads the server record: extra["interest"] is a map whose List values hold entry maps,
		// and non-list values are skipped. A key counts only when its "selected" value is
		// Boolean.TRUE, so a missing or non-Boolean value counts as unselected. Keys from all
		// lists go into one list.
		Map<?, ?> interest = (Map<?, ?>) u.extra.get("interest");
		for (Object group : interest.values()) if (group instanceof List) for (Object kv : (List<?>) group)
			if (Boolean.TRUE.equals(((Map<?, ?>) kv).get("selected"))) keys.add(String.valueOf(((Map<?, ?>) kv).get("Key")));
		return keys;
	}

	private static Dialog renameDialog(ListBrowserActivity a) {
		// Clicks the row whose text is 昵称 and takes the most recently shown dialog; the assert
		// fails the test here rather than handing null to the caller.
		Mine.clickable(Mine.rowWith(a, "昵称"), "昵称").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	@Test
	public void profileShowsTheUserAndRenames() throws Exception {
		Store.User u = Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAccountInfoLaunchIntent(Mine.app()), 9);
		// The message lists every text on the page, so a missing nickname shows what was rendered
		// instead.
		assertTrue(Mine.texts(a).toString(), Mine.texts(a).contains(u.nickname));
		assertTrue(Mine.texts(a).contains(u.mobile));

		Dialog d = renameDialog(a);
		((EditText) d.findViewById(R.id.textfield)).setText("朵朵爸爸");
		// The rename is asynchronous, so there are two separate waits: first the server record
		// must change (up to 8 s), then LoginHelper's cached user info must catch up (up to 3 s).
		d.findViewById(R.id.confirmbtn).performClick();
		assertTrue(TestServers.await(() -> "朵朵爸爸".equals(u.nickname), 8000));
		assertTrue(TestServers.await(() -> "朵朵爸爸".equals(LoginHelper.getInstance(Mine.app()).getUserInfo().nickname), 3000));
	}

	@Test
	public void profileRenameChecksTheName() throws Exception {
		Store.User u = Mine.login();
		String before = u.nickname;
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAccountInfoLaunchIntent(Mine.app()), 9);
		Dialog d = renameDialog(a);
		((EditText) d.findViewById(R.id.textfield)).setText("");
		// An empty name must be refused locally with the 请输入用户昵称 toast before anything reaches the
		// server.
		d.findViewById(R.id.confirmbtn).performClick();
		assertTrue(TestViews.awaitToast("请输入用户昵称", 3000));
		((EditText) d.findViewById(R.id.textfield)).setText("乐乐妈妈");
		// 乐乐妈妈 is expected to be refused by the server as already used, so the toast appears and
		// the stored nickname stays as it was before the test.
		d.findViewById(R.id.confirmbtn).performClick();
		assertTrue(TestViews.awaitToast("昵称已被使用", 8000));
		assertEquals(before, u.nickname);
	}

	@Test
	public void profileInterestTagsAreSavedOnTheServer() throws Exception {
		final Store.User u = Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAccountInfoLaunchIntent(Mine.app()), 9);
		List<View> tags = tags(a);
		assertFalse(tags.isEmpty());
		final KeyValue first = (KeyValue) tags.get(0).getTag();
		// Records the tag's starting state, so the test passes whether the first tag began
		// selected or not: the click must flip it.
		boolean was = first.selected;
		tags.get(0).performClick();
		// Waits until the server's selection for this key differs from the starting state, then
		// requires the local KeyValue to flip as well. On failure the message dumps the key, the
		// stored interests and the backend log.
		assertTrue(first.Key + " " + u.extra.get("interest") + " " + stubserver.Backend.LOG, TestServers.await(() -> interests(u).contains(first.Key) != was, 8000));
		assertTrue(TestServers.await(() -> first.selected != was, 3000));
	}

	@Test
	public void choosingInterestsSendsTheSelection() throws Exception {
		final Store.User u = Mine.login();
		// Opens the interest chooser directly: the factory class name picks the page, and the
		// cached user's interest data is passed under "interestinfo".
		Intent intent = ListBrowserActivity.getLaunchMeIntent(Mine.app(), null, null, InterestDataFactory.class.getName(), new ArrayList<Object>());
		intent.putExtra("interestinfo", LoginHelper.getInstance(Mine.app()).getUserInfo().interest);
		ListBrowserActivity a = Mine.open(intent, 5);
		List<View> tags = tags(a);
		assertTrue(tags.size() >= 2);
		KeyValue one = (KeyValue) tags.get(0).getTag(), two = (KeyValue) tags.get(tags.size() - 1).getTag();
		// Only unselected tags are clicked, because clicking a selected one would deselect it.
		// After both lines the first and last tags are selected whatever their start state.
		if (!one.selected) tags.get(0).performClick();
		if (!two.selected) tags.get(tags.size() - 1).performClick();
		Mine.clickable(Mine.rowWith(a, "生成我的首页"), "生成我的首页").performClick();
		// Passes once both keys are among the server's selected keys; other keys may be selected
		// as well.
		assertTrue(TestServers.await(() -> interests(u).contains(one.Key) && interests(u).contains(two.Key), 8000));
	}

	@Test
	public void shareRouteAsAPhoneWithoutWeChat() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getContractSettingLaunchIntent(Mine.app()), 3);
		new BrowserLauncher(a).launchBrowser("", "ischool://share?title=%E4%B8%8A%E5%AD%A6%E5%B8%AE&content=hi&url=/school/1&sharetype=1", false);
		assertTrue(TestViews.awaitToast("您还没有安装微信", 3000));
		new BrowserLauncher(a).launchBrowser("", "ischool://share?title=t&content=c&url=/school/1", false);
		assertTrue(TestServers.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
	}

	/** The profile as the 我的 tab's header opens it (ischool://accountinfo). */
	private static ListBrowserActivity profileFromTheMineTab() throws Exception {
		// Builds the real home screen, switches its tab host to index 3 and drains the main
		// looper, so the tab's fragment is attached before the fragment list is scanned.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.getTabHost().setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListBrowserFragment tab = null;
		// The tab is identified by its data factory type, not by position; if several fragments
		// match, the last one wins.
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof ListBrowserFragment && ((ListBrowserFragment) f).getDataFactory() instanceof SettingDataFactory) tab = (ListBrowserFragment) f;
		assertNotNull(tab);
		final AbsListView list = tab.getAbsListView();
		// Waits for the tab's list to hold more than two rows before treating row 0 as the header
		// that opens the profile.
		assertTrue(TestServers.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 8000));
		// The click is recorded as a started activity on the home shadow. Its factory must be
		// MineInfoDataFactory, and the same intent is then opened for real.
		list.getAdapter().getView(0, null, list).performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(MineInfoDataFactory.class.getName(), Mine.factory(profile));
		return Mine.open(profile, 9);
	}

	/** Taps the avatar row and the menu's album entry; returns the picker's intent. */
	private static Intent pickAvatar(ListBrowserActivity a) {
		// Each click is followed by idling the main looper, so the menu dialog and then the picker
		// launch have run before they are looked up.
		Mine.clickable(Mine.rowWith(a, "头像"), "头像").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		Mine.clickable(menu.getAdapter().getView(0, null, menu), "打开相册").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The picker must be started for a result with request code 18. The returned intent is
		// what receiveResult needs to deliver an answer to that same request.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("the picker opens", pick);
		assertEquals(18, pick.requestCode);
		return pick.intent;
	}

	@Test
	public void avatarPickedOnTheProfileIsUploaded() throws Exception {
		final Store.User u = Mine.login();
		final String before = u.headImgUrl;
		final ListBrowserActivity a = profileFromTheMineTab();
		// Writes a real 60×40 JPEG into the app's image directory so the picked file decodes as a
		// picture, then answers the picker with RESULT_OK and a file URI.
		File picture = new File(StorageSelector.getInstance().getImgDirectory(), "avatar.jpg");
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff33aa66);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(pickAvatar(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Success has three steps in order: the server's headImgUrl changes from its old value,
		// LoginHelper's cached user takes the same URL, then list item 1 shows it.
		assertTrue("uploaded", TestServers.await(() -> u.headImgUrl != null && !u.headImgUrl.equals(before), 8000));
		assertTrue(TestServers.await(() -> u.headImgUrl.equals(LoginHelper.getInstance(Mine.app()).getUserInfo().headImgUrl), 3000));
		assertTrue(TestServers.await(() -> {
			// The displayed URL is read by reflection from the item's mSetting field and that
			// object's rightimgurl field.
			Object setting = ReflectionHelpers.getField(a.getListAdapter().getItem(1), "mSetting");
			return u.headImgUrl.equals(ReflectionHelpers.getField(setting, "rightimgurl"));
		}, 3000));
	}

	@Test
	public void avatarIsNotSentForACancelledPickOrAFileThatIsNoPicture() throws Exception {
		final Store.User u = Mine.login();
		final String before = u.headImgUrl;
		final int requests;
		// Counts the backend log under its lock before anything happens, so only this test's
		// requests are searched later.
		synchronized (stubserver.Backend.LOG) { requests = stubserver.Backend.LOG.size(); }
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAccountInfoLaunchIntent(Mine.app()), 9);
		// A cancelled pick answers with no data intent.
		shadowOf(a).receiveResult(pickAvatar(a), Activity.RESULT_CANCELED, null);
		// The .jpg file holds plain text, so it cannot be decoded as a picture.
		File text = new File(StorageSelector.getInstance().getImgDirectory(), "notes.jpg");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		shadowOf(a).receiveResult(pickAvatar(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		// Uses assertFalse on the wait: no UploadHeadImg request may appear in the new part of the
		// log during the whole 1.5 s, and the stored URL must stay the same.
		assertFalse(TestServers.await(() -> {
			synchronized (stubserver.Backend.LOG) {
				return stubserver.Backend.LOG.subList(requests, stubserver.Backend.LOG.size()).toString().contains("UploadHeadImg");
			}
		}, 1500));
		assertEquals(before, u.headImgUrl);
	}
}
