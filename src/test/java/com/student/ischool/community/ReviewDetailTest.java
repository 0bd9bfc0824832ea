/*
 * Opens a single review from a school's review list and exercises its title bar. The first right
 * button collects the review and the second starts SpeakActivity to reply. A collection is checked
 * in the collections rows and a reply in the comments rows keyed by the review's id. A reopened
 * detail must then show the reply. Logged out, the collect button leads to the login screen and
 * stores nothing.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.SpeakActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A review opened from the school's review list, with its replies; collect it and reply to it. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDetailTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	/**
	 * Goes through the full list for the school, clicks the row showing the review text, and
	 * builds the detail from the intent that click started. The method returns only after the
	 * detail itself shows the same text.
	 */
	private static ListBrowserActivity openFromList(String schoolId, String reviewText) throws Exception {
		ListBrowserActivity list = SchoolReviewListTest.open(schoolId, 0);
		row(list, reviewText).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		final ListBrowserActivity detail = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(detail, reviewText));
		return detail;
	}

	@Test
	public void collectsAndRepliesToAReview() throws Exception {
		CommunityTestSupport.login();
		final ListBrowserActivity detail = openFromList("101", "校舍有点旧");

		// Collecting happens only after the first right button turns enabled, so the test waits
		// for that before clicking.
		assertTrue(TestServers.await(() -> titleBar(detail).getRightBtn1().isEnabled(), 2000));
		titleBar(detail).getRightBtn1().performClick();
		// The collection row is keyed by contentid 402. This is the same id that the reply intent
		// below carries as its parent.
		assertTrue(TestServers.await(() -> !rows("collections", "contentid", "402").isEmpty(), 5000));
		Map<String, Object> collected = rows("collections", "contentid", "402").get(0);
		assertEquals(testUserId(), String.valueOf(collected.get("userid")));

		titleBar(detail).getRightBtn2().performClick();
		Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SpeakActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("402", reply.getStringExtra(NetRequestGlobal.EXTRA_PARENTID));
		final SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, reply).setup().get();
		EditText title = (EditText) speak.findViewById(R.id.title_edit);
		// The reply title is filled in from the review's author and locked, so only the content
		// can be typed.
		assertEquals("回复楼主小宇爸爸", title.getText().toString());
		assertFalse(title.isEnabled());
		((EditText) speak.findViewById(R.id.content_edit)).setText("同意，教学确实不错");
		titleBar(speak).getRightBtn2().performClick();
		assertTrue(TestServers.await(speak::isFinishing, 5000));

		List<Map<String, Object>> replies = rows("comments", "parentid", "402");
		// One reply under 402 means the send added a single child row rather than a new top-level
		// review.
		assertEquals(1, replies.size());
		assertEquals(testUserId(), String.valueOf(replies.get(0).get("userid")));

		// A freshly built detail must load the new reply from the stored rows.
		ListBrowserActivity again = openFromList("101", "校舍有点旧");
		assertTrue(awaitText(again, "同意，教学确实不错"));
	}

	@Test
	public void collectingNeedsLogin() throws Exception {
		ListBrowserActivity detail = openFromList("101", "老师很负责");
		// This review's detail shows the original-poster floor label.
		assertTrue(contains(listTexts(detail), "楼主"));
		titleBar(detail).getRightBtn1().performClick();
		// Without a login, the collect button starts the login screen for a result instead of
		// collecting.
		Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.student.ischool.activity.LoginActivity", next.getComponent().getClassName());
		assertTrue(rows("collections", "contentid", "401").isEmpty());
	}
}
