/*
 * Transit variant of the route-plan base. After the base builds the nodes, run() starts a transit
 * search within the current city. The result callback turns the answer into list items for the
 * listener.
 */
package com.student.ischool.datafactory.map;

import android.app.Activity;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.student.ischool.R;
import com.student.ischool.dataitem.map.RoutePlanItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.request.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class BusRoutePlanDataFactory extends AbstractRoutePlanDataFactory {

	public BusRoutePlanDataFactory(Activity callerActivity, AsyncListDataLoader.ListItemListener listener) {
		super(callerActivity, listener);

	}

	@Override
	public void run() {
		// super.run() must come first, so that mStartNode and mEndNode are set before the transit
		// option reads them.
		super.run();
		mSearch.transitSearch((new TransitRoutePlanOption()).from(mStartNode)
				.city(LocationHelper.getCityName(mCallerActivity)).to(mEndNode));
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			datalist.add(new NoMatchListItemData(mCallerActivity, R.string.empty_routeplan, -1));
		}
		// Errors, an ambiguous address among them, deliver only the no-match item, and success
		// delivers one item per route line.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<TransitRouteLine> routelines = result.getRouteLines();
			for (RouteLine transitrouteline : routelines) {
				datalist.add(new RoutePlanItemData(mCallerActivity, transitrouteline));
			}
		}
		// Both outcomes go through the same call, with null as the second argument.
		mListener.onListItemReady(datalist, null);
	}
}
