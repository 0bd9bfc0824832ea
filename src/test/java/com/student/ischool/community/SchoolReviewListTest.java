/*
 * Checks a school's review list, both as the second tab of the school intro and opened on its own
 * with a filter type. The open helper passes type 0, 1 or 2, and the tests expect these to show
 * all reviews, the good ones and the bad ones. All the tests here run logged out, so no own-review
 * heading appears and the write button leads to login. ReviewDetailTest, PublishReviewTest and
 * UserHomePageTest reuse open.
 */
package com.student.ischool.community;

import static com.student.ischool.community.CommunityTestSupport.contains;
import static com.student.ischool.community.CommunityTestSupport.listTexts;
import static com.student.ischool.community.CommunityTestSupport.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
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

/** The reviews of a school (the intro's second tab), all of them or only the good or the bad ones. */
@RunWith(RobolectricTestRunner.class)
public class SchoolReviewListTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	/** The review tab as the intro host starts it: the host's intent carries the school's name. */
	static ListBrowserActivity open(String schoolId, int type) throws Exception {
		// type is the filter: 0 lists every review of the school, 1 the good ones and 2 the bad
		// ones, going by what the tests below expect.
		Intent intent = LaunchActivityManager.getLaunchScoolCommentIntent(RuntimeEnvironment.getApplication(), schoolId, type);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, "school " + schoolId);
		final ListBrowserActivity a = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		// Fails fast if no row has appeared within five seconds, so callers can read or click rows
		// straight away.
		assertTrue(TestServers.await(() -> listTexts(a).size() > 0, 5000));
		return a;
	}

	@Test
	public void introTabTwoListsTheSchoolsReviews() throws Exception {
		Intent intro = LaunchActivityManager.getLaunchSchoolIntroTabIntent(RuntimeEnvironment.getApplication(), "101", "阳光实验小学");
		final TabBrowserActivity tabs = Robolectric.buildActivity(TabBrowserActivity.class, intro).setup().visible().get();
		// The intro host has exactly two tabs, and index 1 is the review list.
		assertEquals(2, tabs.getTabHost().getAdapter().getCount());
		tabs.getTabHost().setCurrentItem(1);
		// The tab's activity is created lazily and loads over the network, so the wait covers both
		// the type check and the first rows.
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& listTexts(tabs.getCurrentActivity()).size() > 0, 8000));
		List<String> texts = listTexts(tabs.getCurrentActivity());
		assertTrue(contains(texts, "老师很负责"));
		assertTrue(contains(texts, "校舍有点旧"));
		assertTrue(contains(texts, "体育课太少"));
		// This review text belongs to another school, so its absence shows the list is limited to
		// school 101.
		assertFalse(contains(texts, "外语氛围浓厚"));
		assertFalse("no own review when logged out", contains(texts, "我的评价"));
	}

	@Test
	public void goodAndBadTabsSplitByScore() throws Exception {
		List<String> good = listTexts(open("101", 1));
		assertTrue(contains(good, "老师很负责"));
		assertFalse(contains(good, "体育课太少"));
		List<String> bad = listTexts(open("101", 2));
		// The same review never shows in both filtered lists: it is either good or bad here.
		assertTrue(contains(bad, "体育课太少"));
		assertFalse(contains(bad, "老师很负责"));
	}

	@Test
	public void writeButtonGoesThroughTheLoginGate() throws Exception {
		ListBrowserActivity list = open("101", 0);
		titleBar(list).getRightBtn2().performClick();
		// A plain start rather than a start for a result; without a login it goes to LoginActivity
		// instead of the review form.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
