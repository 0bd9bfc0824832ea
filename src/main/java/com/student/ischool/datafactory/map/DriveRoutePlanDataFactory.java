/*
 * Driving variant of the route-plan base. run() builds the nodes and starts a driving search
 * between them, with no city set. onGetDrivingRouteResult then converts the answer into list rows
 * for the listener.
 */
package com.student.ischool.datafactory.map;

import android.app.Activity;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.student.ischool.R;
import com.student.ischool.dataitem.map.RoutePlanItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;

import java.util.ArrayList;
import java.util.List;

public class DriveRoutePlanDataFactory extends AbstractRoutePlanDataFactory {

	public DriveRoutePlanDataFactory(Activity callerActivity, AsyncListDataLoader.ListItemListener listener) {
		super(callerActivity, listener);
	}

	@Override
	public void run() {

		// The base call fills mStartNode and mEndNode, which the driving option reads, so it has
		// to come before the search.
		super.run();
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(mStartNode).to(mEndNode));
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			datalist.add(new NoMatchListItemData(mCallerActivity, R.string.empty_routeplan, -1));
		}
		// Errors, an ambiguous address among them, deliver only the no-match item, and success
		// delivers one item per route line.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<DrivingRouteLine> routelines = result.getRouteLines();
			for (RouteLine drivingrouteline : routelines) {
				datalist.add(new RoutePlanItemData(mCallerActivity, drivingrouteline));
			}
		}
		// The listener gets either the single no-match row or one RoutePlanItemData per route
		// line, with null as the second argument.
		mListener.onListItemReady(datalist, null);
	}
}
