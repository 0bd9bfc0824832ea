/*
 * Checks the family section: its tab activity has exactly two pages, and each page lists only its
 * own kind of community. A second test sends an ACTION_FAMILYSTATUS broadcast directly, with no
 * server call, and checks that the square's list turns on the join button of the matching row.
 */
package com.student.ischool.community;

import static com.student.ischool.community.CommunityTestSupport.contains;
import static com.student.ischool.community.CommunityTestSupport.listTexts;
import static com.student.ischool.community.CommunityTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.CommunityDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The family section's two tabs, the community square and the parents' meetings; a join elsewhere marks the row. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTabsTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	/**
	 * Switches to the tab and waits up to 8 seconds until its page is a list activity that shows
	 * at least one row.
	 */
	private static Activity page(final TabBrowserActivity tabs, int index) throws Exception {
		tabs.getTabHost().setCurrentItem(index);
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& listTexts(tabs.getCurrentActivity()).size() > 0, 8000));
		return tabs.getCurrentActivity();
	}

	@Test
	public void squareAndParentsMeetingTabsListTheirCommunities() throws Exception {
		Intent intent = LaunchActivityManager.getLaunchFamilyTabIntent(RuntimeEnvironment.getApplication());
		TabBrowserActivity tabs = Robolectric.buildActivity(TabBrowserActivity.class, intent).setup().visible().get();
		// Two tabs, with their titles checked by index 0 and 1.
		assertEquals(2, tabs.getTabHost().getAdapter().getCount());
		assertEquals("社区广场", String.valueOf(tabs.getTabHost().getAdapter().getPageTitle(0)));
		assertEquals("家长会", String.valueOf(tabs.getTabHost().getAdapter().getPageTitle(1)));

		List<String> square = listTexts(page(tabs, 0));
		assertTrue(contains(square, "小升初交流广场"));
		assertTrue(contains(square, "兴趣班推荐"));
		// The square must hold no meeting and the meetings tab no square community, so each tab
		// filters by kind.
		assertFalse(contains(square, "家长会"));

		List<String> meetings = listTexts(page(tabs, 1));
		assertTrue(contains(meetings, "阳光实验小学家长会"));
		assertTrue(contains(meetings, "南山外国语家长会"));
		assertFalse(contains(meetings, "小升初交流广场"));
	}

	@Test
	public void aJoinBroadcastMarksTheRow() throws Exception {
		Intent intent = LaunchActivityManager.getLaunchCommunityIntent(RuntimeEnvironment.getApplication());
		final ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(CommunityTestSupport.awaitText(list, "兴趣班推荐"));
		// Before any broadcast, this row's join button is hidden.
		assertEquals(View.GONE, row(list, "兴趣班推荐").findViewById(R.id.joinbtn).getVisibility());

		Intent joined = new Intent(CommunityDataFactory.ACTION_FAMILYSTATUS);
		// The id 305 and isfamily true mark this community as joined.
		joined.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, "305");
		joined.putExtra("isfamily", true);
		list.sendBroadcast(joined);
		// The condition never holds, so this only waits out the 200 ms for the broadcast to be
		// delivered.
		TestServers.await(() -> false, 200);
		// The row is rebuilt from the adapter, so it reflects the state the broadcast changed.
		assertEquals(View.VISIBLE, row(list, "兴趣班推荐").findViewById(R.id.joinbtn).getVisibility());
	}
}
