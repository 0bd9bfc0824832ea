/*
 * Loads paged school data from JSON and shows it either as a list or as markers on a Baidu map,
 * switching between the two with the title bar's second right button. readItems parses each page
 * into a Schools object, builds list items from it, and queues the page into mAllSchool on the UI
 * thread. In map mode, refreshMapView draws the markers for the page at mCurPageNo. Each marker's
 * zIndex is its index in that page's items, which lets a marker click find its school and show the
 * detail popup. The next-page control either moves within pages already loaded or asks the
 * activity to load another page, whose readItems then redraws the map. initUI must run in
 * onActivityCreate before any other method touches the views.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.School;
import com.student.ischool.data.Schools;
import com.student.ischool.dataitem.LastSchoolItemData;
import com.student.ischool.dataitem.SchoolItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.BookOrdersContentView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 以列表或地图的形式显示所有学校
 */
public class SchoolDataFactory extends AbstractJsonListDataFactory implements
		OnClickListener, OnMarkerClickListener{
	/**
	 * The three selector views walked by setSelectorButtonState; each view's tag must hold a
	 * Boolean expanded flag, or the unboxing in that method fails.
	 */
	private int[] ids = new int[] { R.id.category_selector, R.id.sort_selector,
			R.id.distance_selector };
	private String[] selectornames = new String[] { "分类", "排序", "距离" };

	private int focusid = -1;
	private View mRefreshView;
	
	private boolean mIsMapMode;
	private BaiduMap mBaiduMap;
	private View mMapBarView;
	private MapView mMapView;
	private PopupWindow mPopupWindow;
	private TextView mPageView;
	private View mPrePageView;
	private View mNextPageView;
	private BookOrdersContentView mPopupView;
	/**
	 * One-based number of the page shown on the map; the matching index into mAllSchool is
	 * mCurPageNo-1.
	 */
	private int mCurPageNo = 1;
	private School schoolinfo;
	private Schools schools;
	/**
	 * Page info kept from the first page; totalPage and totalRows drive the pager text and its
	 * buttons.
	 */
	private PageInfo mFirstPageInfo;
	private View mPageControllerBarView;
	private final static int NONE_TURNPAGEMODE=0;
	private final static int FORWARD_TURNPAGEMODE=1;
	private final static int BACK_TURNPAGEMODE=2;
	/**
	 * A pending page turn that refreshMapView applies to mCurPageNo before drawing, so it must be
	 * set before each refresh.
	 */
	private int mTurnPageMode = NONE_TURNPAGEMODE;
    /**
     * zIndex of the highlighted marker, or -1 when none is selected.
     */
    private int mSelectedMarkIndex = -1;
    /**
     * 定位
     */
    public MyLocationListenner myListener = new MyLocationListenner(); 
    LocationClient mLocClient; 
    /**
     * 当前定位模式
     */
    private LocationMode mCurrentMode;
    /**
     * 普通图标
     */
    BitmapDescriptor mCurrentMarker;
    
    /**
     * One Schools entry per loaded page, in load order; it is changed only inside runnables posted
     * to the UI thread.
     */
    private List<Schools> mAllSchool = new ArrayList<Schools>();
    /**
     * Markers of the page now drawn, in item order; the own-location marker is not added here.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();
    private BitmapDescriptor mMarkLogo,mSelectedMarkLogo,mMyLocationMarkLogo;
    private ImageButton mRightBtn;

	public SchoolDataFactory(Activity callerActivity, Collection keyObjects) {
		super(callerActivity, keyObjects);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		initUI();
	}
	
	private void initUI(){
		ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
		listactivity.setErrorViewFillType(1);
		listactivity.setIndicatorLoadingViewFillType(1);
		mMapBarView = mCallerActivity.findViewById(R.id.mapbar);
		mRefreshView = mCallerActivity.findViewById(R.id.refresh);
		mPageControllerBarView = mCallerActivity.findViewById(R.id.turnpagebar);
		mPrePageView = mCallerActivity.findViewById(R.id.prepage);
		mNextPageView = mCallerActivity.findViewById(R.id.nextpage);
		mPageView = (TextView) mCallerActivity.findViewById(R.id.curpage);
		
		mMapView = (MapView) mCallerActivity.findViewById(R.id.bmapView);
		mMapView.setOnClickListener(this);
		mMapView.setClickable(true);
		mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(this);
        
        mMarkLogo = BitmapDescriptorFactory.fromResource(R.drawable.mark_normal);
        mSelectedMarkLogo = BitmapDescriptorFactory.fromResource(R.drawable.mark);
        mMyLocationMarkLogo = BitmapDescriptorFactory.fromResource(R.drawable.my_location_point);
        TitleActionBar titleaction = this.getTitleActionBar();
        mRightBtn = titleaction.getRightBtn2();
        mRightBtn.setOnClickListener(this);
        // The button's tag must already hold a Boolean, since a null tag throws when unboxed here.
        mIsMapMode = (Boolean)mRightBtn.getTag();
	}

    @Override
    public void onActivityResume() {
        // The MapView needs the activity lifecycle forwarded to it for resume, pause and destroy.
        mMapView.onResume();
    	super.onActivityResume();
    }
    
    @Override
    public void onActivityPause() {
        mMapView.onPause();
    	super.onActivityPause();
    }
    
    @Override
    public void onActivityDestroy() {
        mMapView.onDestroy();
    	super.onActivityDestroy();
    	// The marker bitmaps are recycled only after the map is destroyed, because live markers
    	// may still draw them.
    	mMarkLogo.recycle();
    	mSelectedMarkLogo.recycle();
    	mMyLocationMarkLogo.recycle();
    }
    
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		schools = new Schools();
		reader.readObject(schools);
		
		// A first page means a fresh load, so the cached pages and markers are reset. The reset is
		// posted to the UI thread ahead of the add below, so it runs before the new page is
		// stored.
		if(isFirstPage()){
			mFirstPageInfo = schools.pageinfo;
			mCallerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mAllSchool.clear();
					mMarkers.clear();
				}
			});
			// A first page with no schools shows a single placeholder item instead of an empty
			// list.
			if(schools.items==null||(schools.items.length==0)){
				datas.add(new NoSchoolListItemData(mCallerActivity));
			}
		}
		
		if(schools.items!=null){
			for (School school : schools.items) {
				datas.add(new SchoolItemData(mCallerActivity, school));
			}
			final Schools page = schools;
			mCallerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mAllSchool.add(page);
				}
			});
			// Off the UI thread, refreshMapView re-posts itself, so it runs after the add posted
			// just above and finds this page in mAllSchool.
			if(mIsMapMode){
				refreshMapView();
			}else if(isLastPage()){
				// The end-of-list footer is added only in list mode.
				datas.add(new LastSchoolItemData(mCallerActivity));
			}
		}else{
			return datas; 
		}
		return datas;	
	}
	
	private void showView() {
		if(mIsMapMode){
			// Clearing the pending turn lets the refresh redraw the current page without moving
			// mCurPageNo.
			mTurnPageMode = NONE_TURNPAGEMODE;
			showMapView();
			refreshMapView();
		}else{
			mMapBarView.setVisibility(View.GONE);
			((ListBrowserActivity)mCallerActivity).getListView().setVisibility(View.VISIBLE);
		}
	}
	
	private void showMapView(){
		mMapBarView.setVisibility(View.VISIBLE);
		((ListBrowserActivity)mCallerActivity).getListView().setVisibility(View.GONE);
		
		// The pager appears only when there is more than one page. The map then opens on the page
		// number the activity reports through getPageCount.
		if(mFirstPageInfo!=null&&(mFirstPageInfo.totalPage>1)){
			mCurPageNo = ((ListBrowserActivity)mCallerActivity).getPageCount();
			mPageControllerBarView.setVisibility(View.VISIBLE);
			mNextPageView.setOnClickListener(this);
			mPrePageView.setOnClickListener(this);
			mRefreshView.setOnClickListener(this);
		}else{
			mPageControllerBarView.setVisibility(View.GONE);
		}
	}
	
	private void refreshMapView(){
		// The map and the marker list are changed only on the UI thread; from any other thread the
		// call is posted back to it.
		if(((ListBrowserActivity)mCallerActivity).isUIThread()){
			mBaiduMap.clear();
			mMarkers.clear();
			// For example, after a next-page tap the mode is FORWARD, so page 2 becomes page 3
			// before the lookup below.
			if(mTurnPageMode==FORWARD_TURNPAGEMODE){
				mCurPageNo +=1;
			}else if(mTurnPageMode==BACK_TURNPAGEMODE){
				mCurPageNo -=1;
			}
			// For an empty page the map stays cleared and the pager text is not updated.
			if(mAllSchool.get(mCurPageNo-1).items.length==0){
				return;
			}
			this.setPageController();
			Schools schoollist = mAllSchool.get(mCurPageNo-1);
    		// The camera centres on the page's first school at zoom level 14.
    		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(schoollist.items[0].latitude, schoollist.items[0].longitude), 14);
    		mBaiduMap.setMapStatus(msu);
    		
    		LatLng mylatlng = LocationHelper.getLatLng(mCallerActivity);
    		if(mylatlng!=null){
	    		// zIndex -1 marks the user's own position, which onMarkerClick ignores.
	    		OverlayOptions ooB = new MarkerOptions().position(new LatLng(mylatlng.latitude, mylatlng.longitude)).icon(mMyLocationMarkLogo).zIndex(-1);    		
	    		mBaiduMap.addOverlay(ooB);
    		}
            
    		for (int i=0;i<schoollist.items.length;i++) {
    			School school = schoollist.items[i];
    			// zIndex i ties the marker to schoollist.items[i] for onMarkerClick,
    			// setMarkLogoSelectState and showPopupWindow.
    			OverlayOptions ooB=new MarkerOptions().
    					position(new LatLng(school.latitude, school.longitude)).
    					icon(mMarkLogo).
    					zIndex(i);
    			mMarkers.add((Marker)mBaiduMap.addOverlay(ooB));
			}
		}else{
			((ListBrowserActivity)mCallerActivity).runOnUiThread( new Runnable(){

				@Override
				public void run() {
		    		refreshMapView();
				}
			});
		}
	}
	
	private void setPageController() {
	    mPageView.setText(getCurPageInfo());
	    mPrePageView.setVisibility(View.VISIBLE);
	    mNextPageView.setVisibility(View.VISIBLE);
		// Page 1 hides the previous button. Otherwise, the page equal to totalPage hides the next
		// button. Every other page keeps both visible.
		if(mCurPageNo==1){
			mPrePageView.setVisibility(View.INVISIBLE);			
		}else if(mCurPageNo==mFirstPageInfo.totalPage){
			mNextPageView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public List<AbstractListItemData> readItems(){
		return null;
	}

	/**
	 * For each selector, a matching id flips the stored expanded flag and picks the arrow from the
	 * old state. Any other id resets the flag to false and shows the down arrow.
	 */
	private void setSelectorButtonState(int id) {
		for (int k = 0; k < ids.length; k++) {
			View selectorview = mCallerActivity.findViewById(ids[k]);
			ImageView selectorlogoview = (ImageView)selectorview.findViewById(R.id.back);
			if (id == focusid) {
				boolean isexpand = (Boolean) selectorview.getTag();
				selectorlogoview
						.setImageResource(isexpand ? R.drawable.down_icon
								: R.drawable.up_icon);
				selectorview.setTag(!isexpand);
			} else {
				selectorview.setTag(false);
				selectorlogoview
						.setImageResource(R.drawable.down_icon);					
			}
		}
	}

	@Override
	public PageInfo getPageInfo() {
		// This returns the page info of the most recently parsed page, or null before any parse.
		return schools!=null?schools.pageinfo:null;
	}
	
	@Override
	public void onClick(View view) {
		// Switching views is ignored until at least one page has been loaded.
		if(view == mRightBtn) {
			if (mAllSchool.size() > 0) {
				mIsMapMode = !mIsMapMode;
				mRightBtn.setImageResource(mIsMapMode ? R.drawable.information_ico
						: R.drawable.locate_map);
				showView();				
			}
		}else if(view==mRefreshView){
			// A refresh goes back to page 1 and reloads through the activity; readItems then
			// clears the cached pages on the first page.
			mCurPageNo = 1;
			mTurnPageMode = NONE_TURNPAGEMODE;
			((ListBrowserActivity)mCallerActivity).doRefresh();
		}else if(view==mNextPageView){
			mTurnPageMode = FORWARD_TURNPAGEMODE;
			// A page that is already cached is drawn at once. Otherwise the activity is asked to
			// load more, and readItems redraws with FORWARD still set. If that load does not
			// start, a "loading, please wait" toast is shown.
			if(mCurPageNo<mAllSchool.size()){
				refreshMapView();
			}else{
				boolean issuccess = ((ListBrowserActivity)mCallerActivity).tryLoadNextPageContent();
				if(!issuccess){
					ToastManager.showCommonToast(mCallerActivity,
							"正在加载，请稍候...", Toast.LENGTH_SHORT);
				}
			}
		}else if(view == mPrePageView){
			// The previous page is always already in mAllSchool, so no load is needed.
			mTurnPageMode = BACK_TURNPAGEMODE;
			refreshMapView();
		}else if(view == mMapView){
			// A tap on the bare map clears the selection and resets every marker icon.
			mBaiduMap.hideInfoWindow();
			mSelectedMarkIndex = -1;
			setMarkLogoSelectState();
		}else if((view.getId()==R.id.leftbar)||(view.getId()==R.id.rightbar)){
			if(mPopupWindow!=null&&mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}

			Intent intent = LaunchActivityManager.getLaunchSchoolIntroTabIntent(
					mCallerActivity, schoolinfo.id, schoolinfo.name);
			intent.putExtra(NetRequestGlobal.EXTRA_CATEGORYID, mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_CATEGORYID));
			mCallerActivity.startActivity(intent);
		}
	}
		
	private String getCurPageInfo(){
		// Rows per page are rounded up. For example, 25 rows over 3 pages gives 9 per page, so
		// page 3 reads start 19, end min(27,25)=25, shown as "第19-25家".
		int perpagecount = (mFirstPageInfo.totalRows%mFirstPageInfo.totalPage!=0)?(mFirstPageInfo.totalRows/mFirstPageInfo.totalPage+1):mFirstPageInfo.totalRows/mFirstPageInfo.totalPage;
		int endindex = Math.min(mCurPageNo*perpagecount, mFirstPageInfo.totalRows);
		int startindex = (mCurPageNo-1)*perpagecount+1;
		return new StringBuilder("第").append(startindex).append("-").append(endindex).append("家").toString();
	}
	
	/**
	 * 地图中点击覆盖物的处理方法
	 */
	@Override
	public boolean onMarkerClick(Marker mark) {
		// Clicks on the own-location marker (-1) or on the marker already selected return false
		// and change nothing.
		int index = mark.getZIndex();
		if((index!=-1)&&(index!=mSelectedMarkIndex)){
			mSelectedMarkIndex = index;
			setMarkLogoSelectState();
			LatLng ll = new LatLng(mark.getPosition().latitude,
					mark.getPosition().longitude);
    		MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(ll);
    		mBaiduMap.animateMapStatus(u);
            showPopupWindow(mark);
			return true;
		}
		return false;
	}
	
	/**
	 * Only the marker whose zIndex equals mSelectedMarkIndex gets the selected icon, so -1 resets
	 * them all.
	 */
	private void setMarkLogoSelectState(){
		for (Marker marker:mMarkers) {
			if(marker.getZIndex()==mSelectedMarkIndex){
				marker.setIcon(mSelectedMarkLogo);				
			}else {
				marker.setIcon(mMarkLogo);
			}
		}
	}

	private void showPopupWindow(final Marker mark) {
		// The marker's zIndex picks the school from the current page; schoolinfo is kept for the
		// popup bars' click handler.
		int index = mark.getZIndex();
		Schools schoollist = mAllSchool.get(mCurPageNo-1);
		this.schoolinfo = schoollist.items[index];
		ViewHolder viewholder;
		// The popup is built once and then reused. Its tag holds a ViewHolder whose six text views
		// are, in order: name, score, join count, address, category and distance.
		if (mPopupView == null) {
			mPopupView = (BookOrdersContentView) mCallerActivity
					.getLayoutInflater().inflate(R.layout.map_popupwindow_layout,
							null);
			TextView schoolnameview = (TextView) mPopupView.findViewById(R.id.name);
			TextView schoolscoreview = (TextView) mPopupView.findViewById(R.id.score);
			TextView schooljoincountview = (TextView) mPopupView.findViewById(R.id.joincount);
			TextView schooladdressview = (TextView) mPopupView.findViewById(R.id.address);
			TextView schoolcategoryview = (TextView) mPopupView.findViewById(R.id.category);
			TextView schooldistanceview = (TextView) mPopupView.findViewById(R.id.distance);
			viewholder = new ViewHolder(schoolnameview, schoolscoreview,
					schooljoincountview, schooladdressview, schoolcategoryview,
					schooldistanceview);
			mPopupView.setTag(viewholder);

			DisplayMetrics dm = new DisplayMetrics();
			mCallerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The popup is two thirds of the screen wide and as tall as its content.
			mPopupWindow = new PopupWindow(mPopupView, dm.widthPixels * 2 / 3,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupView.setPopWindow(mPopupWindow);
			mPopupView.findViewById(R.id.leftbar).setOnClickListener(this);
			mPopupView.findViewById(R.id.rightbar).setOnClickListener(this);
			// Any touch on the popup dismisses it; returning false leaves the event unconsumed by
			// this listener.
			mPopupView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					return false;
				}
			});
		} else {
			viewholder = (ViewHolder) mPopupView.getTag();
		}
		viewholder.schoolinfo = this.schoolinfo;
		((TextView)viewholder.views[0]).setText(schoolinfo.name);
		// The grade shows two decimals, so 4.5 becomes "4.50分".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		((TextView)viewholder.views[1]).setText(new StringBuilder(String.valueOf(fnum.format(schoolinfo.grade))).append("分").toString());
		((TextView)viewholder.views[2]).setText(" " + schoolinfo.userCount);
		((TextView)viewholder.views[3]).setText(schoolinfo.street);
		((TextView)viewholder.views[4]).setText(schoolinfo.type);
		((TextView)viewholder.views[5]).setText(AspireUtils.convertDistance(schoolinfo.distance));
		LatLng ll = mark.getPosition();
		Projection projection = mBaiduMap.getProjection();
		Point p = projection.toScreenLocation(ll);
		p.y -= 147;		
		// The listener is replaced on each show so that dismissal resets the icon of the marker
		// just clicked and clears the selection.
		mPopupWindow.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				mSelectedMarkIndex = -1;
				mark.setIcon(mMarkLogo);
			}
			
		});
		// A popup that is already showing keeps its place and only gets its text refreshed; a new
		// one opens 200 px above the centre of the map.
		if(!mPopupWindow.isShowing()){
			mPopupWindow.showAtLocation(mMapView,
					Gravity.CENTER, 0, -200);
	        mPopupWindow.update();
		}
	}
	
    
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix replaces the map's my-location data, with accuracy taken from the fix
            // radius.
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 方向固定为100
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
	
	/**
	 * Holds the popup's text views in the order filled by showPopupWindow, plus the school shown
	 * last.
	 */
	private class ViewHolder{
		public View[] views;
		public School schoolinfo;
		public ViewHolder(View... views){
			this.views = views;
		}
	}
}
