/*
 * Follows a community's post list into one post and its numbered floors, then replies to that post
 * through SpeakActivity. The community list is started with an id and a second value, a row click
 * yields the post detail intent, and that intent is built again after replying so the new floor is
 * loaded. Replies are verified in the comments rows by parent id and by the logged-in user.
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
import android.view.View;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.SpeakActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A post opened from its community (started as the ischool://community_detail route does, by id), with its replies floor by floor; replying to it. */
@RunWith(RobolectricTestRunner.class)
public class SpeakDetailTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	@Test
	public void showsThePostWithItsFloorsAndTakesAReply() throws Exception {
		CommunityTestSupport.login();
		// Community 303 is opened with a second argument of "1". The untitled-post test below
		// passes "0" for community 301.
		Intent community = LaunchActivityManager.getLaunchCommunityDetailIntent(RuntimeEnvironment.getApplication(), "303", "1");
		ListBrowserActivity posts = Robolectric.buildActivity(ListBrowserActivity.class, community).setup().get();
		assertTrue(awaitText(posts, "小升初面试准备"));
		// The post button is expected to become visible only after the community's data has been
		// read.
		assertEquals("the post button shows once the community is read", View.VISIBLE, titleBar(posts).getRightBtn2().getVisibility());
		row(posts, "小升初面试准备").performClick();
		Intent intent = shadowOf(posts).getNextStartedActivity();
		// The post detail intent carries the community id under the school-id extra.
		assertEquals("303", intent.getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID));

		final ListBrowserActivity detail = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(detail, "多练习自我介绍"));
		List<String> texts = listTexts(detail);
		assertTrue(contains(texts, "楼主"));
		assertTrue(contains(texts, "还要注意仪态"));
		assertTrue(contains(texts, "2楼"));

		titleBar(detail).getRightBtn2().performClick();
		Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SpeakActivity.class.getName(), reply.getComponent().getClassName());
		// 501 is the id of the opened post, and the reply is sent as its child.
		assertEquals("501", reply.getStringExtra(NetRequestGlobal.EXTRA_PARENTID));
		final SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, reply).setup().get();
		((EditText) speak.findViewById(R.id.content_edit)).setText("谢谢分享");
		titleBar(speak).getRightBtn2().performClick();
		boolean done = TestServers.await(speak::isFinishing, 5000);
		assertTrue(CommunityTestSupport.latestToast(), done);

		// The loop keeps the last reply by the test user under 501. If there is none, mine stays
		// null and the next line fails with a NullPointerException.
		Map<String, Object> mine = null;
		for (Map<String, Object> c : rows("comments", "parentid", "501"))
			if (testUserId().equals(String.valueOf(c.get("userid")))) mine = c;
		assertEquals("谢谢分享", mine.get("content"));
		// The reply is tied to the community it was written in as well as to its parent post.
		assertEquals("303", String.valueOf(mine.get("communityid")));
	}

	/** A post without a title (a school review in its parents' meeting) shows as 楼主 and its first reply as 1楼. */
	@Test
	public void anUntitledPostIsTheOriginalFloor() throws Exception {
		CommunityTestSupport.login();
		Intent community = LaunchActivityManager.getLaunchCommunityDetailIntent(RuntimeEnvironment.getApplication(), "301", "0");
		ListBrowserActivity posts = Robolectric.buildActivity(ListBrowserActivity.class, community).setup().get();
		assertTrue(awaitText(posts, "老师很负责"));
		row(posts, "老师很负责").performClick();
		Intent intent = shadowOf(posts).getNextStartedActivity();
		ListBrowserActivity detail = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(detail, "老师很负责"));
		titleBar(detail).getRightBtn2().performClick();
		SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		((EditText) speak.findViewById(R.id.content_edit)).setText("同意");
		titleBar(speak).getRightBtn2().performClick();
		assertTrue(CommunityTestSupport.latestToast(), TestServers.await(speak::isFinishing, 5000));

		// Rebuilding from the same detail intent reloads the floors, this time including the reply
		// just sent.
		ListBrowserActivity again = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(again, "同意"));
		List<String> floors = listTexts(again);
		// "楼主" does not end in "楼", so it needs its own equality check to survive the filter
		// alongside the numbered floors.
		floors.removeIf(t -> !t.endsWith("楼") && !t.equals("楼主"));
		// subList(0, 2) throws if fewer than two floor labels remain, so missing floors also fail
		// here.
		assertEquals(Arrays.asList("楼主", "1楼"), floors.subList(0, 2));
	}
}
