/*
 * Shows a scrolling list whose items come from one of several sources, picked by the "datafrom"
 * extra: a URL-backed JSON factory, an in-memory collection, a list item creator named by class,
 * or an asynchronous loader. The static launch helpers build the intent and keep any passed
 * collection in a shared static map keyed by an atomic counter. onCreate reads that collection
 * back and creates the factory or loader by reflection. URL loads run through UrlLoader and
 * MyJsonDataParser, and loader results arrive through a listener; load results are posted as
 * MSG_LISTDATA_READY to MyHandler on the main looper, which binds them page by page into
 * MMListAdapter. Paging is started by the scroll listener and by a delayed check after the first
 * page, and delayed timeout messages cancel stalled loads; mLoading, mCurrentPageNo and
 * mCurrentFirstPageNo gate whether a new load may start.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.datafactory.AbstractListDataFactory;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.AbstractListItemCreator;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.model.ErrorInfo;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.view.ErrorViewBuild;
import com.student.ischool.framework.view.FlingObserver;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.view.GlobalPlayBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("rawtypes")
public class ListBrowserActivity extends ListBaseActivity implements View.OnClickListener,LoginHelper.LogoutListener
{
	protected String TAG="ListBrowserActivity";

	/**
	 * Bundle keys under which the loader's and the factory's own saved states are nested in the
	 * activity state, so each is restored only for its own source type.
	 */
	private final static String KEY_LISTLOADER_STATES = "listldrstates";
	private final static String KEY_LISTFACTORY_STATES = "listfctstates";

	/**
	 * Values of the "datafrom" intent extra that onCreate, onNetworkAvailable and doRefresh switch
	 * on; DATA_FROM_LISTCREATOR is rewritten to DATA_FROM_MEMORY once its creator returns a
	 * non-null collection.
	 */
	public final static int DATA_FROM_URL = 0;
	public final static int DATA_FROM_MEMORY = 1;
	public final static int DATA_FROM_LOADER = 2;
	public final static int DATA_FROM_LISTCREATOR = 3;

	/**
	 * How the loading indicator and error view are placed: beside the list, or swapped into the
	 * list's own slot in its parent.
	 */
	public static final int FILL_TYPE_PARENT = 0;
	public static final int FILL_TYPE_CONTENT = 1;

	/**
	 * Direction of the paging load in progress; bindDataList reads it to decide whether new items
	 * are appended (next) or inserted at the top (pre), and which page counter moves.
	 */
	private final static int DYNLOAD_TYPE_NEXT = 0;
	private final static int DYNLOAD_TYPE_PRE = 1;

	/**
	 * Upper bound on automatic reloads after a failed parse, counted per MyJsonDataParser
	 * instance.
	 */
	private final static int MAX_FAIL_COUNT = 3;
	/**
	 * Delay after which a posted MSG_LOAD_FIRST or MSG_LOAD_NEXT fires as a timeout: three times
	 * the loader's connection timeout.
	 */
	private final static int MAX_LOAD_TIMEOUT = 3*UrlLoader.DEF_CONNECTION_TIMEOUT;
	/**
	 * Minimum time in milliseconds the footer spinner stays visible when it is hidden without
	 * force, so a fast response does not make it flash.
	 */
	private final static int MIN_DYNLOADING_TIME = 3000;

	/**
	 * Keys of the result map carried as the object of MSG_LISTDATA_READY, filled by the parser,
	 * the loader listener and the memory and restore paths.
	 */
	private final static String PARAM_LIST = "list";
	private final static String PARAM_FACTORY = "factory";
	private final static String PARAM_ERRORCODE = "errcode";
	private final static String PARAM_REASON = "reason";
	private final static String PARAM_FROMCACHE = "fromcache";
	private final static String PARAM_REPLACE_CACHEITEMS = "replacecacheitems";
	private final static String PARAM_LOADER = "loader";


	/**
	 * Message codes for MyHandler. MSG_LOAD_FIRST and MSG_LOAD_NEXT are delayed timeout markers,
	 * not load requests; the rest move UI work onto the main thread.
	 */
	private final static int MSG_LOAD_FIRST = 1;
	private final static int MSG_LOAD_NEXT = 2;
	private final static int MSG_LISTDATA_READY = 3;
	private final static int MSG_SHOW_DYNLOADING = 4;
	private final static int MSG_HIDE_DYNLOADING = 5;
	private final static int MSG_EMPTY_LISTVIEW = 6;
	private final static int MSG_ADD_LISTVIEW = 7;
	private final static int MSG_DO_REFRESH = 8;
	private final static int MSG_DO_REFRESH_BACKGROUND = 9;
	private final static int MSG_CHECK_IFLOAD_NEXTPAGE = 10;
	private final static int MSG_PRE_LOAD_LISTITEM = 11;
	private final static int MSG_ADD_LISTITEM = 12;
	private final static int MSG_DEL_LISTITEM = 13;
	private final static int MSG_SHOW_ROOTDYNLOADING = 14;
	private final static int MSG_HIDE_ROOTDYNLOADING = 15;
	private final static int MSG_ADD_LISTITEMS = 16;

	/**
	 * Counter that gives each passed collection a new key; the first key handed out is 1, and
	 * readers use -1 to mean no collection. Created lazily on the first launch that passes a list.
	 */
	protected static AtomicInteger sCollectionIndex;
	/**
	 * Collections handed from the launching screen, keyed by the index stored in the intent. They
	 * stay in process memory instead of being serialized, and non-persistent entries are removed
	 * once read.
	 */
	protected static Map<Integer, Collection> sListPassedFromPrevMap;


	/**
	 * Base URL of the list; page URLs are derived from it by the factory, and an empty value means
	 * doRefresh rebuilds from local data instead of the network.
	 */
	protected String mContentUrl;
	/**
	 * POST body built by generateHttpEntity; when null, requests go out as GET.
	 */
	private RequestBody mEntity;
	private String mPostData;
	private String mShareUrl;
	/**
	 * Highest page number bound so far; 0 means nothing is bound yet, which both bindDataList and
	 * onNetworkAvailable treat as the first-page state.
	 */
	protected int mCurrentPageNo;
	/** 标志是否正在加载列表数据 */
	protected boolean mLoading;
	/**
	 * Handler on the main looper; worker threads post to it so that all view and adapter changes
	 * run on the UI thread.
	 */
	private Handler mHandler;
	/**
	 * Page info of the first page bound (or passed in the intent); supplies totalPage, totalRows
	 * and timestamp for building page URLs and deciding whether more pages exist.
	 */
	private PageInfo mFirstPage;
	/**
	 * Set by tryLoadNextPageContent or tryLoadPrePageContent just before a load starts, and read
	 * when the result is bound.
	 */
	private int mDynLoadType;
	/**
	 * URL of the request in flight, kept so cancel() can ask UrlLoader to cancel that same URL.
	 */
	private String mLoadingUrl;
	/**
	 * Parser of the normal load and parser of the cache-replacement reload; both are cancelled by
	 * cancel() and cleared when their results are handled.
	 */
	private HtmlParser mDataParser;
	private HtmlParser mReplaceDataParser;
	private String mContentFactoryClassName;
	/**
	 * Factory for URL, memory and creator sources; mListDataLoader is used instead for
	 * DATA_FROM_LOADER. Lifecycle, key and scroll events go to whichever is set.
	 */
	protected AbstractListDataFactory mListDataFactory;
	private AsyncListDataLoader mListDataLoader;
	private View mRootDynLoadingIndicatorView;
	private View mDynLoadingIndicatorView;
	private AbsListView.OnScrollListener mOnScrollListener;
	private AbsListView.RecyclerListener mRecyclerListener;
	private AbsListView mListView;
	/**
	 * Created lazily by bindDataList on the first data; set back to null by emptyListView and
	 * onLayoutChanged so the next bind makes a new one.
	 */
	private MMListAdapter<AbstractListItemData> mListAdapter;
	/**
	 * Collection passed from the previous screen or built by the list item creator; it is the
	 * input of the memory factory.
	 */
	private Collection<Object> mInitListData;
	private int mDataFromType;
	private String mAdvertPlaceId;
	/**
	 * Layout id from the intent; -1 means the default list view, and a change seen by
	 * updateInitData rebuilds the content view.
	 */
	private int mLayoutId=-1;
	/**
	 * Containers for the top and bottom spinners, used only for GridView, which has no header or
	 * footer views of its own.
	 */
	private ViewGroup mHeaderContainer;
	private ViewGroup mFooterContainer;
	/**
	 * Set only while the loading indicator sits in the list's slot (FILL_TYPE_CONTENT);
	 * hideLoadingIndicator uses it to put the list back.
	 */
	private View mLoadingIndicatorView;

	/**
	 * True when onCreate found a saved factory or loader bundle; onNetworkAvailable clears it
	 * after rebinding from that state.
	 */
	private boolean mRestoreFromSavedState;

	/**标志mListDataFactory.onActivityCreate是否已经调用过*/
	private boolean mFactoryOnCreatedCalled=false;

	/**
	 * Listener handed to the loader's constructor; it may be called from any thread, so it only
	 * builds a result map and posts it.
	 */
	private AsyncListDataLoader.ListItemListener mListItemListener;
	/**
	 * Header maker used for every request; built on first use unless set from outside.
	 */
	private IMakeHttpHead mMakeHttpHead;
	protected ImageButton mShareBtn;
	private int mLoadingIndViewFillType=FILL_TYPE_PARENT;
	private View mErrorMsgView;
	private int mErrorViewFillType=FILL_TYPE_PARENT;
	/**
	 * Lowest page number currently shown; it drops by one for each previous page bound and is the
	 * page number passed to getPrePageUrl.
	 */
	private int mCurrentFirstPageNo;
	/**
	 * Time the top or bottom spinner was last shown, shared by both so hideDynloadingIndicator can
	 * enforce MIN_DYNLOADING_TIME.
	 */
	private long mShowDynloadingStartTime=System.currentTimeMillis();
	/**
	 * Extra scroll listener set from outside; it gets the same callbacks as the factory or loader.
	 */
	private AbsListView.OnScrollListener mOutterOnScrollListener;
	/**
	 * Copy of the first items bound when the adapter was created; a later cache-replacement result
	 * swaps these out for fresh items once, then the field is cleared.
	 */
	private List<AbstractListItemData> mCachedItems=null;
	/**
	 * Optional view recycler named in the intent; when present, item views are built ahead of
	 * display and cleared on pause.
	 */
	private AbstractListViewRecycler mListViewRecycler=null;
	/**标志下次加载内容时能否自动滚动到列表底部*/
    public boolean mAutoScrollBottom=false;

	//----------------------------------------------------------
	//处理加载内容：
	//1) 直接启动： 直接可以从mInitListData加载(AbstractListDataFactory),也可以通过mListDataLoader加载
	//2) 刷新加载：1. 需要判断内容factory或是内容加载loader是否更换了，如果更换了，需要销毁之前的loader,创建新的loader
	//			  2. 直接通过mListDataLoader来刷新即可
	//---------------------------------------------------------

	/**
	 * 返回启动ListBrowserActivity需要的Intent
	 */
	public static Intent getLaunchMeIntent(Context context,String advPlaceId, String url, String contentFactoryClassName, Collection passedList)
	{
		// Passes isPersistCollection as false, so the passed list is removed from the static map
		// as soon as the started activity reads it.
		return getLaunchMeIntent(context, advPlaceId, url, contentFactoryClassName, passedList, false);
	}

	public static Intent getLaunchMeIntent(Context context,String advPlaceId, String url, String contentFactoryClassName, Collection passedList, String postData)
	{
		// Same as the five-argument form, with POST data added to the intent.
		return getLaunchMeIntent(context, advPlaceId, url, contentFactoryClassName, passedList, false,postData);
	}

	public static Intent getLaunchMeIntent(Context context,String advPlaceId, String url, String contentFactoryClassName, Collection passedList, boolean isPersistCollection)
	{
		// Builds the intent and stores any passed list in the static map under a new index; the
		// source type is URL when the factory is a JSON factory and a URL is given, and memory
		// otherwise.
		ISchoolIntent intent = new ISchoolIntent();
		intent.setClass(context, ListBrowserActivity.class);
		intent.setAdvPlaceID(advPlaceId);
		intent.setContentUrl(url);
		intent.setContentFactoryClass(contentFactoryClassName);

		/* 可以通过getIntent来获取collection */
		if (passedList != null)
		{
			// Map and counter are created on first need; ConcurrentHashMap and AtomicInteger let
			// several launches run on different threads.
			if (sListPassedFromPrevMap == null) sListPassedFromPrevMap = new ConcurrentHashMap<Integer, Collection>();
			if (sCollectionIndex == null) sCollectionIndex = new AtomicInteger();
			// Example: the first launch with a list gets index 1 and the next gets 2; indices are
			// not reused while the process lives.
			int index = sCollectionIndex.addAndGet(1);
			sListPassedFromPrevMap.put(index, passedList);
			intent.setCollectionIndex(index, isPersistCollection);

			// 有url且factory是json列表工厂时从url加载，否则直接使用传递过来的数据列表
			if (!TextUtils.isEmpty(url) && ReflectHelper.classDerivedFrom(contentFactoryClassName, AbstractJsonListDataFactory.class))
			{
				// With both a URL and a JSON factory, the passed list becomes the factory's
				// starting items and the network still supplies the pages.
				intent.putExtra("datafrom", DATA_FROM_URL);
			}
			else
			{
				intent.putExtra("datafrom", DATA_FROM_MEMORY);
			}
		}
		else
			intent.putExtra("datafrom", DATA_FROM_URL);

		return intent;
	}

	public static Intent getLaunchMeIntent(Context context,String advPlaceId, String url, String contentFactoryClassName, Collection passedList, boolean isPersistCollection, String postData)
	{
		// Layers POST data on top of the intent built by the overload without it.
		Intent intent = getLaunchMeIntent(context, advPlaceId, url, contentFactoryClassName, passedList, isPersistCollection);
		ISchoolIntent.setPostData(intent, postData);
		return intent;
	}

	public static Intent getLaunchMeIntent(Context context,String advPlaceId, String url, String contentFactoryClassName, Collection passedList, boolean isPersistCollection, String postData, boolean isStringEntity)
	{
		Intent intent = getLaunchMeIntent(context, advPlaceId, url, contentFactoryClassName, passedList, isPersistCollection, postData);
		// Marks the POST data to be sent as a text/plain body instead of form fields; read by
		// generateHttpEntity.
		ISchoolIntent.setStringEntity(intent, isStringEntity);
		return intent;
	}


	/**返回启动ListBrowserActivity需要的Intent，初始列表项由指定的AbstractListItemCreator创建*/
	public static Intent getLaunchMeIntentExt(Context context,String advPlaceId, String url,
			String contentFactoryClassName,String initListItemCreatorClassName)
	{
		// Sets up an intent whose starting items are produced in the new activity by creating the
		// named AbstractListItemCreator.
		ISchoolIntent intent = new ISchoolIntent();
		intent.setClass(context, ListBrowserActivity.class);
		intent.setAdvPlaceID(advPlaceId);
		intent.setContentUrl(url);
		intent.setContentFactoryClass(contentFactoryClassName);
		// The creator class is checked here by reflection, so a wrong name throws
		// IllegalArgumentException at launch time rather than inside onCreate.
		if(TextUtils.isEmpty(initListItemCreatorClassName))
			throw new IllegalArgumentException("initListItemCreatorClassName can't be null");

		if (!ReflectHelper.classDerivedFrom(initListItemCreatorClassName, AbstractListItemCreator.class))
			throw new IllegalArgumentException(initListItemCreatorClassName+" isn't derived from AbstractListItemCreator");

		ISchoolIntent.setListItemsCreator(intent, initListItemCreatorClassName);
		intent.putExtra("datafrom", DATA_FROM_LISTCREATOR);

		return intent;
	}


	/**启动ListBrowserActivity把它当做“ListItemLoader加载器” */
	public static Intent getLaunchMeIntent(Context context,String listLoaderClassName)
	{
		// createListDataLoader calls exactly this (Activity, ListItemListener) constructor, so a
		// class without it is rejected here, logged, and null is returned.
		if (!ReflectHelper.methodSupported(listLoaderClassName, "<init>", new Class[]{ Activity.class, AsyncListDataLoader.ListItemListener.class }))
		{
			AspLog.e("ListBrowserActivity", listLoaderClassName+"not found constructor "+listLoaderClassName+"(Activity, ListItemListener)");
			return null;
		}

		ISchoolIntent intent = new ISchoolIntent();
		intent.setClass(context, ListBrowserActivity.class);
		// For loader intents the loader's class name travels in the content-factory field.
		intent.setContentFactoryClass(listLoaderClassName);
		intent.putExtra("datafrom", DATA_FROM_LOADER);

		return intent;
	}

	public static void launchMe(Context context,String advPlaceId, String url, String contentFactoryClassName, Collection passedList)
	{
		Intent intent = getLaunchMeIntent(context, advPlaceId, url, contentFactoryClassName, passedList);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchMe(Context context,String listLoaderClassName)
	{
		Intent intent = getLaunchMeIntent(context, listLoaderClassName);
		// A null intent means the loader class was rejected, so nothing is started.
		if (intent != null) context.startActivity(intent);
	}


	/**
	 * Releases the collection tied to an intent that will not be used; nothing happens when the
	 * intent has no index (-1) or the collection is marked persistent.
	 */
	public static void freePassedParameters(Intent i)
	{
		int index = ISchoolIntent.getCollectionIndex(i, -1);
		if (index > -1 && sListPassedFromPrevMap != null)
		{
			// 构建的 collection 是否持久化, 根据需要进行回收
			if (!ISchoolIntent.isCollectionPersist(i))
			{
				sListPassedFromPrevMap.remove(index);
				ISchoolIntent.removeCollectionIndex(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The saved state is not used directly here; only the nested factory or loader bundle is
		// read in the switch below.
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			AspLog.v(TAG, "savedInstanceState is not null");
		}
		// The handler is bound to the main looper so that messages sent from loader and parser
		// threads run on the UI thread.
		mHandler = new MyHandler(getMainLooper());
		// 构建列表数据源 Factory(Loader)
		Intent i = getIntent();
		// Fill types come from the intent, with the field defaults as fallback.
		mLoadingIndViewFillType = ISchoolIntent.getListIndLoadingFillType(i, mLoadingIndViewFillType);
		mErrorViewFillType = ISchoolIntent.getListErrFillType(i, mErrorViewFillType);

		// A positive layout id replaces the content view before the list view is looked up;
		// otherwise the base class's view is used.
		int layoutID=ISchoolIntent.getLayoutID(i);
		if(layoutID>0){
			mLayoutId=layoutID;
			setContentView(layoutID);
		}

		// 捕获ListView数据项上滑出界外的消息
		mRecyclerListener = new MyRecyclerListener();
		// The recycler is created by class name and is null when none is named or the class is not
		// an AbstractListViewRecycler.
		String listViewRecycler=ISchoolIntent.getListViewRecycler(i);
		mListViewRecycler=createListViewRecycler(listViewRecycler);

		// 获得列表视图
		mListView = getAbsListView();
		// The recycler listener stops animation drawables in rows that scroll off screen.
		mListView.setRecyclerListener(mRecyclerListener);
		// ListView gets no dividers; GridView instead looks up the header and footer containers
		// that hold its spinners.
		if (mListView instanceof ListView)
		{
			ListView v = (ListView) mListView;
			v.setDividerHeight(0);
		}else if(mListView instanceof GridView)
		{
			mHeaderContainer=(ViewGroup)findViewById(R.id.header);
			mFooterContainer=(ViewGroup)findViewById(R.id.footer);
		}
		mListView.setBackgroundColor(0xFFFFFFFF);
		// 列表显示滚动条（右侧）
		mListView.setVerticalScrollBarEnabled(true);

		// A cache color hint of 0 and no scrolling cache keep the list's item backgrounds drawn as
		// they are while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setScrollingCacheEnabled(false);

		//listview 的滚动条是否渐隐
		ReflectHelper.callMethod(mListView, "setScrollbarFadingEnabled", new Class[]{boolean.class}, new Object[]{true});

		/** 获取列表初始化数据, 但未必使用, 要看是否支持状态恢复 */
		mAdvertPlaceId = ISchoolIntent.getAdvPlaceID(i);
		mContentUrl = ISchoolIntent.getContentUrl(i);
		// Builds the POST body from the intent data; it must run before any load because
		// startLoadContentFromUrl chooses POST or GET by whether mEntity is set.
		generateHttpEntity(ISchoolIntent.getPostData(i));
		mContentFactoryClassName = ISchoolIntent.getContentFactoryClass(i);
		// -1 when the extra is missing, which matches no case below, so nothing is loaded.
		mDataFromType=i.getIntExtra("datafrom", -1);
		Bundle mySavedInstanceState = null;

        mOnScrollListener = new MyOnScrollListener();
		mListView.setOnScrollListener(mOnScrollListener);

		AspLog.v(TAG, "intent extra="+i.getExtras().toString());
		mInitListData = null;
		// A page info already in the intent lets paging work before the first page is fetched.
		mFirstPage = ISchoolIntent.getPageInfo(i);
		switch (mDataFromType)
		{
			case DATA_FROM_URL://从url获取数据源，可带有上一页面传递过来的数据
				// Index -1 means no collection was passed; the map lookup then gives null.
				int index = ISchoolIntent.getCollectionIndex(i, -1);
				if (sListPassedFromPrevMap != null)
				{
					mInitListData = sListPassedFromPrevMap.get(index);
					// 构建的 collection 是否持久化, 根据需要进行回收
					if (!ISchoolIntent.isCollectionPersist(i))
					{
						sListPassedFromPrevMap.remove(index);
						ISchoolIntent.removeCollectionIndex(i);
					}
					ISchoolIntent.removeCollectionIndex(i);
				}

				// 获得有效列表项的数据源
				mListDataFactory = createListDataFactoryForUrl(mInitListData);
				mySavedInstanceState = savedInstanceState == null ? null :
					savedInstanceState.getBundle(KEY_LISTFACTORY_STATES);
				// Restoring is only marked here; onNetworkAvailable rebinds the items the factory
				// rebuilds from this state.
				mRestoreFromSavedState = mySavedInstanceState != null;
				mListDataFactory.onActivityCreate(mySavedInstanceState);
				AspLog.v(TAG, "2");
				mFactoryOnCreatedCalled=true;
				break;
			case DATA_FROM_LOADER:
				// 从外部获取列表数据
				mListDataLoader = createListDataLoader();
				mySavedInstanceState = savedInstanceState == null ? null :
					savedInstanceState.getBundle(KEY_LISTLOADER_STATES);
				mRestoreFromSavedState = mySavedInstanceState != null;
				if (mListDataLoader != null)
				{
					AspLog.v(TAG, "dataloader is null");
					mListDataLoader.onActivityCreate(mySavedInstanceState);
				}
				mFactoryOnCreatedCalled=true;
				break;
			case DATA_FROM_LISTCREATOR:
			{
				// The creator is built with this activity as its only constructor argument; if it
				// returns items, the source becomes memory and the case falls through.
				mInitListData=((AbstractListItemCreator)ReflectHelper.newInstance(ISchoolIntent.getListItemsCreator(i),
						new Class[]{Activity.class}, new Object[]{ListBrowserActivity.this})).createListItems();
				if (mInitListData != null)
				{
					mDataFromType=DATA_FROM_MEMORY;
				}
			}
			// 继续按内存数据源处理

			case DATA_FROM_MEMORY:
			{
				// Falling through from the creator case with items already set skips the map
				// lookup because mInitListData is non-null.
				int indexToLoad = ISchoolIntent.getCollectionIndex(i, -1);
				if (sListPassedFromPrevMap != null && mInitListData == null)
				{
					mInitListData = sListPassedFromPrevMap.get(indexToLoad);
					// 构建的 collection 是否持久化, 根据需要进行回收
					if (!ISchoolIntent.isCollectionPersist(i))
					{
						sListPassedFromPrevMap.remove(indexToLoad);
						ISchoolIntent.removeCollectionIndex(i);
					}
					ISchoolIntent.removeCollectionIndex(i);
				}

				mySavedInstanceState = savedInstanceState == null ? null :
						savedInstanceState.getBundle(KEY_LISTFACTORY_STATES);

				// Only the memory source binds during onCreate; without a collection the list
				// stays empty.
				if (mInitListData != null)
				{
					mRestoreFromSavedState = mySavedInstanceState != null;
					mListDataFactory = createListDataFactoryForMemory(mInitListData);
					mListDataFactory.onActivityCreate(mySavedInstanceState);
					mFactoryOnCreatedCalled=true;
					// createListDataFactoryForMemory returns the factory made just above, and
					// onActivityCreate is not called again because the flag is already true.
					startLoadContentFromMemory(mInitListData);
				}

				break;
			}
		}
	}   


	/**
	 * Turns the POST string into a request body; empty data leaves mEntity unchanged, so a GET is
	 * used when none was ever set.
	 */
	private void generateHttpEntity(String data){
		if(IschoolUtil.isEmpty(data)){
			return;
		}
		// Chooses between a text/plain body carrying the string as is and a form body built from
		// its fields.
		boolean isStringEntity = ISchoolIntent.getStringEntity(getIntent());
        this.mPostData = data;
            RequestBody httpEntity;
            if(!isStringEntity){
                FormBody.Builder builder = new FormBody.Builder();
                // The POST data is split as "k=v&k=v" into form fields. A field with no '=' gets
                // an empty value. Example: "a=1&b" becomes a=1, b="". The value is all the text
                // after the first '='.
                String[] dataTmp = mPostData.split("&");
                for (String datatemp : dataTmp ) {
                    String[] temp = datatemp.split("=", 2);
                    // addEncoded takes names and values as already URL-encoded, so they go out as
                    // written.
                    builder.addEncoded(temp[0], temp.length > 1 ? temp[1] : "");
                }
                httpEntity = builder.build();
            }else{
                // The whole string is sent as a UTF-8 text/plain body.
                httpEntity = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), mPostData);
            }
        this.mEntity = httpEntity;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// The factory or loader finishes its own setup first, then the first network load starts
		// only if a connection is available.
		super.onPostCreate(savedInstanceState);
		if (mListDataFactory != null)
			mListDataFactory.onPostCreate(savedInstanceState);
		if (mListDataLoader != null)
			mListDataLoader.onPostCreate(savedInstanceState);
		// 根据网络状态进行首次的网络请求
		if (isNetworkAvailable()) onNetworkAvailable(null);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mListDataFactory != null)
			mListDataFactory.onActivityResume();
		if (mListDataLoader != null)
			mListDataLoader.onActivityResume();

		// initShareBtn does nothing in this class.
		initShareBtn();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The factory and loader are paused before the recycler drops its pre-built item views.
		if (mListDataFactory != null)
			mListDataFactory.onActivityPause();
		if (mListDataLoader != null)
			mListDataLoader.onActivityPause();
		if(mListViewRecycler!=null){
			// Passing null clears all pre-built views held by the recycler.
			mListViewRecycler.zapScrapViews(null);
		}
	}

	@Override
	protected void onDestroy()
	{
		// 取消正在进行的加载
		cancel();

		if (mListDataFactory != null)
		{
			mListDataFactory.onActivityDestroy();
			mListDataFactory = null;
		}
		if (mListDataLoader != null)
		{
			mListDataLoader.onActivityDestroy();
			mListDataLoader = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		AspLog.i(TAG, "onNewIntent intent="+intent);
		super.onNewIntent(intent);
	}

	/** 在可被恢复时判断保存哪个内容加载源的状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Each source saves under its own key, and only non-null bundles are stored, so onCreate
		// sees a bundle only when there is state to restore.
		super.onSaveInstanceState(outState);
		if (mListDataLoader != null)
		{
			Bundle state = mListDataLoader.saveInstanceState();
			if (state != null) outState.putBundle(KEY_LISTLOADER_STATES, state);
		}
		if (mListDataFactory != null)
		{
			Bundle state = mListDataFactory.saveInstanceState();
			if (state != null) outState.putBundle(KEY_LISTFACTORY_STATES, state);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result reaches the factory and then the loader before the base activity gets it.
		if (mListDataFactory != null)
			mListDataFactory.onActivityResult(requestCode, resultCode, data);
		if (mListDataLoader != null)
			mListDataLoader.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The factory gets the key first; the loader is asked only when there is no factory. The
		// base handling is skipped if either returns true.
		boolean hasProcessed = false;
		if (mListDataFactory != null)
			hasProcessed = mListDataFactory.onKeyDown(keyCode, event);
		else if (mListDataLoader != null)
			hasProcessed = mListDataLoader.onKeyDown(keyCode, event);
		if (hasProcessed) return hasProcessed;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Same priority as onKeyDown: factory, then loader, then the base class.
		boolean hasProcessed = false;
		if (mListDataFactory != null)
			hasProcessed = mListDataFactory.onKeyUp(keyCode, event);
		else if (mListDataLoader != null)
			hasProcessed = mListDataLoader.onKeyUp(keyCode, event);
		if (hasProcessed) return hasProcessed;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNetworkAvailable(NetworkInfo networkInfo)
	{
		// Runs only while nothing is bound and nothing is loading, so a reconnect does not reload
		// a list that already has data.
		if (mCurrentPageNo < 1 && !mLoading)
		{
			hideErrorMsgAndRefresh();
			switch (mDataFromType)
			{
				case DATA_FROM_URL:
					// A URL without "://" has no scheme and is reported as error -200 instead of
					// being requested.
					if(mContentUrl!=null && mContentUrl.contains("://")){
						// 状态恢复
						if(mRestoreFromSavedState){
							mRestoreFromSavedState=false;
							if(mListDataFactory!=null){
								List<AbstractListItemData> listItems=mListDataFactory.readFromState();
								if(listItems!=null){
									Map<String, Object> result = new HashMap<String, Object>();
									// mLoading is set before posting so that another trigger
									// cannot start a load before the result is bound.
									mLoading = true;
									result.put(PARAM_LIST, listItems);
									result.put(PARAM_FROMCACHE, true);
									result.put(PARAM_FACTORY, mListDataFactory);
									mHandler.obtainMessage(MSG_LISTDATA_READY, result).sendToTarget();
									return;
								}
							}
						}else if(mInitListData!=null && mCurrentPageNo<1){
							if(mListDataFactory!=null && (mListDataFactory instanceof AbstractMemListDataFactory)){
                                AbstractMemListDataFactory memListFactory=(AbstractMemListDataFactory) mListDataFactory;
								List<AbstractListItemData> listItems=memListFactory.readItems();
								if(listItems!=null){
									Map<String, Object> result = new HashMap<String, Object>();
									mLoading = true;
									result.put(PARAM_LIST, listItems);
									result.put(PARAM_FACTORY, mListDataFactory);
									result.put(PARAM_FROMCACHE, false);
									mHandler.obtainMessage(MSG_LISTDATA_READY, result).sendToTarget();
									if (mListDataFactory instanceof AbstractJsonListDataFactory) {
										AbstractJsonListDataFactory jsonFct = (AbstractJsonListDataFactory) mListDataFactory;
										jsonFct.canReplaceCache();
									}
									return;
								}
							}
						}
						// Fallback when neither restore nor passed items produced data: show the
						// full-screen indicator and fetch the first page.
						showLoadingIndicator();
						startLoadContentFromUrl();
					}else
						showErrorMsgAndRefresh(getString(R.string.download_urlerror), -200);
					break;
				case DATA_FROM_MEMORY:
					// Memory data was already bound in onCreate.
					break;
				case DATA_FROM_LOADER:
					startLoadContentFromLoader();
					break;
                case DATA_FROM_LISTCREATOR:
                    // Only rebuilds the starting items and switches the type to memory; this
                    // branch binds nothing.
                    mInitListData=((AbstractListItemCreator)ReflectHelper.newInstance(ISchoolIntent.getListItemsCreator(getIntent()),
                            new Class[]{Activity.class}, new Object[]{ListBrowserActivity.this})).createListItems();
                    if (mInitListData != null)
                    {
                        mDataFromType=DATA_FROM_MEMORY;
                    }
                    break;
			}
		}
	}

	/**
	 * Copies each intent value that is set and differs from the current one into the fields; the
	 * layout id is compared without the null guard, and any change rebuilds the view.
	 */
	private void updateInitData(){
		Intent intent = getIntent();

		String advPlaceId = ISchoolIntent.getAdvPlaceID(intent);
		if (advPlaceId != null && !advPlaceId.equals(mAdvertPlaceId))
			mAdvertPlaceId = advPlaceId;

		String contentUrl = ISchoolIntent.getContentUrl(intent);
		if (contentUrl != null && !contentUrl.equals(mContentUrl)) {
			mContentUrl = contentUrl;
		}
		String postData = ISchoolIntent.getPostData(intent);
		if (postData != null && !postData.equals(mPostData))
		{
			// The POST body is rebuilt only when the POST text changed.
			generateHttpEntity(postData);
		}
		String factoryClassName = ISchoolIntent.getContentFactoryClass(intent);
		if (factoryClassName != null && !factoryClassName.equals(mContentFactoryClassName)) {
			mContentFactoryClassName = factoryClassName;
		}
		int dataFrom = intent.getIntExtra("datafrom", -1);
		if (dataFrom != -1 && dataFrom != mDataFromType)
			mDataFromType = dataFrom;
		int layoutId=ISchoolIntent.getLayoutID(intent);
		if(layoutId!=mLayoutId){
			mLayoutId=layoutId;
			onLayoutChanged();
		}
	}

	protected void onLayoutChanged(){
		// With no custom layout, a plain ListView with id android.R.id.list is made so getListView
		// can find it.
		if(mLayoutId!=-1){
			setContentView(mLayoutId);
		}else{
			ListView listView = new ListView(ListBrowserActivity.this);
			listView.setId(android.R.id.list);
			setContentView(listView);
		}
		// The new list view gets the same recycler and scroll listeners and the same look as in
		// onCreate.
		mListView = getListView();
		mListView.setRecyclerListener(mRecyclerListener);
		if (mListView instanceof ListView)
		{
			ListView v = (ListView) mListView;
			v.setDividerHeight(0);
		}

		mListView.setVerticalScrollBarEnabled(true);
		mListView.setCacheColorHint(0);
		mListView.setScrollingCacheEnabled(false);
		//listview 的滚动条是否渐隐
		ReflectHelper.callMethod(mListView, "setScrollbarFadingEnabled", new Class[]{boolean.class}, new Object[]{true});
		mListView.setOnScrollListener(mOnScrollListener);
		// Dropping the adapter makes the next bindDataList create one for the new view.
		mListAdapter=null;
	}

	/**
	 * A non-empty URL means refreshes go to the network; otherwise doRefresh rebuilds from local
	 * data.
	 */
	protected boolean canRefresh(){
		return mContentUrl!=null && mContentUrl.length()>0;
	}

	@Override
	public void doRefresh()
	{
		//更新操作只能在主线程中完成
		if (!isUIThread())
		{
			// Off the UI thread, the refresh is posted and runs again on the main thread.
			mHandler.obtainMessage(MSG_DO_REFRESH).sendToTarget();
			return;
		}
		// A running load is cancelled and the factory and loader are told to stop before anything
		// is reset.
		if (mLoading) cancel();
		// 立刻取消加载源的工作
		if (mListDataFactory!=null) mListDataFactory.onCancel();
		if (mListDataLoader != null) mListDataLoader.onCancel();
		//取消加载超时消息
		removeMessages();
		//生成的对应的列表工厂或者内容加载者是否改变
		boolean providerChanged
		= ISchoolIntent.getContentFactoryClass(getIntent())!=null && !ISchoolIntent.getContentFactoryClass(getIntent()).equals(mContentFactoryClassName);

		updateInitData();
		
		// No URL: the list is rebuilt from the creator, the passed collection or the loader,
		// depending on the source type.
		if(!canRefresh()){
			if(mDataFromType==DATA_FROM_LISTCREATOR){
				mInitListData = ((AbstractListItemCreator) ReflectHelper
						.newInstance(ISchoolIntent.getListItemsCreator(getIntent()),
								new Class[] { Activity.class },
								new Object[] { ListBrowserActivity.this }))
						.createListItems();
				if(mInitListData != null){
					mDataFromType=DATA_FROM_MEMORY;
					if (mListAdapter != null) {
						mListAdapter.clearDataList();
					}
					if (mListDataFactory != null)
					{
						// The old factory is paused and destroyed before the new one is created,
						// so its lifecycle ends in order; mFactoryOnCreatedCalled follows each
						// step.
						mListDataFactory.onActivityPause();
						mListDataFactory.onActivityDestroy();
						mListDataFactory = null;
						mFactoryOnCreatedCalled = false;
					}

					mListDataFactory = createListDataFactoryForMemory(mInitListData);
					mListDataFactory.onActivityCreate(null);
					mFactoryOnCreatedCalled = true;
					// Page 0 makes bindDataList treat the next data as a first page.
					mCurrentPageNo = 0;
					hideErrorMsgAndRefresh();
					showLoadingIndicator();
					startLoadContentFromMemory(mInitListData);
				}
			}else if(mDataFromType==DATA_FROM_MEMORY){
				// A collection still in the map replaces mInitListData and is removed whatever its
				// persist flag; otherwise the current collection is reused.
				int index = ISchoolIntent.getCollectionIndex(getIntent(), -1);
				Collection initListData = mInitListData;
				if (sListPassedFromPrevMap != null && index>-1)
				{
					initListData = sListPassedFromPrevMap.get(index);
					sListPassedFromPrevMap.remove(index);
					ISchoolIntent.removeCollectionIndex(getIntent());
				}
				if(initListData!=null){
					mInitListData=initListData;
					if (mListAdapter != null) {
						mListAdapter.clearDataList();
					}
					if (mListDataFactory != null)
					{
						mListDataFactory.onActivityPause();
						mListDataFactory.onActivityDestroy();
						mListDataFactory = null;
						mFactoryOnCreatedCalled = false;
					}

					mListDataFactory = createListDataFactoryForMemory(mInitListData);
					mListDataFactory.onActivityCreate(null);
					mFactoryOnCreatedCalled = true;
					mCurrentPageNo = 0;
					hideErrorMsgAndRefresh();
					startLoadContentFromMemory(mInitListData);
				}
			}else if(mDataFromType==DATA_FROM_LOADER){
				// The loader is replaced only when its class changed; otherwise
				// createListDataLoader returns the existing one, which restarts and keeps its
				// state.
				if (mListAdapter != null) mListAdapter.clearDataList();
				if (mListDataLoader != null && providerChanged)
				{
					mListDataLoader.onActivityPause();
					mListDataLoader.onActivityDestroy();
					mFactoryOnCreatedCalled=false;
					mListDataLoader = null;
				}
				mListDataLoader = createListDataLoader();
				// onActivityCreate runs only for a newly created loader.
				if (mListDataLoader != null && providerChanged){
					mListDataLoader.onActivityCreate(null);
					mFactoryOnCreatedCalled = true;
				}
				mCurrentPageNo = 0;
				if (mListAdapter != null) mListAdapter.clearDataList();
				hideErrorMsgAndRefresh();
				showLoadingIndicator();
				startLoadContentFromLoader();
			}
			return;
		}else{
			// URL refresh: clear the list and page state, and drop the factory only when its class
			// changed so startLoadContentFromUrl builds a new one.
			hideErrorMsgAndRefresh();
			showLoadingIndicator();
			if (mListAdapter != null) mListAdapter.clearDataList();
			if (mListDataFactory != null && providerChanged)
			{
				mListDataFactory.onActivityPause();
				mListDataFactory.onActivityDestroy();
				mListDataFactory = null;
				mFactoryOnCreatedCalled=false;
			}
			mCurrentPageNo = 0;
			// Clearing mFirstPage makes the page info of the new first page the source for paging.
			mFirstPage=null;
			// 从指定url处远程获取数据
			startLoadContentFromUrl();
		}
	}


	/**
	 * Refreshes without clearing the list or showing the full-screen indicator; the shown items
	 * stay until new data binds. Without a URL it falls back to doRefresh.
	 */
	@Override
	public void doRefreshBackground()
	{
		if (!isUIThread())
		{
			mHandler.obtainMessage(MSG_DO_REFRESH_BACKGROUND).sendToTarget();
			return;
		}

		//生成的对应的列表工厂或者内容加载者是否改变
		boolean providerChanged
		= ISchoolIntent.getContentFactoryClass(getIntent())
		!=null && !ISchoolIntent.getContentFactoryClass(getIntent())
		.equals(mContentFactoryClassName);
		updateInitData();
		if(!canRefresh()){
			doRefresh();
			return;
		}
		// 立刻取消加载源的工作
		if (mListDataFactory != null) mListDataFactory.onCancel();
		if (mListDataLoader != null) mListDataLoader.onCancel();
		mCurrentPageNo = 0;
		mFirstPage=null;

		// Setting the factory to null makes startLoadContentFromUrl create one from the new class
		// name.
		if (providerChanged) mListDataFactory = null;

		// mLoading may still be set here, so the new load cancels the old one inside
		// startLoadContentFromUrl.
		startLoadContentFromUrl();
	}   


	/**
	 * Reuses the current factory when it is already a memory factory; otherwise destroys it and
	 * creates the named class with (Activity, Collection). The cast throws ClassCastException if
	 * that class is not an AbstractMemListDataFactory.
	 */
	private AbstractListDataFactory createListDataFactoryForMemory(Collection<Object> prevListItems)
	{
		if(mListDataFactory==null || !(mListDataFactory instanceof AbstractMemListDataFactory)){
			if (mListDataFactory != null)
			{
				mListDataFactory.onActivityDestroy();
			}

			mListDataFactory = (AbstractMemListDataFactory) ReflectHelper.newInstance(
					mContentFactoryClassName,
					new Class[] { Activity.class, Collection.class },
					new Object[] { ListBrowserActivity.this, prevListItems } );

			// The caller must then call onActivityCreate on the new factory, which the reset flag
			// tells it to do.
			mFactoryOnCreatedCalled=false;
		}
		return mListDataFactory;
	}


	private AbstractListDataFactory createListDataFactoryForUrl(Collection<Object> prevListItems)
	{
		// Keeps a JSON factory as is. A factory of another type is replaced only when passed items
		// exist or there is no factory; otherwise the check below throws IllegalArgumentException.
		if(mListDataFactory==null || !(mListDataFactory instanceof AbstractJsonListDataFactory)){
			if (mListDataFactory != null)
			{
				mListDataFactory.onActivityDestroy();
			}
			if(prevListItems!=null || mListDataFactory==null)
				mListDataFactory = newListDataFactoryForUrl(prevListItems);
			mFactoryOnCreatedCalled=false;
			if (!(mListDataFactory instanceof AbstractJsonListDataFactory)){
				throw new IllegalArgumentException(mContentFactoryClassName+" Class isn't derived from AbstractJsonListDataFactory or AbstractXMLListDataFactory");
			}
		}
		return mListDataFactory;
	}


	private AbstractListDataFactory newListDataFactoryForUrl(Collection<Object> prevListItems)
	{
		// Builds the named factory class with (Activity, Collection), passing the starting items,
		// which may be null.
		return (AbstractListDataFactory) ReflectHelper.newInstance(
				mContentFactoryClassName,
				new Class[] { Activity.class, Collection.class },
				new Object[] { ListBrowserActivity.this, prevListItems } );
	}


	private AsyncListDataLoader createListDataLoader()
	{
		// The loader and its listener are created together once; later calls return the same
		// loader until it is set to null.
		if (mListDataLoader == null)
		{
			mListItemListener = new AsyncListDataLoader.ListItemListener()
			{
				/*针对任何线程*/
				@Override
				public void onListItemReady(List<AbstractListItemData> listItems, String reason)
				{
					// Turns each loader result into the same map the parser posts; a non-empty
					// reason marks the result as error -300.
					Map<String, Object> result = new HashMap<String, Object>();
					result.put(PARAM_LIST, listItems);
					result.put(PARAM_FROMCACHE, false);
					result.put(PARAM_FACTORY, mListDataLoader);
					if (reason != null && reason.length() > 0)
					{
						result.put(PARAM_REASON, reason);
						result.put(PARAM_ERRORCODE, -300);
					}
					mLoading = true;
					// mLoading is set again because the loader may deliver more results than the
					// one load started.
					mHandler.obtainMessage(MSG_LISTDATA_READY, result).sendToTarget();
				}

				@Override
				public void onEmptyListItem()
				{ emptyListView(); }
			};

			mListDataLoader = (AsyncListDataLoader) ReflectHelper.newInstance(mContentFactoryClassName,
					new Class[] { Activity.class, AsyncListDataLoader.ListItemListener.class },
					new Object[] { ListBrowserActivity.this, mListItemListener } );
			mFactoryOnCreatedCalled=false;
		}
		return mListDataLoader;
	}


	private void startLoadContentFromMemory(Collection<Object> listitems){
		startLoadContentFromMemoryWitchCheck(listitems);
	}


	/**
	 * Binds the memory factory's items as one first page: makes sure the factory exists and is
	 * created, cancels a running load, then posts the items.
	 */
	private void startLoadContentFromMemoryWitchCheck(Collection<Object> listitems){
		mListDataFactory = createListDataFactoryForMemory(listitems);
		if(mListDataFactory==null) return;
		if(!mFactoryOnCreatedCalled){
			mListDataFactory.onActivityCreate(null);
			mFactoryOnCreatedCalled=true;
		}

		if (mLoading)
		{
			//如果考虑到强制更新内容，则此处不需要取消加载过程
			cancel();
		}

		AbstractMemListDataFactory memListDataFactory=(AbstractMemListDataFactory)mListDataFactory;
		List<AbstractListItemData> items=memListDataFactory.readItems();
		AspLog.w(TAG, "startLoadContentFromMemory listitems="+items);
		// A null item list binds nothing and leaves mLoading as it was.
		if(items==null) return;
		// Clearing the adapter lets the new items replace the old ones instead of being added
		// after them.
		if (mListAdapter != null) mListAdapter.clearDataList();
		mLoading = true;
		// Dropping pending results ensures only this item list is bound next.
		mHandler.removeMessages(MSG_LISTDATA_READY);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(PARAM_LIST, items);
		result.put(PARAM_FROMCACHE, true);
		// No factory goes into the map, so the handler records no first page info and paging stays
		// off for memory data.
		mHandler.obtainMessage(MSG_LISTDATA_READY, result).sendToTarget();
	}


	private void startLoadContentFromUrl(HtmlParser listHtmlParser, boolean replaceCache)
	{
		// A parser passed in (the retry path from MyJsonDataParser) is reused with the existing
		// JSON factory, so its fail count carries across retries; otherwise the factory is ensured
		// and a new parser is made.
		if(listHtmlParser!=null  &&
				(mListDataFactory instanceof AbstractJsonListDataFactory)){
			if(listHtmlParser instanceof MyJsonDataParser){
			    AbstractJsonListDataFactory factory = ((MyJsonDataParser)listHtmlParser).mFactory;
			}
		}else{
			mListDataFactory = createListDataFactoryForUrl(mInitListData);
			if(mListDataFactory==null){
				AspLog.e(TAG, "startLoadContentFromUrl create factory fail!");
				return;
			}
			if(mListDataFactory instanceof AbstractJsonListDataFactory){
				listHtmlParser = new MyJsonDataParser((AbstractJsonListDataFactory)mListDataFactory, replaceCache);
			}
		}
		// Normal and cache-replacement loads keep separate parsers so cancel() can stop both.
		if(replaceCache) mReplaceDataParser = listHtmlParser;
		else mDataParser = listHtmlParser;
		if(!mFactoryOnCreatedCalled){
			mListDataFactory.onActivityCreate(null);
			mFactoryOnCreatedCalled=true;
		}
		/*标志是否解析替换缓存的数据，如果是，则需要在客户端的缓存数据列表中获取其索引位置，最终替换拉取的内容*/
		if(!replaceCache){
			// A normal load replaces any load in progress.
			if (mLoading)
			{
				//如果考虑到强制更新内容，则此处不需要取消加载过程
				cancel();
			}

			mLoading = true;
			// Previous pages use the lowest shown page number, next pages the highest; totalRows
			// and timestamp are -1 when there is no first page info.
			if (mDynLoadType == DYNLOAD_TYPE_PRE){
				mLoadingUrl= mListDataFactory.getPrePageUrl(mContentUrl, mCurrentFirstPageNo, mFirstPage!=null?mFirstPage.totalRows:-1, mFirstPage!=null?mFirstPage.timestamp:-1);
			}
			else{
				mLoadingUrl= mListDataFactory.getNextPageUrl(mContentUrl, mCurrentPageNo,	mFirstPage!=null?mFirstPage.totalRows:-1, mFirstPage!=null?mFirstPage.timestamp:-1);
			}
			// If the factory returned the base URL unchanged, this is a first-page request; any
			// other URL is a paging request and shows the matching spinner.
			if(!mLoadingUrl.equals(mContentUrl)){
				if (mDynLoadType == DYNLOAD_TYPE_PRE) showRootDynloadingIndicator();
				else showDynloadingIndicator();
				//只保留加载下个页面的最后一次请求，清除加载上个页面的所有请求
				mHandler.removeMessages(MSG_LOAD_FIRST);
				mHandler.removeMessages(MSG_LOAD_NEXT);
				Message waitMsg = mHandler.obtainMessage(MSG_LOAD_NEXT);
				// Only one timeout is kept; if no result removes it within MAX_LOAD_TIMEOUT, the
				// handler cancels the load.
				mHandler.sendMessageDelayed(waitMsg, MAX_LOAD_TIMEOUT);
			}else{
				//只保留加载第一个页面的最后一次请求，清除加载其它页面的所有请求
				mHandler.removeMessages(MSG_LOAD_FIRST);
				mHandler.removeMessages(MSG_LOAD_NEXT);
				Message waitMsg = mHandler.obtainMessage(MSG_LOAD_FIRST);
				mHandler.sendMessageDelayed(waitMsg, MAX_LOAD_TIMEOUT);
			}
			Uri uri = Uri.parse(mLoadingUrl);
			String fw = ISchoolIntent.getModuleId(getIntent());
			if (TextUtils.isEmpty(uri.getQueryParameter("fw")) && !TextUtils.isEmpty(fw))
				//fw参数不存在且模块ID不为空
				mLoadingUrl += ("&fw=" + fw);
			AspLog.w(TAG, "startLoadContent url="+mLoadingUrl+",dontusecache="+replaceCache);
			UrlLoader downloader=UrlLoader.getInstance(ListBrowserActivity.this);
			// The POST body is used when set; otherwise the request is a GET.
			if(mEntity!=null) 	//使用Post方式加载
				downloader.loadUrl(mLoadingUrl, mEntity, getMakeHttpHead(), listHtmlParser, replaceCache);
			else		//使用get方式加载
				downloader.loadUrl(mLoadingUrl, (String) null, getMakeHttpHead(), listHtmlParser, replaceCache);
		}else{
			// Cache-replacement reload: always fetches the base URL, without touching mLoading,
			// the spinners or the timeout messages.
			String replaceUrl = mContentUrl;
			AspLog.w(TAG, "startLoadContent url="+replaceUrl+",dontusecache="+replaceCache);
			Uri uri = Uri.parse(replaceUrl);
			String fw = ISchoolIntent.getModuleId(getIntent());
			if (TextUtils.isEmpty(uri.getQueryParameter("fw")) && !TextUtils.isEmpty(fw))
				replaceUrl += ("&fw=" + fw);

			UrlLoader downloader=UrlLoader.getInstance(ListBrowserActivity.this);
			if(mEntity!=null)
				downloader.loadUrl(replaceUrl, mEntity, getMakeHttpHead(), listHtmlParser, replaceCache);
			else
				downloader.loadUrl(replaceUrl, (String) null, getMakeHttpHead(), listHtmlParser, replaceCache);
		}
	}

	private void startLoadContentFromUrl()
	{
		// Normal load of the page chosen by mDynLoadType, with a new parser.
		startLoadContentFromUrl(false);
	}


	private void startLoadContentFromUrl(boolean dontUseCache)
	{
		startLoadContentFromUrl(null, dontUseCache);
	}


	private void startLoadContentFromLoader()
	{
		startLoadContentFromLoaderWithCheck();
	}


	private void startLoadContentFromLoaderWithCheck()
	{
		// A new loader is created when there is none; an existing one is cancelled and the top
		// spinner is shown before it restarts.
		if (mListDataLoader == null)
			mListDataLoader = createListDataLoader();
		else
		{
			showRootDynloadingIndicator();
			mListDataLoader.cancel();
		}
		if(!mFactoryOnCreatedCalled){
			mListDataLoader.onActivityCreate(null);
			mFactoryOnCreatedCalled=true;
		}
		mLoading = true;

		AspLog.w(TAG, "startLoadContentFromLoader stack=");
		//只保留一个加载时间超时消息
		mHandler.removeMessages(MAX_LOAD_TIMEOUT);
		mHandler.obtainMessage(MAX_LOAD_TIMEOUT).sendToTarget();
		// Results arrive through mListItemListener, which posts MSG_LISTDATA_READY.
		mListDataLoader.startLoader();
	}


	/** 停止对内容加载源的读取过程 */
	public void cancel()
	{
		if (mLoading)
		{
			hideDynloadingIndicator();
			// 停止超时加载内容的消息
			mHandler.removeMessages(MSG_LOAD_FIRST);
			mHandler.removeMessages(MSG_LOAD_NEXT);
			// 关闭内容的读取过程
			
			if (mDataParser != null)  mDataParser.cancel();
			// URL and memory sources cancel the request in UrlLoader by its URL; the loader source
			// cancels the loader instead.
			if (mDataFromType != DATA_FROM_LOADER) 
			{
				UrlLoader.getInstance(ListBrowserActivity.this).cancel(mLoadingUrl);
			}
			else
			{
				if (mListDataLoader != null) mListDataLoader.cancel();
			}
			mLoading = false;
		}
		if(mReplaceDataParser!=null) {
			mReplaceDataParser.cancel();
			mReplaceDataParser=null;
		}
	}

	/**
	 * Shows the spinner above the list during a previous-page load; it does nothing until an
	 * adapter exists.
	 */
	public void showRootDynloadingIndicator()
	{
		if (mListAdapter == null || mListView == null) return;
		if (!isUIThread())
		{
			// Off the UI thread, a pending hide is dropped before the show is posted, so the
			// latest request decides the final state.
			mHandler.removeMessages(MSG_HIDE_ROOTDYNLOADING);
			mHandler.obtainMessage(MSG_SHOW_ROOTDYNLOADING).sendToTarget();
			return;
		}

		// 在列表顶部增加“动态加载”的视图以提示用户
		if(!(mListView instanceof GridView)){
			// For a ListView the spinner view is inflated once and set as the adapter's header;
			// later calls only make it visible again.
			if (mRootDynLoadingIndicatorView == null)
			{
				mRootDynLoadingIndicatorView = LayoutInflater.from(ListBrowserActivity.this).inflate(R.layout.loading_dyn, null);
				mListAdapter.setHeaderView(mRootDynLoadingIndicatorView);
			}
			else
				mListAdapter.setHeaderViewVisible(View.VISIBLE);
		}else{
			if(mHeaderContainer!=null){
				if(mRootDynLoadingIndicatorView==null)
					mRootDynLoadingIndicatorView = LayoutInflater.from(ListBrowserActivity.this).inflate(R.layout.loading_dyn, null);
				// For a GridView the spinner is added to the header container only if it has no
				// parent yet.
				if(mRootDynLoadingIndicatorView.getParent()==null){
					mHeaderContainer.removeAllViews();
					mHeaderContainer.addView(mRootDynLoadingIndicatorView);
				}
				mHeaderContainer.setVisibility(View.VISIBLE);
			}
		}

		// The show time starts the minimum display period used by hideDynloadingIndicator.
		mShowDynloadingStartTime=System.currentTimeMillis();
	}

	public void hideRootDynloadingIndicator()
	{
		// Nothing to hide when the top spinner was never created.
		if (mListAdapter == null || mRootDynLoadingIndicatorView == null) return;
		if (!isUIThread())
		{
			mHandler.removeMessages(MSG_SHOW_ROOTDYNLOADING);
			Message msg = mHandler.obtainMessage(MSG_HIDE_ROOTDYNLOADING);
			msg.arg1 = 1;
			msg.sendToTarget();
			return;
		}

		if(!(mListView instanceof GridView)){
			// The header stays in the adapter and is only set to GONE, so the next show reuses it.
			mListAdapter.setHeaderViewVisible(View.GONE);
		}else{
			if(mHeaderContainer!=null) {
				mHeaderContainer.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Shows the spinner below the list during a next-page load, built the same way as the top
	 * spinner but as footer.
	 */
	private void showDynloadingIndicator()
	{
		if (mListAdapter == null || mListView == null) return;
		if (!isUIThread())
		{
			mHandler.removeMessages(MSG_HIDE_DYNLOADING);
			mHandler.obtainMessage(MSG_SHOW_DYNLOADING).sendToTarget();
			return;
		}

		// 在列表最后增加“动态加载”的视图以提示用户
		if(!(mListView instanceof GridView)){
			if (mDynLoadingIndicatorView == null)
			{
				mDynLoadingIndicatorView = LayoutInflater.from(ListBrowserActivity.this).inflate(R.layout.loading_dyn, null);
				mListAdapter.setFooterView(mDynLoadingIndicatorView);
			}
			else
				mListAdapter.setFooterViewVisible(View.VISIBLE);
		}else{
			if(mFooterContainer!=null){
				if(mDynLoadingIndicatorView==null)
					mDynLoadingIndicatorView = LayoutInflater.from(ListBrowserActivity.this).inflate(R.layout.loading_dyn, null);
				if(mDynLoadingIndicatorView.getParent()==null){
					mFooterContainer.removeAllViews();
					mFooterContainer.addView(mDynLoadingIndicatorView);
				}
				mFooterContainer.setVisibility(View.VISIBLE);
			}
		}

		mShowDynloadingStartTime=System.currentTimeMillis();
	}


	public void hideDynloadingIndicator()
	{
		// Public hides are forced and take effect at once.
		hideDynloadingIndicator(true);
	}

	/**
	 * Without force, the spinner stays until MIN_DYNLOADING_TIME has passed since it was shown; a
	 * negative elapsed time (clock moved back) hides it at once.
	 */
	private void hideDynloadingIndicator(boolean force)
	{
		if (mListAdapter == null || mDynLoadingIndicatorView == null) return;
		if (!isUIThread())
		{
			mHandler.removeMessages(MSG_SHOW_DYNLOADING);
			Message msg = mHandler.obtainMessage(MSG_HIDE_DYNLOADING);
			// arg1 carries the force flag to the handler, which reads it back as arg1 == 1.
			msg.arg1 = force?1:0;
			msg.sendToTarget();
			return;
		}

		long dynloadingTime=System.currentTimeMillis()-mShowDynloadingStartTime;
		if(force || dynloadingTime>=MIN_DYNLOADING_TIME
				|| dynloadingTime<=0){
			if(!(mListView instanceof GridView)){
				mListAdapter.setFooterViewVisible(View.GONE);
			}else{
				if(mFooterContainer!=null)
					mFooterContainer.setVisibility(View.GONE);
			}
		}else{
			mHandler.removeMessages(MSG_SHOW_DYNLOADING);
			Message msg = mHandler.obtainMessage(MSG_HIDE_DYNLOADING);
		    // Example: shown 1000 ms ago, so the hide is posted again after 3000 - 1000 = 2000 ms,
		    // unforced, and then passes the check.
		    dynloadingTime=MIN_DYNLOADING_TIME-dynloadingTime;
			mHandler.sendMessageDelayed(msg, dynloadingTime);
			AspLog.w(TAG, "hideDynloadingIndicator will be executed again after "+dynloadingTime+"ms");
		}
	}


	/**
	 * Visible means not paused and not finishing; used to decide whether a timeout toast is shown.
	 */
	protected boolean isVisible(){
		return !isInPause() && !isFinishing();
	}


	/**
	 * Puts a result into the adapter. A cache-replacement result only swaps the first items and
	 * returns; a normal result is a first page, a next page or a previous page by the page
	 * counters and mDynLoadType.
	 */
	private void bindDataList(List<AbstractListItemData> listItems, boolean cached, boolean dontUseCache)
	{
	    AspLog.i(TAG, "bindDataList replaceCachedItems="+dontUseCache);
		// The swap happens once: after replaceWith, mCachedItems is null, so later replacement
		// results change nothing.
		if(dontUseCache){
		    if(mListAdapter!=null && mCachedItems!=null){
		    	mListAdapter.replaceWith(mCachedItems, listItems);
		    	mCachedItems=null;
		    }
			hideErrorMsg();
			hideLoadingIndicator();
			hideDynloadingIndicator();
			return;
		}

		boolean firstPageBound;
		// First page: the page number comes from the factory's page info (factory before loader)
		// or defaults to 1, and both page counters start there.
		if (mCurrentPageNo == 0)
		{
			if (mListDataFactory != null || mListDataLoader != null)
			{
				PageInfo page = mListDataFactory != null ? mListDataFactory.getPageInfo() : mListDataLoader.getPageInfo();
				if (page != null)
				    mCurrentPageNo = mCurrentFirstPageNo = page.curPage;
				else
				    mCurrentPageNo = mCurrentFirstPageNo = 1;
			}
			else
			    mCurrentPageNo = mCurrentFirstPageNo = 1;   // 设置默认页数为1（从1页开始）
			// An existing adapter gets the first page through addDataList; with no adapter the
			// items go into the new adapter below instead.
			if (mListAdapter != null)
			{
				mListAdapter.addDataList(listItems, true);
				mListAdapter.notifyDataSetChanged();
			}
			firstPageBound = true;
		}
		else
			firstPageBound = false;

		if (mListAdapter == null)
		{
			// The snapshot taken when the adapter is created is what a later cache-replacement
			// reload replaces.
			mCachedItems=new CopyOnWriteArrayList<AbstractListItemData>(listItems);
			int viewTypeCount=-1;
			if(mListDataFactory!=null)
				viewTypeCount=mListDataFactory.getSupportedViewTypeCount();
			else if(mListDataLoader!=null)
				viewTypeCount=mListDataLoader.getSupportedViewTypeCount();
			mListAdapter = new MMListAdapter<AbstractListItemData>(listItems);
			if(mListViewRecycler!=null) mListAdapter.setListViewRecycler(mListViewRecycler);
			// The view type count is set only when the source reports a positive value.
			if(viewTypeCount > 0) mListAdapter.setViewTypeCount(viewTypeCount);

			setListAdapter(mListAdapter);
		}
		else if (!firstPageBound)
		{
		    // Next page: items are appended and the highest page number goes up by one. Previous
		    // page: items are inserted at position 0 and the lowest page number goes down by one.
		    if (mDynLoadType == DYNLOAD_TYPE_NEXT)
		    {   // 加载下一屏的数据
		        mCurrentPageNo++;
		        mListAdapter.addDataList(listItems, firstPageBound);
		    }
		    else
		    {   // 加载上一屏的数据
		        --mCurrentFirstPageNo;
		        mListAdapter.addItem(listItems, 0);
		    }

			mListAdapter.notifyDataSetChanged();
		}

		hideErrorMsg();
		hideLoadingIndicator();
		hideDynloadingIndicator();
		hideRootDynloadingIndicator();

		// 若只加载了一屏的数据，内容不足以填充列表，则需启动动态加载机制
		if (mCurrentPageNo < 2)
		{
			mHandler.removeMessages(MSG_CHECK_IFLOAD_NEXTPAGE);
			// After the first page, a check runs 500 ms later, once the list has laid out, and
			// loads the next page if the rows do not reach the bottom of the screen.
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_IFLOAD_NEXTPAGE, 500);
		}
		
		if (mDynLoadType == DYNLOAD_TYPE_PRE)
		{
			// Example: 10 rows inserted at the top; selecting position 10 keeps the row that was
			// first before in view.
			scrollToSelection(listItems.size());
		}

		if(mAutoScrollBottom){
			mAutoScrollBottom=false;
			// Auto scroll to the bottom applies to one bind and is then cleared.
			mListView.setSelection(mListView.getCount()-1);
		}
	}




	/** 清空当前作用的列表视图，重新启动对列表的填充（一般是数据源发生了变化） */
	public void emptyListView()
	{
		if (!isUIThread())
		{
			mHandler.obtainMessage(MSG_EMPTY_LISTVIEW, null).sendToTarget();
			return;
		}

		mCurrentPageNo = 0;
		mFirstPage=null;
		if (mListAdapter != null)
		{
			mListAdapter.clearDataList();
			mListAdapter = null;
		}
		if (mListView != null)
		{
			// Image views in the old rows are recycled before the adapter is removed from the
			// list.
			IschoolUtil.recycleAllImageView(mListView);
			setListAdapter(null);
		}
	}


	/**
	 * Binds items handed in from outside as normal data; forceEmpty clears the current items first
	 * so the new ones replace them.
	 */
	public void addListView(List<AbstractListItemData> listItems, boolean forceEmpty)
	{
		if (isUIThread())
		{
			if (forceEmpty && mListAdapter != null) mListAdapter.clearDataList();
			bindDataList(listItems, false, false);
		}
		else
		{
			Message msg = mHandler.obtainMessage(MSG_ADD_LISTVIEW, listItems);
			// arg1 encodes forceEmpty as 1 or 0 for the handler.
			msg.arg1 = forceEmpty ? 1 : 0;
			msg.sendToTarget();
		}
	}

	/** 向元素列表中添加数据项 */
	public void addListItem(AbstractListItemData listItem, int index)
	{
		if (!isUIThread())
		{
			Message msg = mHandler.obtainMessage(MSG_ADD_LISTITEM, listItem);
			msg.arg1 = index;
			msg.sendToTarget();
		}
		else if (mListAdapter == null)
		{
			List<AbstractListItemData> newDatas=new ArrayList<AbstractListItemData>();
			newDatas.add(listItem);
			bindDataList(newDatas, true, false);
		}else{
			mListAdapter.addItem(listItem, index);
			mListAdapter.notifyDataSetChanged();

			if(mAutoScrollBottom){
				mAutoScrollBottom=false;
				int itemCount = mListView.getCount();
				mListView.setSelection(itemCount-1);
			}
		}
	}

	/** 向元素列表中添加多个数据项 */
	public void addListItem(List<AbstractListItemData> listItems, int index)
	{
		if (!isUIThread())
		{
			Message msg = mHandler.obtainMessage(MSG_ADD_LISTITEMS, listItems);
			msg.arg1 = index;
			msg.sendToTarget();
		}
		else if (mListAdapter == null)
		{
			bindDataList(listItems, true, false);
		}else{
			mListAdapter.addItem(listItems, index);
			mListAdapter.notifyDataSetChanged();

			if(mAutoScrollBottom){
				mAutoScrollBottom=false;
				mListView.setSelection(mListView.getCount()-1);
			}
		}
	}

	/** 从元素列表中删除单个数据项 */
	public void removeListItem(AbstractListItemData listItem)
	{
		if (!isUIThread())
		{
			mHandler.obtainMessage(MSG_DEL_LISTITEM, listItem).sendToTarget();
		}
		else if (mListAdapter != null)
		{
			int oldCount=mListAdapter.getCount();
			mListAdapter.removeItem(listItem);
			if(oldCount!=mListAdapter.getCount())
				mListAdapter.notifyDataSetChanged();
		}
	}

	/** 从元素列表中删除从index开始的count个数据项 */
	public void removeListItem(final int index, final int count)
	{
		if (!isUIThread())
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{ removeListItem(index, count); }
			} );
		}
		else if (mListAdapter != null)
		{
			int oldCount=mListAdapter.getCount();
			List<AbstractListItemData> removedItems=new ArrayList<AbstractListItemData>();
			for(int i=index; i<index+count; i++){
				removedItems.add((AbstractListItemData) mListAdapter.getItem(i));
			}
			mListAdapter.removeItem(removedItems);
			if(oldCount!=mListAdapter.getCount())
				mListAdapter.notifyDataSetChanged();
		}
	}

	/** 返回指定数据在当前主列表中的索引（下标）位置 */
	public int indexOfListItem(AbstractListItemData listItem)
	{
		// Matches by reference, not equals; -1 when there is no adapter or the item is absent.
		if (mListAdapter == null || mListAdapter.getCount() == 0) return -1;

		int count = mListAdapter.getCount();
		for (int i = 0; i < count; i ++)
			if (mListAdapter.getItem(i) == listItem) return i;

		return -1;
	}


	/**
	 * Refreshes whatever adapter is set on the list, provided it is a BaseAdapter.
	 */
	public void notifyDataSetChanged()
	{
		final Runnable runnable=new Runnable() {

			@Override
			public void run() {
				ListAdapter adapter=getListAdapter();
				if(adapter!=null && (adapter instanceof BaseAdapter)){
					((BaseAdapter)adapter).notifyDataSetChanged();
				}
			}
		};

		if (!isUIThread())
		{
			runOnUiThread(runnable);
		}else{
			runnable.run();
		}
	}


	/**
	 * Redraws one row in place through the item's updateView instead of rebuilding the whole list.
	 */
	public void notifyDataChanged(final int itemPosition)
	{
		if (!isUIThread())
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{ notifyDataChanged(itemPosition); }
			} );
			return;
		}
		ListAdapter adapter=getListAdapter();
		if(adapter==null || itemPosition<0) return;
		AbsListView listView=getAbsListView();
		int fp=listView.getFirstVisiblePosition();
		int ep=listView.getLastVisiblePosition();
		// Rows off screen are skipped unless auto scroll to the bottom is pending.
		if(!mAutoScrollBottom && (itemPosition<fp || itemPosition>ep)) return;

		BaseAdapter baseAdapter=(BaseAdapter)adapter;
		if(itemPosition>=baseAdapter.getCount()) return;
		// Child views exist only for visible rows, so the child index is the position minus the
		// first visible position. Example: first visible 5, item 7, child 2.
		fp=itemPosition-fp;
		if(fp>=listView.getChildCount() || fp<0) return;
		try{
			Object itemData=baseAdapter.getItem(itemPosition);
			if(itemData instanceof AbstractListItemData){
				View view=listView.getChildAt(fp);
				((AbstractListItemData)itemData).updateView(view, itemPosition, listView);
			}
		}catch(Exception e){
			// Failures while updating the row are logged and not rethrown.
			AspLog.e(TAG, "notifyDataChanged error reason="+e);
		}
	}

	/**
	 * Finds the item's position by reference; -1 when absent, which the position form ignores.
	 */
	public void notifyDataChanged(final AbstractListItemData itemData)
	{
		if (!isUIThread())
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{ notifyDataChanged(itemData); }
			} );
			return;
		}
		ListAdapter adapter=getListAdapter();
		if(adapter==null || itemData==null) return;
		BaseAdapter baseAdapter=(BaseAdapter)adapter;
		int count=baseAdapter.getCount();
		int itemPosition=-1;
		for(int i=0; i<count; i++){
			if(baseAdapter.getItem(i)==itemData){
				itemPosition=i;
				break;
			}
		}
		notifyDataChanged(itemPosition);
	}

	/**
	 * True only when the item is in the adapter and its position lies between the first and last
	 * visible positions.
	 */
	public boolean isInViewPort(AbstractListItemData itemData){
		ListAdapter adapter=getListAdapter();
		if(adapter==null || itemData==null) return false;
		BaseAdapter baseAdapter=(BaseAdapter)adapter;
		int count=baseAdapter.getCount();
		int itemPosition=-1;
		for(int i=0; i<count; i++){
			if(baseAdapter.getItem(i)==itemData){
				itemPosition=i;
				break;
			}
		}
		if(itemPosition<0) return false;
		AbsListView listView=getAbsListView();
		int fp=listView.getFirstVisiblePosition();
		int ep=listView.getLastVisiblePosition();
		return itemPosition>=fp && itemPosition<=ep;
	}


	/**
	 * The number reported is the highest page number bound, not a count of pages loaded.
	 */
	public int getPageCount()
	{ return mCurrentPageNo; }


	/**
	 * Clears pending timeouts, results, spinner toggles and list empty or add messages; next-page
	 * checks and single-item add or remove messages stay queued.
	 */
	private void removeMessages()
	{
		mHandler.removeMessages(MSG_LOAD_FIRST);
		mHandler.removeMessages(MSG_LOAD_NEXT);
		mHandler.removeMessages(MSG_LISTDATA_READY);
		mHandler.removeMessages(MSG_SHOW_DYNLOADING);
		mHandler.removeMessages(MSG_HIDE_DYNLOADING);
		mHandler.removeMessages(MSG_SHOW_ROOTDYNLOADING);
		mHandler.removeMessages(MSG_HIDE_ROOTDYNLOADING);
		mHandler.removeMessages(MSG_EMPTY_LISTVIEW);
		mHandler.removeMessages(MSG_ADD_LISTVIEW);
	}

	/**
	 * On the UI thread the loader or factory gets the error first; its showErrorMsg returns true
	 * when it handled it, and only false lets the base class show its error view.
	 */
	@Override
	protected void showErrorMsgAndRefresh(String reason, int errcode){
		if(!isUIThread()){
			super.showErrorMsgAndRefresh(reason, errcode);
		}else{
			boolean showed=false;
			if (mDataFromType == DATA_FROM_LOADER && mListDataLoader != null)
			{
				// The loader is asked only for the loader source type; otherwise the factory is
				// asked, and with neither the base view is shown.
				showed=!mListDataLoader.showErrorMsg(reason, errcode);
			}else if(mListDataFactory!=null){
				showed=!mListDataFactory.showErrorMsg(reason, errcode);
			}else{
				showed=true;
			}
			if(showed) super.showErrorMsgAndRefresh(reason, errcode);
		}
	}

	public void setMakeHttpHead(IMakeHttpHead makeHttpHead){
		mMakeHttpHead=makeHttpHead;
	}

	/**
	 * The header maker is built once with the token info read from LoginHelper at that moment and
	 * reused for later requests; setMakeHttpHead replaces it.
	 */
	public IMakeHttpHead getMakeHttpHead()
	{
		if(mMakeHttpHead==null){
			AspLog.w(TAG, "getMakeHttpHead url="+mLoadingUrl);
			mMakeHttpHead=new MakeHttpHead(ListBrowserActivity.this, LoginHelper.getInstance(ListBrowserActivity.this).getTokenInfo());
		}
		return mMakeHttpHead;
	}

	/** FILL_TYPE_PARENT代表LoadingIndicator与ListView同级显示，FILL_TYPE_CONTENT代表该元素将填充到ListView所在的位置 */
	public void setIndicatorLoadingViewFillType(int fillType)
	{ mLoadingIndViewFillType = fillType; }


	public int getIndicatorLoadingViewFillType()
	{ return mLoadingIndViewFillType; }


	/** FILL_TYPE_PARENT代表错误视图与ListView同级显示，FILL_TYPE_CONTENT代表该视图将填充到ListView所在的位置 */
	public void setErrorViewFillType(int fillType)
	{ mErrorViewFillType = fillType; }


	/** 返回错误视图的填充方式（FILL_TYPE_PARENT 或 FILL_TYPE_CONTENT） */
	public int getErrorViewFillType()
	{ return mErrorViewFillType; }


	/**
	 * Detaches a view from its parent so it can be added elsewhere; addView would throw if the
	 * view still had a parent.
	 */
	void removeFromParent(View v)
	{
		if (v == null) return;

		ViewParent p = v.getParent();
		if (p != null && p instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) p;
			group.removeView(v);
		}
	}


	/**
	 * With FILL_TYPE_CONTENT on the UI thread, the list is hidden and the indicator is added at
	 * the list's index with its layout params, so it takes the list's place; in all other cases
	 * the base class shows it.
	 */
	@Override
	public void showLoadingIndicator()
	{
		AspLog.i(TAG, "showLoadingIndicator url="+mContentUrl);
		if (mLoadingIndViewFillType != FILL_TYPE_CONTENT || !isUIThread())
		{/*不替换ListView，保持与父容器的关系*/
            super.showLoadingIndicator();
			return;
		}
		ensureLoadingIndicatorView();

		mLoadingIndicatorView = getLoadingIndicatorView();
		removeFromParent(mLoadingIndicatorView);
		AbsListView absView = getAbsListView();
		ViewGroup parent = (ViewGroup) absView.getParent();
		ViewGroup.LayoutParams params = absView.getLayoutParams();
		int index = parent.indexOfChild(absView);
		/*隐藏ListView*/
		absView.setVisibility(View.GONE);
		/*在ListView原来的位置显示LoadingIndicator*/
		parent.addView(mLoadingIndicatorView, index, params);
	}


	@Override
	public void hideLoadingIndicator()
	{
		AspLog.i(TAG, "hideLoadingIndicator url="+mContentUrl);
		// The base hide always runs; the slot swap is undone only when this class made it.
		super.hideLoadingIndicator();
		if (mLoadingIndicatorView == null
				|| mLoadingIndViewFillType != FILL_TYPE_CONTENT || !isUIThread()) return;

		AbsListView absView = getAbsListView();
		removeFromParent(mLoadingIndicatorView);
		mLoadingIndicatorView = null;
		/*显现被隐藏的ListView*/
		absView.setVisibility(View.VISIBLE);
	}


	@Override
	public boolean loadingIndicatorIsShown()
	{
		// With FILL_TYPE_CONTENT, the indicator counts as shown while it is attached to a parent.
		if (mLoadingIndViewFillType != FILL_TYPE_CONTENT)
			return super.loadingIndicatorIsShown();
		else
			return mLoadingIndicatorView != null
			&& mLoadingIndicatorView.getParent() != null;
	}


	/**
	 * With FILL_TYPE_CONTENT, the item's view (built as position 0) replaces the list; missing
	 * params default to full width and wrap-content height.
	 */
	@Override
	public void showErrorMsg(AbstractListItemData itemData, FrameLayout.LayoutParams params)
	{
		if (mErrorViewFillType != FILL_TYPE_CONTENT || !isUIThread())
		{
			super.showErrorMsg(itemData, params);
			return;
		}

		if (mErrorMsgView != null)
			removeFromParent(mErrorMsgView);

		mErrorMsgView = itemData.getView(0, null);
		AbsListView absView = getAbsListView();
		ViewGroup parent = (ViewGroup) absView.getParent();
		if (params == null)
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int index = parent.indexOfChild(absView);
		absView.setVisibility(View.GONE);
		parent.addView(mErrorMsgView, index, params);
	}


	/**
	 * Builds a standard error view with an optional refresh control and puts it in the list's
	 * slot, using the list's own layout params.
	 */
	@Override
	public void showErrorMsg(String reason, int errcode, boolean showRefresh)
	{
		if (mErrorViewFillType != FILL_TYPE_CONTENT || !isUIThread())
		{
			super.showErrorMsg(reason, errcode, showRefresh);
			return;
		}

		if (mErrorMsgView != null)
			removeFromParent(mErrorMsgView);

		mErrorMsgView = ErrorViewBuild.buildErrorView(ListBrowserActivity.this, reason, errcode, showRefresh);
		AbsListView absView = getAbsListView();
		ViewGroup parent = (ViewGroup) absView.getParent();
		ViewGroup.LayoutParams params = absView.getLayoutParams();
		int index = parent.indexOfChild(absView);
		absView.setVisibility(View.GONE);
		parent.addView(mErrorMsgView, index, params);
	}


	@Override
	public void hideErrorMsg()
	{
		// The base hide always runs; the list comes back only if this class had swapped the error
		// view in.
		super.hideErrorMsg();
		if (mErrorMsgView == null
				|| mErrorViewFillType != FILL_TYPE_CONTENT || !isUIThread())
			return;

		AbsListView absView = getAbsListView();
		removeFromParent(mErrorMsgView);
		mErrorMsgView = null;
		absView.setVisibility(View.VISIBLE);
	}


	// ------------------------------------------------------------------
	//
	// Declare inner classes
	//
	// ------------------------------------------------------------------

	/**
	 * 列表JSON数据解析类
	 */
	final class MyJsonDataParser extends JsonBaseParser
	{
		/**
		 * Factory that parses the response and builds the URLs; retries reuse this parser, so
		 * mFailCount adds up across them, while mReplaceCachedItems marks a cache-replacement
		 * reload.
		 */
		private AbstractJsonListDataFactory mFactory;
		private boolean mReplaceCachedItems;
		private int mFailCount=0;

		public MyJsonDataParser(AbstractJsonListDataFactory factory, boolean replaceCachedItems)
		{
			super(ListBrowserActivity.this);
            mFactory = factory;
			mReplaceCachedItems=replaceCachedItems;
		}

		/**
		 * A non-null request body means the request was a POST; the factory sees the response
		 * before the base parser reads it.
		 */
		@Override
		public void doParse(String url, Response resp, InputStream is, RequestBody response)
		{
			boolean isPostMethod = (response != null);
			mFactory.onHttpResponse(resp, isPostMethod);
			super.doParse(url, resp, is, response);
		}


		@Override
		protected Response netintercept(Response response) {
			// Both interceptors pass the response to the factory, which may return a different
			// one.
			return mFactory.netintercept(response);
		}

		@Override
		protected Response appintercept(Response response) {
			return mFactory.appintercept(response);
		}

		/**
		 * Reads items through the factory, turns empty or failed results into an error code and
		 * reason, retries up to MAX_FAIL_COUNT times, and posts the outcome as MSG_LISTDATA_READY.
		 */
		@Override
		protected boolean parseJsonData(JsonObjectReader reader, Response resp, String reason, boolean isFromCache)
				throws UniformErrorException
		{
			List<AbstractListItemData> listItems = null;
			boolean parseOK = false;
			// Starts from the code the base parser recorded; the branches below only replace it
			// when a reason or fallback is needed.
			int errcode = getErrorCode();
			try
			{
				if (reader != null) {
					listItems = mFactory.readItems(reader);
					mShareUrl=reader.getShareUrl();
					initShareBtn();
					// Success requires at least one item; an empty list counts as a failure.
					parseOK = (listItems!=null) && (listItems.size()>0);
					if (!parseOK)	// 解析失败
					{
						// A failed cache-replacement reload drops its items and uses -300 when the
						// server gave no code.
						if(mReplaceCachedItems){
							if (errcode != 0 ) {
								reason = "获取数据失败，请稍候重试.";
								listItems = null;
							} else {
								reason = "获取数据失败，请稍候重试.";
								errcode = -300; // 服务器未提供错误码
								listItems = null;
							}
						}else{
							// A null ErrorInfo means the factory found no explicit error, so an
							// empty first page is shown as a "no match" row rather than as an
							// error.
							ErrorInfo info = mFactory.checkErrorIfOccured();
							if (info == null)
							{
								if (mCurrentPageNo == 0) // 空数据
								{
									// 第一页为空数据时，构造一个NoMatchListItemData
									if (listItems == null) listItems = new ArrayList<AbstractListItemData>();
									if (listItems.size() == 0)
									{
										// GridView需要显示外部空界面
										if (mListView instanceof GridView)
										{
											// GridView cannot show the "no match" row in the grid,
											// so it is shown as a separate error view and the
											// pending timeouts are removed first.
											removeMessages();
											hideLoadingIndicator();
											showErrorMsg(new NoMatchListItemData(ListBrowserActivity.this, reader.getErrorMsg()));
											return false;
										}
										// parseOK stays false; when the server code is not
										// negative no retry is tried, and the one-row list is
										// posted as the first page.
										listItems.add(new NoMatchListItemData(ListBrowserActivity.this, reader.getErrorMsg()));
									}
								}
								else
								{
									parseOK = false;
									reason = "获取数据失败，请稍候重试";
									if (errcode != 0) listItems = null;
									else
									{
										listItems = null;
										errcode = -300; // 服务器未提供错误码
									}
								}
							}
							else if (info.getErrorListItemData() == null)
							{
								// Error without its own view: the factory's code and reason are
								// used and go through the normal failure handling.
								errcode = info.getErrorCode();
								reason = info.getReason();
							}
							else
							{
								removeMessages();
								// Error with its own view: on the first page it replaces the list;
								// on a later page mFailCount is set to the limit so no retry
								// follows.
								if (mCurrentPageNo == 0)
								{
									hideLoadingIndicator();
									showErrorMsg(info.getErrorListItemData());
									return false;
								}
								else
								{
									mFailCount = MAX_FAIL_COUNT;
									parseOK = false;
									reason = "获取数据失败，请稍候重试";
									if (errcode != 0) listItems = null;
									else
									{
										listItems = null;
										errcode = -300; // 服务器未提供错误码
									}
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				parseOK = false;
				listItems = null;
				reason = "获取数据失败，请稍候刷新重试";
				// Read failures become -301 unless the server already set a code.
				if (errcode == 0) errcode = -301; // 网络错误
			}
			catch (UniformErrorException e)
			{
				// Pending messages are removed before the error moves on, so a timeout does not
				// also report this load.
				removeMessages();
				throw e;
			}
			catch (Exception e)
			{
				parseOK = false;
				listItems = null;
				reason = "获取数据失败，请稍候刷新重试";
				// The exception text is added to the reason only while logging is enabled.
				if (AspLog.isPrintLog) reason += "," + e;
				if (errcode == 0) errcode = -301;
			}

			if (mBeCancel)
			{
				// A cancelled parse posts nothing; it only resets the response code and clears
				// mLoading.
				mRespCode = 0;
				mLoading = false;
				return parseOK;
			}

			// 解析失败时重试加载，总共最多尝试MAX_FAIL_COUNT次
			if (!parseOK && errcode < 0 && mFailCount < MAX_FAIL_COUNT)
			{
				// A retry needs a failure, a negative code, fewer than MAX_FAIL_COUNT tries, and
				// either data from cache or a non-200 status. Example: the third failure raises
				// the count to 3; the fourth does not retry, resets the count and posts the
				// failure.
				if (isFromCache || mRespCode != 200)
				{
					mFailCount++;
					AspLog.w(TAG, "parseJsonData fail,try again.url="+mLoadingUrl+"," +
							"replacecacheditems="+mReplaceCachedItems+",reason="+reason);
					// Clearing mLoading keeps startLoadContentFromUrl from calling cancel(), which
					// would cancel this same parser, held in mDataParser, and its request.
					if(!mReplaceCachedItems) mLoading = false;
					startLoadContentFromUrl(this, mReplaceCachedItems);
					return parseOK;
				}
				// A fresh 200 response is not retried, and the count starts again for the next
				// load.
				mFailCount = 0;
			}else{
				mFailCount=0;
			}
			//将加载下来的项预先读取一遍，提高显示速度
			if(listItems!=null && mListViewRecycler!=null){
				try{
					int index=0;
					for(AbstractListItemData itemData:listItems){
					    View itemView=itemData.getView(index, mListView);
					    mListViewRecycler.addScrapView(itemData, itemView, index);
					    index++;
					}
				}catch(Exception e){
					AspLog.e(TAG, "MyJsonDataParser error occured, reason="+e);
				}
			}
			Map<String, Object> result = new HashMap<String, Object>();
			// An empty list is sent as null, so the handler treats the result as a failure.
			result.put(PARAM_LIST, (listItems == null || listItems.size() <= 0) ? null : listItems);
			result.put(PARAM_FACTORY, mFactory);
			result.put(PARAM_ERRORCODE, errcode);
			if (reason != null) result.put(PARAM_REASON, reason);
			result.put(PARAM_FROMCACHE, isFromCache);
			result.put(PARAM_REPLACE_CACHEITEMS, mReplaceCachedItems);
			// A response arrived, so the normal load's timeouts are removed here; the value
			// returned is true only for a successful first page.
			if(!mReplaceCachedItems){
				mHandler.removeMessages(MSG_LOAD_NEXT);
				mHandler.removeMessages(MSG_LOAD_FIRST);
				parseOK=parseOK && mCurrentPageNo==0;
			}
			mHandler.obtainMessage(MSG_LISTDATA_READY, result).sendToTarget();
			return parseOK;
		}
	}


	/**
	 * Runs on the main looper and turns posted results, timeouts and cross-thread requests into UI
	 * work.
	 */
	private final class MyHandler extends Handler
	{
		public MyHandler(Looper looper) { super(looper); }

		@Override
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_LISTDATA_READY:
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				boolean replaceCacheItems=false;
				boolean fromCache = false;
				// Missing flags default to false, so results from the memory and loader paths
				// count as normal results.
				Boolean obj = (Boolean) result.get(PARAM_FROMCACHE);
				if (obj != null) fromCache = obj;
				obj = (Boolean) result.get(PARAM_REPLACE_CACHEITEMS);
				if(obj!=null)  replaceCacheItems=obj;	
				AbstractListDataFactory fct = (AbstractListDataFactory) result.get(PARAM_FACTORY);
				String reason = (String) result.get(PARAM_REASON);
				if(!replaceCacheItems){
					List<AbstractListItemData> listItems = (List<AbstractListItemData>) result.get(PARAM_LIST);
					if (listItems != null)
					{
						// Removes the timeout of the load that produced this result: the next-page
						// timeout once pages exist, the first-page one otherwise.
						mHandler.removeMessages(mCurrentPageNo > 0 ? MSG_LOAD_NEXT : MSG_LOAD_FIRST);
						// Page info is read before binding; it is kept as mFirstPage only when
						// none was recorded, so totalPage keeps the first page's value.
						PageInfo page = fct == null ? null : fct.getPageInfo();
                        bindDataList(listItems, fromCache, replaceCacheItems);
						if(fct != null ){
							if(mFirstPage==null) mFirstPage=page;
							boolean isJsonFct=(fct instanceof AbstractJsonListDataFactory);
							boolean replaceCache=false;
							if(isJsonFct){
								AbstractJsonListDataFactory jsonFct=(AbstractJsonListDataFactory)fct;
								if(jsonFct.canReplaceCache()){
									replaceCache=true;
								}
							}
							if(mCurrentPageNo <= 1 && fromCache && !replaceCacheItems && replaceCache)
                            {
		                        IschoolUtil.isHttpUrl(mLoadingUrl);
                            }
						}
					}else{
						// A failed load hides the spinners; only a failed first page shows the
						// error view, so later pages stop without a message.
						hideLoadingIndicator();
						hideDynloadingIndicator();
						Integer errCodeObj = (Integer) result.get(PARAM_ERRORCODE);
						// A result without a code is reported as -300.
						int errcode = errCodeObj == null ? -300 : errCodeObj.intValue();
						if (mCurrentPageNo == 0)
							showErrorMsgAndRefresh(reason, errcode);
					}
					mDataParser = null;
					// Clearing mLoading here lets the scroll listener start the next page.
					mLoading = false;
				}else{
					// A cache-replacement result binds only when it has items, and its page info
					// replaces mFirstPage; mLoading is left as it was.
					List<AbstractListItemData> listItems = (List<AbstractListItemData>) result.get(PARAM_LIST);
					PageInfo page=null;
					if(listItems != null){
					    if(fct != null )page=fct.getPageInfo();
						bindDataList(listItems, fromCache, replaceCacheItems);
						if(page!=null) mFirstPage=page;
						mReplaceDataParser=null;
					}
				}
				break;
			case MSG_LOAD_FIRST:
			case MSG_LOAD_NEXT:
			//加载超时
				cancel();
				AspLog.w(TAG, "loading timeout message="+msg.what+",pageno="+mCurrentPageNo);
				hideLoadingIndicator();
				hideDynloadingIndicator();
				hideRootDynloadingIndicator();
				if (mCurrentPageNo == 0)
					showErrorMsgAndRefresh("当前网络状况不佳，请稍后重试", -103);
				// The toast appears only for first-load timeouts while the screen is visible.
				if (ListBrowserActivity.this.isVisible() && msg.what!=MSG_LOAD_NEXT)
					ToastManager.showCommonToast(ListBrowserActivity.this, "抱歉！获取页面超时", Toast.LENGTH_SHORT);
				break;
			case MSG_SHOW_DYNLOADING:
				showDynloadingIndicator();
				break;
			case MSG_SHOW_ROOTDYNLOADING:
				showRootDynloadingIndicator();
				break;
			case MSG_HIDE_ROOTDYNLOADING:
				hideRootDynloadingIndicator();
				break;
			case MSG_HIDE_DYNLOADING:
				hideDynloadingIndicator(msg.arg1==1);
				break;
			case MSG_CHECK_IFLOAD_NEXTPAGE:
				// Example: 10 rows with the last visible at 8 satisfy 8 >= 10 - 2, so the next
				// page is requested.
				int lvCount=mListView.getCount();
				int lastPos = mListView.getLastVisiblePosition();
				//判断是否需要加载下一个屏幕元素
				if (lastPos >= lvCount - 2)
					tryLoadNextPageContent();
				break;
			case MSG_EMPTY_LISTVIEW:
				emptyListView();
				break;
			case MSG_ADD_LISTVIEW:
				addListView((List<AbstractListItemData>) msg.obj, msg.arg1 == 1);
				break;
			case MSG_DO_REFRESH:
				doRefresh();
				break;
			case MSG_DO_REFRESH_BACKGROUND:
				doRefreshBackground();
				break;
			case MSG_PRE_LOAD_LISTITEM:
				preLoadListItem((AbstractListItemData) msg.obj, msg.arg1);
				break;
			case MSG_ADD_LISTITEM:
				addListItem((AbstractListItemData) msg.obj, msg.arg1);
				break;
			case MSG_ADD_LISTITEMS:
				addListItem((List<AbstractListItemData>) msg.obj, msg.arg1);
				break;
			case MSG_DEL_LISTITEM:
				removeListItem((AbstractListItemData) msg.obj);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}


    /**
     * Passes scroll events to the factory or loader and to the outer listener, and starts next or
     * previous page loads when scrolling stops or flings.
     */
    private final class MyOnScrollListener implements AbsListView.OnScrollListener {
        long mLastLoadTime = 0;
        int mLastFirstPosition = 0;
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (mListDataFactory != null)
                mListDataFactory.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            else if (mListDataLoader != null)
                mListDataLoader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            if(mOutterOnScrollListener!=null)
                mOutterOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        /**
         * The global play bar is collapsed on every scroll state change; the outer listener is
         * told before the factory or loader.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            GlobalPlayBar.with(ListBrowserActivity.this).showShouqi();
            if(mOutterOnScrollListener!=null)
                mOutterOnScrollListener.onScrollStateChanged(view, scrollState);

            if (mListDataFactory != null) {
                mListDataFactory.onScrollStateChanged(view, scrollState);
            } else if (mListDataLoader != null) {
                mListDataLoader.onScrollStateChanged(view, scrollState);
            }
            FlingObserver.getInstance().onScrollStateChanged(view, scrollState);
            if(scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                long currentTime = System.currentTimeMillis();

                final int VISIBLE_COUNT = 3;

                //速度控制
                if (currentTime - mLastLoadTime < 2000) {
                    return;
                }

                int firstVisiblePosition = view.getFirstVisiblePosition();
                int lastVisiblePosition = view.getLastVisiblePosition();
                ListAdapter adapter = getListAdapter();
                int count = 0;
                if (adapter != null) {
                    count = adapter.getCount();
                }
                // ListView positions include header and footer rows, so they are added to the
                // adapter count before comparing with the last visible position.
                if (view instanceof ListView) {
                    count += (((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount());
                }

                boolean allVisible = lastVisiblePosition <= count - VISIBLE_COUNT
                        && firstVisiblePosition == 0 && lastVisiblePosition >= count - 1;
                //上滑加载下一页数据
                if (lastVisiblePosition > count - VISIBLE_COUNT || allVisible) {
                    if (tryLoadNextPageContent()) {
                        mLastLoadTime = System.currentTimeMillis();
                        if (allVisible) {
                            mLastLoadTime += 2000;
                        }
                    }
                }
                mLastFirstPosition = firstVisiblePosition;

                //下滑加载上一页
                if (view.getFirstVisiblePosition() <= 0) {
                    if (tryLoadPrePageContent()) {
                        mLastLoadTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

	/**
	 * Stops animation drawables in rows moved to the scrap heap, so off-screen rows do not keep
	 * animating.
	 */
	final class MyRecyclerListener implements AbsListView.RecyclerListener
	{
		@Override
		public void onMovedToScrapHeap(View v)
		{
			IschoolUtil.stopAnimationDrawable(v);
		}
	}

	private boolean tryLoadPrePageContent()
	{
		// Loads only when idle, with first page info known and the lowest shown page above 1;
		// mDynLoadType is set before the load, so the URL and the insert position follow it.
		final boolean loadPre = !mLoading && mFirstPage != null && mCurrentFirstPageNo > 1;
		if (loadPre)
		{
			mDynLoadType = DYNLOAD_TYPE_PRE;
			switch(mDataFromType)
			{
			case DATA_FROM_LOADER: startLoadContentFromLoader(); break;
			case DATA_FROM_URL: startLoadContentFromUrl(); break;
			}
			return true;
		}
		return false;
	}
    /**
     * 当列表滚动到最底部或者是最接近底部时加载下个页面的数据
     */
	public boolean tryLoadNextPageContent()
	{
	    // The rows per page, total pages and remaining count below feed only the log line.
	    // Example: 45 rows over 3 pages gives 15 rows per page, and anything below 8 is raised to
	    // 8.
	    int lastVpos = mListView.getLastVisiblePosition();
	    int itemCount = mListAdapter != null ? mListAdapter.getCount() : 0;
	    int ROW_PER_PAGE = 0, TOTALPAGE = 0;
	    if (mFirstPage != null && mFirstPage.totalRows > 0 && mFirstPage.totalPage > 0)
	    {
    	    ROW_PER_PAGE = mFirstPage.totalRows / mFirstPage.totalPage;
    	    TOTALPAGE = mFirstPage.totalPage;
	    }
	    else
	    {
	        // 默认每页8行数据
	        ROW_PER_PAGE = 8;
	        TOTALPAGE = 1;
	    }

	    if (ROW_PER_PAGE < 8) ROW_PER_PAGE = 8;
	    int leftCount = itemCount - lastVpos;
		// Loads when idle, with first page info known, a URL set, and the next page number within
		// totalPage. Example: totalPage 3 with page 2 shown loads page 3; with page 3 shown it
		// stops.
		boolean loadnext =(
			!mLoading 
			&& mFirstPage != null 
			&& mCurrentPageNo + 1 <= mFirstPage.totalPage
			&& !TextUtils.isEmpty(mContentUrl)
		);
		if (AspLog.isPrintLog && loadnext) AspLog.i(TAG, "tryLoadNextPageContent " +
				"loadnext="+loadnext+",leftCount="+leftCount+",rowperpage="+ROW_PER_PAGE+",TOTALPAGE="+TOTALPAGE+",ItemCount="+itemCount);

		if(loadnext){
			// The pending next-page check is dropped because the load now starts here.
			mHandler.removeMessages(MSG_CHECK_IFLOAD_NEXTPAGE);
			mDynLoadType = DYNLOAD_TYPE_NEXT;
			startLoadContentFromUrl();
			return true;
		}else{
			return false;
		}
	}


	private void preLoadListItem(AbstractListItemData listItem, final int index){
		if(listItem==null) return;
		AspLog.i(TAG, "preLoadListItem item="+listItem.getClass().getSimpleName()+",position="+index);
		// A view already stored for this item and position is not built again.
		if(mListViewRecycler.getScrapView(listItem, index)!=null) return;
		View view=listItem.getView(index, mListView);
		mListViewRecycler.addScrapView(listItem, view, index);
	}

	/**
	 * Returns null for an empty name or a class that is not an AbstractListViewRecycler; the class
	 * is built with this activity as its only argument.
	 */
	private AbstractListViewRecycler createListViewRecycler(String recyclerClassName){
		if(TextUtils.isEmpty(recyclerClassName)) return null;
		Object object=ReflectHelper.newInstance(recyclerClassName, new Class[]{Activity.class}, new Object[]{ListBrowserActivity.this});
		if(object!=null && (object instanceof AbstractListViewRecycler))
			return (AbstractListViewRecycler)object;
		return null;
	}

	public AbstractListViewRecycler getListViewRecycler(){
		return mListViewRecycler;
	}


	public void scrollToSelection(final int selection)
	{
		if(isUIThread()){
			// Off the UI thread the call runs again on it.
			mListView.setSelection(selection);
		}else{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					scrollToSelection(selection);
				}
			});
		}
	}

	public void scrollToBottom(){
		if(isUIThread()){
			// Selects the last position of the adapter set on the list view.
			mListView.setSelection(mListView.getAdapter().getCount() - 1);
		}else{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					scrollToBottom();
				}
			});
		}
	}

	/**
	 * Counts header and footer rows as positions. Example: 10 items and 1 footer give a count of
	 * 11, so the edge is reached when the last visible position is 10 or more.
	 */
	public boolean isListViewReachBottomEdge(){

		mListView.getFirstVisiblePosition();
		int ep=mListView.getLastVisiblePosition();
		ListAdapter adapter=getListAdapter();
		int count=(adapter!=null?adapter.getCount():0);
		if(mListView instanceof ListView){
			int headerCount = ((ListView)mListView).getHeaderViewsCount();
			int footCount = ((ListView)mListView).getFooterViewsCount();
			count += (headerCount+footCount);
		}
		return ep>=count-1;
	}

	/**
	 * At the top when the first position is 0 and its row starts at the top edge, or when there
	 * are no child views yet.
	 */
	public boolean isListViewReachTopEdge() {
		int fp = mListView.getFirstVisiblePosition();
		View childView = mListView.getChildAt(0);
		if (fp == 0) {
			if (childView == null || childView.getTop() == 0) {
				return true;
			}
		}
		return false;
	}

	public AbstractListDataFactory getDataFactory()
	{
	    return mListDataFactory;
	}

	public AsyncListDataLoader getDataLoader()
	{
	    return mListDataLoader;
	}

	/**
	 * The listener gets each scroll callback in addition to the factory or loader.
	 */
	public void setOutterOnScrollListener(AbsListView.OnScrollListener l){
		mOutterOnScrollListener=l;
	}

	@Override
  	public void onClick(View v) {
    }

  	/**
  	 * Called from onResume and after each parsed page; the body is empty here.
  	 */
  	public void initShareBtn(){
		
	}

	@Override
	public void onStartLogin() {
		// Login and logout events go to the factory only; a loader source does not get them.
		if(mListDataFactory!=null)
			mListDataFactory.onStartLogin();
	}

	@Override
	public void onLoginSuccess(LoginResponse response) {
		if(mListDataFactory!=null)
			mListDataFactory.onLoginSuccess(response);
	}

	@Override
	public void onLoginFail(String reason) {
		if(mListDataFactory!=null)
			mListDataFactory.onLoginFail(reason);
	}

	@Override
	public void onStartLogout() {
		if(mListDataFactory!=null)
			mListDataFactory.onStartLogout();
	}

	@Override
	public void onLogoutSuccess() {
		if(mListDataFactory!=null)
			mListDataFactory.onLogoutSuccess();
	}

	@Override
	public void onLogoutFail(String reason) {
		if(mListDataFactory!=null)
			mListDataFactory.onLogoutFail(reason);
	}
}
