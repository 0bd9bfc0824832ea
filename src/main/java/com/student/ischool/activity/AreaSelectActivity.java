/*
 * Lets the user pick an area of the current city in two steps: a district or the nearby option,
 * then a street or a distance. Districts and streets are fetched by two GetAreaInfoHelper
 * instances. Their listeners fill the lists, prepend a synthetic first entry, and keep mDistricts
 * and mStreets aligned row for row with the visible lists. Choosing the nearby row builds fixed
 * distance options locally instead of requesting streets. doFinal turns the two selections into a
 * SchoolSelector, either updating the one held by a hosting tab activity or launching the school
 * list and passing its result back.
 */
package com.student.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.student.ischool.data.Location;
import com.student.ischool.data.Locations;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.dataitem.AbstractTwoListItemData;
import com.student.ischool.dataitem.FirstListItemData;
import com.student.ischool.dataitem.SecondListItemData;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;
import com.student.ischool.request.GetAreaInfoHelper;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.titlebar.decorate.CateoryTitlBarDecorate;
import com.student.ischool.framework.view.ITitleBarDecorate;

import java.util.ArrayList;
import java.util.Arrays;
import com.student.ischool.framework.activity.ActivityRequestCode;

public class AreaSelectActivity extends AbstractTwoListActivity {

	/**
	 * Category type from the launching intent, -1 when absent; copied into the selector only when
	 * a new school list is launched.
	 */
	private int type;

	/**
	 * True when launched with the selector.show extra; then no title bar decorator is set up and
	 * key events are left unhandled.
	 */
	private boolean isSelectorShow = false;

	private String mCityCode;

	private GetAreaInfoHelper mDistrictHelper;
	private GetAreaInfoHelper mStreetHelper;

	private Locations mDistricts;
	private Locations mStreets;

	/**
	 * Forwarded unchanged as the school.select extra of the school list intent.
	 */
	private boolean isPkSchool = false;

	private GetAreaInfoHelper.ResponseListener mDistrictListner = new GetAreaInfoHelper.ResponseListener() {

		@Override
		public void onLoadSuccess(Locations locations) {
			// mDistricts is the same object as locations, so the array rebuilt below is also what
			// the loop iterates.
			mDistricts = locations;
			Location alldistrict = new Location();
			alldistrict.name = "附近";
			ArrayList<Location> list = new ArrayList<Location>(
					Arrays.asList(mDistricts.items));
			// Row 0 becomes the nearby entry, which has no id; loadSecondListData treats index 0
			// as that entry and never looks it up as a district.
			list.add(0, alldistrict);
			mDistricts.items = null;
			mDistricts.items = new Location[list.size()];
			list.toArray(mDistricts.items);
			list.clear();

			if (locations.items.length > 0) {
				for (Location district : locations.items)
					mFirstData.add(new FirstListItemData(
							AreaSelectActivity.this, district.name));
				// Selecting row 0 (nearby) and loading the second list shows the distance options
				// first.
				setFirstSelectedIndex(0);
				loadSecondListData();
			} else {
				mFirstData.add(new AbstractTwoListItemData(
						AreaSelectActivity.this, "暂无区域信息"));
				mSecondData.add(new AbstractTwoListItemData(
						AreaSelectActivity.this, "暂无街道信息"));
				refreshFirstList();
				refreshSecondList();
			}
		}

		@Override
		public void onLoadFail() {
			showFirstErrorbar("获取区域失败", 0);
		}
	};

