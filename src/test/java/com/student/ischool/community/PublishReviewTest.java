/*
 * Drives the school review form end to end under Robolectric: filling it in and sending it,
 * reopening the same review for editing, refusing an empty one, and keeping an unsent form as a
 * draft. Each test fills the form's fields and rating bars, clicks the title bar's second right
 * button, waits for the activity to finish, and then reads the stored comment rows back through
 * CommunityTestSupport.rows. The edit and draft paths both rebuild the form from an intent
 * captured from another screen, so the values set in the first half of a test are what the second
 * half checks.
 */
package com.student.ischool.community;

import static com.student.ischool.community.CommunityTestSupport.latestToast;
import static com.student.ischool.community.CommunityTestSupport.listTexts;
import static com.student.ischool.community.CommunityTestSupport.rows;
import static com.student.ischool.community.CommunityTestSupport.testUserId;
import static com.student.ischool.community.CommunityTestSupport.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Draft;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.scorefollow.ScoreDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Write a review of a school, edit it, keep it as a draft; an empty review is refused. */
@RunWith(RobolectricTestRunner.class)
public class PublishReviewTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	/**
	 * Builds and resumes the form from the given intent. A new review, an edit and a reopened
	 * draft all go through this same path.
	 */
	private static ListBrowserActivity openForm(Intent intent) {
		return Robolectric.buildActivity(ListBrowserActivity.class, intent).setup().visible().get();
	}

	/**
	 * Each rating id names a container, and the RatingBar is its inner R.id.rating view. The star
	 * count is returned as a float, so half stars such as 3.5 survive the round trip.
	 */
	private static float stars(Activity form, int bar) {
		return ((RatingBar) form.findViewById(bar).findViewById(R.id.rating)).getRating();
	}

	/**
	 * Keeps only top-level reviews by this user for this school. A row stays only if its userid,
	 * taken as a string, matches, its _kind is "evaluation" and its parentid is the empty string.
	 * A null parentid becomes "null" through String.valueOf, so that row is dropped too, as is
	 * every reply.
	 */
	private static List<Map<String, Object>> reviewsBy(String userId, String schoolId) {
		List<Map<String, Object>> l = rows("comments", "_schoolid", schoolId);
		l.removeIf(c -> !userId.equals(String.valueOf(c.get("userid"))) || !"evaluation".equals(c.get("_kind"))
				|| !"".equals(String.valueOf(c.get("parentid"))));
		return l;
	}

	@Test
	public void writesThenEditsAReviewThatListsFirst() throws Exception {
		CommunityTestSupport.login();
		// The school name travels as a separate extra on top of the intent the launcher builds for
		// school 103.
		Intent intent = LaunchActivityManager.getLaunchPublishCommentIntent(RuntimeEnvironment.getApplication(), "103");
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, "school 103");
		final ListBrowserActivity form = openForm(intent);
		// The "doing" status button is what the later check expects to see stored as studystatus
		// 1.
		form.findViewById(R.id.study_status_doing).performClick();
		((RatingBar) form.findViewById(R.id.ratingbar1).findViewById(R.id.rating)).setRating(4);
		((RatingBar) form.findViewById(R.id.ratingbar2).findViewById(R.id.rating)).setRating(5);
		((RatingBar) form.findViewById(R.id.ratingbar3).findViewById(R.id.rating)).setRating(3);
		((EditText) form.findViewById(R.id.course_name)).setText("钢琴");
		((EditText) form.findViewById(R.id.course_price)).setText("200");
		((EditText) form.findViewById(R.id.commentcontent_bottom)).setText("课程安排合理");
		// The result of this wait is not checked. The click that follows only takes effect once
		// the button has become enabled.
		TestServers.await(() -> titleBar(form).getRightBtn2().isEnabled(), 2000);
		titleBar(form).getRightBtn2().performClick();
		// The latest toast is the assertion message, so a refused send fails with the form's own
		// message instead of a bare false.
		boolean done = TestServers.await(form::isFinishing, 5000);
		assertTrue(latestToast(), done);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		List<Map<String, Object>> mine = reviewsBy(testUserId(), "103");
		// Exactly one matching row proves the send created a single top-level review.
		assertEquals(1, mine.size());
		Map<String, Object> review = mine.get(0);
		assertEquals("课程安排合理", review.get("content"));
		assertEquals("钢琴", review.get("coursename"));
		assertEquals(1, ((Number) review.get("studystatus")).intValue());
		assertEquals(200.0, ((Number) review.get("courseprice")).doubleValue(), 0.01);
		// The expected scores are twice a star count set above: 4 stars give 8.0 and 3 stars give
		// 6.0.
		assertEquals(8.0, ((Number) review.get("teachersscore")).doubleValue(), 0.01);
		assertEquals(6.0, ((Number) review.get("hardwarescore")).doubleValue(), 0.01);

		// the list puts the user's own review first; its write button edits that review
		ListBrowserActivity list = SchoolReviewListTest.open("103", 0);
		List<String> texts = listTexts(list);
		// Once logged in, the list's first text is the heading for the user's own review.
		assertEquals("我的评价", texts.get(0));
		assertEquals(1, texts.stream().filter(t -> t.contains("课程安排合理")).count());
		// If the "other reviews" heading were missing, indexOf would return -1 and this check
		// would fail, so it also proves that the heading is present.
		assertTrue(texts.indexOf("其他评价") > texts.indexOf("课程安排合理"));
		titleBar(list).getRightBtn2().performClick();
		// The write button starts the form for a result. The captured intent carries the edit
		// title, which shows it is in edit mode rather than starting a new review.
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("修改点评", edit.getStringExtra("com.zentezo.mm.titletext"));

		final ListBrowserActivity editForm = openForm(edit);
		EditText content = (EditText) editForm.findViewById(R.id.commentcontent_bottom);
		assertEquals("课程安排合理", content.getText().toString());
		// The reopened form must load the stored star counts back into the same three bars.
		assertEquals(4f, stars(editForm, R.id.ratingbar1), 0.01f);
		assertEquals(5f, stars(editForm, R.id.ratingbar2), 0.01f);
		assertEquals(3f, stars(editForm, R.id.ratingbar3), 0.01f);
		content.setText("课程安排合理，老师耐心");
		TestServers.await(() -> titleBar(editForm).getRightBtn2().isEnabled(), 2000);
		titleBar(editForm).getRightBtn2().performClick();
		assertTrue(TestServers.await(editForm::isFinishing, 5000));
		// Still one row after the second send, so editing updates the existing review instead of
		// adding another.
		mine = reviewsBy(testUserId(), "103");
		assertEquals(1, mine.size());
		assertEquals("课程安排合理，老师耐心", mine.get(0).get("content"));
	}

	@Test
	public void anEmptyReviewIsNotSent() throws Exception {
		CommunityTestSupport.login();
		// The count covers every comment row of school 104, replies included, so any insert at all
		// would change it.
		int before = rows("comments", "_schoolid", "104").size();
		final ListBrowserActivity form = openForm(LaunchActivityManager.getLaunchPublishCommentIntent(RuntimeEnvironment.getApplication(), "104"));
		// Enabling the button by hand lets the click reach the form's own empty-content check,
		// whatever the button's enabled state would otherwise be.
		titleBar(form).getRightBtn2().setEnabled(true);
		titleBar(form).getRightBtn2().performClick();
		// The wait's result is ignored. The assertion after it reports the actual toast if the
		// refusal never appears.
		TestServers.await(() -> "评价内容不能为空".equals(latestToast()), 2000);
		assertEquals("评价内容不能为空", latestToast());
		assertEquals(before, rows("comments", "_schoolid", "104").size());
	}

	@Test
	public void backKeepsTheFormAsADraftThatReopensAndPublishes() throws Exception {
		CommunityTestSupport.login();
		Intent intent = LaunchActivityManager.getLaunchPublishCommentIntent(RuntimeEnvironment.getApplication(), "104");
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, "school 104");
		ListBrowserActivity form = openForm(intent);
		((EditText) form.findViewById(R.id.commentcontent_bottom)).setText("草稿里的点评");
		((RatingBar) form.findViewById(R.id.ratingbar2).findViewById(R.id.rating)).setRating(3.5f);
		// Pressing back on a form with content opens a dialog, and its positive button saves the
		// draft and closes the form.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServers.await(form::isFinishing, 2000);
		assertTrue(form.isFinishing());

		// Only comment-type drafts are listed. get(0) needs at least one, so a failed save
		// surfaces here as an exception.
		List<Draft> drafts = ScoreDBHelper.getInstance(form).getDraftList(new int[] {Draft.TYPE_COMMENT});
		Draft draft = drafts.get(0);
		assertEquals("草稿里的点评", draft.content);
		// The draft keeps the school name from the launch extra as its communityname.
		assertEquals("school 104", draft.communityname);

		// the drafts tab reopens it
		Activity tab = CommunityTestSupport.draftTab(0);
		// Draft tab 0 holds review drafts; SpeakTest reads post drafts from tab 1.
		assertTrue(CommunityTestSupport.awaitText(tab, "草稿里的点评"));
		CommunityTestSupport.row(tab, "草稿里的点评").performClick();
		final ListBrowserActivity again = openForm(shadowOf(tab).getNextStartedActivity());
		assertEquals("草稿里的点评", ((EditText) again.findViewById(R.id.commentcontent_bottom)).getText().toString());
		// The half star set before saving must come back unchanged from the draft.
		assertEquals(3.5f, stars(again, R.id.ratingbar2), 0.01f);

		// publishing the reopened draft reviews the school it was written for
		TestServers.await(() -> titleBar(again).getRightBtn2().isEnabled(), 2000);
		titleBar(again).getRightBtn2().performClick();
		boolean done = TestServers.await(again::isFinishing, 5000);
		assertTrue(latestToast(), done);
		List<Map<String, Object>> mine = reviewsBy(testUserId(), "104");
		assertEquals(1, mine.size());
		assertEquals("草稿里的点评", mine.get(0).get("content"));
		// The 3.5 stars given to the second bar are expected to be stored as 7.0, twice the star
		// count.
		assertEquals(7.0, ((Number) mine.get(0).get("teachscore")).doubleValue(), 0.01);
	}
}
