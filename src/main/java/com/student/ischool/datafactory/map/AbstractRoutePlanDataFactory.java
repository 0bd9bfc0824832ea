/*
 * Base for route-plan lists that lead to a school. On create, it reads the School from the parent
 * activity's intent and stores the current location as the start label's tag. It sets the end
 * label to the school's address or name, tags it with the school's coordinates, and creates the
 * route search with itself as result listener. Loading queues run(), which only builds the start
 * and end nodes from those tags. Subclasses extend run() to start a search and override the
 * matching result callback.
 */
package com.student.ischool.datafactory.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.School;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.util.IntentExtraDataHelper;

public class AbstractRoutePlanDataFactory extends AsyncListDataLoader implements
		 OnGetRoutePlanResultListener, Runnable
{
	protected RoutePlanSearch mSearch = null;
	protected School mSchoolInfo;
	protected PlanNode mStartNode;

	protected PlanNode mEndNode;
	private TextView mStartingPlace;
	
	private TextView mEndingPlace;
	private View mStartingView;
	public AbstractRoutePlanDataFactory(Activity callerActivity, ListItemListener listener)
	{
		super(callerActivity, listener);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		super.onActivityCreate(savedInstanceState);
		// The School is read from the parent activity's intent, so this screen works only inside a
		// parent that was launched with it.
		mSchoolInfo = (School) IntentExtraDataHelper.fromIntent(mCallerActivity.getParent().getIntent(),
				School.class.getName());
		LatLng destlatlng = new LatLng(mSchoolInfo.latitude, mSchoolInfo.longitude);
		ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
		listactivity.setErrorViewFillType(1);
		listactivity.setIndicatorLoadingViewFillType(1);
		mStartingView = mCallerActivity.findViewById(R.id.starting);
		mStartingPlace = (TextView) mCallerActivity.findViewById(R.id.startingplace);
		// Start and end coordinates are stored as view tags and read back by setNode.
		mStartingPlace.setTag(LocationHelper.getLatLng(mCallerActivity));
		
		mEndingPlace = (TextView) mCallerActivity.findViewById(R.id.ending);
		// The address is shown when it is present; otherwise the school name is shown.
		if(!AspireUtils.isEmpty(mSchoolInfo.address)){
			mEndingPlace.setText(mSchoolInfo.address);
		}
		else
		mEndingPlace.setText(mSchoolInfo.name);
		mEndingPlace.setTag(destlatlng);

		// The search must exist before startLoader runs, because subclasses call it from run().
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

	}

	@Override
	public void onActivityDestroy()
	{
		mSearch.destroy();
		super.onActivityDestroy();
	}

	@Override
	public void startLoader()
	{
		// The work is queued through AspireUtils instead of running here; results come back
		// through the OnGetRoutePlanResultListener callbacks.
		AspireUtils.queueWork(this);
	}	
	
	public void setNode()
	{
		LatLng statrtlatlng = (LatLng) mStartingPlace.getTag();
		LatLng endlatlng = (LatLng) mEndingPlace.getTag();
		mStartNode = PlanNode.withLocation(statrtlatlng);
		// A zero latitude or longitude counts as unknown, so the end node falls back to the
		// current city plus the school address; otherwise the tagged coordinates are used.
		if(mSchoolInfo.latitude==0 || mSchoolInfo.longitude==0)
		mEndNode = PlanNode.withCityNameAndPlaceName(LocationHelper.getCityName(mCallerActivity), mSchoolInfo.address);
		else
		mEndNode = PlanNode.withLocation(endlatlng);
	}
	
	@Override
    public void cancel() 
    {
        
    }

	@Override
	public PageInfo getPageInfo()
	{
		return null;
	}

	/**
	 * These callbacks do nothing here; each subclass overrides the one that matches the search it
	 * starts.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
		
	}

	@Override
	public void run() {
		setNode();
	}

}
