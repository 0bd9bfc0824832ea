/*
 * Displays one chosen route line both as a list of its steps and as a map overlay. The constructor
 * takes the route line from the data only when exactly one element is given. On create, the
 * overlay type is chosen from the line's concrete class and the map is centred on the current
 * location at zoom 14. Two seconds later the overlay is drawn and the view is zoomed to fit it.
 * The activity's pause, resume and destroy are passed on to the MapView.
 */
package com.student.ischool.datafactory.map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.map.PlanStepItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RoutePlanStepDataFactory extends AbstractMemListDataFactory{
	private MapView mMapView;
	private BaiduMap mBaidumap;
	private RouteLine mRouteLine = null;
	/**
	 * Overlay that matches the line's type; it also serves as the map's marker click listener.
	 */
	OverlayManager mRouteOverlay = null;
	public RoutePlanStepDataFactory(Activity callerActivity, Collection data) {
		super(callerActivity, data);
		// A collection whose size is not one, or whose single element is not a RouteLine, leaves
		// mRouteLine null, and the step list is then empty.
		if(mListData!=null && mListData.size()==1)
		{
			for(Object o : mListData)
			{
				if(o instanceof RouteLine)
				{
					mRouteLine = (RouteLine)o;
					break;
				}
			}
		}			
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);	
		( new NormalTitleBarDecorate()).setup(mCallerActivity);
		mMapView = (MapView)mCallerActivity.findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
		// Only transit, driving and walking lines get an overlay; any other line type leaves
		// mRouteOverlay null.
		if(mRouteLine instanceof TransitRouteLine)
		{
			mRouteOverlay = new TransitRouteOverlay(mBaidumap);
			((TransitRouteOverlay) mRouteOverlay).setData((TransitRouteLine)mRouteLine);		
		}
		
		else if (mRouteLine instanceof DrivingRouteLine)
		{
			mRouteOverlay = new DrivingRouteOvelray(mBaidumap);
			((DrivingRouteOvelray) mRouteOverlay).setData((DrivingRouteLine)mRouteLine);
		}
		else if (mRouteLine instanceof WalkingRouteLine)
		{
			mRouteOverlay = new WalkingRouteOverlay(mBaidumap);
			((WalkingRouteOverlay) mRouteOverlay).setData((WalkingRouteLine)mRouteLine);
		}
		mBaidumap.setOnMarkerClickListener(mRouteOverlay);
		
		// The map first shows the current location at zoom level 14; the delayed task later
		// replaces that view with one fitted to the route.
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(LocationHelper.getLatLng(mCallerActivity),14);
		mBaidumap.setMapStatus(msu);	
		// If adding the overlay or zooming throws after the 2000 ms delay, the map view is hidden
		// and only the step list remains.
		new Handler(mCallerActivity.getMainLooper()).postDelayed(new Runnable() {
		      @Override
		      public void run() {
		    	  try
		    	  {
		    		  mRouteOverlay.addToMap();
		    		  mRouteOverlay.zoomToSpan();		    
		    	  }
		    	  catch(Exception e)
		    	  {
		    		  mMapView.setVisibility(View.GONE);
		    	  }
		      }
		    }, 2000);
		
		
	}
	@Override
	public void onActivityDestroy() {
		// Each lifecycle event reaches the MapView before the base class handles it.
		mMapView.onDestroy();
		super.onActivityDestroy();
	}
	@Override
	public void onActivityResume() {
		mMapView.onResume();
		super.onActivityResume();
	}
	@Override
	public void onActivityPause() {
		mMapView.onPause();
		super.onActivityPause();
	}	
	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// Null steps are skipped; a missing line, or a null or empty step list, yields an empty
		// list.
		if(mRouteLine!=null)
		{
			List<RouteStep> routesteps = mRouteLine.getAllStep();
			if(routesteps!=null && routesteps.size()>0)
			{
				for(RouteStep step : routesteps)
				{
					if(step!=null)
					datalist.add(new PlanStepItemData(mCallerActivity, step));
				}
				return datalist;
			}
			
		}
		return datalist;
	}
	@Override
	public PageInfo getPageInfo() {
		return null;
	}


}
