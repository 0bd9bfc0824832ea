/*
 * Robolectric tests for score tracking: the score list and its course, school-year, term and
 * test-type filters, adding, editing and deleting a score, the chart screen, the analysis request,
 * and the creation of tables by two database helpers. Each test starts with an empty score_record
 * table, seeds records through ScoreDBHelper and opens the list, then waits with awaitScores
 * because the list reloads asynchronously. Results of ScoreCreateActivity are handed back with
 * receiveResult, since the two activities are built separately and the result is not delivered by
 * itself. Popup menus are driven through pick, which clicks the first view in a row that has a
 * click listener.
 */
package com.student.ischool.smarttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.score.ScoreRecord;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.sqlite.IschoolDataBaseHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.scorefollow.ScoreCreateActivity;
import com.student.ischool.scorefollow.ScoreDBHelper;
import com.student.ischool.scorefollow.ScoreDatabaseHelper;
import com.student.ischool.scorefollow.ScoreFormActivity;
import com.student.ischool.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.Store;

/** The score list and its filters, adding and editing a score, the chart, the analysis and the database. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void emptyScores() {
		// A null where-clause deletes every row, so no test sees records left by another.
		ScoreDatabaseHelper.getDB(app).delete("score_record", null, null);
	}

	/**
	 * Calendar months start at 0, so one is subtracted; the time is fixed at 10:00:00, but the
	 * millisecond field keeps its value from the current time.
	 */
	static long time(int year, int month, int day) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.set(year, month - 1, day, 10, 0, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Inserts a record with only course, test type, time and score set, and fails the test if the
	 * insert reports failure.
	 */
	void add(int course, int testtype, long time, float score) {
		ScoreRecord r = new ScoreRecord();
		r.coursetype = course;
		r.testtype = testtype;
		r.time = time;
		r.score = score;
		assertTrue(ScoreDBHelper.getInstance(app).insertScoreRecord(r));
	}

	/**
	 * Collects the R.id.score text of each row and skips rows that have no such view; its toString
	 * gives the form "[90.0, 80.0]" used by awaitScores.
	 */
	static List<String> scores(ListBrowserActivity a) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			TextView t = (TextView) TestViews.row(a, i).findViewById(R.id.score);
			if (t != null) s.add(t.getText().toString());
		}
		return s;
	}

	/**
	 * The result of await is ignored so that a timeout fails in the assertEquals below and shows
	 * the actual list.
	 */
	static void awaitScores(final ListBrowserActivity a, final String expected) throws Exception {
		TestServers.await(() -> a.getListAdapter() != null && expected.equals(scores(a).toString()), 5000);
		assertEquals(expected, scores(a).toString());
	}

	/**
	 * Idles the main looper so that a posted toast is shown before the latest one is read.
	 */
	static void toast(String expected) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static void pick(PopupWindow popup, int id, int index) {
		ListView menu = (ListView) popup.getContentView().findViewById(id);
		clickable(menu.getAdapter().getView(index, null, menu)).performClick();
	}

	/**
	 * Depth-first search for the first view with a click listener, returning null if none has one;
	 * a menu row may keep its handler on a child rather than on itself.
	 */
	static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((android.view.ViewGroup) v).getChildAt(i));
				if (c != null) return c;
			}
		return null;
	}

	@Test
	public void listFiltersByCourseYearTermAndTestType() throws Exception {
		// Course 0 has two records in one school year's upper term and one in the lower term;
		// course 1 has records in two school years.
		add(0, 0, time(2025, 10, 8), 80);
		add(0, 1, time(2025, 11, 12), 90);
		add(0, 0, time(2026, 4, 2), 70);
		add(1, 0, time(2024, 10, 8), 60);
		add(1, 2, time(2025, 12, 1), 99);
		ListBrowserActivity a = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getLaunchScoreListIntent(app)).setup().get();
		// course 0 (语文), its latest school year 2025, upper term, newest first
		awaitScores(a, "[90.0, 80.0]");
		assertEquals("2025", ((TextView) a.findViewById(R.id.schoolyear)).getText().toString());

		// The lower term of course 0 holds only the score 70.
		a.findViewById(R.id.downterm).performClick();
		awaitScores(a, "[70.0]");
		a.findViewById(R.id.upterm).performClick();
		awaitScores(a, "[90.0, 80.0]");

		// test type 1 of the popup (index 0 is "all")
		a.findViewById(R.id.testtypebar).performClick();
		// Popup index 1 is test type 0, so 90, whose test type is 1, drops out and 80 remains.
		pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), R.id.menulistView, 1);
		awaitScores(a, "[80.0]");

		// course 1 from the title's menu: back to all test types, its school years 2025 and 2024
		((TitleActionBar) a.getTitleBar()).getCenterBar().performClick();
		PopupWindow courses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick(courses, R.id.menulistView, 1);
		awaitScores(a, "[99.0]");
		// Switching course resets the test-type filter to 全部.
		assertEquals("全部", ((TextView) a.findViewById(R.id.testtypeview)).getText().toString());
		// The handler opens the school-year list; course 1 has two years, and index 1 is the older
		// one, holding 60.
		a.findViewById(R.id.handler).performClick();
		ListView years = (ListView) a.findViewById(R.id.schoolyear_list);
		assertEquals(2, years.getAdapter().getCount());
		years.getAdapter().getView(1, null, years).performClick();
		awaitScores(a, "[60.0]");
	}

	@Test
	public void addEditAndDeleteAScore() throws Exception {
		ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getLaunchScoreListIntent(app)).setup().get();
		awaitScores(list, "[]");
		list.findViewById(R.id.addscorebtn).performClick();
		// The add button starts the editor for a result, so the intent is read from the
		// started-for-result record.
		Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
		ScoreCreateActivity c = Robolectric.buildActivity(ScoreCreateActivity.class, create).setup().get();
		EditText score = (EditText) c.findViewById(R.id.score_edit);

		// Empty text is rejected as not a number, and 151 as out of the 0–150 range; each
		// rejection only toasts.
		score.setText("");
		c.findViewById(R.id.submitbtn).performClick();
		toast("分数必须是数字");
		score.setText("151");
		c.findViewById(R.id.submitbtn).performClick();
		toast("分数必须是0~150分");
		// After invalid input the editor stays open.
		assertTrue(!c.isFinishing());

		score.setText("95");
		c.findViewById(R.id.submitbtn).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Feeds the editor's result to the list, which reloads and shows the new score.
		shadowOf(list).receiveResult(create, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		awaitScores(list, "[95.0]");

		// edit mode: a row opens the record, whose score is changed
		list.findViewById(R.id.editbtn).performClick();
		// After the edit button, clicking a row opens that record in the editor instead of doing
		// nothing.
		TestViews.row(list, 0).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		ScoreCreateActivity e = Robolectric.buildActivity(ScoreCreateActivity.class, edit).setup().get();
		EditText editScore = (EditText) e.findViewById(R.id.score_edit);
		// The stored float score is shown as "95.0".
		assertEquals("95.0", editScore.getText().toString());
		editScore.setText("88");
		e.findViewById(R.id.submitbtn).performClick();
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		awaitScores(list, "[88.0]");

		TestViews.row(list, 0).findViewById(R.id.deletebtn).performClick();
		awaitScores(list, "[]");
		// Counts rows directly in the table to confirm that the delete reached the database, not
		// only the list.
		Cursor rows = ScoreDatabaseHelper.getDB(app).rawQuery("select count(*) from score_record", null);
		rows.moveToFirst();
		assertEquals(0, rows.getInt(0));
		rows.close();
	}

	@SuppressWarnings("unchecked")
	static int points(ScoreFormActivity form) throws Exception {
		LineChartView chart = null;
		android.view.ViewGroup bar = (android.view.ViewGroup) form.findViewById(R.id.formbar);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof LineChartView) chart = (LineChartView) bar.getChildAt(i);
		Field f = LineChartView.class.getDeclaredField("mPoints");
		f.setAccessible(true);
		return ((List<float[]>) f.get(chart)).size();
	}

	@Test
	public void chartOfATermLeadsToTheAnalysisOfItsScores() throws Exception {
		// Three upper-term records of course 0 and one lower-term record, so the chart shows 3
		// points, then 1 after switching term.
		add(0, 0, time(2025, 9, 20), 72);
		add(0, 1, time(2025, 11, 3), 81);
		add(0, 2, time(2026, 1, 10), 93);
		add(0, 0, time(2026, 5, 10), 60);
		ListBrowserActivity list = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getLaunchScoreListIntent(app)).setup().get();
		// The list shows the upper term, newest first.
		awaitScores(list, "[93.0, 81.0, 72.0]");
		((TitleActionBar) list.getTitleBar()).getRightBtn2().performClick();
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		final ScoreFormActivity form = Robolectric.buildActivity(ScoreFormActivity.class, formIntent).setup().get();
		assertTrue(TestServers.await(() -> points(form) == 3, 5000));
		form.findViewById(R.id.downterm).performClick();
		assertTrue(TestServers.await(() -> points(form) == 1, 5000));
		form.findViewById(R.id.upterm).performClick();
		assertTrue(TestServers.await(() -> points(form) == 3, 5000));

		// no city, school and grade yet: the profile editor opens with the scores to analyse
		TestServers.login(RuntimeEnvironment.getApplication());
		UserInfo user = LoginHelper.getInstance(app).getUserInfo();
		// With citycode and grade at -1, report opens the profile editor with a toast instead of
		// the analysis.
		user.citycode = -1;
		user.grade = -1;
		form.findViewById(R.id.report).performClick();
		toast("请您填写小孩的城市，学校和年级信息,我们才能精确分析孩子的成绩");
		Intent profile = shadowOf(form).getNextStartedActivity();
		// The scores to analyse travel in the score_postdata extra, so it contains 93.
		assertTrue(profile.getStringExtra("score_postdata").contains("93"));

		user.citycode = 440300;
		user.cityname = "深圳";
		user.schoolname = "实验小学";
		user.grade = 3;
		// Counting samples first lets the test detect that exactly one new sample reaches the stub
		// server.
		int samples = Store.list("score_samples").size();
		form.findViewById(R.id.report).performClick();
		Intent analysis = shadowOf(form).getNextStartedActivity();
		assertEquals("语文", analysis.getStringExtra("coursename"));
		ListBrowserActivity result = TestViews.openList(analysis, 2);
		assertTrue(TestServers.await(() -> Store.list("score_samples").size() == samples + 1, 10000));
		// The first row shows the average of the upper-term scores: (72 + 81 + 93) / 3 = 246 / 3 =
		// 82.0; the lower-term 60 is left out.
		shadowOf(Looper.getMainLooper()).idle();
		// the average of 72, 81 and 93, and the analysis groups of the stand-in
		assertEquals("语文平均分：82.0", ((TextView) TestViews.row(result, 0).findViewById(R.id.score)).getText().toString());
		assertTrue(((TextView) TestViews.row(result, 0).findViewById(R.id.position)).getText().toString().startsWith("深圳地区第"));
		assertEquals(4, result.getListAdapter().getCount());
	}

	@Test
	public void reportWithoutScoresSendsNothing() throws Exception {
		// A record with only its school year set, so the form has no scores to chart or send.
		ScoreRecord empty = new ScoreRecord();
		empty.schoolyear = 2025;
		ScoreFormActivity form = Robolectric.buildActivity(ScoreFormActivity.class,
				LaunchActivityManager.getLaunchScoreFormIntent(app, empty)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The condition is never true, so this only waits 300 ms for loading to settle.
		TestServers.await(() -> false, 300);
		form.findViewById(R.id.report).performClick();
		toast("成绩为空，无法为您分析");
		// Nothing is started when there are no scores.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/**
	 * Lists the names of all tables in the database from sqlite_master.
	 */
	static List<String> tables(SQLiteDatabase db) {
		List<String> t = new ArrayList<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext()) t.add(c.getString(0));
		c.close();
		return t;
	}

	@Test
	public void scoreAndDownloadHelpersShareTheDatabaseInEitherOrder() {
		// Order 0 creates the database through the score helper first, order 1 through the other
		// helper first; either way all seven tables must exist afterwards.
		for (int order = 0; order < 2; order++) {
			// a fresh ischool.db of its own for each order, beside the one the app has open
			final File dir = new File(app.getCacheDir(), "dborder" + order);
			// Redirects database paths into a directory of its own for each order, so each run
			// starts from a fresh file and leaves the app's open database untouched.
			Context device = new ContextWrapper(app) {
				@Override
				public File getDatabasePath(String name) {
					dir.mkdirs();
					return new File(dir, name);
				}
			};
			SQLiteDatabase first = order == 0 ? new ScoreDatabaseHelper(device).getWritableDatabase()
					: new IschoolDataBaseHelper(device).getWritableDatabase();
			// Closing the first database lets the second helper open the same file anew and run
			// its own creation or upgrade steps on it.
			first.close();
			SQLiteDatabase second = order == 0 ? new IschoolDataBaseHelper(device).getWritableDatabase()
					: new ScoreDatabaseHelper(device).getWritableDatabase();
			List<String> t = tables(second);
			second.close();
			// The message names the order and the tables found, so a failure shows which creation
			// order lost which table.
			for (String name : new String[] {"download", "chat", "message", "new", "score_record", "user_info", "speak"})
				assertTrue(order + ": " + name + " in " + t, t.contains(name));
		}
	}
}
