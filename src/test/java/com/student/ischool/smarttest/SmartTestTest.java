/*
 * Drives the smart-test screens under Robolectric against the stub server's Store, and checks each
 * list against the stored data. The home list must show one row per stored test, and clicking a
 * row must open that test. The main test plays a whole round: it resets a test already taken,
 * submits with gaps, answers everything and submits again, reads the analysed result, follows a
 * course link, reopens the stored result, toggles its collection and retests. The explanation list
 * is checked against its string-array resource. TestServers.login comes before each click that is
 * expected to start a user's screen.
 */
package com.student.ischool.smarttest;

import static com.student.ischool.TestViews.find;
import static com.student.ischool.TestViews.openList;
import static com.student.ischool.TestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.dataitem.smarttest.QuestionItemData;
import com.student.ischool.dataitem.smarttest.SmartTestReTestItemData;
import com.student.ischool.dataitem.smarttest.SmartTestSubmitItemData;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The smart-test home, taking a test, its result and the explanation. */
@RunWith(RobolectricTestRunner.class)
public class SmartTestTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Walks the activity's adapter from the top and returns the position of the first item of the
	 * given type, or -1 when there is none; callers test with "> 0", so for them a match at
	 * position 0 counts the same as not found.
	 */
	static <T> int indexOf(ListBrowserActivity a, Class<T> type) {
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) if (type.isInstance(ad.getItem(i))) return i;
		return -1;
	}

	/**
	 * True when any stored collection has type "13" and this content id; the type goes through
	 * String.valueOf, so a number and a string both match, but the id goes through equals and must
	 * match in type as well.
	 */
	static boolean collected(Object testId) {
		for (Map<String, Object> c : Store.list("collections"))
			if ("13".equals(String.valueOf(c.get("type"))) && testId.equals(c.get("contentid"))) return true;
		return false;
	}

	@Test
	public void homeShowsHeaderAndOneRowPerTest() throws Exception {
		// The stored tests supply both the expected row count and the expected first name, so the
		// checks follow whatever data the stub server holds.
		List<Map<String, Object>> tests = Store.list("smarttests");
		ListBrowserActivity a = openList(LaunchActivityManager.getLaunchSmartTestIntent(app), tests.size());
		assertEquals(tests.size(), a.getListAdapter().getCount());
		assertTrue(((TextView) a.findViewById(R.id.joincount)).getText().toString().startsWith("已经有"));
		assertEquals("智能测评", ((TextView) a.findViewById(R.id.testnameview)).getText().toString());
		assertEquals(tests.get(0).get("name"), ((TextView) row(a, 0).findViewById(R.id.smarttest_name)).getText().toString());

		// Login happens after the list is open; only the row click is checked with a signed-in
		// user.
		TestServers.login(RuntimeEnvironment.getApplication());
		row(a, 0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(tests.get(0).get("name"), next.getStringExtra("smarttest.name"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void takingATestPostsTheAnswersAndShowsTheAnalysedResult() throws Exception {
		TestServers.login(RuntimeEnvironment.getApplication());
		Map<String, Object> test = Store.list("smarttests").get(0);
		// The result count is read before submitting, so the later wait can show that exactly one
		// new result was stored.
		final int before = Store.list("testresults").size();
		ListBrowserActivity detail = openList(LaunchActivityManager.getLaunchSmartTestDetailIntent(app, (String) test.get("id"),
				(String) test.get("name")), 2);
		// A test already taken shows the retest row instead of its questions; pressing that row's
		// retest button brings the questions and submit row back, so every run starts from the
		// same state.
		int taken = indexOf(detail, SmartTestReTestItemData.class);
		if (taken > 0) row(detail, taken).findViewById(R.id.retestbtn).performClick();
		int submit = indexOf(detail, SmartTestSubmitItemData.class);
		assertTrue(submit > 0);

		// an unanswered question keeps the answers from being sent
		row(detail, submit).findViewById(R.id.submitbtn).performClick();
		// The toast is posted to the main looper, so the looper is drained before the latest toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("部分题目未完成，不能为您提交", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Presses the first radio button in every question's answer bar, so each question is
		// answered however many there are.
		for (int i = 0; i < detail.getListAdapter().getCount(); i++) {
			if (detail.getListAdapter().getItem(i) instanceof QuestionItemData) {
				RadioGroup answers = (RadioGroup) row(detail, i).findViewById(R.id.answerbar);
				answers.getChildAt(0).performClick();
			}
		}
		row(detail, indexOf(detail, SmartTestSubmitItemData.class)).findViewById(R.id.submitbtn).performClick();
		Intent resultIntent = shadowOf(detail).getNextStartedActivity();
		assertNotNull(resultIntent);

		// The stored results must grow by exactly one within five seconds, after which the looper
		// is drained so the result rows are in place.
		ListBrowserActivity result = openList(resultIntent, 3);
		assertTrue(TestServers.await(() -> Store.list("testresults").size() == before + 1, 5000));
		shadowOf(Looper.getMainLooper()).idle();
		// header, pillar chart, percentile, one group per dimension
		assertEquals(3 + ((List<?>) test.get("dimensions")).size(), result.getListAdapter().getCount());
		assertTrue(((TextView) row(result, 0).findViewById(R.id.testname)).getText().toString().startsWith((String) test.get("name")));
		View chart = row(result, 1).findViewById(R.id.pillarcharview);
		assertNotNull(chart);
		// the weakest answers: every group recommends its dimension's courses, which lead into the school list
		Map<String, Object> course = ((List<Map<String, Object>>) test.get("courses")).get(0);
		View courseView = null;
		// Groups start at position 3, after the three fixed rows; the first group that has a
		// message bar and a view with the course's name is used, and the loop stops there.
		for (int i = 3; i < result.getListAdapter().getCount() && courseView == null; i++) {
			View group = row(result, i);
			if (group.findViewById(R.id.messagebar) != null) courseView = find(group, (String) course.get("name"));
		}
		assertNotNull(courseView);
		courseView.performClick();
		Intent schools = shadowOf(result).getNextStartedActivity();
		// The course click must open a list built by the school tab factory.
		assertEquals(SchoolTabCreateFactory.class.getName(), ISchoolIntent.getContentFactoryClass(schools));

		// the test now shows the retest row, which opens the stored result
		ListBrowserActivity again = openList(LaunchActivityManager.getLaunchSmartTestDetailIntent(app, (String) test.get("id"),
				(String) test.get("name")), 2);
		int retest = indexOf(again, SmartTestReTestItemData.class);
		// The position must be above 0 and no question rows may remain, so a test with a stored
		// result opens on its retest row alone.
		assertTrue(retest > 0);
		assertEquals(-1, indexOf(again, QuestionItemData.class));
		// The retest row's submit button opens the stored result, which must have as many rows as
		// the fresh result.
		row(again, retest).findViewById(R.id.submitbtn).performClick();
		Intent stored = shadowOf(again).getNextStartedActivity();
		ListBrowserActivity storedResult = openList(stored, 3);
		assertEquals(result.getListAdapter().getCount(), storedResult.getListAdapter().getCount());

		// the collect button of the stored result collects it for the user, or drops a collection it had
		final boolean wasCollected = collected(test.get("id"));
		row(storedResult, 2).findViewById(R.id.collectbtn).performClick();
		assertTrue(TestServers.await(() -> collected(test.get("id")) != wasCollected, 5000));

		// retest brings the questions back
		row(again, retest).findViewById(R.id.retestbtn).performClick();
		// No new list is opened; the retest button changes the already open list in place.
		assertTrue(indexOf(again, QuestionItemData.class) > 0);
	}

	@Test
	public void explanationListsTheTitlesOfItsResources() throws Exception {
		// The explanation list must have one row per title in the string array, with the first
		// title in row 0.
		String[] titles = app.getResources().getStringArray(R.array.smarttest_explain_title);
		ListBrowserActivity a = openList(LaunchActivityManager.getLaunchSmartTestExplainIntent(app), titles.length);
		assertEquals(titles.length, a.getListAdapter().getCount());
		assertEquals(titles[0], ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
	}
}
