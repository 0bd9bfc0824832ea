/*
 * Shows grouped, expandable list content that comes from one of three sources, chosen by the
 * "datafrom" intent extra. The first source is a URL whose response is parsed as JSON or XML by a
 * factory class built by reflection. The second is an in-memory collection handed over through a
 * static index map. The third is a loader class, also built by reflection, that calls back with
 * items. The static launch helpers build the intent, and onCreate builds the matching factory or
 * loader. onPostCreate or onNetworkAvailable then starts the first load. Every result ends as an
 * MSG_LISTDATA_READY message on MyHandler, which binds pages into the adapter through
 * bindDataList. MyOnScrollListener requests further pages, and delayed
 * MSG_LOAD_FIRST/MSG_LOAD_NEXT messages act as timeouts, all sharing mLoading, mCurrentPageNo and
 * mFirstPage.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.datafactory.AbstractExpandableListDataFactory;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.datafactory.AbstractJsonExpandableListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemExpandableListDataFactory;
import com.student.ischool.framework.datafactory.AbstractXMLExpandableListDataFactory;
import com.student.ischool.framework.datafactory.AsyncExpandableListDataLoader;
import com.student.ischool.framework.datafactory.AsyncExpandableListDataLoader.ExpandableListItemListener;
import com.student.ischool.framework.datafactory.NoMatchExpandableListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.CachedUrlManager;
import com.student.ischool.framework.loader.FlingObserver;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.loader.XMLBaseParser;
import com.student.ischool.framework.servicemessage.XMLBodyItem;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.model.AdvData;
import com.student.ischool.request.AdvertisementLoaderV3;
import com.student.ischool.view.BigAdvPageView;
import com.student.ischool.framework.view.ErrorViewBuild;
import com.student.ischool.login.LoginHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import com.student.ischool.framework.model.ErrorInfo;

public class ExpandableListBrowserActivity extends ExpandableListBaseActivity {
	
	/**
	 * -1 means no custom layout; onLayoutChanged then builds a bare ExpandableListView with the
	 * android.R.id.list id instead of calling setContentView with a resource.
	 */
	private int mLayoutId = -1;
	private ExpandableListView mListView;
	private MMExpandableListAdapter<AbstractExpandableListItemData> mListAdapter;
	private String mContentUrl;
	private String mContentFactoryClassName;
	private int mDataFromType;
	/**
	 * 0 means no page is bound yet. bindDataList sets it to 1 when it creates the adapter and adds
	 * one for each later page. First-page error handling, timeout selection and the replace-cache
	 * check all test this value against 0 or 1.
	 */
	private int mCurrentPageNo;
	private AbstractExpandableListDataFactory mListDataFactory;
	private AsyncExpandableListDataLoader mListDataLoader;
	/**
	 * Created with the no-argument Handler constructor during field initialisation, so it uses the
	 * looper of the thread that builds the activity; off-thread callers post to it to get work
	 * onto the UI thread.
	 */
	private Handler mHandler = new MyHandler();
	/**
	 * Parser for the current page request; the cache-revalidation request uses mReplaceDataParser
	 * instead, so cancel() can stop each one on its own.
	 */
	private HtmlParser mDataParser;
	private HtmlParser mReplaceDataParser;
	private OnScrollListener mOnScrollListener;
	private String mAdvertPlaceId;
	private BigAdvPageView mAdvView;
	private BroadcastReceiver mAdvLoadedReceiver;
	private View mDynLoadingIndicatorView;
	private IMakeHttpHead mMakeHttpHead;
	private static final int MSG_LOAD_FIRST = 1;//首页加载超时
	private static final int MSG_LOAD_NEXT = 2;//下一页加载超时
	private static final int MSG_LISTDATA_READY = 3;//列表数据就绪
	private static final int MSG_SHOW_DYNLOADING = 4;//显示下一页加载框
	private static final int MSG_HIDE_DYNLOADING = 5;//隐藏下一页加载框
	private static final int MSG_EMPTY_LISTVIEW = 6;//清空listview
	private static final int MSG_ADD_LISTVIEW = 7;//追加listview
	private static final int MSG_DO_REFRESH = 8;//刷新列表view
	private static final int MSG_DO_REFRESH_BACKGROUND = 9;//后台刷新列表view
	/**
	 * Timeout for one page load, set to three connection timeouts; when no result arrives in time,
	 * the delayed MSG_LOAD_FIRST or MSG_LOAD_NEXT message cancels the load and reports an error.
	 */
	private static final int MAX_LOAD_TIMEOUT = 3*UrlLoader.DEF_CONNECTION_TIMEOUT;
	/**
	 * Minimum time, in milliseconds, that the next-page footer stays visible once shown;
	 * hideDynloadingIndicator defers the hide until it has passed.
	 */
	private static final int MIN_DYNLOADING_TIME = 3000;//下一页加载框最短显示时间
	/**
	 * Values of the "datafrom" extra that select the data source in onCreate, onNetworkAvailable
	 * and doRefresh; any other value, including the -1 default, loads nothing.
	 */
	public static final int DATA_FROM_URL = 0;
	public static final int DATA_FROM_MEMORY = 1;
	public static final int DATA_FROM_LOADER = 2;
	private String mLoadingUrl;
	/**
	 * True from the start of a request until MyHandler has handled its result or cancel() runs; it
	 * blocks duplicate first loads and scroll-triggered page loads.
	 */
	private boolean mLoading;
	private final static String PARAM_LIST = "list";
	private static final String  PARAM_FROMCACHE = "fromcache";
	private static final String  PARAM_FACTORY = "factory";
	private static final String PARAM_REPLACE_CACHEITEMS = "replacecacheitems";
	private static final String PARAM_REASON = "reason";
	private static final String PARAM_ERRORCODE = "errcode";
	private static final String KEY_LISTLOADER_STATES = "listldrstates";
	private static final String KEY_LISTFACTORY_STATES = "listfctstates";
	/**
	 * Re-entrancy guard: expandGroup/collapseGroup called from code fire
	 * onGroupExpand/onGroupCollapse again, and this flag makes those callbacks ignore the calls
	 * this class makes itself.
	 */
	private boolean mCallingOnGroup = false;
	/**
	 * Collections cannot travel inside the intent, so the launcher stores them here under an
	 * integer index and puts only the index in the intent; the map is created lazily on first use.
	 */
	private static Map<Integer, Collection> sListPassedFromPrevMap;
	/**
	 * Source of collection indexes; addAndGet means the first stored collection gets index 1, the
	 * next 2, and so on.
	 */
	private static AtomicInteger sCollectionIndex;
	/**
	 * Tracks whether the current factory or loader has received onActivityCreate. Every method
	 * that replaces the factory or loader resets it, so the start methods call onActivityCreate
	 * exactly once before loading.
	 */
	private boolean mFactoryOnCreatedCalled = false;
	//数据加载中和错误提示view填充类型
	public static final int FILL_TYPE_PARENT = 0;//只填充到内容区域
	public static final int FILL_TYPE_CONTENT = 1;//填充AspireActivity中的content
	private int mLoadingIndViewFillType = FILL_TYPE_PARENT;
	private View mLoadingIndicatorView;
	private int mErrorViewFillType = FILL_TYPE_PARENT;
	private View mErrorMsgView;
	/**
	 * Time the next-page footer was last shown; hideDynloadingIndicator compares against it to
	 * enforce MIN_DYNLOADING_TIME.
	 */
	private long mShowDynloadingStartTime = System.currentTimeMillis();
	/**
	 * Its totalRows is passed to getNextPageUrl, and its totalPage caps how far scrolling keeps
	 * requesting pages; emptyListView resets it to null.
	 */
	private PageInfo mFirstPage;//第一页获取到的pageinfo
	private static final int MAX_FAIL_COUNT = 3;//单线程最大失败次数
	private Collection<Object> mInitListData;
	private boolean mRestoreFromSavedState;//从savedInstanceState中恢复数据
	private List<AbstractExpandableListItemData> mCachedItems = null;//最初加载后缓存的items,供刷新后判断是否要替换、顺便在进行replace缓存加载时对他们进行删除等处理
	private AbsListView.RecyclerListener mRecyclerListener;
	private AbstractListViewRecycler mListViewRecycler = null;
	
    /**
     * @param factoryclassname 支持AbstractMemExpandableListDataFactory、AbstractJsonExpandableListDataFactory和AbstractXMLExpandableListDataFactory的派生类
     */
    public static Intent getLaunchMeIntent(Context caller, String advertplaceid, String contenturl, String factoryclassname, Collection listdata, boolean shownasiphonestyle){
    	// Uses listdata_persist false, so the passed collection is removed from the static map as
    	// soon as the activity reads it.
    	return getLaunchMeIntent(caller, advertplaceid, contenturl, factoryclassname, listdata, shownasiphonestyle, false);
    }
    
    /**
     * Only persistent collections need this call; non-persistent ones are already removed from the
     * map when onCreate or doRefresh reads them.
     */
    public static void freePassedParameters(Intent intent) {
    	int index = MMIntent.getCollectionIndex(intent, -1);
    	if (index > -1 && sListPassedFromPrevMap != null && !MMIntent.isCollectionPersist(intent)) {
    		sListPassedFromPrevMap.remove(index);
    	}
    }
    
    
    /**
     * @param factoryclassname factoryclassname支持AbstractMemExpandableListDataFactory、AbstractJsonExpandableListDataFactory和AbstractXMLExpandableListDataFactory
     * @param listdata_persist 传入的listdata是否一直持有，持有时最终需要手动调用freePassedParameters释放listdata，非持有表示只用一次后自动释放。
     */
    public static Intent getLaunchMeIntent(Context caller, String advertplaceid, String contenturl, String factoryclassname, Collection listdata, boolean shownasiphonestyle, boolean listdata_persist){
    	MMIntent intent = new MMIntent();
    	// The caller class name is recorded only when the caller is an activity group container.
    	if (caller instanceof ActivityGroupFrame || caller instanceof ActivityGroup) {
    		intent.setObjCaller(ExpandableListBrowserActivity.class.getName());
    	}
    	intent.setClass(caller, ExpandableListBrowserActivity.class);
    	intent.setAdvPlaceID(advertplaceid);
    	intent.setContentUrl(contenturl);
    	intent.setContentFactoryClass(factoryclassname);
    	intent.setIPhoneStyle(shownasiphonestyle);
    	// With no collection, the data source is always the URL; with a collection, the factory
    	// type decides whether it seeds a URL factory or becomes the data source itself.
    	if (listdata != null) {
    		if (sListPassedFromPrevMap == null) {
    			sListPassedFromPrevMap = new ConcurrentHashMap();
    		}
    		if (sCollectionIndex == null) {
    			sCollectionIndex = new AtomicInteger();
    		}
    		// Example: the first call stores its collection under index 1 and writes 1 into the
    		// intent; onCreate later looks that index up again.
    		int index = sCollectionIndex.addAndGet(1);
    		sListPassedFromPrevMap.put(index, listdata);
    		intent.setCollectionIndex(index, listdata_persist);
    		// JSON and XML factories still load from the URL and receive the collection only as
    		// constructor input; any other factory class is treated as a memory factory.
    		if (ReflectHelper.classDerivedFrom(factoryclassname, AbstractXMLExpandableListDataFactory.class) ||
    				ReflectHelper.classDerivedFrom(factoryclassname, AbstractJsonExpandableListDataFactory.class)) {
    			intent.putExtra("datafrom", DATA_FROM_URL);
    		}
    		else
    			intent.putExtra("datafrom", DATA_FROM_MEMORY);
    	}
    	else {
    		intent.putExtra("datafrom", DATA_FROM_URL);
    	}
    	return intent;
    }
    
    /**
     * @param loaderclassname must have a such constructor function loadername(Activity, ExpandableListItemListener)
     * @return may be null when failed
     */
    public static Intent getLaunchMeIntent(Context caller, String loaderclassname, boolean shownasiphonestyle){
    	MMIntent intent = null;
    	// Looks up the constructor by reflection beforehand so that a loader class without an
    	// (Activity, ExpandableListItemListener) constructor gives a logged error and a null
    	// intent, not a failed launch.
    	boolean support = ReflectHelper.methodSupported(loaderclassname, "<init>", new Class[]{Activity.class, ExpandableListItemListener.class});
    	if (!support) {
    		AspLog.e("ExpandableListBrowserActivity", loaderclassname + "not found constructor " + loaderclassname + "(Activity, ExpandableListItemListener)");
    	}
    	else {
        	intent = new MMIntent();
        	intent.setClass(caller, ExpandableListBrowserActivity.class);
        	intent.setContentFactoryClass(loaderclassname);
        	intent.setIPhoneStyle(shownasiphonestyle);
        	intent.putExtra("datafrom", DATA_FROM_LOADER);
    	}
    	return intent;
    }
 
    /**
     * Starts the activity directly with the intent from the six-argument getLaunchMeIntent, so the
     * passed collection is read once and then released.
     */
    public static void launchMe(Context caller, String advertplaceid, String contenturl, String factoryclassname, Collection listdata, boolean shownasiphonestyle) {
    	Intent intent = getLaunchMeIntent(caller, advertplaceid, contenturl, factoryclassname, listdata, shownasiphonestyle);
    	caller.startActivity(intent);
    }
    
    /**
     * Starts nothing when getLaunchMeIntent returned null because the loader class lacks the
     * needed constructor.
     */
    public static void launchMe(Context caller, String loaderclassname, boolean shownasiphonestyle) {
    	Intent intent = getLaunchMeIntent(caller, loaderclassname, shownasiphonestyle);
    	if (intent != null) {
    		caller.startActivity(intent);
    	}
    }
    
    /**
     * 仅限CM用户启动，其它同getLaunchMeIntent.
     */
    public static Intent getOnlyForCMUserLaunchMeIntent(Context caller, String advertplaceid, String contenturl,
			String factoryclassname, Collection listdata, boolean shownasiphonestyle) {
		// Same intent as getLaunchMeIntent, with the MMIntent.setOnlyForChinaUser flag set to
		// true.
		Intent intent = ExpandableListBrowserActivity.getLaunchMeIntent(caller, advertplaceid, contenturl,
				factoryclassname, listdata, shownasiphonestyle);
		MMIntent.setOnlyForChinaUser(intent, true);
		return intent;
    }
    
    public static Intent getOnlyForCMUserLaunchMeIntent(Context caller, String advertplaceid, String contenturl,
    		String factoryclassname, Collection listdata, boolean shownasiphonestyle, boolean listdata_persist) {
    	Intent intent = ExpandableListBrowserActivity.getLaunchMeIntent(caller, advertplaceid, contenturl, factoryclassname, listdata, shownasiphonestyle, listdata_persist);
    	MMIntent.setOnlyForChinaUser(intent, true);
    	return intent;
    }
    
    /**
     * 仅限CM用户启动，其它同getLaunchMeIntent.
     */
    public static Intent getOnlyForCMUserLaunchMeIntent(Context caller, String loaderclassname, boolean shownasiphonestyle) {
        // The loader form of getLaunchMeIntent can return null, and the result goes to
        // MMIntent.setOnlyForChinaUser as it is.
        Intent intent = ExpandableListBrowserActivity.getLaunchMeIntent(caller, loaderclassname, shownasiphonestyle);
        MMIntent.setOnlyForChinaUser(intent, true);
        return intent;
    }

    /**
     * 仅限CM用户启动，其它同launchMe.
     */
    public static void launchMeOnlyForCMUser(Context caller, String advertplaceid, String contenturl,
			String factoryclassname, Collection listdata, boolean shownasiphonestyle) {
		Intent intent = ExpandableListBrowserActivity.getOnlyForCMUserLaunchMeIntent(caller, advertplaceid, contenturl,
				factoryclassname, listdata, shownasiphonestyle, false);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the caller context is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		caller.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Fill types come from the intent, defaulting to the field values, which are
		// FILL_TYPE_PARENT.
		mLoadingIndViewFillType = MMIntent.getListIndLoadingFillType(intent, mLoadingIndViewFillType);
		mErrorViewFillType = MMIntent.getListErrFillType(intent, mErrorViewFillType);
		// A positive layout id from the intent wins; otherwise the iPhone-style flag picks the
		// built-in layout; otherwise mLayoutId stays -1 and the base class's content view is used.
		int layoutid = MMIntent.getLayoutID(intent);
		if (layoutid > 0) {
			mLayoutId = layoutid;
			setContentView(layoutid);
		}
		else if (MMIntent.getIPhoneStyle(intent)){
			mLayoutId = R.layout.iphonestyle_listview_layout;
			setContentView(R.layout.iphonestyle_listview_layout);
		}
		mRecyclerListener = new MyRecyclerListener();
		mListViewRecycler = createListViewRecycler(MMIntent.getListViewRecycler(intent));
		mListView = getExpandableListView();
		mListView.setRecyclerListener(mRecyclerListener);
		mListView.setGroupIndicator(null);
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setCacheColorHint(0);
		// Called through ReflectHelper by name rather than directly on mListView.
		ReflectHelper.callMethod(mListView, "setScrollbarFadingEnabled", new Class[]{boolean.class}, new Object[]{true});
		
		mAdvertPlaceId = MMIntent.getAdvPlaceID(intent);
		mContentUrl = MMIntent.getContentUrl(intent);
		mContentFactoryClassName = MMIntent.getContentFactoryClass(intent);
		mDataFromType = intent.getIntExtra("datafrom", -1);
		mOnScrollListener = new MyOnScrollListener();
		mListView.setOnScrollListener(mOnScrollListener);
		
		// Registered here and unregistered in onDestroy; each onCreate must be matched by that
		// unregister call.
		mAdvLoadedReceiver = new MyAdvLoadedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zentezo.mm.advcategoriesloaded");
		registerReceiver(mAdvLoadedReceiver, intentFilter);
		// Ads are set up only for a non-empty place id. A null result for place "default" falls
		// back to the default ads, and any remaining null shows the blank ad set, so the ad view
		// is created whenever a place id exists.
		if (mAdvertPlaceId != null && mAdvertPlaceId.length() > 0) {
			AdvData[] advdata = AdvertisementLoaderV3.getAdvDatas(mAdvertPlaceId);
			if (advdata == null && mAdvertPlaceId.equalsIgnoreCase("default")) {
				advdata = AdvertisementLoaderV3.getDefaultAdvDatas();
			}
			if (advdata == null) {
				updateAdvData(AdvertisementLoaderV3.getBlankAdvDatas(), true);
			}
			else
				updateAdvData(advdata, true);
		}
		Bundle factoryBundle = null;
		mInitListData = null;
		mFirstPage = MMIntent.getPageInfo(intent);
		switch (mDataFromType) {
		case DATA_FROM_URL:
			// The index is not checked here; without one it is -1, the map lookup finds nothing,
			// and the URL factory is built with a null collection.
			int index = MMIntent.getCollectionIndex(intent, -1);
			if (sListPassedFromPrevMap != null) {
				mInitListData = (Collection)sListPassedFromPrevMap.get(index);
				// A non-persistent collection is removed and its index cleared from the intent, so
				// a later doRefresh or re-read does not find it.
				if (!MMIntent.isCollectionPersist(intent)) {
					sListPassedFromPrevMap.remove(index);
					MMIntent.removeCollectionIndex(intent);
				}
			}
			mListDataFactory = createListDataFactoryForUrl(mInitListData);
			if (savedInstanceState != null) {
				factoryBundle = savedInstanceState.getBundle(KEY_LISTFACTORY_STATES);
			}
			// Marks a restart from saved state so onNetworkAvailable first shows the factory's
			// saved items before loading from the network.
			mRestoreFromSavedState = factoryBundle != null ? true : false;
			mListDataFactory.onActivityCreate(factoryBundle);
			mFactoryOnCreatedCalled = true;
			break;
		case DATA_FROM_MEMORY:
			index = MMIntent.getCollectionIndex(intent, -1);
			if (sListPassedFromPrevMap != null && index >= 0) {
				mInitListData = (Collection)sListPassedFromPrevMap.get(index);
				if (!MMIntent.isCollectionPersist(intent)) {
					sListPassedFromPrevMap.remove(index);
					MMIntent.removeCollectionIndex(intent);
				}
			}
			if (savedInstanceState != null) {
				factoryBundle = savedInstanceState.getBundle(KEY_LISTFACTORY_STATES);
			}
			// With no collection found, no factory is created and nothing loads, because
			// onNetworkAvailable does nothing for DATA_FROM_MEMORY.
			if (mInitListData != null) {
				mRestoreFromSavedState = factoryBundle != null ? true : false;
				mListDataFactory = createListDataFactoryForMemory(mInitListData);
				mListDataFactory.onActivityCreate(factoryBundle);
				mFactoryOnCreatedCalled = true;
				// Memory data is shown at once, without waiting for a network check.
				startLoadContentFromMemory(mInitListData);
			}
			break;
		case DATA_FROM_LOADER:
			mListDataLoader = createListDataLoader();
			if (savedInstanceState != null) {
				factoryBundle = savedInstanceState.getBundle(KEY_LISTLOADER_STATES);
			}
			mRestoreFromSavedState = factoryBundle != null ? true : false;
			mListDataLoader.onActivityCreate(factoryBundle);
			mFactoryOnCreatedCalled = true;
			break;
			default:
				break;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Starts the first load right away when the network is up; otherwise that call is left to
		// a later onNetworkAvailable.
		if (isNetworkAvailable()) {
			onNetworkAvailable(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mListDataFactory != null)
			mListDataFactory.onActivityResume();
		if (mListDataLoader != null)
			mListDataLoader.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mListDataFactory != null)
			mListDataFactory.onActivityPause();
		if (mListDataLoader != null)
			mListDataLoader.onActivityPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling first removes pending timeout messages and stops running requests before the
		// factory and loader they report to are destroyed.
		cancel();
		unregisterReceiver(mAdvLoadedReceiver);
		if (mListDataFactory != null) {
			mListDataFactory.onActivityDestroy();
			mListDataFactory = null;
		}
		if (mListDataLoader != null) {
			mListDataLoader.onActivityDestroy();
			mListDataLoader = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle temBundle = null;
		// Loader and factory state go under separate keys; onCreate reads KEY_LISTLOADER_STATES
		// only for DATA_FROM_LOADER and KEY_LISTFACTORY_STATES for the other two sources.
		if (mListDataLoader != null) {
			temBundle = mListDataLoader.saveInstanceState();
			if (temBundle != null) {
				outState.putBundle(KEY_LISTLOADER_STATES, temBundle);
			}
		}
		if (mListDataFactory != null) {
			temBundle = mListDataFactory.saveInstanceState();
			if (temBundle != null) {
				outState.putBundle(KEY_LISTFACTORY_STATES, temBundle);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mListDataFactory != null)
			mListDataFactory.onActivityResult(requestCode, resultCode, data);
		if (mListDataLoader != null)
			mListDataLoader.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A first back press closes a child activity if finishChildActivity reports one; otherwise
		// the key goes to the factory, or to the loader only when there is no factory, and then to
		// the base class if unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& finishChildActivity()) {
			return true;
		}
		else {
			if (mListDataFactory != null)
				result = mListDataFactory.onKeyDown(keyCode, event);
			else if (mListDataLoader != null)
				result = mListDataLoader.onKeyDown(keyCode, event);
			if (!result)
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (mListDataFactory != null)
			result = mListDataFactory.onKeyUp(keyCode, event);
		else if (mListDataLoader != null)
			result = mListDataLoader.onKeyUp(keyCode, event);
		if (!result)
			result = super.onKeyUp(keyCode, event);
		return result;
	}

	@Override
	public void onNetworkAvailable(NetworkInfo ni) {
		// Acts only while no page is bound and nothing is loading, so a network change after the
		// list has content leaves it unchanged.
		if (mCurrentPageNo < 1 && !mLoading) {
			hideErrorMsgAndRefresh();
			switch (mDataFromType) {
			case DATA_FROM_URL:
				// A URL without a scheme separator is rejected at once with an error view and code
				// -200.
				if (mContentUrl == null || !mContentUrl.contains("://")) {
					showErrorMsgAndRefresh(getString(R.string.download_urlerror),
							-200);
					break;
				}
				List<AbstractExpandableListItemData> listitems;
				// State restore path: when the factory's readFromState returns items, they are
				// posted as cached data and no network request starts here. If it returns null,
				// the code falls through to a normal network load.
				if (mRestoreFromSavedState) { //恢复状态启动时，先从缓存加载，然后刷新
					mRestoreFromSavedState = false;
					if (mListDataFactory != null && (listitems = mListDataFactory.readFromState()) != null) {
						mLoading = true;
						Map<String, Object> params = new HashMap();
						params.put(PARAM_LIST, listitems);
						params.put(PARAM_FROMCACHE, true);
						Message msg = mHandler.obtainMessage(MSG_LISTDATA_READY, params);
						msg.sendToTarget();
						break;
					}
				} else if (mInitListData != null && mCurrentPageNo < 1 && mListDataFactory != null && mListDataFactory instanceof AbstractMemExpandableListDataFactory) {
					//如果是从memory展现数据列表，然后再使用netrefresh刷新的，这里可以直接使用Memory的数据。
					listitems = ((AbstractMemExpandableListDataFactory)mListDataFactory).readItems();
					if (listitems != null) {
						mLoading = true;
						Map<String, Object> params = new HashMap();
						params.put(PARAM_LIST, listitems);
						params.put(PARAM_FROMCACHE, false);
						Message msg = mHandler.obtainMessage(MSG_LISTDATA_READY, params);
						msg.sendToTarget();
						// After showing memory items, a cache-replacing request may follow; it
						// reloads the first-page URL in the background and swaps the items when
						// the answer arrives.
						if (mListDataFactory instanceof AbstractJsonExpandableListDataFactory && ((AbstractJsonExpandableListDataFactory)mListDataFactory).canReplaceCache())
							startLoadContentFromUrl(true);
						break;
					}
				}
				
				// Default path, also reached when the restore or memory shortcuts found no items.
				startLoadContentFromUrl();
				break;
			case DATA_FROM_MEMORY:
				//已经在onCreate中加载过了，什么都不用做
				break;
			case DATA_FROM_LOADER:
				startLoadContentFromLoader();
				break;
			}
		}
	}
	
    @Override
	public void onGroupCollapse(int groupPosition) {
    	//这里不做collapse，只做expand
		if (mListAdapter != null && !mCallingOnGroup) {
			mCallingOnGroup = true;
			boolean expandable = mListAdapter.isGroupdExpandable(groupPosition);
			if (!expandable) {
				mListView.expandGroup(groupPosition);
			}
			mCallingOnGroup = false;
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (mListAdapter != null && !mCallingOnGroup) {
			mCallingOnGroup = true;
			boolean expandable = mListAdapter.isGroupdExpandable(groupPosition);
			if (!expandable) {
				mListView.collapseGroup(groupPosition);
			}
			mCallingOnGroup = false;
		}
	}
	
	/**
	 * 从intent中读出入参参数信息
	 */
	private void updateInitData() {
		Intent intent = getIntent();
		String placeid = MMIntent.getAdvPlaceID(intent);
		// Each value read from the intent replaces the field only when present and different, so
		// an intent missing a key keeps the current value.
		if (placeid != null && !placeid.equals(mAdvertPlaceId)) {
			mAdvertPlaceId = placeid;
		}
		String contenturl = MMIntent.getContentUrl(intent);
		if (contenturl != null && !contenturl.equals(mContentUrl)) {
			mContentUrl = contenturl;
		}
		String contentFactoryClassName = MMIntent.getContentFactoryClass(intent);
		if (contentFactoryClassName != null && !contentFactoryClassName.equals(mContentFactoryClassName)) {
			mContentFactoryClassName = contentFactoryClassName;
		}
		int dataFromType = intent.getIntExtra("datafrom", -1);
		if (dataFromType != -1 && dataFromType != mDataFromType) {
			mDataFromType = dataFromType;
		}
		int layoutid = MMIntent.getLayoutID(intent);
		// The iPhone-style layout applies only when no layout id was given; any change in the
		// resulting id rebuilds the content view.
		if (MMIntent.getIPhoneStyle(intent) && layoutid == -1) {
			layoutid = R.layout.iphonestyle_listview_layout;
		}
		if (layoutid != mLayoutId) {
			mLayoutId = layoutid;
			onLayoutChanged();
		}
	}
	
	protected void onLayoutChanged() {
		if (mLayoutId != -1) {
			setContentView(mLayoutId);
		}
		else {
			ExpandableListView listView = new ExpandableListView(this);
	    	listView.setId(android.R.id.list);
	    	setContentView(listView);
		}
		mListView = getExpandableListView();
		mListView.setRecyclerListener(mRecyclerListener);
		mListView.setGroupIndicator(null);
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setCacheColorHint(0);
		ReflectHelper.callMethod(mListView, "setScrollbarFadingEnabled", new Class[]{boolean.class}, new Object[]{true});
		mListView.setOnScrollListener(mOnScrollListener);
		// Dropping the adapter makes the next bindDataList build a new one on the new list view
		// and reset paging to page 1.
		mListAdapter = null;
	}
	
	protected boolean canRefresh() {
    		// A refresh through the URL needs a non-empty content URL; doRefresh and
    		// doRefreshBackground use this to choose between the URL path and the memory or loader
    		// paths.
    		return mContentUrl != null && mContentUrl.length() > 0;
	}
	
	@Override
	public void doRefresh() {
		// Off the UI thread the call is re-posted as MSG_DO_REFRESH, so the refresh body always
		// runs on the handler's thread.
		if (!isUIThread()) {
			Message msg = mHandler.obtainMessage(MSG_DO_REFRESH);
			msg.sendToTarget();
		} else {
			if (mLoading)
				cancel();
			if (mListDataFactory != null)
				mListDataFactory.onCancel();
			if (mListDataLoader != null)
				mListDataLoader.onCancel();
			removeMessages();
			// Compared before updateInitData overwrites mContentFactoryClassName, since afterwards
			// the old class name is gone.
			String contentFactoryClassName = MMIntent.getContentFactoryClass(getIntent());
			boolean factorychanged = false;
			if (contentFactoryClassName != null
					&& !contentFactoryClassName.equals(mContentFactoryClassName)) {
				factorychanged = true;
			}
			updateInitData();
			if (!canRefresh()) {
				// Memory refresh: a new collection must be available under the intent's index;
				// without one, nothing is cleared or reloaded.
				if (mDataFromType == DATA_FROM_MEMORY) { //强制从起始刷新,可以不切换factory
					int index = MMIntent.getCollectionIndex(getIntent(), -1); //获取新数据
					if (sListPassedFromPrevMap != null && index > -1) {
						Collection listdata = (Collection)sListPassedFromPrevMap.get(index);
						if (!MMIntent.isCollectionPersist(getIntent())) {
							sListPassedFromPrevMap.remove(index);
							MMIntent.removeCollectionIndex(getIntent());
						}
						if (listdata != null) {
							mInitListData = listdata;
							if (mListAdapter != null) {
								mListAdapter.clearDataList();
							}
							//factory不能直接切换
							if (mListDataFactory != null) {
								mListDataFactory.onActivityPause();
								mListDataFactory.onActivityDestroy();
								mFactoryOnCreatedCalled = false;
								mListDataFactory = null;
							}
							mListDataFactory = null;
							mListDataFactory = createListDataFactoryForMemory(mInitListData);
							mListDataFactory.onActivityCreate(null);
							mFactoryOnCreatedCalled = true;
							hideErrorMsgAndRefresh();
							showLoadingIndicator();
							mCurrentPageNo = 0;
							startLoadContentFromMemory(mInitListData);
						}
					}
				}
				else if (mDataFromType == DATA_FROM_LOADER) {
					if (mListAdapter != null) {
						mListAdapter.clearDataList();
					}
					//loader可能changed
					if (mListDataLoader != null && factorychanged) {
						mListDataLoader.onActivityPause();
						mListDataLoader.onActivityDestroy();
						mFactoryOnCreatedCalled = false;
						mListDataLoader = null;
					}
					mListDataLoader = createListDataLoader();
					mListDataLoader.onActivityCreate(null);
					mFactoryOnCreatedCalled = true;
					hideErrorMsgAndRefresh();
					showLoadingIndicator();
					mCurrentPageNo = 0;
					startLoadContentFromLoader();
				}
			}
			else {
				// URL refresh clears the shown items and deletes the cached response for the
				// content URL, so the first page is fetched fresh and not served from cache.
				hideErrorMsgAndRefresh();
				showLoadingIndicator();
				if (mListAdapter != null) {
					mListAdapter.clearDataList();
				}
				// A JSON or XML factory of the same class is kept and reused; only a class change
				// destroys it.
				if (mListDataFactory != null && factorychanged) {
					mListDataFactory.onActivityPause();
					mListDataFactory.onActivityDestroy();
					mFactoryOnCreatedCalled = false;
					mListDataFactory = null;
				}
				mCurrentPageNo = 0;
				CachedUrlManager.getDefault(this).delCache(mContentUrl);
				startLoadContentFromUrl();
			}
		}
	}
	
	@Override
	public void doRefreshBackground() {
		if (!isUIThread()) {
			Message msg = mHandler.obtainMessage(MSG_DO_REFRESH_BACKGROUND);
			msg.sendToTarget();
		} else {
			// Unlike doRefresh, the visible list stays in place, with no clearing and no loading
			// indicator, until new data arrives.
			updateInitData();
			if (!canRefresh()) {
				doRefresh();
			}
			else {
				//不同于doRefresh,不取消当前动作,只是refresh
				if (mListDataFactory != null)
					mListDataFactory.onCancel();
				if (mListDataLoader != null)
					mListDataLoader.onCancel();
				// With the page number at 0, bindDataList's addDataList call clears the old items
				// when the first new page is bound, so the new data replaces them instead of being
				// appended.
				mCurrentPageNo = 0;
				//factory不能直接切换
				mListDataFactory = null;
				CachedUrlManager.getDefault(this).delCache(mContentUrl);
				startLoadContentFromUrl();
			}
		}
	}

	/**
	 * mContentFactoryClassName须为AbstractMemExpandableListDataFactory的派生类
	 * @param listdata
	 * @return
	 */
	private AbstractExpandableListDataFactory createListDataFactoryForMemory(Collection<Object> listdata) {
		// 当前factory不是AbstractMemExpandableListDataFactory时重新构造
		if (mListDataFactory == null || !(mListDataFactory instanceof AbstractMemExpandableListDataFactory))	{
			// An existing memory factory is returned as it is. Any other factory is destroyed and
			// replaced through the (Activity, Collection) constructor. A class that is not a
			// memory factory fails at the cast.
			if (mListDataFactory != null)
				mListDataFactory.onActivityDestroy();
			mListDataFactory = (AbstractMemExpandableListDataFactory)ReflectHelper.newInstance(mContentFactoryClassName, new Class[]{Activity.class, Collection.class}, new Object[]{this, listdata});
			mFactoryOnCreatedCalled = false;
		}
		return mListDataFactory;
	}
	
	/**
	 * 创建新的AbstractExpandableListDataFactory
	 * @param initListData
	 * @return
	 */
	private AbstractExpandableListDataFactory createListDataFactoryForUrl(Collection<Object> initListData) {
		// An existing JSON or XML factory is kept even if initListData differs. Otherwise the old
		// factory is destroyed, and a new one is built only when data was passed or none existed.
		// Anything that is not a JSON or XML factory afterwards raises IllegalArgumentException.
		if (mListDataFactory != null
				&& (mListDataFactory instanceof AbstractJsonExpandableListDataFactory || mListDataFactory instanceof AbstractXMLExpandableListDataFactory)) {
			//不能更改
		} else {
			if (mListDataFactory != null)
				mListDataFactory.onActivityDestroy();
			if (initListData != null || mListDataFactory == null) //仅当initListData不为空或者原factory为空时才创建factory
				mListDataFactory = newListDataFactoryForUrl(initListData);
			mFactoryOnCreatedCalled = false;
			if (!(mListDataFactory instanceof AbstractJsonExpandableListDataFactory) && !(mListDataFactory instanceof AbstractXMLExpandableListDataFactory))
				throw new IllegalArgumentException("Class isn't derived from AbstractJsonExpandableListDataFactory or AbstractXMLExpandableListDataFactory");
		}
		return mListDataFactory;
	}
	
	private AbstractExpandableListDataFactory newListDataFactoryForUrl(Collection<Object> initListData) {
		return (AbstractExpandableListDataFactory)ReflectHelper.newInstance(mContentFactoryClassName, new Class[]{Activity.class, Collection.class}, new Object[]{this, initListData});
	}
	
	private ExpandableListItemListener mListItemListener;
	private void createListItemListener() {
		// Loader callbacks may come from any thread, so results are packed into a params map and
		// posted as MSG_LISTDATA_READY. A non-empty fail reason adds error code -300, which the
		// handler uses only when the list is null.
		mListItemListener = new ExpandableListItemListener(){

			@Override
			public void onListItemReady(
					List<AbstractExpandableListItemData> listdata,
					String failreason) {
				Map<String, Object> params = new HashMap();
				params.put(PARAM_LIST, listdata);
				params.put(PARAM_FROMCACHE, false);
				if (failreason != null && failreason.length() > 0) {
					params.put(PARAM_REASON, failreason);
					params.put(PARAM_ERRORCODE, -300);
				}
				mLoading = true;
				Message msg = mHandler.obtainMessage(MSG_LISTDATA_READY, params);
				msg.sendToTarget();		
			}

			@Override
			public void onEmptyListItem() {
				// emptyListView re-posts itself when called off the UI thread, so the loader may
				// call this from a worker thread.
				emptyListView();
			}
			
		};
	}
	
	private AsyncExpandableListDataLoader createListDataLoader() {
		// The listener is created together with the loader, and the loader keeps the instance it
		// received in its constructor; an existing loader is returned as it is.
		if (mListDataLoader == null) {
			createListItemListener();
			mListDataLoader = (AsyncExpandableListDataLoader)ReflectHelper.newInstance(mContentFactoryClassName, new Class[]{Activity.class, ExpandableListItemListener.class}, new Object[]{this, mListItemListener});
		}
		return mListDataLoader;
	}
	
	private void startLoadContentFromMemory(Collection<Object> listdata) {
		startLoadContentFromMemoryWitchCheck(listdata);
	}
	
	private void startLoadContentFromMemoryWitchCheck(Collection<Object> listdata) {
		// A factory built here has not had onActivityCreate yet, so it is called before reading
		// items.
		AbstractExpandableListDataFactory factory = createListDataFactoryForMemory(listdata);
		if (factory != null) {
			if (!mFactoryOnCreatedCalled) {
				mListDataFactory.onActivityCreate(null);
				mFactoryOnCreatedCalled = true;
			}
		} else {
			return;
		}
		// Any running load is cancelled first so its late result cannot be bound on top of this
		// data.
		if (mLoading)
			cancel();
		mLoading = true;
		AspLog.w(TAG, "startLoadContentFromMemory ");
		// Items are read synchronously and posted with fromcache true. The map carries no factory,
		// so the handler never starts a cache-replacing request for memory data.
		List<AbstractExpandableListItemData> listitems = ((AbstractMemExpandableListDataFactory)factory).readItems();
		Map<String, Object> params = new HashMap();
		params.put(PARAM_LIST, listitems);
		params.put(PARAM_FROMCACHE, true);
		Message msg = mHandler.obtainMessage(MSG_LISTDATA_READY, params);
		msg.sendToTarget();
	}
	
	private void startLoadContentFromUrl(HtmlParser dataParser, boolean updateCachedItem) {
		// A parser passed in is a retry handing itself back, so it is reused with its fail count.
		// Otherwise a new parser is built for the current factory's format.
		if (dataParser != null && (mListDataFactory instanceof AbstractJsonExpandableListDataFactory || mListDataFactory instanceof AbstractXMLExpandableListDataFactory)) {
			AbstractJsonExpandableListDataFactory jfactory =  null;
			AbstractXMLExpandableListDataFactory xfactory = null;
			if (dataParser instanceof MyJsonDataParser) {
				jfactory = ((MyJsonDataParser)dataParser).mFactory;
			} else if (dataParser instanceof MyXMLDataParser) {
				xfactory = ((MyXMLDataParser)dataParser).mFactory;
			}
		} else {
			AbstractExpandableListDataFactory factory = createListDataFactoryForUrl(mInitListData);
			if (factory == null) {
				AspLog.e(TAG, "startLoadContentFromUrl create factory fail!");
				return;
			}
			if (factory instanceof AbstractJsonExpandableListDataFactory) {
				dataParser = new MyJsonDataParser((AbstractJsonExpandableListDataFactory)factory, updateCachedItem);
			} else if (factory instanceof AbstractXMLExpandableListDataFactory) {
				dataParser = new MyXMLDataParser((AbstractXMLExpandableListDataFactory)factory, updateCachedItem);
			}
		}
		// Stored by kind so cancel() and MyHandler can later cancel or clear the page parser and
		// the replace parser separately.
		if (updateCachedItem)
			mReplaceDataParser = dataParser;
		else
			mDataParser = dataParser;
		if (!mFactoryOnCreatedCalled) {
			mListDataFactory.onActivityCreate(null);
			mFactoryOnCreatedCalled = true;
		}
		
		if (!updateCachedItem) {
			if (mLoading)
				cancel();
			// The factory maps content URL, current page number and, when the first page is known,
			// its total row count to the URL of the page to fetch.
			mLoadingUrl = mListDataFactory.getNextPageUrl(mContentUrl, mCurrentPageNo, mFirstPage != null ? mFirstPage.totalRows : -1);
			mLoading = true;
			// Any URL other than the content URL is a later page: the footer indicator is shown
			// and MSG_LOAD_NEXT is armed as the timeout; the first page arms MSG_LOAD_FIRST. Both
			// are removed first so only one timeout is pending.
			if (!mLoadingUrl.equals(mContentUrl)) { //不是首页了
				showDynloadingIndicator();
				mHandler.removeMessages(MSG_LOAD_FIRST);
				mHandler.removeMessages(MSG_LOAD_NEXT);
				Message msg = mHandler.obtainMessage(MSG_LOAD_NEXT);
				mHandler.sendMessageDelayed(msg, MAX_LOAD_TIMEOUT);
			} else {
				mHandler.removeMessages(MSG_LOAD_FIRST);
				mHandler.removeMessages(MSG_LOAD_NEXT);
				Message msg = mHandler.obtainMessage(MSG_LOAD_FIRST);
				mHandler.sendMessageDelayed(msg, MAX_LOAD_TIMEOUT);
			}
			AspLog.w(TAG, "startLoadContent url=" + mLoadingUrl + ",dontusecache=" + updateCachedItem);
			UrlLoader loader = UrlLoader.getDefault(this);
			loader.loadUrl(mLoadingUrl, (String) null, getMakeHttpHead(), dataParser, updateCachedItem);
					
		} else { //验证缓存的方式
			// Cache revalidation always requests the first-page content URL, with the update-cache
			// flag set. It leaves mLoading, the timeouts and the footer alone, so it runs
			// alongside normal paging.
			String loadingUrl = mContentUrl;
			AspLog.w(TAG, "startLoadContent url=" + loadingUrl + ",dontusecache=" + updateCachedItem);
			UrlLoader loader = UrlLoader.getDefault(this);
			loader.loadUrl(loadingUrl, (String) null, getMakeHttpHead(), dataParser, updateCachedItem);
		}
	}
	
	private void startLoadContentFromUrl() {
		startLoadContentFromUrl(false);
	}
	
	private void startLoadContentFromUrl(boolean updateCachedItem) {
		startLoadContentFromUrl(null, updateCachedItem);
	}
	
	private void startLoadContentFromLoader() {
		startLoadContentFromLoaderWithCheck();
	}
	
	private void startLoadContentFromLoaderWithCheck() {
		// An existing loader has its current work cancelled before a new start.
		if (mListDataLoader == null) {
			createListDataLoader();
		} else {
			mListDataLoader.cancel();
		}
		if (!mFactoryOnCreatedCalled) {
			mListDataLoader.onActivityCreate(null);
			mFactoryOnCreatedCalled = true;
		}
		mLoading = true;
		// Loader loads have only a first-page timeout; paging through MSG_LOAD_NEXT happens only
		// on the URL path.
		mHandler.removeMessages(MSG_LOAD_FIRST);
		Message msg = mHandler.obtainMessage(MSG_LOAD_FIRST);
		mHandler.sendMessageDelayed(msg, MAX_LOAD_TIMEOUT);
		AspLog.w(TAG, "startLoadContentFromLoader");
		mListDataLoader.startLoader();
	}
	
	private void cancel() {
		// Only an active load has timeouts to remove and a request to stop. The replace parser
		// below is cancelled in every case, because its request does not set mLoading.
		if (mLoading) {
			mHandler.removeMessages(MSG_LOAD_NEXT);
			mHandler.removeMessages(MSG_LOAD_FIRST);
			if (mDataParser != null)
				mDataParser.cancel();
			// URL and memory loads cancel the URL loader's request for mLoadingUrl; loader mode
			// cancels the loader instead.
			if (mDataFromType != DATA_FROM_LOADER) {
				UrlLoader loader = UrlLoader.getDefault(this);
				mHandler.removeMessages(mCurrentPageNo <= 0 ? MSG_LOAD_FIRST : MSG_LOAD_NEXT);
				loader.cancel(mLoadingUrl, (String) null);
			} else if (mListDataLoader != null)
				mListDataLoader.cancel();
			mLoading = false;
		}
		if (mReplaceDataParser != null) {
			mReplaceDataParser.cancel();
			mReplaceDataParser = null;
		}
	}
	
	private void showDynloadingIndicator() {
		// Without an adapter there is no list to put the footer on. Off the UI thread the call is
		// posted, and a pending hide is removed first so it cannot undo this show.
		if (mListAdapter == null || mListView == null) {
			return;
		}
		if (!isUIThread()) {
			mHandler.removeMessages(MSG_HIDE_DYNLOADING);
			Message msg = mHandler.obtainMessage(MSG_SHOW_DYNLOADING);
			msg.sendToTarget();
		}
		else {
			// The footer view is inflated and attached once; later shows only make it visible
			// again.
			if (mDynLoadingIndicatorView == null) {
				mDynLoadingIndicatorView = LayoutInflater.from(this).inflate(R.layout.loading_dyn, null);
				mListAdapter.setFooterView(mDynLoadingIndicatorView);
			}
			else
				mListAdapter.setFooterViewVisible(View.VISIBLE);
			// Selecting the last group scrolls the list so the footer is in view.
			if (mListAdapter.getGroupCount() > 0)
				mListView.setSelection(mListAdapter.getGroupCount() - 1);
			mShowDynloadingStartTime = System.currentTimeMillis();
		}
	}
	
	private void hideDynloadingIndicator() {
		hideDynloadingIndicator(true);
	}
	
	private void hideDynloadingIndicator(boolean rightnow) {
		//rightnow为false且显示时间不足时，会延时再次执行本方法
		if (mListAdapter == null || mDynLoadingIndicatorView == null) {
			return;
		}
		if (!isUIThread()) {
			mHandler.removeMessages(MSG_SHOW_DYNLOADING);
			Message msg = mHandler.obtainMessage(MSG_HIDE_DYNLOADING);
			msg.sendToTarget();
		}
		else {
			// Example: footer shown at time T and a non-immediate hide at T+1200 ms; the hide is
			// re-posted 1800 ms later and then passes the 3000 ms check. Handler messages carry
			// arg1 0, so hides posted from other threads always take this delayed check.
			long duration = System.currentTimeMillis() - mShowDynloadingStartTime;
			if (!rightnow && duration < MIN_DYNLOADING_TIME && duration > 0) { //下一页显示时间太短
				mHandler.removeMessages(MSG_SHOW_DYNLOADING);
				Message msg = mHandler.obtainMessage(MSG_HIDE_DYNLOADING);
				duration = MIN_DYNLOADING_TIME - duration;
				mHandler.sendMessageDelayed(msg, duration);
				AspLog.w(TAG, "hideDynloadingIndicator will be executed again after " + duration + "ms");
			} else {
				mListAdapter.setFooterViewVisible(View.GONE);
			}
		}
	}
	
	protected boolean isVisible() {
		// Toasts are shown only while the activity is neither paused nor finishing.
		return !isInPause() && !isFinishing();
	}
	
	private void bindDataList(List<AbstractExpandableListItemData> datalist, boolean fromcache, boolean replaceCachedItems) {
		AspLog.i(TAG, "bindDataList replaceCachedItems=" + replaceCachedItems);
		// Replace path: the items first bound from cache are swapped for the fresh ones.
		// mCachedItems is cleared afterwards, so only one replacement can happen per first load.
		if (replaceCachedItems) {
			if (mListAdapter != null && mCachedItems != null) {
				mListAdapter.replaceWith(mCachedItems, datalist);
				mCachedItems = null;//释放掉，这个只有在bindDataList中使用，使用后必须置空
			}
		} else {
			// First bind: keep these items for a later replacement, size the adapter's view types
			// from the factory or loader, set page 1, and attach the ad header if the ad view is
			// visible.
			if (mListAdapter == null) {
				int maxviewtypecount = -1;
				mCachedItems = datalist;
				if (mListDataFactory != null)
					maxviewtypecount = mListDataFactory.getSupportedViewTypeCount();
				else if (mListDataLoader != null)
					maxviewtypecount = mListDataLoader.getSupportedViewTypeCount();
				
				mListAdapter = new MMExpandableListAdapter<AbstractExpandableListItemData>(datalist);
				if (mListViewRecycler != null) {
					mListAdapter.setListViewRecycler(mListViewRecycler);
				}
				if (maxviewtypecount > 0)
					mListAdapter.setViewTypeCount(maxviewtypecount);
				mCurrentPageNo = 1;
				setListAdapter(mListAdapter);
				if (mAdvView != null && mAdvView.getVisibility() == View.VISIBLE) {
					mListAdapter.setHeaderView(mAdvView);//mListAdapter不可能为空
				}
			}
			else {
				// Page 0 with an existing adapter means a refresh, so the old items are cleared.
				// Example: after doRefreshBackground, page 0 becomes 1 and the list shows only the
				// new page.
				boolean clear = mCurrentPageNo == 0;
				mCurrentPageNo++;
				mListAdapter.addDataList(datalist, clear);
			}
			//展开/收起group时置mCallingOnGroup为true，避免onGroupExpand/onGroupCollapse再次处理
			for (int k = 0; k < mListAdapter.getGroupCount(); k++) {
				mCallingOnGroup = true;
				if (mListAdapter.needExpandGroup(k)) {
					mListView.expandGroup(k);
				} else {
					mListView.collapseGroup(k);
				}
				mCallingOnGroup = false;
			}
		}
	}
	
	private void updateAdvData(AdvData[] advdata, boolean fromcache) {
		AspLog.i(TAG, "updateAdvData advdata="+advdata+",adapter=" + mListAdapter);
		if (advdata != null) {
			// The array is copied into a list because the ad view takes a List.
			List<AdvData> listdata = new ArrayList(advdata.length);
			for (AdvData adv : advdata) {
				listdata.add(adv);
			}
			// The ad view is created once. If the adapter does not exist yet, bindDataList
			// attaches it as header later, when it is visible.
			if (mAdvView == null) {
				mAdvView = new BigAdvPageView(this);
				mAdvView.setId(-1); //怕其它的view取到该view之后产生影响
				if (mListAdapter != null) {
					mListAdapter.setHeaderView(mAdvView);
				}
			}
			else
				mAdvView.clearAllAdvert();
			mAdvView.setVisibility(View.VISIBLE);
			mAdvView.setAdvDataList(listdata);
		}
		else {
			// Null ad data hides the ad view and the adapter's header but keeps both for a later
			// update.
			if (mAdvView != null) {
				mAdvView.clearAllAdvert();
				mAdvView.setVisibility(View.GONE);
				if (mListAdapter != null) {
					mListAdapter.setHeaderViewVisible(View.GONE);
				}
			}
		}
	}

	final class MyJsonDataParser extends JsonBaseParser {
		private AbstractJsonExpandableListDataFactory mFactory;
		private boolean mReplaceCachedItems;
		private int mFailCount = 0;
		
		public MyJsonDataParser(AbstractJsonExpandableListDataFactory factory, boolean replaceCachedItems) {
			super(ExpandableListBrowserActivity.this);
			mFactory = factory;
			mReplaceCachedItems = replaceCachedItems;
		}
		
		@Override
		public void doParse(String url, Response resp, InputStream is, RequestBody body) {
			// A request body marks a POST. The factory sees the response before the base parser
			// reads the stream.
			boolean ispost = (body != null);
			mFactory.onHttpResponse(resp, ispost);
			super.doParse(url, resp, is, body);
		}

		@Override
		protected Response netintercept(Response response) {
			return mFactory.netintercept(response);
		}
		
		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String reason, boolean fromcache) throws UniformErrorException {
			List<AbstractExpandableListItemData> datalist = null;
			// Starts from the base parser's error code; fallback codes are used only while it is
			// still 0.
			int errcode = getErrorCode();
			boolean avail = false;
			boolean success = false;
			//jsonReader有可能为null，此时不能直接退出，仍要走到下面的处理
			if (jsonReader != null) {
				try {
					datalist = mFactory.readItems(jsonReader);
					if (datalist != null && datalist.size() > 0) {
						avail = true;
					}
					else {
						avail = false;
					}
					if (!avail) {
						// Page loads and cache replacement treat an empty result differently;
						// replacement does not check the factory for an error.
						if (!mReplaceCachedItems) {
							ErrorInfo errInfo = mFactory.checkErrorIfOccured();
							if (errInfo == null) {
								// With no page bound yet and no factory error, an empty first page
								// counts as a valid empty list. An empty later page is a failure
								// with code -300.
								if (mCurrentPageNo == 0) {
									if (datalist == null)
										datalist = new ArrayList();
									datalist.size();
								}
								else {
									reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u5237\u65b0\u91cd\u8bd5";
									datalist = null;
									if (errcode == 0)
										errcode = -300;
								}
							}
							else {
								// A factory error item is shown as the full error view on the
								// first page, and the method returns false without posting a
								// result. On later pages it sets the fail count to the limit so no
								// retry follows, then reports a failure.
								if (errInfo.getErrorListItemData() != null) {
									removeMessages();
									if (mCurrentPageNo == 0) {
										hideLoadingIndicator();
										showErrorMsg(errInfo.getErrorListItemData());
										return false;
									}
									else {
										mFailCount = MAX_FAIL_COUNT;
										reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5";
										datalist = null;
										if (errcode == 0)
											errcode = -300;
									}
								}
								else {
									errcode = errInfo.getErrorCode();
									reason = errInfo.getReason();
								}
							}
						}
						else {
							reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5.";
							datalist = null;
							if (errcode == 0)
								errcode = -300;
						}
					}
					success = avail;
				} catch (IOException e) {
					HttpRequestBase req = getHttpRequest();
					URI uri = req != null ? req.getURI() : null;
					AspLog.e(TAG, "readFromJson fail2:reason=" + e + ",uri=" + uri);
					if (req != null) {
						AspLog.h(TAG, "readFromJsonfail2", req.getAllHeaders());
					}
					reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u5237\u65b0\u91cd\u8bd5";
					datalist = null;
					if (errcode == 0)
						errcode = -301;
				} catch (UniformErrorException e) {
					// Pending messages are cleared before the exception goes back to the base
					// parser.
					removeMessages();
					throw e;
				} catch (Exception e) {
					reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u5237\u65b0\u91cd\u8bd5";
					if (AspLog.isPrintLog)
						reason += "," + e;
					datalist = null;
					if (errcode == 0)
						errcode = -301;
				}
			}
			// A cancelled parser posts nothing; clearing mLoading lets a later load start.
			if (mBeCancel) {
				//如果被cancel不处理错误
				mRespCode = 0;
				mLoading = false;
			}
			else {
				// Retries only for a failure with a negative code, with fewer than three failures
				// so far, and only for a cached answer or a non-200 status. Example: failures one
				// to three each retry, and a fourth posts the error.
				if (!avail && errcode < 0 && mFailCount < MAX_FAIL_COUNT) { //失败时重试
					if (fromcache || mRespCode != HttpStatus.SC_OK) {
						++mFailCount;
						AspLog.w(TAG, "parseJsonData fail,try again.url="
								+ mLoadingUrl + ",replacecacheditems="
								+ mReplaceCachedItems + ",reason=" + reason);
						if (!mReplaceCachedItems) {
							mLoading = false;
						}
						// Passing this parser back keeps mFailCount across retries.
						startLoadContentFromUrl(this, mReplaceCachedItems);
						return success;
					} else {
						mFailCount = 0;
					}
				}
				else {
					mFailCount = 0;
				}
				Map<String, Object> params = new HashMap();
				params.put(PARAM_LIST, datalist);
				params.put(PARAM_FACTORY, mFactory);
				params.put(PARAM_ERRORCODE, errcode);
				if (reason != null)
					params.put(PARAM_REASON, reason);
				params.put(PARAM_FROMCACHE, fromcache);
				params.put(PARAM_REPLACE_CACHEITEMS, mReplaceCachedItems);
				// A page result removes both timeouts. success stays true only for a non-empty
				// result read before any page was bound.
				if (!mReplaceCachedItems) {
					mHandler.removeMessages(MSG_LOAD_NEXT);
					mHandler.removeMessages(MSG_LOAD_FIRST);
					success &= mCurrentPageNo == 0;
				}
				Message msg = mHandler.obtainMessage(MSG_LISTDATA_READY, params);
				msg.sendToTarget();
			}
			return success;
		}
		
	}
	
	final class MyXMLDataParser extends XMLBaseParser {
		final int MAX_FAIL_COUNT = 3;
		private AbstractXMLExpandableListDataFactory mFactory;
		private boolean mReplaceCacheItems;
		private int mFailCount = 0;
		public MyXMLDataParser(AbstractXMLExpandableListDataFactory factory, boolean replaceCacheItems) {
			super(ExpandableListBrowserActivity.this);
			mFactory = factory;
			mReplaceCacheItems = replaceCacheItems;
		}
		
		/**
		 * Same flow as parseJsonData with these differences: an empty first page gets one
		 * NoMatchExpandableListItemData placeholder, factory errors are never shown as an error
		 * item, replacement failure uses code -301, and a retry always returns false.
		 */
		@Override
		protected boolean parseXMLData(XMLBodyItem xmldata, String reason, boolean fromcache) {
			List<AbstractExpandableListItemData> datalist = null;
			int errcode = getErrorCode();
			boolean avail = false;
			if (xmldata != null) {
				try {
					datalist = mFactory.readItems(xmldata);
					if (datalist != null && datalist.size() > 0) {
						avail = true;
					}
					else {
						avail = false;
					}
					if (!avail) {
						if (!mReplaceCacheItems) {
							ErrorInfo errInfo = mFactory.checkErrorIfOccured();
							if (errInfo == null) {
								if (mCurrentPageNo == 0) {
									if (datalist == null)
										datalist = new ArrayList();
									// The placeholder row lets an empty first page show a no-match
									// item instead of a blank list.
									if (datalist.size() == 0)
										datalist.add(new NoMatchExpandableListItemData(ExpandableListBrowserActivity.this));
								}
								else {
									reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u5237\u65b0\u91cd\u8bd5";
									datalist = null;
									if (errcode == 0)
										errcode = -300;
								}
							}
							else {
								reason = errInfo.getReason();
								errcode = errInfo.getErrorCode();
							}
						}
						else {
							reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25";
							datalist = null;
							if (errcode == 0)
								errcode = -301;
						}
					}
				} catch (Exception e) {
					AspLog.e(ExpandableListBrowserActivity.this.TAG, "readFromJson fail:reason=" + e.getMessage());
					reason = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u5237\u65b0\u91cd\u8bd5";
					datalist = null;
					if (errcode == 0)
						errcode = -301;
				}
			}
			if (mBeCancel) {
				//如果被cancel不处理错误
				mRespCode = 0;
				mLoading = false;
				avail = false;
			}
			else {
				// Same retry rule as the JSON parser: a failure with a negative code, fewer than
				// MAX_FAIL_COUNT failures, and a cached or non-200 answer.
				if (!avail && errcode < 0 && mFailCount < MAX_FAIL_COUNT) { //失败时重试
					if (fromcache || mRespCode != HttpStatus.SC_OK) {
						++mFailCount;
						AspLog.w(ExpandableListBrowserActivity.this.TAG, "parseXMLData fail,try again.url="
								+ mLoadingUrl + ",replacecacheditems="
								+ mReplaceCacheItems + ",reason=" + reason);
						if (!mReplaceCacheItems) {
							mLoading = false;
						}
						startLoadContentFromUrl(this, mReplaceCacheItems);
						return false;
					} else {
						mFailCount = 0;
					}
				}
				else {
					mFailCount = 0;
				}
				Map<String, Object> params = new HashMap();
				params.put(PARAM_LIST, datalist);
				params.put(PARAM_FACTORY, mFactory);
				params.put(PARAM_ERRORCODE, errcode);
				if (reason != null)
					params.put(PARAM_REASON, reason);
				params.put(PARAM_FROMCACHE, fromcache);
				params.put(PARAM_REPLACE_CACHEITEMS, mReplaceCacheItems);
				if (!mReplaceCacheItems) {
					mHandler.removeMessages(MSG_LOAD_NEXT);
					mHandler.removeMessages(MSG_LOAD_FIRST);
					avail &= mCurrentPageNo == 0;
				}
				Message msg = mHandler.obtainMessage(MSG_LISTDATA_READY, params);
				msg.sendToTarget();
			}
			return avail;
		}
		
	}
	
	private final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Timeout: the load is cancelled and both indicators hidden. With no page bound, the
			// error view is shown with code -103. A toast tells which kind of load timed out if
			// the activity is visible.
			case MSG_LOAD_FIRST:
			case MSG_LOAD_NEXT:
				//超时消息，需要取消
				cancel();
				AspLog.w(TAG, "loading timeout message="+msg.what+",pageno=" + ExpandableListBrowserActivity.this.mCurrentPageNo);
				hideLoadingIndicator();
				hideDynloadingIndicator();
				if (mCurrentPageNo == 0) {
					showErrorMsgAndRefresh("\u5f53\u524d\u7f51\u7edc\u72b6\u51b5\u4e0d\u4f73\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", -103);
				}
				if (isVisible()) {
					if (msg.what == MSG_LOAD_NEXT)
						AspireUtils.showToast(ExpandableListBrowserActivity.this, "\u62b1\u6b49\uff01\u83b7\u53d6\u4e0b\u4e00\u9875\u8d85\u65f6", 0);
					else
						AspireUtils.showToast(ExpandableListBrowserActivity.this, "\u62b1\u6b49\uff01\u83b7\u53d6\u9875\u9762\u8d85\u65f6", 0);
				}
				break;
			case MSG_LISTDATA_READY:
				Map<String, Object> params = (Map)msg.obj;
				@SuppressWarnings("unchecked")
				List<AbstractExpandableListItemData> listdata = (List)params.get(PARAM_LIST);
				Boolean bVal = (Boolean)params.get(PARAM_FROMCACHE);
				boolean fromcache = bVal != null ? bVal : false;
				bVal = (Boolean)params.get(PARAM_REPLACE_CACHEITEMS);
				boolean replaceCachedItems = bVal != null ? bVal : false;
				AbstractExpandableListDataFactory factory = (AbstractExpandableListDataFactory)params.get(PARAM_FACTORY);
				String failreason = (String)params.get(PARAM_REASON);
				PageInfo newPageInfo;
				// Page result: the indicators are hidden, then the data is bound or the failure
				// reported; mLoading and mDataParser are reset at the end in both cases.
				if (!replaceCachedItems) {
					hideLoadingIndicator();
					hideDynloadingIndicator();
					if (listdata != null) {
						//虽然每次翻页都是调用的这里，但是在bindDataList()中仍然区分了首页和下一页
						mHandler.removeMessages(mCurrentPageNo > 0 ? MSG_LOAD_NEXT : MSG_LOAD_FIRST);
						bindDataList(listdata, fromcache, replaceCachedItems);
						if (factory != null) {
							// mCurrentPageNo is 1 after the first bind, so page info is taken from
							// the first page only.
							if (mCurrentPageNo <= 1)
								mFirstPage = factory.getPageInfo();
							// 如果第一页数据来自缓存，而且该factory支持替换缓存，则请求一次替换缓存
							boolean canReplaceCache = false;
							if (factory instanceof AbstractJsonExpandableListDataFactory)
								canReplaceCache = ((AbstractJsonExpandableListDataFactory)factory).canReplaceCache();
							else if (factory instanceof AbstractXMLExpandableListDataFactory)
								canReplaceCache = ((AbstractXMLExpandableListDataFactory)factory).canReplaceCache();
							// A first page served from cache, with a factory that allows
							// replacement and an HTTP loading URL, triggers one background request
							// whose result replaces the cached items.
							if (mCurrentPageNo <= 1 && fromcache && !replaceCachedItems && canReplaceCache && AspireUtils.isHttpUrl(mLoadingUrl)) {
								startLoadContentFromUrl(null, true);
							}
						}
					}
					else {
						// With no list, the error code defaults to -300. The error view appears
						// only when no page is bound; later page failures show just the toast.
						Integer errorcode = (Integer)params.get(PARAM_ERRORCODE);
						int errcode = errorcode == null ? -300 : errorcode.intValue();
						if (mCurrentPageNo == 0) {
							showErrorMsgAndRefresh(failreason, errcode);
						}
						if (isVisible()) {
							AspireUtils.showToast(ExpandableListBrowserActivity.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25", 0);
						}
					}
					mDataParser = null;
					mLoading = false;
				}
				else { //将cache的替换为可以正常更新的
					// Replacement result: the cached items are swapped and the newer page info
					// kept. A null list changes nothing.
					if (listdata != null) {
						bindDataList(listdata, fromcache, replaceCachedItems);
						newPageInfo = factory.getPageInfo();
						if (newPageInfo != null)
							mFirstPage = newPageInfo;
						mReplaceDataParser = null;
					}
				}
				break;
			case MSG_SHOW_DYNLOADING:
				showDynloadingIndicator();	
				break;
			case MSG_HIDE_DYNLOADING:
				// arg1 is 1 only when a sender sets it, so hide messages posted by this class
				// apply the minimum display time.
				hideDynloadingIndicator(msg.arg1 == 1);
				break;
			case MSG_EMPTY_LISTVIEW:
				emptyListView();
				break;
			case MSG_ADD_LISTVIEW:
				// arg1 carries the clear flag that addListView packed when called off the UI
				// thread.
				addListView((List)msg.obj, msg.arg1 == 1);
				break;
			case MSG_DO_REFRESH:
				doRefresh();
				break;
			case MSG_DO_REFRESH_BACKGROUND:
				doRefreshBackground();
				break;
			default:
				super.handleMessage(msg);	
			}
		}
	}

	public void emptyListView(){
		if (isUIThread()) {
			// Resets paging and drops the adapter, so the next bind builds a new adapter at page
			// 1. Off the UI thread the same work is posted as MSG_EMPTY_LISTVIEW.
			mCurrentPageNo = 0;
			mFirstPage = null;
			if (mListAdapter != null) {
				mListAdapter.clearDataList();
				mListAdapter = null;
			}
			if (mListView != null) {
				// Image views are recycled before the adapter is detached from the list.
				AspireUtils.recycleAllImageView(mListView);
				setListAdapter(null);
			}
		} else {
			Message msg = mHandler.obtainMessage(MSG_EMPTY_LISTVIEW, null);
			msg.sendToTarget();
		}
	}

	public void notifyDataSetChanged() {
		// Looks up the adapter at run time and runs on the UI thread, so callers on any thread can
		// use it.
		Runnable action = new Runnable(){

			@Override
			public void run() {
				ExpandableListAdapter listAdapter = getExpandableListAdapter();
				if (listAdapter != null && listAdapter instanceof BaseExpandableListAdapter) {
					((BaseExpandableListAdapter)listAdapter).notifyDataSetChanged();
				}
			}
			
		};
		if (!isUIThread()) {
			runOnUiThread(action);
		}
		else 
			action.run();
	}
	
	public int getPageCount() {
		// Example: with no page bound, 0 + 1 gives 1; after two pages it gives 3.
		return mCurrentPageNo + 1;
	}

	/**
	 * Clears pending load, timeout, indicator and list messages; queued refresh messages are not
	 * removed.
	 */
	private final void removeMessages() {
		mHandler.removeMessages(MSG_LOAD_FIRST);
		mHandler.removeMessages(MSG_LOAD_NEXT);
		mHandler.removeMessages(MSG_LISTDATA_READY);
		mHandler.removeMessages(MSG_SHOW_DYNLOADING);
		mHandler.removeMessages(MSG_HIDE_DYNLOADING);
		mHandler.removeMessages(MSG_EMPTY_LISTVIEW);
		mHandler.removeMessages(MSG_ADD_LISTVIEW);
	}
	
	public void addListView(List<AbstractExpandableListItemData> datalist, boolean clear) {
		if (isUIThread()) {
			// The list goes through bindDataList's non-replacing path, so with an adapter it is
			// appended, or it replaces the old items when the page number is 0.
			bindDataList(datalist, clear, false);
		} else {
			Message msg = mHandler.obtainMessage(MSG_ADD_LISTVIEW, datalist);
			msg.arg1 = clear ? 1 : 0;
			msg.sendToTarget();
		}
	}
	
	@Override
	protected void showErrorMsgAndRefresh(String errmsg, int code) {
		boolean overrided = false;
		// The loader gets the first chance only in loader mode; otherwise the factory may handle
		// the error itself, and the base class is used only when neither did.
		if (mDataFromType == DATA_FROM_LOADER && mListDataLoader != null)
			overrided = mListDataLoader.showErrorMsg(errmsg, code);
		else if (mListDataFactory != null)
			overrided = mListDataFactory.showErrorMsg(errmsg, code);
		if (!overrided)
			super.showErrorMsgAndRefresh(errmsg, code);
	}

	public void setMakeHttpHead(IMakeHttpHead makeHttpHead) {
		mMakeHttpHead = makeHttpHead;
	}
	
	public IMakeHttpHead getMakeHttpHead() {
		// The header builder is created once from the token info available at first use and reused
		// for every later request, unless setMakeHttpHead replaces it.
		if(mMakeHttpHead == null){
			AspLog.w(TAG, "getMakeHttpHead url="+mLoadingUrl);
			mMakeHttpHead = new MakeHttpHead(this, LoginHelper.getInstance(this).getTokenInfo());
		}
		return mMakeHttpHead;
	}
	
	/**
	 * 设置加载中图标view的填充类型（FILL_TYPE_PARENT或FILL_TYPE_CONTENT）。
	 * @param fillType
	 */
	public void setIndicatorLoadingViewFillType(int fillType) {
		mLoadingIndViewFillType = fillType;
	}
	
	public int getIndicatorLoadingViewFillType() {
		return mLoadingIndViewFillType;
	}
	
	public void setErrorViewFillType(int fillType) {
		mErrorViewFillType = fillType;
	}
	
	public int getErrorViewFillType() {
		return mErrorViewFillType;
	}
	
	void removeFromParent(View view) {
		// Detaches a view from its parent so it can be added elsewhere; views without a ViewGroup
		// parent are left unchanged.
		if (view != null) {
			ViewParent vp = view.getParent();
			if (vp != null && vp instanceof ViewGroup) {
				((ViewGroup)vp).removeView(view);
			}
		}
	}
	
	@Override
	public void showLoadingIndicator() {
		// In content fill mode, the indicator takes the list's place: it is added at the list's
		// index with the list's layout params and the list is hidden. Off the UI thread the base
		// class handles the call.
		if (mLoadingIndViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
			ensureLoadingIndicatorView();
			mLoadingIndicatorView = getLoadingIndicatorView();
			removeFromParent(mLoadingIndicatorView);
			AbsListView listView = getExpandableListView();
			ViewGroup parent = (ViewGroup)listView.getParent();
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			int posAt = parent.indexOfChild(listView);
			listView.setVisibility(View.GONE);
			parent.addView(mLoadingIndicatorView, posAt, lp);
		}
		else
			super.showLoadingIndicator();
	}

	@Override
	public void hideLoadingIndicator() {
		super.hideLoadingIndicator();
		// Undoes the content-mode show: the indicator is detached and the list shown again; the
		// base class is always asked to hide its own indicator too.
		if (mLoadingIndicatorView != null && mLoadingIndViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
			AbsListView listView = getExpandableListView();
			removeFromParent(mLoadingIndicatorView);
			mLoadingIndicatorView = null;
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean loadingIndicatorIsShown() {
		boolean result = true;
		// In content fill mode the indicator counts as shown only while its view is attached to a
		// parent.
		if (mLoadingIndViewFillType != FILL_TYPE_CONTENT) {
			result = super.loadingIndicatorIsShown();
		}
		else {
			if (mLoadingIndicatorView == null || mLoadingIndicatorView.getParent() == null) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 用mErrorViewFillType类型来区分错误提示界面是在content层填充还是在parent层填充。
	 */
	@Override
	public void showErrorMsg(AbstractListItemData absView, FrameLayout.LayoutParams lp) {
		// Content fill mode puts the error row's view where the list was and hides the list; with
		// no layout params given, it uses full width and wrapped height.
		if (mErrorViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
			if (mErrorMsgView != null)
				removeFromParent(mErrorMsgView);
			mErrorMsgView = absView.getView(0, null);
			AbsListView listView = getExpandableListView();
			ViewGroup parent = (ViewGroup)listView.getParent();
			FrameLayout.LayoutParams params = lp == null ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) : lp;
			int posAt = parent.indexOfChild(listView);
			listView.setVisibility(View.GONE);
			parent.addView(mErrorMsgView, posAt, params);
		}
		else
			super.showErrorMsg(absView, lp);
	}

	@Override
	public void showErrorMsg(String errmsg, int code, boolean btn_goback) {
		// Same placement as the other showErrorMsg, but the view comes from ErrorViewBuild and
		// reuses the list's own layout params.
		if (mErrorViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
			if (mErrorMsgView != null)
				removeFromParent(mErrorMsgView);
			mErrorMsgView = ErrorViewBuild.buildErrorView(this, errmsg, code, btn_goback);
			AbsListView listView = getExpandableListView();
			ViewGroup parent = (ViewGroup)listView.getParent();
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			int posAt = parent.indexOfChild(listView);
			listView.setVisibility(View.GONE);
			parent.addView(mErrorMsgView, posAt, lp);
		}
		else
			super.showErrorMsg(errmsg, code, btn_goback);
	}

	@Override
	public void hideErrorMsg() {
		super.hideErrorMsg();
		// The error view is removed and the list shown again only when this class added that view
		// in content fill mode.
		if (mErrorMsgView != null && mErrorViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
			AbsListView listView = getExpandableListView();
			removeFromParent(mErrorMsgView);
			mErrorMsgView = null;
			listView.setVisibility(View.VISIBLE);
		}
	}

	
	private final class MyOnScrollListener implements OnScrollListener {
		/**
		 * Time of the last scroll-triggered page request, used to allow at most one such request
		 * every 2000 ms.
		 */
		long mLastLoadTime = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Scroll events go to the factory, or to the loader only when there is no factory, and
			// the ad view always receives the first visible position.
			if (mListDataFactory != null)
				mListDataFactory.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			else if (mListDataLoader != null)
				mListDataLoader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (mAdvView != null) {
				mAdvView.onListViewScroll(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mListDataFactory != null)
				mListDataFactory.onScrollStateChanged(view, scrollState);
			else if (mListDataLoader != null)
				mListDataLoader.onScrollStateChanged(view, scrollState);
			
			FlingObserver.getInstance().onScrollStateChanged(view, scrollState);
			// Only idle and fling states check for reaching the bottom; touch scrolling never
			// triggers a page load.
			if (scrollState == SCROLL_STATE_IDLE	|| scrollState == SCROLL_STATE_FLING) {
				if (System.currentTimeMillis() - mLastLoadTime < 2000) {
					return;
				}
				// At the bottom, the next page loads only when idle, the first page's info is
				// known and the page after the current one is within totalPage. Example: totalPage
				// 3 with 2 pages bound loads page 3; with 3 bound, 4 > 3 stops.
				if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
					//已经到了最底部
					if (!mLoading && mFirstPage != null && mCurrentPageNo + 1 <= mFirstPage.totalPage
							&& mContentUrl != null && mContentUrl.length() > 0) {
						mLastLoadTime = System.currentTimeMillis();
						startLoadContentFromUrl(); //读取下一页
					}
				}
				if (mListView.getFirstVisiblePosition() == 0) {
					// At the top of the list the view's own scroll offset is reset to zero.
					mListView.scrollTo(0, 0);
				}
			}
		}
		
	}

	/*
	 * 自动回收View的listener
	 */
	final class MyRecyclerListener implements AbsListView.RecyclerListener {

		@Override
		public void onMovedToScrapHeap(View view) {
			// Animations in views moved to the scrap heap are stopped when the list recycles them.
			AspireUtils.stopAnimationDrawable(view);
		}

	}
	
	final class MyAdvLoadedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			AspLog.i(TAG, "onReceiver act=" + act + ",placeid=" + mAdvertPlaceId);
			// Ads reload only for the action registered in onCreate and a non-empty place id,
			// using the same default and blank fallbacks as onCreate. The blank set is always
			// marked as from cache.
			if ("com.zentezo.mm.advcategoriesloaded".equals(act) && mAdvertPlaceId != null && mAdvertPlaceId.length() > 0) {
				AdvData[] advdata = AdvertisementLoaderV3.getAdvDatas(mAdvertPlaceId);
				if (advdata == null && mAdvertPlaceId.equalsIgnoreCase("default")) {
					advdata = AdvertisementLoaderV3.getDefaultAdvDatas();
				}
				boolean fromcache = MMIntent.getFromCache(intent, true);
				if (advdata == null) {
					advdata = AdvertisementLoaderV3.getBlankAdvDatas();
					fromcache = true;
				}
				updateAdvData(advdata, fromcache);
			}
		}
	}
	
	/**
	 * 使用自定义的ListViewRecycler时，必须在Intent中传递ClassName
	 * @param classname
	 * @return
	 */
	private AbstractListViewRecycler createListViewRecycler(String classname) {
		AbstractListViewRecycler recycler = null;
		// An empty class name means no recycler. A class without an Activity constructor, or one
		// that is not an AbstractListViewRecycler, also gives null, and bindDataList then sets
		// none on the adapter.
		if(!TextUtils.isEmpty(classname)){
			Object obj = ReflectHelper.newInstance(
					classname, 
					new Class[]{Activity.class}, 
					new Object[]{this});
			recycler = obj != null && obj instanceof AbstractListViewRecycler ? (AbstractListViewRecycler) obj : null;
		}
		
		return recycler;
	}
	
	public AbstractListViewRecycler getListViewRecycler() {
		return mListViewRecycler;
	}

}
