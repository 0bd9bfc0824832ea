/*
 * Shows one school on a Baidu map. The School arrives as an intent extra read through
 * IntentExtraDataHelper, and its latitude and longitude become the marker position. At zoom 14 the
 * map centres on the user's location from LocationHelper when known, otherwise on the school. The
 * root activity's title bar gets a route button that forwards the same School to the route
 * planning page.
 */
package com.student.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.student.ischool.R;
import com.student.ischool.model.School;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.util.IntentExtraDataHelper;

/**
 * 学校地图界面
 * @ClassName: SchoolMapActivity 
 */
public class SchoolMapActivity extends CustomFrameActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng mLatLng; //地理坐标基本数据结构
	private Marker mMarker;
	private School mSchoolInfo;    //学校信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title bar belongs to the root activity, so it is fetched there; when it is null no
		// route button is set up.
		BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(this);
		TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
		if (titlebar != null) {
			titlebar.getTextView().setVisibility(View.GONE);
			titlebar.getRightBtn2().setImageResource(R.drawable.go_logo);
			titlebar.getRightBtn2().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = LaunchActivityManager.getLaunchRoutePlanTabIntent(SchoolMapActivity.this);
					// mSchoolInfo is read at click time, after onCreate has filled it.
					IntentExtraDataHelper.putObject(intent, mSchoolInfo);
					startActivity(intent);
				}
			});
		}
		
		// The launching intent must carry a School extra, since its coordinates are read on the
		// next line.
		mSchoolInfo = (School) IntentExtraDataHelper.fromIntent(getIntent(), School.class.getName());
		mLatLng = new LatLng(mSchoolInfo.latitude, mSchoolInfo.longitude);
		setContentView(R.layout.school_map_layout);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		//设置地图显示的中心
		LatLng mylatlng = LocationHelper.getLatLng(this);
		MapStatusUpdate msu;
		if(mylatlng == null){
			msu  = MapStatusUpdateFactory.newLatLngZoom(mLatLng,14);
		}else{
			msu  = MapStatusUpdateFactory.newLatLngZoom(mylatlng,14);
		}
		mBaiduMap.setMapStatus(msu);
		if(mLatLng != null){
			BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.mark_normal);
			// zIndex 5 sets this marker's drawing order among the map's overlays.
			OverlayOptions ooB = new MarkerOptions().position(mLatLng).icon(bdB).zIndex(5);
			mMarker = (Marker) mBaiduMap.addOverlay(ooB);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The MapView is destroyed along with the activity so its map resources are released with
		// the page.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
