/*
 * Robolectric tests that drive the school screens: the home grid, the category browsers and
 * pickers, the area and city pickers, the school list with its sort and category drop-downs and
 * map mode, and keyword search. Screens fill their adapters from the stub server after setup, so
 * the helpers poll with TestServers.await before reading rows. Where a count is expected, it is
 * derived from stubserver.Store so that it matches the served data. Clicks that start another
 * screen are captured with shadowOf(...).getNextStartedActivity() and identified by the content
 * factory class name that factory() reads from the intent. Tab tests read the selector back from
 * the tab factory through sel().
 */
package com.student.ischool.school;

import static com.student.ischool.TestViews.openList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.student.ischool.TestViews;
import com.student.ischool.activity.AreaSelectActivity;
import com.student.ischool.activity.CitySelectActivity;
import com.student.ischool.request.LocationHelper;

import org.robolectric.shadows.ShadowToast;
import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.datafactory.HomePageDataFactory;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.datafactory.SearchTabCreateFactory;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The old home grid, category browsing, the pickers, the school list and search. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSearchTest {
	/**
	 * Application context used to build every launch intent and to send the locate broadcast.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Tests identify a started screen by the factory class name its intent carries, because
	 * Robolectric only records the intent and does not launch the activity.
	 */
	static String factory(Intent i) {
		return ISchoolIntent.getContentFactoryClass(i);
	}

	/**
	 * Waits up to 8000 ms for the adapter to exist and hold at least the given number of groups,
	 * and fails with "groups filled" otherwise; callers that need an exact count assert it
	 * afterwards.
	 */
	static ExpandableListBrowserActivity openExpandable(Intent intent, int groups) throws Exception {
		final ExpandableListBrowserActivity a = Robolectric.buildActivity(ExpandableListBrowserActivity.class, intent).setup().get();
		assertTrue("groups filled", TestServers.await(() -> a.getExpandableListAdapter() != null
				&& a.getExpandableListAdapter().getGroupCount() >= groups, 8000));
		return a;
	}

	/**
	 * Waits for nothing, so callers follow it with tabList or their own await before reading the
	 * current tab's list.
	 */
	static TabBrowserActivity openTabs(Intent intent) throws Exception {
		return Robolectric.buildActivity(TabBrowserActivity.class, intent).setup().get();
	}

	@Test
	public void homeGridOpensItsSevenEntries() throws Exception {
		// The home page list has a single row that holds the whole grid, so one row is enough and
		// getView(0) inflates the grid.
		ListBrowserActivity home = openList(ListBrowserActivity.getLaunchMeIntent(app, null, null,
				HomePageDataFactory.class.getName(), new ArrayList<Object>()), 1);
		View grid = home.getListAdapter().getView(0, null, home.getListView());
		// Each pair is a row container id followed by the id of a cell inside it; the array runs
		// parallel to names.
		int[][] cells = {{R.id.line1, R.id.interface1}, {R.id.line1, R.id.interface2}, {R.id.line2, R.id.interface1},
				{R.id.line2, R.id.interface2}, {R.id.line3, R.id.interface1}, {R.id.line3, R.id.interface2}, {R.id.line3, R.id.interface3}};
		String[] names = {"找培训", "找学校", "家长会", "快速查找", "成绩跟踪", "智能测评", "学校对比"};
		List<Intent> started = new ArrayList<>();
		for (int i = 0; i < cells.length; i++) {
			View cell = grid.findViewById(cells[i][0]).findViewById(cells[i][1]);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.interfacename)).getText().toString());
			if (i == 4) continue; // score tracking asks for a login first
			cell.performClick();
			started.add(shadowOf(home).getNextStartedActivity());
		}
		// Because cell 4 is skipped, started holds six intents and the indices shift after it:
		// started.get(4) comes from cell 5 and started.get(5) from cell 6.
		assertEquals("com.student.ischool.datafactory.TrainCategoryDataFactory", factory(started.get(0)));
		assertEquals("com.student.ischool.datafactory.SchoolCategoryDataFactory", factory(started.get(1)));
		assertEquals("com.student.ischool.datafactory.FamilyTabCreateFactory", factory(started.get(2)));
		assertEquals(SearchTabCreateFactory.class.getName(), factory(started.get(3)));
		assertEquals("com.student.ischool.datafactory.smarttest.SmartTestDataFactory", factory(started.get(4)));
		assertEquals("com.student.ischool.datafactory.CompareTabCreateFactory", factory(started.get(5)));
		// each opens
		openExpandable(started.get(1), 2);
		// the title shows the located city
		app.sendBroadcast(new Intent(HomePageDataFactory.LOCATE_SUCCESS_ACTION).setPackage(app.getPackageName()).putExtra("city", "深圳市"));
		// The broadcast is delivered on the main looper, so it must be idled before the title is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("深圳市", ((com.student.ischool.framework.view.TitleActionBar) home.getTitleBar()).getTextView().getText().toString());
	}

	@Test
	public void schoolCategoriesShowAreaGroupAndServerGroups() throws Exception {
		ExpandableListBrowserActivity a = openExpandable(LaunchActivityManager.getLaunchSchoolCategoryIntent(app, false), 2);
		ExpandableListAdapter ad = a.getExpandableListAdapter();
		assertEquals(2, ad.getGroupCount()); // area group + the school group
		// Child 1 of group 1, the school group, is the row titled 小学; clicking it opens the school
		// list with category "2".
		View child = ad.getChildView(1, 1, false, null, a.getExpandableListView());
		assertEquals("小学", ((TextView) child.findViewById(R.id.lefttitle)).getText().toString());
		child.performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(SchoolTabCreateFactory.class.getName(), factory(list));
		// The school list receives its filters as a SchoolSelector parcelable stored under
		// FIELD_SELECTOR.
		SchoolSelector sel = list.getParcelableExtra(SchoolTabCreateFactory.FIELD_SELECTOR);
		assertEquals("2", sel.categoryid);
	}

	@Test
	public void trainCategoriesListTheTrainingGroup() throws Exception {
		ExpandableListBrowserActivity a = openExpandable(LaunchActivityManager.getLaunchTrainCategorIntent(app, false), 2);
		assertEquals(2, a.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void categoryPickerReturnsTheChosenCategories() throws Exception {
		Intent intent = LaunchActivityManager.getLaunchCategorySelectIntent(app);
		// This extra puts the category browser in picker mode, which returns the chosen categories
		// as a result instead of opening a list.
		intent.putExtra("school.info.correct", true);
		ExpandableListBrowserActivity a = openExpandable(intent, 2);
		assertEquals(2, a.getExpandableListAdapter().getGroupCount()); // no area group in picker mode
		// One child row holds several category buttons; train1 and train2 are two of them.
		View row = a.getExpandableListAdapter().getChildView(1, 0, false, null, a.getExpandableListView());
		row.findViewById(R.id.train1).performClick();
		row.findViewById(R.id.train2).performClick();
		row.findViewById(R.id.train2).performClick(); // chosen again: dropped
		((com.student.ischool.framework.view.TitleActionBar) a.getTitleBar()).getRightBtn2().performClick();
		// The right title button confirms the choice and finishes with a result intent.
		assertTrue(a.isFinishing());
		android.os.Parcelable[] chosen = shadowOf(a).getResultIntent().getParcelableArrayExtra("selectcategory");
		// Clicking train2 twice cancels it, so only train1 remains, and its category is 英语.
		assertEquals(1, chosen.length);
		assertEquals("英语", ((com.student.ischool.model.Category) chosen[0]).name);
	}

	@Test
	public void nearbyListShowsSchoolsOfTheCategory() throws Exception {
		SchoolSelector sel = new SchoolSelector();
		sel.categoryid = "2";
		sel.type = -1;
		TabBrowserActivity tabs = openTabs(SchoolTabCreateFactory.getLaunchMeIntent(app, sel));
		// Waits until the current tab is a list with at least one row.
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter() != null
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter().getCount() > 0, 8000));
		ListBrowserActivity list = (ListBrowserActivity) tabs.getCurrentActivity();
		// The expected count comes from the stub store: each school whose _categories list
		// contains "2".
		int n = 0;
		for (Map<String, Object> s : Store.list("schools"))
			if (((List<?>) s.get("_categories")).contains("2")) n++;
		int shown = 0;
		// Only SchoolItemData rows are counted, because the list can also hold rows that are not
		// schools.
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			if (list.getListAdapter().getItem(i) instanceof com.student.ischool.dataitem.SchoolItemData) shown++;
		assertEquals(n, shown);

		// no school found: the list offers to report the missing school
		SchoolSelector none = new SchoolSelector();
		// A keyword that no stub school matches.
		none.keyword = "没有这所学校";
		TabBrowserActivity empty = openTabs(SchoolTabCreateFactory.getLaunchMeIntent(app, none));
		ListBrowserActivity emptyList = tabList(empty);
		// When nothing is found, the first row is a NoSchoolListItemData whose report button opens
		// the report screen.
		assertTrue(emptyList.getListAdapter().getItem(0) instanceof com.student.ischool.datafactory.NoSchoolListItemData);
		emptyList.getListAdapter().getView(0, null, emptyList.getListView()).findViewById(R.id.reportbtn).performClick();
		Intent report = shadowOf(emptyList).getNextStartedActivity();
		assertEquals("com.student.ischool.datafactory.ReportSchoolDataFactory", factory(report));
	}

	/**
	 * Shared wait, up to 8000 ms, for the current tab to be a list with rows; tests call it before
	 * touching the list.
	 */
	static ListBrowserActivity tabList(TabBrowserActivity tabs) throws Exception {
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter() != null
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter().getCount() > 0, 8000));
		return (ListBrowserActivity) tabs.getCurrentActivity();
	}

	/**
	 * Reads the R.id.name text of row 0, so the first row must be a school row.
	 */
	static String firstSchoolName(ListBrowserActivity list) {
		View row = list.getListAdapter().getView(0, null, list.getListView());
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void areaPickerOpensTheSchoolsOfTheStreet() throws Exception {
		// The city code is stored before the picker opens so that the districts of that city are
		// loaded.
		LocationHelper.setCityCode(app, "440300");
		AreaSelectActivity a = Robolectric.buildActivity(AreaSelectActivity.class, LaunchActivityManager.getLauchAreaSelectIntent(app, false)).setup().get();
		ListView districts = a.findViewById(R.id.list1);
		assertTrue(TestServers.await(() -> districts.getAdapter().getCount() > 1, 8000));
		assertEquals(3, districts.getAdapter().getCount()); // 附近, 福田区, 南山区
		// Choosing district index 1 loads that district's streets into list2 asynchronously, hence
		// the wait below.
		districts.getAdapter().getView(1, null, districts).performClick();
		ListView streets = a.findViewById(R.id.list2);
		assertTrue(TestServers.await(() -> streets.getAdapter().getCount() == 2, 8000)); // 全区, 华富街道
		// Choosing a street starts the school list with that street's id as the selector's areaid.
		streets.getAdapter().getView(1, null, streets).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		SchoolSelector sel = list.getParcelableExtra(SchoolTabCreateFactory.FIELD_SELECTOR);
		assertEquals("44030401", sel.areaid);

		// "附近" offers the fixed distances, kept as the distance of the whole city
		districts.getAdapter().getView(0, null, districts).performClick();
		// The nearby entry fills the street list at once, with no wait: four rows.
		assertEquals(4, streets.getAdapter().getCount());
		streets.getAdapter().getView(1, null, streets).performClick();
		// For distance index 1 the selector keeps the code given to setCityCode as its areaid and
		// records distanceid "2".
		sel = shadowOf(a).getNextStartedActivity().getParcelableExtra(SchoolTabCreateFactory.FIELD_SELECTOR);
		assertEquals("440300", sel.areaid);
		assertEquals("2", sel.distanceid);
	}

	@Test
	public void cityPickerReturnsTheCityFromTheOfflineDatabase() throws Exception {
		CitySelectActivity a = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		ListView cities = a.findViewById(R.id.list2);
		assertTrue(TestServers.await(() -> cities.getAdapter().getCount() > 0, 8000));
		cities.getAdapter().getView(0, null, cities).performClick();
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		// Only non-empty values are checked, because which city comes first depends on the offline
		// database.
		assertTrue(result.getStringExtra("cityname").length() > 0);
		assertTrue(result.getStringExtra("citycode").length() > 0);
	}

	@Test
	public void sortPickerReordersTheList() throws Exception {
		SchoolSelector sel = new SchoolSelector();
		TabBrowserActivity tabs = openTabs(SchoolTabCreateFactory.getLaunchMeIntent(app, sel));
		ListBrowserActivity list = tabList(tabs);
		tabs.findViewById(R.id.sort_selector).performClick();
		// The drop-down activity is registered in the local activity manager under the factory
		// class name, and the category drop-down reuses that id, so each lookup returns the picker
		// just shown.
		Activity picker = tabs.getLocalActivityManager().getActivity(SchoolTabCreateFactory.class.getName());
		assertTrue(picker instanceof ListBrowserActivity);
		ListBrowserActivity sorts = (ListBrowserActivity) picker;
		// The sort drop-down offers exactly two options.
		assertTrue(TestServers.await(() -> sorts.getListAdapter() != null && sorts.getListAdapter().getCount() == 2, 4000));
		sorts.getListAdapter().getView(1, null, sorts.getListView()).performClick(); // by family count
		// sel(tabs) reads the selector held by the tab factory; option index 1 sets sortid "3".
		assertEquals("3", sel(tabs).sortid);

		// the category drop-down picks the list's category
		sel.type = 0;
		tabs.findViewById(R.id.category_selector).performClick();
		Activity catPicker = tabs.getLocalActivityManager().getActivity(SchoolTabCreateFactory.class.getName());
		assertTrue(catPicker instanceof ExpandableListBrowserActivity);
		ExpandableListBrowserActivity cats = (ExpandableListBrowserActivity) catPicker;
		// In this drop-down the category browser shows a single group.
		assertTrue(TestServers.await(() -> cats.getExpandableListAdapter() != null && cats.getExpandableListAdapter().getGroupCount() == 1, 8000));
		// The train2 button of the first child row picks category "2".
		cats.getExpandableListAdapter().getChildView(0, 0, false, null, cats.getExpandableListView()).findViewById(R.id.train2).performClick();
		assertEquals("2", sel(tabs).categoryid);
	}

	/** The browser's school list route opens the list without a selector; its drop-downs still open. */
	@Test
	public void aListOpenedWithoutASelectorStillOffersItsCategories() throws Exception {
		// Passes a null selector; the list and its category drop-down must still open.
		TabBrowserActivity tabs = openTabs(SchoolTabCreateFactory.getLaunchMeIntent(app, null));
		tabList(tabs);
		tabs.findViewById(R.id.category_selector).performClick();
		assertTrue(tabs.getLocalActivityManager().getActivity(SchoolTabCreateFactory.class.getName()) instanceof ExpandableListBrowserActivity);
	}

	/**
	 * Returns the selector the tab factory currently holds, which reflects the choices made in the
	 * drop-downs.
	 */
	static SchoolSelector sel(TabBrowserActivity tabs) {
		return ((SchoolTabCreateFactory) tabs.getTabCreateFactory()).getSchoolSelector();
	}

	@Test
	public void searchFindsSchoolsByKeywordAndRefusesAnEmptyOne() throws Exception {
		TabBrowserActivity tabs = openTabs(SearchTabCreateFactory.getLaunchMeIntent(app, new SchoolSelector()));
		AutoCompleteTextView field = tabs.findViewById(R.id.searchText);
		// An empty field must not start a search; awaitScores-style polling in
		// TestViews.awaitToast waits up to 2000 ms for the keyword toast.
		tabs.findViewById(R.id.searchButton).performClick();
		assertTrue(TestViews.awaitToast(app.getString(R.string.toast_keywordisnull), 2000));
		field.setText("外国语");
		tabs.findViewById(R.id.searchButton).performClick();
		// Two rows are expected for this keyword: the one matching school and the trailing row.
		assertTrue(TestServers.await(() -> {
			Activity cur = tabs.getCurrentActivity();
			return cur instanceof ListBrowserActivity && ((ListBrowserActivity) cur).getListAdapter() != null
					&& ((ListBrowserActivity) cur).getListAdapter().getCount() == 2 // the school + the last row
					&& "南山外国语学校".equals(firstSchoolName((ListBrowserActivity) cur));
		}, 8000));

		// the keyword is kept as history and offered again, with a row that clears the history
		TabBrowserActivity again = openTabs(SearchTabCreateFactory.getLaunchMeIntent(app, new SchoolSelector()));
		AutoCompleteTextView field2 = again.findViewById(R.id.searchText);
		((android.widget.Filterable) field2.getAdapter()).getFilter().filter("南");
		// Filtering runs asynchronously; two entries are the stored keyword plus the row that
		// clears the history.
		assertTrue(TestServers.await(() -> field2.getAdapter().getCount() == 2, 4000));
		assertEquals("外国语", ((com.student.ischool.framework.itemdata.AutoCompleteListItemData) field2.getAdapter().getItem(0)).convertToString().toString());
	}

	/** Map mode of a search that found no school shows the map bar instead of crashing. */
	@Test
	public void mapModeOfASearchWithoutSchoolsShowsTheMap() throws Exception {
		SchoolSelector none = new SchoolSelector();
		none.keyword = "没有这所学校";
		TabBrowserActivity tabs = openTabs(SchoolTabCreateFactory.getLaunchMeIntent(app, none));
		ListBrowserActivity list = tabList(tabs);
		assertTrue(list.getListAdapter().getItem(0) instanceof com.student.ischool.datafactory.NoSchoolListItemData);
		((com.student.ischool.framework.view.TitleActionBar) tabs.getTitleBar()).getRightBtn2().performClick();
		// The right title button switches to map mode, hiding the list and showing the map bar.
		assertEquals(View.GONE, list.getListView().getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.mapbar).getVisibility());
	}

	@Test
	public void mapModeShowsAMarkerForEachListedSchool() throws Exception {
		SchoolSelector sel = new SchoolSelector();
		sel.categoryid = "2";
		sel.type = -1;
		TabBrowserActivity tabs = openTabs(SchoolTabCreateFactory.getLaunchMeIntent(app, sel));
		ListBrowserActivity list = tabList(tabs);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			if (list.getListAdapter().getItem(i) instanceof com.student.ischool.dataitem.SchoolItemData)
				names.add(((TextView) list.getListAdapter().getView(i, null, list.getListView()).findViewById(R.id.name)).getText().toString());
		// Two stub schools carry category "2", and their names are the markers to check.
		assertEquals(2, names.size());

		((com.student.ischool.framework.view.TitleActionBar) tabs.getTitleBar()).getRightBtn2().performClick();
		assertEquals(View.GONE, list.getListView().getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.mapbar).getVisibility());
		// Baidu map view inside the map bar; its projection turns coordinates into screen points.
		com.baidu.mapapi.map.MapView map = list.findViewById(R.id.bmapView);
		// a tap on each school's place opens the popup of that school
		for (String name : names) {
			Map<String, Object> s = null;
			// Finds the store record by name; if names repeat, the last match wins.
			for (Map<String, Object> x : Store.list("schools")) if (name.equals(x.get("name"))) s = x;
			// Projects the school's stored latitude and longitude to the screen point where its
			// marker sits.
			android.graphics.Point p = map.getMap().getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(
					((Number) s.get("latitude")).doubleValue(), ((Number) s.get("longitude")).doubleValue()));
			long t = android.os.SystemClock.uptimeMillis();
			// A down and an up 50 ms apart at the same point make a tap on that marker.
			map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
			map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
			// The popup is read from the application shadow, which tracks the most recently
			// created popup window.
			android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertNotNull(popup);
			assertTrue(popup.isShowing());
			assertEquals(name, ((TextView) popup.getContentView().findViewById(R.id.name)).getText().toString());
		}

		// back to the list
		((com.student.ischool.framework.view.TitleActionBar) tabs.getTitleBar()).getRightBtn2().performClick();
		// The same button toggles back: the list is shown and the map bar hidden.
		assertEquals(View.VISIBLE, list.getListView().getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.mapbar).getVisibility());
	}
}
