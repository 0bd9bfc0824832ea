/*
 * Walks a school's screens against the records in stubserver.Store: intro and photo tabs, joining,
 * dialling, correction and report forms, competitive analysis, school and training comparison, and
 * photo upload. Screens are opened from LaunchActivityManager intents with TestViews.openList or
 * SchoolSearchTest.openTabs. Results are checked in the intents the screens start or in how
 * Store's lists change. Checks that follow network work poll with TestServers.await and a timeout.
 * Pickers are answered by hand through receiveResult, with School objects packed by
 * IntentExtraDataHelper or album choices under Matisse.EXTRA_RESULT_SELECTION.
 */
package com.student.ischool.school;

import static com.student.ischool.TestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.model.School;
import com.student.ischool.request.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import com.student.ischool.datafactory.SchoolInfoCorrectDataFactory;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import java.util.List;
import java.util.Map;

import stubserver.Store;

/** A school's intro tabs, detail, photos, corrections, reporting a school, analysis and compare. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDetailTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Polls up to 8 seconds until the shown tab is a ListBrowserActivity with an adapter of at
	 * least atLeast rows; the null check on the adapter comes first because it can be null while
	 * the page loads.
	 */
	static ListBrowserActivity page(TabBrowserActivity tabs, int atLeast) throws Exception {
		assertTrue("tab page filled", TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter() != null
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter().getCount() >= atLeast, 8000));
		return (ListBrowserActivity) tabs.getCurrentActivity();
	}

	static Map<String, Object> school(String id) {
		// Linear search of Store's schools by id; an unknown id fails the test with the id as its
		// message.
		for (Map<String, Object> s : Store.list("schools")) if (id.equals(s.get("id"))) return s;
		throw new AssertionError(id);
	}

	static School schoolObject(String id) {
		// Only id, name, address, tel and type are copied from the record; every other School
		// field keeps its default.
		Map<String, Object> m = school(id);
		School s = new School();
		s.id = id;
		s.name = (String) m.get("name");
		s.address = (String) m.get("address");
		s.tel = (String) m.get("tel");
		s.type = (String) m.get("type");
		return s;
	}

	@Test
	public void introTabsShowBasicInfoAndReviews() throws Exception {
		TestServers.login(RuntimeEnvironment.getApplication());
		TabBrowserActivity tabs = SchoolSearchTest.openTabs(LaunchActivityManager.getLaunchSchoolIntroTabIntent(app, "101", "阳光实验小学"));
		// School 101's intro has two tabs, and row 0 of the first page must show its name.
		assertEquals(2, tabs.getTabWidget().getTabCount());
		ListBrowserActivity detail = page(tabs, 2);
		assertEquals("阳光实验小学", ((TextView) row(detail, 0).findViewById(R.id.title)).getText().toString());
		tabs.getTabHost().setCurrentItem(1);
		// Switching tabs changes the current activity, so waiting until it differs from detail
		// shows the second tab's page is up.
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() != detail, 4000));
		// the shown tab's page holds the title bar: 家长评价's write button opens the review form for this school
		View write = ((TitleActionBar) tabs.getTitleBar()).getRightBtn2();
		write.performClick();
		Intent form = shadowOf(tabs).getNextStartedActivity();
		assertEquals(com.student.ischool.datafactory.PublishCommentDataFactory.class.getName(), ISchoolIntent.getContentFactoryClass(form));
		assertEquals("101", form.getStringExtra(com.student.ischool.framework.loader.NetRequestGlobal.EXTRA_SCHOOLID));
		// back on 基本信息 the button joins the school again
		tabs.getTabHost().setCurrentItem(0);
		// On 基本信息 the same title button joins, which shows as any change in the size of Store's
		// members list.
		int members = Store.list("members").size();
		write.performClick();
		assertTrue("joined", TestServers.await(() -> Store.list("members").size() != members, 8000));
	}

	@Test
	public void detailJoinsTheSchoolAndDialsItsPhone() throws Exception {
		TestServers.login(RuntimeEnvironment.getApplication());
		TabBrowserActivity tabs = SchoolSearchTest.openTabs(LaunchActivityManager.getLaunchSchoolIntroTabIntent(app, "102", "南山外国语学校"));
		ListBrowserActivity detail = page(tabs, 3);
		int before = Store.list("members").size();
		View join = ((TitleActionBar) tabs.getTitleBar()).getRightBtn2();
		// The test waits for the join button to become visible before clicking it.
		assertTrue(TestServers.await(() -> join.getVisibility() == View.VISIBLE, 4000));
		join.performClick();
		assertTrue("joined", TestServers.await(() -> Store.list("members").size() == before + 1, 8000));
		// the phone row dials the school's number
		for (int i = 0; i < detail.getListAdapter().getCount(); i++) {
			View v = row(detail, i);
			TextView t = v.findViewById(R.id.centertext);
			if (t != null && school("102").get("tel").equals(t.getText().toString())) {
				v.performClick();
				break;
			}
		}
		Intent dial = shadowOf(tabs).getNextStartedActivity();
		// The dial may be started from either the tab host or the inner page, so both shadows are
		// tried.
		if (dial == null) dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + school("102").get("tel"), dial.getDataString());

		// the last row offers the corrections; "基本信息报错" opens the form with this school
		row(detail, detail.getListAdapter().getCount() - 1).performClick();
		assertTrue(TestServers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000));
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menulist);
		// getView builds the second menu row off screen, and clicking its btn runs the same
		// handler a tap would.
		menu.getAdapter().getView(1, null, menu).findViewById(R.id.btn).performClick();
		Intent correct = shadowOf(tabs).getNextStartedActivity();
		if (correct == null) correct = shadowOf(detail).getNextStartedActivity();
		assertEquals(SchoolInfoCorrectDataFactory.class.getName(), ISchoolIntent.getContentFactoryClass(correct));
		// The School is read back from the intent under its class name and must be school 102.
		assertEquals("102", ((School) IntentExtraDataHelper.fromIntent(correct, School.class.getName())).id);

		// share offers the share targets
		final android.app.Dialog correctionMenu = ShadowDialog.getLatestDialog();
		((TitleActionBar) tabs.getTitleBar()).getRightBtn1().performClick();
		assertTrue(TestServers.await(() -> ShadowDialog.getLatestDialog() != correctionMenu && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.menulist) != null, 3000));
	}

	/** The detail's share button does nothing while no detail is loaded: before the reply, and after one without a detail. */
	@Test
	public void shareWithoutALoadedDetailDoesNothing() throws Exception {
		TabBrowserActivity tabs = SchoolSearchTest.openTabs(LaunchActivityManager.getLaunchSchoolIntroTabIntent(app, "999", "已撤销的学校"));
		View share = ((TitleActionBar) tabs.getTitleBar()).getRightBtn1();
		share.performClick(); // before the reply
		// The second share click comes only after 学校不存在 is on screen.
		assertTrue(TestServers.await(() -> TestViews.find(tabs.getWindow().getDecorView(), "学校不存在") != null, 8000));
		share.performClick(); // after the stand-in answered 学校不存在
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Passes when there is no dialog, when it is hidden, or when it lacks the share menu list.
		assertTrue("no share menu", d == null || !d.isShowing() || d.findViewById(R.id.menulist) == null);
	}

	@Test
	public void photoTabsListTheSchoolsPhotos() throws Exception {
		TabBrowserActivity tabs = SchoolSearchTest.openTabs(LaunchActivityManager.getLaunchSchoolPhotoDetailIntent(app, "101"));
		assertEquals(3, tabs.getTabWidget().getTabCount());
		int n = 0;
		// Counts Store photos whose _schoolid is 101; the test asks for at least one photo and at
		// least one row, and does not compare the two counts.
		for (Map<String, Object> p : Store.list("photos")) if ("101".equals(p.get("_schoolid"))) n++;
		ListBrowserActivity all = page(tabs, 1);
		assertTrue(all.getListAdapter().getCount() >= 1);
		assertTrue(n > 0);
	}

	@Test
	public void correctingTheNameChangesTheSchool() throws Exception {
		ListBrowserActivity a = TestViews.openList(LaunchActivityManager.getLaunchSchoolInfoCorrectIntent(app, schoolObject("103")), 4);
		View name = row(a, 0);
		View tel = row(a, 3);
		View submit = ((TitleActionBar) a.getTitleBar()).getRightBtn2();
		// an emptied field is refused
		((EditText) tel.findViewById(R.id.centeredittext)).setText("");
		submit.performClick();
		assertTrue(TestViews.awaitToast("输入的电话:不能为空", 3000));
		((EditText) tel.findViewById(R.id.centeredittext)).setText("0755-12345678");
		((EditText) name.findViewById(R.id.centeredittext)).setText("新名称学校");
		// A successful submit adds one correction record and also rewrites the school's name and
		// tel in Store.
		int before = Store.list("school_corrections").size();
		submit.performClick();
		assertTrue(TestServers.await(() -> Store.list("school_corrections").size() == before + 1, 8000));
		assertEquals("新名称学校", school("103").get("name"));
		assertEquals("0755-12345678", school("103").get("tel"));

		// another error is kept with its description
		ListBrowserActivity other = TestViews.openList(LaunchActivityManager.getLaunchSchoolOtherErrorIntent(app, schoolObject("104")), 1);
		((EditText) row(other, 0).findViewById(R.id.errorcontentedittext)).setText("学校已搬到新校区");
		View send = ((TitleActionBar) other.getTitleBar()).getRightBtn2();
		// Idling lets pending main looper work on the page run before the description is sent.
		shadowOf(Looper.getMainLooper()).idle();
		send.performClick();
		assertTrue(TestServers.await(() -> Store.list("school_corrections").size() == before + 2, 8000));
		// The second new record is at index before + 1: type 3 for school 104, keeping the
		// description under other.
		Map<String, Object> c = Store.list("school_corrections").get(before + 1);
		assertEquals("3", c.get("type"));
		assertEquals("104", c.get("contentid"));
		assertTrue(String.valueOf(c.get("other")).contains("新校区"));
	}

	@Test
	public void reportingAMissingSchoolStoresIt() throws Exception {
		ListBrowserActivity a = TestViews.openList(LaunchActivityManager.getLaunchReportSchoolIntent(app), 5);
		View submit = ((TitleActionBar) a.getTitleBar()).getRightBtn2();
		// Values for rows 0 to 4: null leaves row 2 untouched, and abc in the phone row makes the
		// first submit fail.
		String[] values = {"星光幼儿园", "深圳市罗湖区东门路1号", null, "abc", "新开的幼儿园"};
		View[] rows = new View[5];
		for (int i = 0; i < 5; i++) {
			rows[i] = row(a, i);
			if (values[i] != null) ((EditText) rows[i].findViewById(R.id.centeredittext)).setText(values[i]);
		}
		// a phone that is no number is refused
		submit.performClick();
		assertTrue(TestViews.awaitToast("请输入正确格式的号码", 3000));
		((EditText) rows[3].findViewById(R.id.centeredittext)).setText("075588889999");
		// a picture from the album goes with the report
		row(a, 5).findViewById(R.id.uploadpic).performClick();
		chooseAlbumPicture(a, "report.png");
		// Reads the private mUploadBitmap of the page's data factory by reflection to know the
		// picture is loaded before submitting.
		assertTrue("picture loaded", TestServers.await(() -> ReflectionHelpers.getField(a.getDataFactory(), "mUploadBitmap") != null, 8000));
		int before = Store.list("school_reports").size();
		submit.performClick();
		assertTrue(TestServers.await(() -> Store.list("school_reports").size() == before + 1, 8000));
		// The new report sits at index before, the list's old size.
		Map<String, Object> r = Store.list("school_reports").get(before);
		assertEquals("星光幼儿园", r.get("name"));
		assertEquals("075588889999", r.get("phonenumber"));
		assertTrue("picture sent", String.valueOf(r.get("img")).length() > 0);
		assertTrue(TestViews.awaitToast("上报成功", 3000));
	}

	@Test
	public void competitiveAnalysisListsItsGroups() throws Exception {
		SchoolSelector sel = new SchoolSelector();
		sel.categoryid = "2";
		// School 101 and a selector with categoryid 2 are passed; row 0 must have a nonempty
		// title.
		ListBrowserActivity a = TestViews.openList(LaunchActivityManager.getLaunchCompetitiveAnalysisIntent(app, "101", sel), 1);
		assertTrue(((TextView) row(a, 0).findViewById(R.id.title)).getText().length() > 0);
	}

	@Test
	public void comparingTwoSchoolsShowsTheResult() throws Exception {
		// A fixed location is stored before opening compare, while the training comparison test
		// removes it instead.
		LocationHelper.setLatLng(app, 22.54, 114.06);
		TabBrowserActivity tabs = SchoolSearchTest.openTabs(LaunchActivityManager.getLaunchCompareTabIntent(app));
		ListBrowserActivity pk = page(tabs, 1);
		String[][] picks = {{"101", "add_school1"}, {"102", "add_school2"}};
		for (String[] s : picks) {
			// Each add button must start a picker flagged school.select; the test answers with
			// RESULT_OK and the School packed by IntentExtraDataHelper.
			pk.findViewById(s[1].equals("add_school1") ? R.id.add_school1 : R.id.add_school2).performClick();
			Intent pick = shadowOf(tabs).getNextStartedActivity();
			assertNotNull(pick);
			assertTrue(pick.getBooleanExtra("school.select", false));
			Intent result = new Intent();
			IntentExtraDataHelper.putObject(result, schoolObject(s[0]));
			shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, result);
		}
		assertEquals("阳光实验小学", ((TextView) pk.findViewById(R.id.school1_name)).getText().toString());
		// The list grows past one row once the comparison reply is shown.
		assertTrue("compared", TestServers.await(() -> pk.getListAdapter().getCount() > 1, 8000));
		// the title bar's share button shares this comparison
		tabs.findViewById(R.id.rightbtn).performClick();
		assertTrue(TestServers.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.menulist) != null, 3000));
	}

	@Test
	public void uploadingAPhotoAddsItToTheSchool() throws Exception {
		TestServers.login(RuntimeEnvironment.getApplication());
		ListBrowserActivity a = TestViews.openList(LaunchActivityManager.getLaunchSchoolPhotoUploadIntent(app, "103"), 1);
		// the add cell opens the picture source menu by itself a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		chooseAlbumPicture(a, "school.png");
		// The grid holds two items once the chosen picture joins it.
		assertTrue("picture in the grid", TestServers.await(() -> a.getListAdapter().getCount() == 2, 8000));

		int before = Store.list("photos").size();
		((TitleActionBar) a.getTitleBar()).getRightBtn2().performClick();
		// The upload adds exactly one photo, tagged with school 103, and the page finishes
		// afterwards.
		assertTrue("uploaded", TestServers.await(() -> Store.list("photos").size() == before + 1, 8000));
		assertEquals("103", Store.list("photos").get(before).get("_schoolid"));
		assertTrue(TestServers.await(a::isFinishing, 4000));
	}

	/** In the picture source menu that the page shows, takes the album (its first entry) and chooses a new 32x24 picture. */
	private void chooseAlbumPicture(Activity a, String name) throws Exception {
		File png = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes a real 32 by 24 PNG into the files dir so the page can decode the Uri it is
			// handed.
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Polls for the source menu, since it may show later than the click.
		assertTrue(TestServers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 4000));
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menulist);
		// Position 0 is the album entry; its btn is clicked on a row built by getView.
		menu.getAdapter().getView(0, null, menu).findViewById(R.id.btn).performClick();
		// The album is started for a result, and the reply is a single-Uri list under
		// Matisse.EXTRA_RESULT_SELECTION.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(pick);
		Intent chosen = new Intent();
		chosen.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(Uri.fromFile(png))));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
	}

	/** Picks a training school in the compare tab as the screens do: training category, then the school list. */
	private static void pickTraining(TabBrowserActivity tabs, ListBrowserActivity pk, int addButton, String course, String school) throws Exception {
		pk.findViewById(addButton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
		assertNotNull(pick);
		// The add button starts the category picker for a result, which is opened as an expandable
		// list page.
		com.student.ischool.framework.activity.ExpandableListBrowserActivity cats = SchoolSearchTest.openExpandable(pick.intent, 1);
		View train = null;
		android.widget.ExpandableListAdapter ad = cats.getExpandableListAdapter();
		// Builds each child row and checks its three train slots for a visible one whose second
		// child reads course; both loops stop at the first match.
		for (int g = 0; g < ad.getGroupCount() && train == null; g++)
			for (int c = 0; c < ad.getChildrenCount(g) && train == null; c++) {
				View row = ad.getChildView(g, c, false, null, cats.getExpandableListView());
				for (int id : new int[] {R.id.train1, R.id.train2, R.id.train3}) {
					View slot = row.findViewById(id);
					if (slot != null && slot.getVisibility() == View.VISIBLE
							&& course.equals(((TextView) ((android.view.ViewGroup) slot).getChildAt(1)).getText().toString())) train = slot;
				}
			}
		assertNotNull(course, train);
		train.performClick();
		ShadowActivity.IntentForResult listIntent = shadowOf(cats).getNextStartedActivityForResult();
		// The slot opens the school list tabs, and its first school must be the expected one.
		TabBrowserActivity schools = SchoolSearchTest.openTabs(listIntent.intent);
		ListBrowserActivity list = SchoolSearchTest.tabList(schools);
		assertEquals(school, SchoolSearchTest.firstSchoolName(list));
		// Clicking the first school finishes the list; its result is passed to the category page,
		// which then finishes, and that result goes back to the compare tab, each read from the
		// finished activity's shadow.
		list.getListAdapter().getView(0, null, list.getListView()).performClick();
		assertTrue(schools.isFinishing());
		shadowOf(cats).receiveResult(listIntent.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
		assertTrue(cats.isFinishing());
		shadowOf(tabs).receiveResult(pick.intent, shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
	}

	@Test
	public void comparingTwoTrainingCoursesWithoutALocation() throws Exception {
		// Removing latitude and longitude from the default preferences runs the comparison with no
		// stored location.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().remove("latitude").remove("longitude").commit();
		TabBrowserActivity tabs = SchoolSearchTest.openTabs(LaunchActivityManager.getLaunchCompareTabIntent(app));
		ListBrowserActivity schoolPk = page(tabs, 1);
		tabs.getTabHost().setCurrentItem(1);
		// Training comparison is the second tab; waiting for a new current activity keeps page()
		// from returning schoolPk.
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() != schoolPk, 4000));
		ListBrowserActivity pk = page(tabs, 1);
		pickTraining(tabs, pk, R.id.add_school1, "英语", "博雅英语培训中心");
		pickTraining(tabs, pk, R.id.add_school2, "数学", "启航数学工作室");
		assertEquals("博雅英语培训中心", ((TextView) pk.findViewById(R.id.school1_name)).getText().toString());
		assertEquals("启航数学工作室", ((TextView) pk.findViewById(R.id.school2_name)).getText().toString());
		// the three groups of the stand-in's comparison
		assertTrue("compared", TestServers.await(() -> pk.getListAdapter().getCount() == 3, 8000));
	}
}
