/*
 * Runs a walking route search between the start and end nodes inherited from the route-plan base
 * and turns the search callback into list rows. Each route line becomes a RoutePlanItemData, and a
 * failed search gives a no-route placeholder row instead. run starts the search, and the result
 * comes back asynchronously in onGetWalkingRouteResult, which hands exactly one list to the
 * listener on every path.
 */
package com.student.ischool.datafactory.map;

import android.app.Activity;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.student.ischool.R;
import com.student.ischool.dataitem.map.RoutePlanItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;

import java.util.ArrayList;
import java.util.List;

public class WalkRoutePlanDataFactory extends AbstractRoutePlanDataFactory{
	
	
	public WalkRoutePlanDataFactory(Activity activity, AsyncListDataLoader.ListItemListener listener) {
		super(activity, listener);
	}
	
	@Override
	public void run() {
		// The base run comes first, and the search then uses mSearch, mStartNode and mEndNode
		// inherited from it.
		super.run();
		mSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(mStartNode).to(mEndNode));
	}
	

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// The placeholder is added for a null result and for every error code, so the
		// ambiguous-address path and other-error paths both deliver it.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            datalist.add(new NoMatchListItemData(mCallerActivity, R.string.empty_routeplan, -1));
        }
        if (result == null) {
            mListener.onListItemReady(datalist, null);
            return;
        }
        // An ambiguous address ends the search too: the listener gets the placeholder row.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            //起终点或途经点地址有歧义
            mListener.onListItemReady(datalist, null);
        	return;
        }
        // A successful search with no route lines gives an empty list, without the placeholder.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<WalkingRouteLine> routelines = result.getRouteLines();
            
            for (RouteLine line : routelines) {
            	datalist.add(new RoutePlanItemData(mCallerActivity, line));
			}
        }
        // Any other error code falls through to here, carrying only the placeholder.
        mListener.onListItemReady(datalist, null);
	}

}
