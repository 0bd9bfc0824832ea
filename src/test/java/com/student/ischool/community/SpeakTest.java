/*
 * Exercises SpeakActivity, the form for posting in a community, which is opened through the
 * launcher with a community id and a flag. With the flag set, a sync button appears, and sending
 * then also stores a school review for the meeting's school. The tests cover a normal post, the
 * order of the empty-title and empty-content checks, that sync path, and keeping an unsent form as
 * a draft that the drafts tab reopens. Results are read back from the comments rows and from
 * ScoreDBHelper's draft store.
 */
package com.student.ischool.community;

import static com.student.ischool.community.CommunityTestSupport.latestToast;
import static com.student.ischool.community.CommunityTestSupport.rows;
import static com.student.ischool.community.CommunityTestSupport.testUserId;
import static com.student.ischool.community.CommunityTestSupport.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.SpeakActivity;
import com.student.ischool.data.Draft;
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

/** Write a post in a community (with a picture-less form), sync a school review from a parents' meeting, keep a draft. */
@RunWith(RobolectricTestRunner.class)
public class SpeakTest {
	@Before
	public void freshSession() throws Exception {
		TestViews.freshSession();
	}

	/**
	 * family is the launcher's flag; with true the form offers to sync a school review. The
	 * display name is added as a separate extra.
	 */
	private static SpeakActivity open(String communityId, String name, boolean family) {
		Intent intent = LaunchActivityManager.getLaunchSpeakIntent(RuntimeEnvironment.getApplication(), communityId, family);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, name);
		return Robolectric.buildActivity(SpeakActivity.class, intent).setup().visible().get();
	}

	/**
	 * Top-level posts by the user in a community. The parentid check works as in
	 * PublishReviewTest: only an empty string passes, and a null turns into "null" and is dropped.
	 */
	private static List<Map<String, Object>> postsBy(String userId, String communityId) {
		List<Map<String, Object>> l = rows("comments", "communityid", communityId);
		l.removeIf(c -> !userId.equals(String.valueOf(c.get("userid"))) || !"".equals(String.valueOf(c.get("parentid"))));
		return l;
	}

	@Test
	public void postsInACommunity() throws Exception {
		CommunityTestSupport.login();
		final SpeakActivity speak = open("304", "幼升小话题", false);
		// Without the family flag the sync button is gone, not just hidden, so it takes no layout
		// space.
		assertEquals(View.GONE, speak.findViewById(R.id.syncomment_btn).getVisibility());
		((EditText) speak.findViewById(R.id.title_edit)).setText("入学材料");
		((EditText) speak.findViewById(R.id.content_edit)).setText("需要准备哪些证明？");
		titleBar(speak).getRightBtn2().performClick();
		boolean done = TestServers.await(speak::isFinishing, 5000);
		assertTrue(latestToast(), done);
		// A successful send finishes with RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(speak).getResultCode());
		List<Map<String, Object>> mine = postsBy(testUserId(), "304");
		assertEquals(1, mine.size());
		assertEquals("入学材料", mine.get(0).get("title"));
		assertEquals("需要准备哪些证明？", mine.get(0).get("content"));
	}

	@Test
	public void aPostNeedsTitleAndText() throws Exception {
		CommunityTestSupport.login();
		SpeakActivity speak = open("305", "兴趣班推荐", false);
		titleBar(speak).getRightBtn2().performClick();
		// The condition never holds, so this only lets up to 100 ms pass for the toast to show.
		TestServers.await(() -> false, 100);
		// With both fields empty, the title message comes first, so the title is checked before
		// the content.
		assertEquals(speak.getString(R.string.comment_title_empty_tip), latestToast());
		((EditText) speak.findViewById(R.id.title_edit)).setText("只有标题");
		titleBar(speak).getRightBtn2().performClick();
		TestServers.await(() -> false, 100);
		assertEquals(speak.getString(R.string.comment_content_empty_tip), latestToast());
		// Neither refused send left a post behind.
		assertTrue(postsBy(testUserId(), "305").isEmpty());
	}

	@Test
	public void aParentsMeetingPostCanReviewTheSchool() throws Exception {
		CommunityTestSupport.login();
		final SpeakActivity speak = open("302", "南山外国语家长会", true);
		View sync = speak.findViewById(R.id.syncomment_btn);
		assertEquals(View.VISIBLE, sync.getVisibility());
		// Clicking sync reveals the extra bar holding the study status buttons and rating bars.
		sync.performClick();
		assertEquals(View.VISIBLE, speak.findViewById(R.id.synbar).getVisibility());
		// "Done" is expected to be stored as studystatus 2, where PublishReviewTest's "doing"
		// gives 1.
		speak.findViewById(R.id.study_status_done).performClick();
		((RatingBar) speak.findViewById(R.id.ratingbar1).findViewById(R.id.rating)).setRating(5);
		((EditText) speak.findViewById(R.id.title_edit)).setText("开放日见闻");
		((EditText) speak.findViewById(R.id.content_edit)).setText("图书馆很大");
		titleBar(speak).getRightBtn2().performClick();
		boolean done = TestServers.await(speak::isFinishing, 5000);
		assertTrue(latestToast(), done);

		// One send yields two rows: this post in community 302, and a review filed under school
		// 102.
		assertEquals(1, postsBy(testUserId(), "302").size());
		Map<String, Object> review = null;
		// The last evaluation row by the user for school 102 wins. If there is none, review is
		// null and the next line throws.
		for (Map<String, Object> c : rows("comments", "_schoolid", "102"))
			if (testUserId().equals(String.valueOf(c.get("userid"))) && "evaluation".equals(c.get("_kind"))) review = c;
		assertEquals("图书馆很大", review.get("content"));
		assertEquals(2, ((Number) review.get("studystatus")).intValue());
		// Five stars on the first bar are expected as 10.0, twice the star count.
		assertEquals(10.0, ((Number) review.get("teachersscore")).doubleValue(), 0.01);
	}

	@Test
	public void backKeepsADraftThatReopens() throws Exception {
		// No login is needed to keep a draft.
		SpeakActivity speak = open("303", "小升初交流广场", false);
		((EditText) speak.findViewById(R.id.title_edit)).setText("草稿标题");
		((EditText) speak.findViewById(R.id.content_edit)).setText("草稿内容");
		speak.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestServers.await(speak::isFinishing, 2000));

		// The list gives only the draft's id. The full draft is then read by that numeric id to
		// check its title and community.
		List<Draft> drafts = ScoreDBHelper.getInstance(speak).getDraftList(new int[] {Draft.TYPE_COMMUNITYSPEAK});
		Draft draft = ScoreDBHelper.getInstance(speak).getDarft(Integer.parseInt(drafts.get(0).id));
		assertEquals("草稿标题", draft.title);
		// The draft remembers its community so that a reopened form posts to the same place.
		assertEquals("303", draft.communityid);

		// the drafts tab reopens it
		Activity tab = CommunityTestSupport.draftTab(1);
		// Post drafts live in draft tab 1; review drafts are in tab 0.
		assertTrue(CommunityTestSupport.awaitText(tab, "草稿标题"));
		CommunityTestSupport.row(tab, "草稿标题").performClick();
		SpeakActivity again = Robolectric.buildActivity(SpeakActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		assertEquals("草稿内容", ((EditText) again.findViewById(R.id.content_edit)).getText().toString());
	}
}
