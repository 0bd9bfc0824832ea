/*
 * Exercises the school map, the three route-plan tabs, the step lists they open, and the location
 * refresh on the school category page, all under Robolectric. Map overlays are read through
 * reflection on BaiduMap. Schools come from stubserver's Store, so the expected names and
 * coordinates follow that store. The route tests write the start point straight into
 * LocationHelper's stored values. The locate tests instead give a position to the platform's
 * LocationManager and an address to the DeviceGeocoder shadow. Before each test the LocationHelper
 * singleton is cleared and location permissions are granted.
 */
package com.student.ischool.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.SchoolMapActivity;
import com.student.ischool.model.School;
import com.student.ischool.dataitem.map.RoutePlanItemData;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store;

/** A school on the map, the routes to it and their steps, and the device location. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Robolectric hands each test its own Application, taken here per test object.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void permissions() throws Exception {
		// one process per test: the location singleton starts again with this test's application
		org.robolectric.util.ReflectionHelpers.setStaticField(LocationHelper.class, "mInstance", null);
		// Both fine and coarse are granted so the location request reaches the shadowed
		// LocationManager instead of being refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The device's position as the platform holds it, with the address its geocoder gives. */
	void deviceAt(double lat, double lng, String city, String cityCode, String street) {
		// The fix is stored as the GPS provider's last known location, with its time set to now.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// Address has no city-code field, so the code travels in the extras bundle under citycode,
		// where LocationHelper.getCityCode is expected to find it.
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setThoroughfare(street);
		Bundle extras = new Bundle();
		extras.putString("citycode", cityCode);
		a.setExtras(extras);
		// DeviceGeocoder answers any coordinates with a copy of this one-element list.
		DeviceGeocoder.addresses = Collections.singletonList(a);
	}

	/**
	 * Builds a School from the last Store row with a matching id; an unknown id leaves s null, and
	 * s.get then throws NullPointerException.
	 */
	static School school(String id) {
		Map<String, Object> s = null;
		for (Map<String, Object> o : Store.list("schools")) if (id.equals(o.get("id"))) s = o;
		School school = new School();
		school.id = id;
		school.name = (String) s.get("name");
		school.address = (String) s.get("address");
		// Coordinates may be stored as any Number subtype, hence doubleValue.
		school.latitude = ((Number) s.get("latitude")).doubleValue();
		school.longitude = ((Number) s.get("longitude")).doubleValue();
		return school;
	}

	@SuppressWarnings("unchecked")
	static List<Object> overlays(BaiduMap map) throws Exception {
		// overlays is not public on BaiduMap, so it is opened with setAccessible and its result is
		// cast unchecked.
		Method m = BaiduMap.class.getDeclaredMethod("overlays");
		m.setAccessible(true);
		return (List<Object>) m.invoke(map);
	}

	/**
	 * Asks the adapter for a freshly bound row view (null convertView) that is not attached to the
	 * list.
	 */
	static View row(ListBrowserActivity a, int i) {
		return a.getListAdapter().getView(i, null, a.getListView());
	}

	@Test
	public void schoolMapHoldsTheSchoolsMarkerAndLeadsToTheRoutes() throws Exception {
		School school = school("101");
		SchoolMapActivity map = Robolectric.buildActivity(SchoolMapActivity.class,
				LaunchActivityManager.getLaunchSchoolMapIntent(app, school)).setup().get();
		List<Object> overlays = overlays(((MapView) map.findViewById(R.id.bmapView)).getMap());
		// Exactly one overlay is expected: the school's marker, at its coordinates within 1e-9.
		assertEquals(1, overlays.size());
		LatLng at = ((Marker) overlays.get(0)).getPosition();
		assertEquals(school.latitude, at.latitude, 1e-9);
		assertEquals(school.longitude, at.longitude, 1e-9);

		((TitleActionBar) map.getTitleBar()).getRightBtn2().performClick();
		// The second right title button must start TabBrowserActivity with the same School in the
		// extras.
		Intent routes = shadowOf(map).getNextStartedActivity();
		assertEquals(TabBrowserActivity.class.getName(), routes.getComponent().getClassName());
		assertEquals(school.name, ((School) com.student.ischool.framework.util.IntentExtraDataHelper
				.fromIntent(routes, School.class.getName())).name);
	}

	/**
	 * Opens the route tabs for the school and switches to tab (0 bus, 1 drive, 2 walk, as the
	 * tests below use them). It then waits up to 5 s for that tab's list to hold at least one row;
	 * an empty-result row counts too.
	 */
	ListBrowserActivity routeTab(School school, int tab) throws Exception {
		Intent intent = LaunchActivityManager.getLaunchRoutePlanTabIntent(app);
		com.student.ischool.framework.util.IntentExtraDataHelper.putObject(intent, school);
		final TabBrowserActivity tabs = Robolectric.buildActivity(TabBrowserActivity.class, intent).setup().get();
		// Three tabs are expected: one per travel mode.
		assertEquals(3, tabs.getTabHost().getAdapter().getCount());
		tabs.getTabHost().setCurrentItem(tab);
		assertTrue(TestServers.await(() -> tabs.getCurrentActivity() instanceof ListBrowserActivity
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter() != null
				&& ((ListBrowserActivity) tabs.getCurrentActivity()).getListAdapter().getCount() > 0, 5000));
		return (ListBrowserActivity) tabs.getCurrentActivity();
	}

	@Test
	public void routesByBusAndOnFootFromTheDeviceToTheSchoolAndTheirSteps() throws Exception {
		School school = school("101");
		// The start point and city go straight into LocationHelper's storage; no fix is taken.
		LocationHelper.setLatLng(app, 22.53, 114.05);
		LocationHelper.setCityName(app, "深圳");

		ListBrowserActivity bus = routeTab(school, 0);
		assertEquals(school.address, ((TextView) bus.findViewById(R.id.ending)).getText().toString());
		assertEquals(1, bus.getListAdapter().getCount());
		assertTrue(bus.getListAdapter().getItem(0) instanceof RoutePlanItemData);
		String plan = ((TextView) row(bus, 0).findViewById(R.id.plane)).getText().toString();
		assertTrue(plan, plan.startsWith("全程约"));

		row(bus, 0).performClick();
		// Under Robolectric the row click only records the intent, so the steps screen is built
		// from it by hand.
		Intent stepsIntent = shadowOf(bus).getNextStartedActivity();
		ListBrowserActivity steps = Robolectric.buildActivity(ListBrowserActivity.class, stepsIntent).setup().get();
		// Idling the main looper runs the posted work that fills the step list.
		shadowOf(Looper.getMainLooper()).idle();
		// walk to the stop, ride, walk to the school: the stand-in's straight-line transit route of about 4 km
		assertEquals(3, steps.getListAdapter().getCount());
		assertTrue(((TextView) row(steps, 1).findViewById(R.id.step)).getText().toString().startsWith("乘坐公交车"));
		// idleFor advances the main looper's clock by 3 s, so delayed work due within that time
		// runs before the map is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MapView stepsMap = (MapView) steps.findViewById(R.id.bmapView);
		assertEquals(View.VISIBLE, stepsMap.getVisibility());
		assertTrue(overlays(stepsMap.getMap()).size() > 0);

		// Tab 2 is the walking plan, which is expected to give a single step.
		ListBrowserActivity walk = routeTab(school, 2);
		row(walk, 0).performClick();
		ListBrowserActivity walkSteps = Robolectric.buildActivity(ListBrowserActivity.class,
				shadowOf(walk).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, walkSteps.getListAdapter().getCount());
		assertTrue(((TextView) row(walkSteps, 0).findViewById(R.id.step)).getText().toString().contains("步行"));
	}

	@Test
	public void withoutALocationNoRouteIsFound() throws Exception {
		// Clearing the default SharedPreferences removes the stored location, as the null check
		// confirms.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		assertNull(LocationHelper.getLatLng(app));
		ListBrowserActivity drive = routeTab(school("101"), 1);
		// Without a start point the drive tab still shows exactly one row, carrying the
		// empty_routeplan text.
		assertEquals(1, drive.getListAdapter().getCount());
		assertEquals(app.getString(R.string.empty_routeplan), text(row(drive, 0)));
	}

	/** A planner that finds the address ambiguous ends its search with the no-route row. */
	@Test
	public void anAmbiguousAddressEndsEachSearchWithNoRoute() throws Exception {
		LocationHelper.setLatLng(app, 22.53, 114.05);
		LocationHelper.setCityName(app, "深圳");
		// Each pair is a result class and the listener method the tab's data loader must expose,
		// in tab order 0 to 2.
		Object[][] plans = {{TransitRouteResult.class, "onGetTransitRouteResult"},
				{DrivingRouteResult.class, "onGetDrivingRouteResult"}, {WalkingRouteResult.class, "onGetWalkingRouteResult"}};
		for (int tab = 0; tab < plans.length; tab++) {
			ListBrowserActivity list = routeTab(school("101"), tab);
			Class<?> type = (Class<?>) plans[tab][0];
			// The (ERRORNO, List) constructor is not public, so it is opened before newInstance.
			Constructor<?> answer = type.getDeclaredConstructor(SearchResult.ERRORNO.class, List.class);
			answer.setAccessible(true);
			// The data loader receives the search callbacks; getMethod looks on its runtime class,
			// so the method must be public.
			Object factory = list.getDataLoader();
			// found is the row count before the injected answer, so the no-route row must be
			// appended at index found.
			int found = list.getListAdapter().getCount();
			factory.getClass().getMethod((String) plans[tab][1], type).invoke(factory,
					answer.newInstance(SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR, Collections.emptyList()));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(found + 1, list.getListAdapter().getCount());
			assertEquals(app.getString(R.string.empty_routeplan), text(row(list, found)));
		}
	}

	/**
	 * Depth-first: returns the first non-empty TextView text in the tree, or null. An empty
	 * TextView is skipped, and since a TextView is not a ViewGroup the search moves on to its
	 * siblings.
	 */
	static String text(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = text(((ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		return null;
	}

	/**
	 * Builds group 0's view afresh; the refresh control and the position label are looked up
	 * there.
	 */
	View locationGroup(ExpandableListBrowserActivity page) {
		ExpandableListView list = page.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		return adapter.getGroupView(0, false, null, list);
	}

	@Test
	public void locatingStoresThePositionAndBroadcastsTheCity() throws Exception {
		// The geocoder gives 深圳市, but the city stored and broadcast is expected without the
		// trailing 市, as 深圳.
		deviceAt(22.55, 114.06, "深圳市", "340", "华富路");
		final ExpandableListBrowserActivity page = Robolectric.buildActivity(ExpandableListBrowserActivity.class,
				LaunchActivityManager.getLaunchSchoolCategoryIntent(app, false)).setup().get();
		assertTrue(TestServers.await(() -> page.getExpandableListView().getExpandableListAdapter() != null
				&& page.getExpandableListView().getExpandableListAdapter().getGroupCount() > 0, 5000));
		View group = locationGroup(page);
		group.findViewById(R.id.refreshlocation).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The label is a fixed prefix plus the street name from the geocoder.
		assertEquals("当前位置：华富路", ((TextView) group.findViewById(R.id.blue_t)).getText().toString());
		LatLng stored = LocationHelper.getLatLng(app);
		assertEquals(22.55, stored.latitude, 1e-9);
		assertEquals(114.06, stored.longitude, 1e-9);
		assertEquals("深圳", LocationHelper.getCityName(app));
		assertEquals("340", LocationHelper.getCityCode(app));
		assertEquals("华富路", LocationHelper.getStreetName(app));
		Intent sent = null;
		// Keeps the last locate.success broadcast if several were sent.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if ("locate.success".equals(i.getAction())) sent = i;
		assertNotNull(sent);
		assertEquals("深圳", sent.getStringExtra("city"));
	}

	@Test
	public void aFailedFixKeepsTheStoredPosition() throws Exception {
		// deviceAt is not called here, so the LocationManager has no last known location and the
		// fix is expected to fail.
		LocationHelper.setLatLng(app, 22.5, 114.0);
		final ExpandableListBrowserActivity page = Robolectric.buildActivity(ExpandableListBrowserActivity.class,
				LaunchActivityManager.getLaunchSchoolCategoryIntent(app, false)).setup().get();
		assertTrue(TestServers.await(() -> page.getExpandableListView().getExpandableListAdapter() != null
				&& page.getExpandableListView().getExpandableListAdapter().getGroupCount() > 0, 5000));
		View group = locationGroup(page);
		group.findViewById(R.id.refreshlocation).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		// On failure the label falls back to unknown, the stored latitude stays 22.5, and no
		// locate.success broadcast may appear.
		assertEquals("当前位置：未知", ((TextView) group.findViewById(R.id.blue_t)).getText().toString());
		assertEquals(22.5, LocationHelper.getLatLng(app).latitude, 1e-9);
		for (Intent i : shadowOf(app).getBroadcastIntents()) assertTrue(!"locate.success".equals(i.getAction()));
	}
}