	private GetAreaInfoHelper.ResponseListener mStreetLitener = new GetAreaInfoHelper.ResponseListener() {

		@Override
		public void onLoadSuccess(Locations locations) {
			mStreets = locations;

			// Runs only after a district other than row 0 was selected, so this index points at a
			// real district in mDistricts.items.
			Location district = mDistricts.items[getFirstSelectedIndex()];
			Location alldistrict = new Location();
			// The whole-district row carries the district's own id, so picking it in doFinal sets
			// areaid to the district.
			alldistrict.id = district.id;
			alldistrict.name = "全区";
			ArrayList<Location> list = new ArrayList<Location>(
					Arrays.asList(mStreets.items));
			list.add(0, alldistrict);
			mStreets.items = null;
			mStreets.items = new Location[list.size()];
			list.toArray(mStreets.items);
			list.clear();
			// Because mStreets and locations are the same object, this loop includes the
			// whole-district row at index 0, keeping rows and mStreets.items indices aligned.
			for (Location street : locations.items)
				mSecondData.add(new SecondListItemData(AreaSelectActivity.this,
						street.name));
			setSecondSelectedIndex(0);

		}

		@Override
		public void onLoadFail() {
			showSecondErrorbar("获取街道失败", 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDistrictHelper = new GetAreaInfoHelper(this);
		mDistrictHelper.setListener(mDistrictListner);
		mStreetHelper = new GetAreaInfoHelper(this);
		mStreetHelper.setListener(mStreetLitener);
		// Read once here; it is the parent code for the district request and the areaid sent for
		// distance picks.
		mCityCode = LocationHelper.getCityCode(this);
		Intent intent = getIntent();
		isSelectorShow = intent.getBooleanExtra("selector.show", false);
		isPkSchool = intent.getBooleanExtra("school.select", false);
		type = intent.getIntExtra(NetRequestGlobal.EXTRA_CATEGORYTYPE, -1);

		if (!isSelectorShow) {
			ITitleBarDecorate decorator = new CateoryTitlBarDecorate();
			decorator.setup(this);
		}

	}

	@Override
	public void loadFirstListData() {
		super.loadFirstListData();
		mFirstData.clear();
		// 3: district level
		mDistrictHelper.loadAreaInfo(3, mCityCode);
	}

	@Override
	public void loadSecondListData() {
		super.loadSecondListData();
		mSecondData.clear();
		// Row 0 is nearby: no request is made, and four fixed choices are built whose ids doFinal
		// sends as distanceid, for example row 1 is 3 km with id 2.
		if (getFirstSelectedIndex() == 0) {
			mStreets = new Locations();
			mStreets.items = new Location[4];
			Location location = new Location();
			location.id = "1";
			location.name = "1 km";

			mStreets.items[0] = location;
			Location location1 = new Location();
			location1.id = "2";
			location1.name = "3 km";
			mStreets.items[1] = location1;
			Location location2 = new Location();
			location2.id = "3";
			location2.name = "5 km";
			mStreets.items[2] = location2;
			Location location3 = new Location();
			location3.id = "0";
			location3.name = "全城";
			mStreets.items[3] = location3;
			for (Location street : mStreets.items) {
				mSecondData.add(new SecondListItemData(AreaSelectActivity.this,
						street.name));
			}
			setSecondSelectedIndex(0);
		} else {
			Location selectdistrict = mDistricts.items[getFirstSelectedIndex()];
			// 4: street level
			mStreetHelper.loadAreaInfo(4, selectdistrict.id);
		}

	}

	@Override
	public void doFinal() {
		// Index into mStreets.items, which holds either the distance options or the streets with
		// the whole-district row first. Example: nearby then 3 km gives areaid = city code and
		// distanceid = 2; a district then its whole-district row gives areaid = that district's
		// id.
		String areaid = mStreets.items[getSecondSelectedIndex()].id;
		Activity parentActivity = getParent();

		// When hosted inside a TabBrowserActivity whose factory is a SchoolTabCreateFactory, the
		// shared selector is changed in place and reloaded; any other parent gets no action.
		if (parentActivity != null) {
			if (parentActivity instanceof TabBrowserActivity) {
				AbstractTabCreateFactory tabCreateFactory = ((TabBrowserActivity) parentActivity)
						.getTabCreateFactory();
				if (tabCreateFactory instanceof SchoolTabCreateFactory) {
					SchoolSelector selector = ((SchoolTabCreateFactory) tabCreateFactory)
							.getSchoolSelector();
					if (getFirstSelectedIndex() == 0) {
						selector.areaid = mCityCode;
						selector.distanceid = areaid;
					} else {
						selector.areaid = areaid;
						selector.distanceid = null;
					}

					((SchoolTabCreateFactory) tabCreateFactory)
							.doSelectSchool();
				}
			}
		} else {
			// With no parent, a new school list is started for a result that onActivityResult
			// passes back.
			SchoolSelector selector = new SchoolSelector();
			if (getFirstSelectedIndex() == 0) {
				selector.areaid = mCityCode;
				selector.distanceid = areaid;
			} else {
				selector.areaid = areaid;
				selector.distanceid = null;
			}

			selector.type = type;
			Intent intent = SchoolTabCreateFactory.getLaunchMeIntent(this,
					selector);
			intent.putExtra("school.select", isPkSchool);
			startActivityForResult(intent,
					ActivityRequestCode.REQUESTCODE_SCHOOLTAB);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves every key unhandled by this activity in
		// selector mode.
		return isSelectorShow ? false : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return isSelectorShow ? false : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the school list or area selection is relayed to this activity's
		// caller, closing the whole chain.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == ActivityRequestCode.REQUESTCODE_SCHOOLTAB || requestCode == ActivityRequestCode.REQUESTCODE_AREASELECT)) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
