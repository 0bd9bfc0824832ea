/*
 * Covers another user's home page, reached by clicking the avatar on a review in school 101's
 * list. It checks the counts and names the page shows, and follows its reviewed-schools and
 * meetings rows into their lists. The message button's chat id is checked too, and following is
 * checked against the follows rows both logged out and logged in, including a second click that
 * removes the follow.
 */
package com.student.ischool.community;

import static com.student.ischool.community.CommunityTestSupport.awaitText;
import static com.student.ischool.community.CommunityTestSupport.contains;
import static com.student.ischool.community.CommunityTestSupport.listTexts;
import static com.student.ischool.community.CommunityTestSupport.row;
import static com.student.ischool.community.CommunityTestSupport.rows;
import static com.student.ischool.community.CommunityTestSupport.testUserId;
import static com.student.ischool.community.CommunityTestSupport.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Another user's home page, opened from a review's avatar: counts, posts, reviewed schools, follow, message. */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	/**
	 * The avatar is the noterimg view inside the review row. The page counts as loaded once the
	 * reviewed-schools row text appears.
	 */
	private static ListBrowserActivity openFromReview() throws Exception {
		ListBrowserActivity reviews = SchoolReviewListTest.open("101", 0);
		row(reviews, "校舍有点旧").findViewById(R.id.noterimg).performClick();
		Intent intent = shadowOf(reviews).getNextStartedActivity();
		ListBrowserActivity home = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(home, "已经点评的学校"));
		return home;
	}

	/**
	 * True only if some follows row pointing at target has the logged-in test user as its userid.
	 */
	private static boolean follows(String target) {
		for (Map<String, Object> f : rows("follows", "targetid", target))
			if (testUserId().equals(String.valueOf(f.get("userid")))) return true;
		return false;
	}

	@Test
	public void showsTheUserAndOpensTheirReviewedSchools() throws Exception {
		ListBrowserActivity home = openFromReview();
		List<String> texts = listTexts(home);
		assertTrue(contains(texts, "小宇爸爸"));
		// The counts in brackets are part of the row text: two reviewed schools and one meeting.
		assertTrue(contains(texts, "已经点评的学校(2)"));
		assertTrue(contains(texts, "我的家长会(1)"));
		assertTrue(contains(texts, "小升初交流广场"));

		row(home, "已经点评的学校").performClick();
		Intent schools = shadowOf(home).getNextStartedActivity();
		ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class, schools).setup().get();
		assertTrue(awaitText(list, "外语氛围浓厚"));
		// The reviewed-schools list includes the review on school 101 plus one on another school.
		assertTrue(contains(listTexts(list), "校舍有点旧"));

		row(home, "我的家长会").performClick();
		Intent families = shadowOf(home).getNextStartedActivity();
		ListBrowserActivity meetings = Robolectric.buildActivity(ListBrowserActivity.class, families).setup().get();
		assertTrue(awaitText(meetings, "阳光实验小学家长会"));
		// The meetings list shows the parents' meeting, but not the ordinary community that
		// appears on the home page.
		assertTrue(!contains(listTexts(meetings), "小升初交流广场"));

		titleBar(home).getRightBtn2().performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		// The message button opens a chat whose id is the user id that the follows checks use.
		assertEquals("2002", chat.getStringExtra(NetRequestGlobal.EXTRA_CHATID));
	}

	@Test
	public void followsTheUserWhenLoggedIn() throws Exception {
		ListBrowserActivity loggedOut = openFromReview();
		row(loggedOut, "小宇爸爸").findViewById(R.id.attention).performClick();
		// The condition never holds, so this gives a logged-out click up to 500 ms to store
		// anything.
		TestServers.await(() -> false, 500);
		assertTrue(!follows("2002"));

		CommunityTestSupport.login();
		ListBrowserActivity home = openFromReview();
		row(home, "小宇爸爸").findViewById(R.id.attention).performClick();
		// After login, one click creates the follow row and shows the success toast.
		assertTrue(TestServers.await(() -> follows("2002") && "收藏成功".equals(CommunityTestSupport.latestToast()), 5000));
		row(home, "小宇爸爸").findViewById(R.id.attention).performClick();
		// A second click on the same button removes the follow again.
		assertTrue(TestServers.await(() -> !follows("2002"), 5000));
	}
}
