package com.student.ischool.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.mine.InterestDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.KeyValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Jobs 68, 70 and 73: the profile with its nickname and interests, choosing interests, and the share route. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Before
	public void freshSession() throws Exception {
		Mine.freshSession();
	}

	/** The tag views of the interest grids, in order. */
	private static List<View> tags(ListBrowserActivity a) {
		List<View> l = new ArrayList<>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			View row = Mine.row(a, i);
			if (row instanceof GridView) {
				GridView g = (GridView) row;
				for (int j = 0; j < g.getAdapter().getCount(); j++) l.add(tagView(g.getAdapter().getView(j, null, g)));
			}
		}
		return l;
	}

	private static View tagView(View v) {
		if (v.getTag() instanceof KeyValue) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View t = tagView(((ViewGroup) v).getChildAt(i));
			if (t != null) return t;
		}
		return null;
	}

	private static List<String> interests(Store.User u) {
		List<String> keys = new ArrayList<>();
		Map<?, ?> interest = (Map<?, ?>) u.extra.get("interest");
		for (Object group : interest.values()) if (group instanceof List) for (Object kv : (List<?>) group)
			if (Boolean.TRUE.equals(((Map<?, ?>) kv).get("selected"))) keys.add(String.valueOf(((Map<?, ?>) kv).get("Key")));
		return keys;
	}

	private static Dialog renameDialog(ListBrowserActivity a) {
		Mine.clickable(Mine.rowWith(a, "昵称"), "昵称").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	@Test
	public void profileShowsTheUserAndRenames() throws Exception {
		Store.User u = Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAccountInfoLaunchIntent(Mine.app()), 9);
		assertTrue(Mine.texts(a).toString(), Mine.texts(a).contains(u.nickname));
		assertTrue(Mine.texts(a).contains(u.mobile));

		Dialog d = renameDialog(a);
		((EditText) d.findViewById(R.id.textfield)).setText("朵朵爸爸");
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
		d.findViewById(R.id.confirmbtn).performClick();
		assertTrue(TestServers.await(() -> "请输入用户昵称".equals(ShadowToast.getTextOfLatestToast()), 3000));
		((EditText) d.findViewById(R.id.textfield)).setText("乐乐妈妈");
		d.findViewById(R.id.confirmbtn).performClick();
		assertTrue(TestServers.await(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(before, u.nickname);
	}

	@Test
	public void profileInterestTagsAreSavedOnTheServer() throws Exception {
		final Store.User u = Mine.login();
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getAccountInfoLaunchIntent(Mine.app()), 9);
		List<View> tags = tags(a);
		assertFalse(tags.isEmpty());
		final KeyValue first = (KeyValue) tags.get(0).getTag();
		boolean was = first.selected;
		tags.get(0).performClick();
		assertTrue(first.Key + " " + u.extra.get("interest") + " " + stubserver.Backend.LOG, TestServers.await(() -> interests(u).contains(first.Key) != was, 8000));
		assertTrue(TestServers.await(() -> first.selected != was, 3000));
	}

	@Test
	public void choosingInterestsSendsTheSelection() throws Exception {
		final Store.User u = Mine.login();
		Intent intent = ListBrowserActivity.getLaunchMeIntent(Mine.app(), null, null, InterestDataFactory.class.getName(), new ArrayList<Object>());
		intent.putExtra("interestinfo", LoginHelper.getInstance(Mine.app()).getUserInfo().interest);
		ListBrowserActivity a = Mine.open(intent, 5);
		List<View> tags = tags(a);
		assertTrue(tags.size() >= 2);
		KeyValue one = (KeyValue) tags.get(0).getTag(), two = (KeyValue) tags.get(tags.size() - 1).getTag();
		if (!one.selected) tags.get(0).performClick();
		if (!two.selected) tags.get(tags.size() - 1).performClick();
		Mine.clickable(Mine.rowWith(a, "生成我的首页"), "生成我的首页").performClick();
		assertTrue(TestServers.await(() -> interests(u).contains(one.Key) && interests(u).contains(two.Key), 8000));
	}

	@Test
	public void shareRouteAsAPhoneWithoutWeChat() throws Exception {
		ListBrowserActivity a = Mine.open(LaunchActivityManager.getContractSettingLaunchIntent(Mine.app()), 3);
		new BrowserLauncher(a).launchBrowser("", "ischool://share?title=%E4%B8%8A%E5%AD%A6%E5%B8%AE&content=hi&url=/school/1&sharetype=1", false);
		assertTrue(TestServers.await(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()), 3000));
		new BrowserLauncher(a).launchBrowser("", "ischool://share?title=t&content=c&url=/school/1", false);
		assertTrue(TestServers.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
	}
}
