/*
 * Checks the community detail screen, reached the way a user reaches it: the square's list is
 * opened, a row is clicked, and the intent Robolectric records is used to build the detail
 * activity. Joining is checked through the "members" rows of the store and through the last
 * ACTION_FAMILYSTATUS broadcast, and navigation through the activities the screen starts for a
 * result. The sort-popup test finds the popup's list by scanning every root view the window
 * manager holds. Each test starts from a fresh session.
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
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.SpeakActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.CommunityDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** A community opened from the square: its card and posts, join and leave, then post in it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailTest {
	/**
	 * Runs before each test, so a login or join in one test does not leak into the next.
	 */
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	private static ListBrowserActivity openFromSquare(String title) throws Exception {
		Intent intent = LaunchActivityManager.getLaunchCommunityIntent(RuntimeEnvironment.getApplication());
		ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(list, title));
		row(list, title).performClick();
		// Takes the intent the row click started and builds the detail activity from it.
		Intent detail = shadowOf(list).getNextStartedActivity();
		ListBrowserActivity a = Robolectric.buildActivity(ListBrowserActivity.class, detail).setup().get();
		// The detail shows the community's own card as a row with its title.
		assertTrue(awaitText(a, title));
		return a;
	}

	private static boolean member(String communityId) {
		// Compares through String.valueOf, so the stored user id matches whatever type it is held
		// as.
		for (Map<String, Object> m : rows("members", "communityid", communityId))
			if (testUserId().equals(String.valueOf(m.get("userid")))) return true;
		return false;
	}

	/** The join state broadcast the detail sent last, or null. */
	private static Intent statusBroadcast() {
		Intent status = null;
		// Keeps overwriting the result, so the last matching broadcast is returned.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (CommunityDataFactory.ACTION_FAMILYSTATUS.equals(b.getAction())) status = b;
		return status;
	}

	@Test
	public void joinsPostsAndLeaves() throws Exception {
		CommunityTestSupport.login();
		final ListBrowserActivity detail = openFromSquare("小升初交流广场");
		List<String> texts = listTexts(detail);
		assertTrue(contains(texts, "小升初面试准备"));
		// The post button is visible even before joining; what it does depends on membership.
		assertEquals(View.VISIBLE, titleBar(detail).getRightBtn2().getVisibility());

		// not a member yet: the post button only hints
		shadowOf(detail).clearNextStartedActivities();
		titleBar(detail).getRightBtn2().performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivityForResult());

		row(detail, "小升初交流广场").findViewById(R.id.joinbtn).performClick();
		// Waits for the broadcast, then checks that the server really recorded the membership.
		assertTrue(TestServers.await(() -> statusBroadcast() != null, 5000));
		assertTrue(member("303"));
		Intent status = statusBroadcast();
		assertEquals("303", status.getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID));
		assertTrue(status.getBooleanExtra("isfamily", false));

		// Once joined, the same button opens SpeakActivity for a result.
		titleBar(detail).getRightBtn2().performClick();
		Intent speak = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SpeakActivity.class.getName(), speak.getComponent().getClassName());
		assertEquals("303", speak.getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID));
		assertEquals("小升初交流广场", speak.getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME));
		// The default of true means this passes only if the extra is present and set to false.
		assertFalse(speak.getBooleanExtra("isfamily", true));

		// The join button toggles, so a second click leaves; the wait ends once the membership row
		// is gone.
		row(detail, "小升初交流广场").findViewById(R.id.joinbtn).performClick();
		assertTrue(TestServers.await(() -> !member("303"), 5000));
	}

	@Test
	public void theSortPopupOfAParentsMeetingShowsOnlyItsReviews() throws Exception {
		Intent intent = LaunchActivityManager.getLaunchFamilyIntent(RuntimeEnvironment.getApplication());
		ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().get();
		assertTrue(awaitText(list, "阳光实验小学家长会"));
		row(list, "阳光实验小学家长会").performClick();
		Intent family = shadowOf(list).getNextStartedActivity();
		// Built visible, unlike openFromSquare, which only sets the activity up.
		final ListBrowserActivity detail = Robolectric.buildActivity(ListBrowserActivity.class, family).setup().visible().get();
		assertTrue(awaitText(detail, "运动会报名"));
		assertTrue(contains(listTexts(detail), "老师很负责"));

		titleBar(detail).getCenterBar().performClick();
		ListView menu = null;
		// The popup's list is any list whose root is not the detail's own window; the last one
		// found is used.
		for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
			ListView l = CommunityTestSupport.findList(root);
			if (l != null && root != detail.getWindow().getDecorView()) menu = l;
		}
		assertEquals(3, menu.getAdapter().getCount());
		// The third entry (index 2) is the one that shows only reviews.
		TextView onlyReviews = (TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.menutext);
		assertEquals("只看点评", onlyReviews.getText().toString());
		onlyReviews.performClick();
		// After filtering, the post is gone while both reviews remain.
		assertTrue(TestServers.await(() -> !contains(listTexts(detail), "运动会报名") && contains(listTexts(detail), "老师很负责"), 5000));
		assertTrue(contains(listTexts(detail), "体育课太少"));
	}

	@Test
	public void joiningNeedsLogin() throws Exception {
		ListBrowserActivity detail = openFromSquare("幼升小话题");
		row(detail, "幼升小话题").findViewById(R.id.joinbtn).performClick();
		// Without a login, clicking join sends the user to LoginActivity for a result instead of
		// joining.
		Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.student.ischool.activity.LoginActivity", next.getComponent().getClassName());
	}
}
