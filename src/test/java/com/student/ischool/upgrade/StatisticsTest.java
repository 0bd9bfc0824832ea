/*
 * Drives the report-a-school form of ListBrowserActivity under Robolectric and counts the "onEvent
 * report_school" records that StatService keeps, once with the statistics switch on and once with
 * BaiduStatisticsWrapper.isOpenMobileSdk off. The records are read through a static getRecords(),
 * so each test compares counts taken before and after its own report instead of assuming an empty
 * list.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.statistics.BaiduStatisticsWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A custom event reaches the statistics SDK (its stand-in records it) when a screen reports it; the switch stops it. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void switchBackOn() {
		// isOpenMobileSdk is a static switch, so it is turned back on after every test; otherwise
		// the switched-off test would leave counting disabled for the tests that run after it.
		BaiduStatisticsWrapper.isOpenMobileSdk = true;
	}

	private static List<String> events(String id) {
		List<String> found = new ArrayList<>();
		// Matches the event id followed by a space, so a record for an id that merely starts with
		// report_school, such as report_school_x, is not counted.
		for (String r : StatService.getRecords()) if (r.startsWith("onEvent " + id + " ")) found.add(r);
		return found;
	}

	/** Fills the report-a-school form and sends it, as the user does; the report is counted as event report_school. */
	private void reportSchool() throws Exception {
		final ListBrowserActivity a = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getLaunchReportSchoolIntent(app)).setup().get();
		// The form rows arrive asynchronously, so this waits up to 8 s for at least five rows, one
		// for each entry of values.
		assertTrue(TestServers.await(() -> a.getListAdapter() != null && a.getListAdapter().getCount() >= 5, 8000));
		// Index 2 is null, so that row is left untouched and only rows 0, 1, 3 and 4 get text.
		String[] values = {"统计幼儿园", "深圳市福田区1号", null, "075512345678", "统计用"};
		for (int i = 0; i < values.length; i++) {
			// Each row is built through the adapter with no recycled view, and its centeredittext
			// field is then written.
			View row = a.getListAdapter().getView(i, null, a.getListView());
			if (values[i] != null) ((EditText) row.findViewById(R.id.centeredittext)).setText(values[i]);
		}
		((TitleActionBar) a.getTitleBar()).getRightBtn2().performClick();
		// the server's answer: the success dialog
		assertTrue(TestServers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
	}

	@Test
	public void reportingASchoolIsCountedWithTheScreenAndDevice() throws Exception {
		int before = events("report_school").size();
		reportSchool();
		List<String> after = events("report_school");
		// Exactly one new record is expected, so a report counted twice or not at all fails here.
		assertEquals(before + 1, after.size());
		String record = after.get(after.size() - 1);
		// The last matching record is the one just made, and its text must carry the screen title
		// and a deviceinfo field and end with " 1".
		assertTrue(record, record.contains("title=报告学校"));
		assertTrue(record, record.contains("deviceinfo="));
		assertTrue(record, record.endsWith(" 1"));
	}

	@Test
	public void switchedOffNothingIsCounted() throws Exception {
		BaiduStatisticsWrapper.isOpenMobileSdk = false;
		int before = events("report_school").size();
		reportSchool();
		// With the switch off the report still completes, since reportSchool awaits the success
		// dialog, but the count stays where it was.
		assertEquals(before, events("report_school").size());
	}
}
