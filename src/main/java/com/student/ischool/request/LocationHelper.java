/*
 * Gets one location fix at a time through the Baidu LocationClient and stores the city code, city
 * name, street and coordinates in the default SharedPreferences. startLocation queues the caller's
 * listener, and only the first call of a round creates or starts the client, on the main looper.
 * When a fix arrives, the usable result is saved and broadcast with the city name. The client is
 * then stopped and every queued listener is handed the location.
 */
package com.student.ischool.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.student.ischool.datafactory.HomePageDataFactory;
import com.student.ischool.framework.util.AspireUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

	private static final String PRE_CITYCODE = "citycode";
	private static final String PRE_CITYNAME = "cityname";
	private static final String PRE_LATITUDE = "latitude";
	private static final String PRE_LONGITUDE = "longitude";
	private static final String PRE_STREETNAME = "streetname";
	/**
	 * Created lazily by getInstance and kept for the process, along with the Context from the
	 * first call.
	 */
	private static LocationHelper mInstance;
	private Context mContext;
	/**
	 * True from the first startLocation of a round until a location is delivered. Calls made in
	 * between only add their listener.
	 */
	private boolean mIsLocateing;
	private List<LocationListener> mListeners;

	/**
	 * Built on first use on the main thread, then reused for later rounds.
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListener;

	private LocationHelper(Context context) {
		mContext = context;
		mListeners = new ArrayList<LocationListener>();
	}

	public static LocationHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocationHelper(context);
		}
		return mInstance;
	}

	public void startLocation(LocationListener listener) {
		// beforeLocation runs at once on the caller's thread, even when a round is already under
		// way.
		listener.beforeLocation();
		mListeners.add(listener);
		if (mIsLocateing) {
			return;
		} else {
			mIsLocateing = true;
			// Posting to the main looper means the client is always created and started on the
			// main thread, whichever thread calls.
			Handler mhandle = new Handler(mContext.getMainLooper());
			mhandle.post(new Runnable() {

				@Override
				public void run() {
					if (mLocClient == null) {
						mLocClient = new LocationClient(mContext);
						myListener = new MyLocationListenner();
						mLocClient.registerLocationListener(myListener);
						LocationClientOption option = new LocationClientOption();
						option.setOpenGps(true);
						option.setAddrType("all");// 返回的定位结果包含地址信息
						option.setCoorType("bd09ll");// 设置坐标类型
						option.setPriority(1);// 设置定位优先级
						// A fix every 500 ms is requested, but the listener stops the client after
						// the first result it receives.
						option.setScanSpan(500);// 设置定时定位的时间间隔。单位ms
						mLocClient.setLocOption(option);
					}
					mLocClient.start();
				}
			});
		}
	}

	/**
	 * 设置当前地点编码
	 * 
	 * @param citycode
	 */
	public static void setCityCode(Context context, String citycode) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putString(PRE_CITYCODE, citycode).commit();
	}

	/**
	 * 得到当前地点编码
	 * 
	 * @param context
	 */
	public static String getCityCode(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(PRE_CITYCODE, null);
	}

	/**
	 * 设置当前地点名字
	 * 
	 * @param cityname
	 */
	public static void setCityName(Context context, String cityname) {
		// A trailing "市" is removed, e.g. "北京市" is stored as "北京". cityname must not be null.
		if(cityname.endsWith("市")){
			cityname = cityname.substring(0, cityname.length() - 1);
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putString(PRE_CITYNAME, cityname).commit();
	}

	/**
	 * 得到当前地点名字
	 * 
	 * @param context
	 */
	public static String getCityName(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(PRE_CITYNAME, null);
	}

	/**
	 * 得到当前街道名字
	 * 
	 * @param context
	 */
	public static String getStreetName(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(PRE_STREETNAME, null);
	}

	/**
	 * 设置当前街道名字
	 * 
	 * @param streetname
	 */
	public static void setStreetName(Context context, String streetname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putString(PRE_STREETNAME, streetname).commit();
	}

	/**
	 * 设置经纬度
	 * 
	 * @param SFLat
	 * @param SFLon
	 */
	public static void setLatLng(Context context, double SFLat, double SFLon) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stored as text with String.valueOf and parsed back with Double.parseDouble in getLatLng.
		String SFLatStr = String.valueOf(SFLat);
		String SFLonStr = String.valueOf(SFLon);
		sp.edit().putString(PRE_LATITUDE, SFLatStr).commit();
		sp.edit().putString(PRE_LONGITUDE, SFLonStr).commit();
	}

	/**
	 * 得到经纬度
	 * 
	 * @param context
	 * @return 未保存经纬度时为null
	 */
	public static LatLng getLatLng(Context context) {
		LatLng tmlatlng = null;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String SFLatStr = sp.getString(PRE_LATITUDE, null);
		String SFLonStr = sp.getString(PRE_LONGITUDE, null);
		// If either value is missing or empty, null is returned and no LatLng is built.
		if (!AspireUtils.isEmpty(SFLatStr) && !AspireUtils.isEmpty(SFLonStr)) {
			tmlatlng = new LatLng(Double.parseDouble(SFLatStr),
					Double.parseDouble(SFLonStr));
		}
		return tmlatlng;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A result is saved and broadcast only if it has a non-empty city code. Other results,
			// including null, still reach the listeners below.
			if (location != null
					&& !AspireUtils.isEmpty(location.getCityCode())) {
				setCityCode(mContext, location.getCityCode());
				LatLng tmlatlng = new LatLng(location.getLatitude(),
						location.getLongitude());
				setLatLng(mContext, location.getLatitude(),
						location.getLongitude());
				setCityName(mContext, location.getCity());
				setStreetName(mContext, location.getStreet());
				// setPackage limits the broadcast to this app. The city extra is read back after
				// setCityName, so it carries the name without "市".
				mContext.sendBroadcast(new Intent(HomePageDataFactory.LOCATE_SUCCESS_ACTION)
						.setPackage(mContext.getPackageName()).putExtra("city", getCityName(mContext)));
			}
			// Every waiting listener receives the same location once. The list is cleared and
			// the client stopped first, so the next startLocation begins a fresh round.
			List<LocationListener> listeners = new ArrayList<LocationListener>(mListeners);
			mListeners.clear();
			if (mLocClient != null) {
				mLocClient.stop();
			}
			mIsLocateing = false;
			for (LocationListener listener : listeners) {
				listener.afterLocation(location);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * The same listener object may be queued more than once; it then receives afterLocation once
	 * for each time it was queued.
	 */
	public interface LocationListener {
		public void beforeLocation();

		public void afterLocation(BDLocation location);
	}
}
