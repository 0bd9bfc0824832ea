/*
 * Fragment that shows a paged list whose rows come from one of four sources, chosen by the
 * "datafrom" intent extra: a URL parsed by a JSON list factory, an in-memory collection, an item
 * creator, or an asynchronous loader. The factory, loader or creator class is built by reflection
 * from its name. The static getLaunchMeIntent builders fill an ISchoolIntent and park any passed
 * collection in a static map under a fresh index, and onActivityCreated takes it back. Results
 * arrive as MSG_LISTDATA_READY messages on MyHandler, and bindDataList creates or extends the
 * MMListAdapter while two page counters track the first and last loaded page. Scrolling near
 * either end requests another page, a delayed timeout message cancels a stalled request, and
 * MyJsonDataParser retries some failed parses before reporting an error. The mLoading flag gates
 * new requests, and mFactoryOnCreatedCalled makes factory or loader setup run once per instance.
 */
package com.student.ischool.framework.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.student.ischool.framework.activity.AbstractListViewRecycler;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.MMListAdapter;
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

/**
 * 内容浏览片段
 * 用于浏览一列内容，比如设置列表，内容列表等,支持对列表上拉分页
 */
public class ListBrowserFragment extends ListBaseFragment implements
        View.OnClickListener {

    /**
     * Collections handed from the launching code to a new fragment, keyed by the index stored in
     * its intent. Both this map and sCollectionIndex are created lazily by getLaunchMeIntent the
     * first time a non-null collection is passed.
     */
    protected static Map<Integer, Collection> sListPassedFromPrevMap;
    /**
     * Source of the map keys; addAndGet(1) on a fresh counter yields 1, then 2, 3 and so on, so
     * the -1 read from an intent without an index never matches a key.
     */
    protected static AtomicInteger sCollectionIndex;

    /**
     * 释放传递数据
     *
     * @param intent
     */
    public static void freePassedParameters(Intent intent) {
        // -1 comes back when the intent carries no index, so the removal below is skipped for
        // intents that never stored a collection.
        int index = ISchoolIntent.getCollectionIndex(intent, -1);
        if (index > -1 && sListPassedFromPrevMap != null) {
            // An intent launched with keepAliveData true keeps its collection in the map, so it
            // can be read again later.
            if (!ISchoolIntent.isCollectionPersist(intent)) {
                sListPassedFromPrevMap.remove(index);
                ISchoolIntent.removeCollectionIndex(intent);
            }
        }
    }

    /**
     * 获取启动界面所需的intent
     */
    public static Fragment getLaunchMeIntent(Context cxt, String advPlaceId, String contentUrl,
                                                                 String contentFacotryClass, Collection listDataSource) {
        // Delegates with keepAliveData false, so the passed collection is dropped from the static
        // map once the fragment takes it.
        return getLaunchMeIntent(cxt, advPlaceId, contentUrl, contentFacotryClass, listDataSource, false);
    }

    /**
     * 获取启动界面所需的intent
     */
    public static Fragment getLaunchMeIntent(Context cxt, String advPlaceId, String contentUrl,
                                                                 String contentFacotryClass, Collection listDataSource,
                                                                 String postData) {
        // Same as the overload above, but it also stores postData, which onActivityCreated turns
        // into a request body.
        return getLaunchMeIntent(cxt, advPlaceId, contentUrl, contentFacotryClass, listDataSource, false, postData);
    }

    /**
     * 获取启动界面所需的intent
     */
    public static Fragment getLaunchMeIntent(Context cxt, String advPlaceId, String contentUrl,
                                                                 String contentFacotryClass, Collection listDataSource, boolean keepAliveData) {
        // Builds the intent, stores any collection in the static map and picks the data source;
        // the fragment reads all of it back in onActivityCreated.
        ISchoolIntent it = new ISchoolIntent();
        it.setAdvPlaceID(advPlaceId);
        it.setContentUrl(contentUrl);
        it.setContentFactoryClass(contentFacotryClass);
        if (listDataSource != null) {
            if (sListPassedFromPrevMap == null) {
                sListPassedFromPrevMap = new ConcurrentHashMap<Integer, Collection>();
            }
            if (sCollectionIndex == null) {
                sCollectionIndex = new AtomicInteger();
            }
            // Every call gets a new key, so two fragments launched with collections do not share a
            // slot.
            int index = sCollectionIndex.addAndGet(1);
            sListPassedFromPrevMap.put(index, listDataSource);
            it.setCollectionIndex(index, keepAliveData);
            // A collection combined with a URL and a JSON factory class only seeds the URL
            // factory; otherwise the collection itself is the data. Example: an empty contentUrl
            // with any factory class gives DATA_FROM_MEMORY.
            if (!TextUtils.isEmpty(contentUrl) &&
                    ReflectHelper.classDerivedFrom(contentFacotryClass, AbstractJsonListDataFactory.class)) {
                it.putExtra("datafrom", DATA_FROM_URL);
            } else {
                it.putExtra("datafrom", DATA_FROM_MEMORY);
            }
        } else {
            // Without a collection the list is loaded from the URL.
            it.putExtra("datafrom", DATA_FROM_URL);
        }
        ListBrowserFragment fragment = new ListBrowserFragment();
        fragment.setIntent(it);
        return fragment;
    }

    /**
     * 获取启动界面所需的intent
     */
    public static Fragment getLaunchMeIntent(Context cxt, String advPlaceId, String contentUrl,
                                                                 String contentFacotryClass, Collection listDataSource, boolean keepAliveData, String postData) {
        Fragment it = getLaunchMeIntent(cxt, advPlaceId, contentUrl, contentFacotryClass, listDataSource, keepAliveData);
        // Post data is written into the same intent after it is built, so onActivityCreated finds
        // it together with the other extras.
        ISchoolIntent.setPostData(((BaseFragment) it).getIntent(), postData);
        return it;
    }

    /**
     * 获取启动界面所需的intent
     */
    public static Fragment getLaunchMeIntent(Context cxt, String advPlaceId, String contentUrl,
                                                                 String contentFacotryClass, Collection listDataSource, boolean keepAliveData, String postData, boolean postEntityData) {
        Fragment it = getLaunchMeIntent(cxt, advPlaceId, contentUrl, contentFacotryClass, listDataSource, keepAliveData, postData);
        // Flags whether generateHttpEntity sends the post data as one text/plain body instead of
        // splitting it into form fields.
        ISchoolIntent.setStringEntity(((BaseFragment) it).getIntent(), postEntityData);
        return it;
    }

    // 动态加载指示符的最短显示时间
    private static final int MIN_DYNLOADING_TIME = 3000;
    // 解析失败的最大重试次数
    private static final int MAX_FAIL_COUNT = 3;

    /**
     * Values of the "datafrom" extra that onActivityCreated switches on; a missing extra reads as
     * -1, matches no case, and no factory or loader is created.
     */
    public static final int DATA_FROM_URL = 0;
    public static final int DATA_FROM_MEMORY = 1;
    public static final int DATA_FROM_LOADER = 2;
    public static final int DATA_FROM_LISTCREATOR = 3;

    /**
     * Keys of the map carried by MSG_LISTDATA_READY from the parser, the loader listener or a
     * cache read to MyHandler.
     */
    private static final String PARAM_LIST = "list";
    private static final String PARAM_REASON = "reason";
    private static final String PARAM_FACTORY = "factory";
    private static final String PARAM_LOADER = "loader";
    private static final String PARAM_ERRORCODE = "errcode";
    private static final String PARAM_FROMCACHE = "fromcache";
    private static final String PARAM_REPLACE_CACHEITEMS = "replacecacheitems";

    /**
     * Bundle keys under which the factory and the loader save their own state; separate keys let
     * each be restored on its own.
     */
    private static final String KEY_LISTFACTORY_STATES = "listfctstates";
    private static final String KEY_LISTLOADER_STATES = "listldrstates";

    /**
     * Timeout for one page request, three connection timeouts long, after which MSG_LOAD_FIRST or
     * MSG_LOAD_NEXT fires and cancels the load.
     */
    private static final int MAX_LOAD_TIMEOUT = 3 * UrlLoader.DEF_CONNECTION_TIMEOUT;
    //消息
    private static final int MSG_LOAD_FIRST = 1;// 加载第一页超时
    private static final int MSG_LOAD_NEXT = 2; // 加载后面页超时
    private static final int MSG_LISTDATA_READY = 3; // 列表数据准备好
    private static final int MSG_SHOW_DYNLOADING = 4; //显示加载进度
    private static final int MSG_HIDE_DYNLOADING = 5; //隐藏加载进度
    private static final int MSG_EMPTY_LISTVIEW = 6;// 显示为空
    private static final int MSG_ADD_LISTVIEW = 7;//增加列表项目
    private static final int MSG_DO_REFRESH = 8;//刷新当前列表
    private static final int MSG_DO_REFRESH_BACKGROUND = 9;//后台刷新当前列表
    /**
     * Posted 500 ms after one of the first pages binds, to fetch another page when the rows do not
     * fill the screen.
     */
    private static final int MSG_CHECK_IFLOAD_NEXTPAGE = 10;//检查是否需要下载后续一页数据
    private static final int MSG_PRE_LOAD_LISTITEM = 11;//预加载列表项目
    private static final int MSG_ADD_LISTITEM = 12;//增加列表项目
    private static final int MSG_DEL_LISTITEM = 13;//删除列表项目
    private static final int MSG_SHOW_ROOTDYNLOADING = 14;//显示根部进度条
    private static final int MSG_HIDE_ROOTDYNLOADING = 15;//隐藏根部进度条
    private static final int MSG_ADD_LISTITEMS = 16;//增加一批列表项目

    /*
        动态加载类型
     */
    private static final int DYNLOAD_TYPE_NEXT = 0;// 动态加载下一页
    /**
     * Chooses between appending the next page (footer spinner, getNextPageUrl) and prepending the
     * previous page (header spinner, getPrePageUrl). It keeps its last value until
     * tryLoadNextPageContent or tryLoadPrePageContent sets it again.
     */
    private static final int DYNLOAD_TYPE_PRE = 1; // 动态加载前一页

    /**
     * 指示器视图缺省充满父窗口
     */
    public static final int FILL_TYPE_PARENT = 0;
    /**
     * 指示器视图缺省充满列表视图
     */
    public static final int FILL_TYPE_CONTENT = 1;

    protected String TAG = "ListBrowserFragment";
    private String mAdvertPlaceId;
    protected String mContentUrl;// 内容URL
    /**
     * -1 means no custom layout; onLayoutChanged then builds a bare ListView.
     */
    private int mLayoutId = -1;//指定布局文件
    private String mContentFactoryClassName;
    /**
     * Can change after creation: item creators switch it to DATA_FROM_MEMORY, and updateInitData
     * copies a new value from the intent.
     */
    private int mDataFromType;//数据来源

    /**
     * 0 until the first page binds; after that, the number of the last appended page, taken from
     * PageInfo.curPage or defaulting to 1.
     */
    protected int mCurrentPageNo;// 当前页号
    /**
     * Number of the earliest loaded page; it drops by one for each prepended page, and
     * previous-page loads stop once it reaches 1.
     */
    private int mCurrentFirstPageNo;// 当前第一页页号
    /**
     * Page info of the first bound page, supplying totalRows, timestamp and totalPage for paging
     * URLs and the next-page limit. While it is null, neither next nor previous pages are
     * requested.
     */
    private PageInfo mFirstPage; // 第一页信息

    /**
     * True while a page request is outstanding; it blocks new page loads and makes cancel() do its
     * work. MyHandler clears it when a result or a timeout arrives.
     */
    protected boolean mLoading; // 是否在下载
    private IMakeHttpHead mMakeHttpHead; // 请求头生成器
    /**
     * Parser of the page request in flight; cancel() cancels it and MyHandler clears it when the
     * result arrives.
     */
    private HtmlParser mDataParser;//数据解析器

    private int mDynLoadType;//动态加载类型

    private MMListAdapter<AbstractListItemData> mListAdapter;
    private AbsListView mListView;

    private ViewGroup mHeaderContainer;
    private ViewGroup mFooterContainer;
    protected AbstractListDataFactory mListDataFactory;
    private AsyncListDataLoader mListDataLoader;
    private AsyncListDataLoader.ListItemListener mListItemListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private BroadcastReceiver mAdvLoadedReceiver;
    private Collection<Object> mInitListData; // 起始数据

    private Handler mHandler;
    private View mRootDynLoadingIndicatorView;
    private View mDynLoadingIndicatorView;
    private View mLoadingIndicatorView;
    private String mLoadingUrl;
    /**
     * Parser of a background reload that replaces cached rows; cancel() cancels it whether or not
     * mLoading is set.
     */
    private HtmlParser mReplaceDataParser;//替换缓存数据
    /**
     * Reset whenever a new factory or loader is built, so the start methods call onActivityCreate
     * once for that instance.
     */
    private boolean mFactoryOnCreatedCalled = false;//AbstractListDataFactory.onActivityCreate是否被调用过
    private int mLoadingIndViewFillType = FILL_TYPE_PARENT;//指示符本身显示类型
    private int mErrorViewFillType = FILL_TYPE_PARENT;//错误显示类型
    private View mErrorMsgView;
    /**
     * Time the latest header or footer spinner was shown; hideDynloadingIndicator(false) measures
     * MIN_DYNLOADING_TIME from it.
     */
    private long mShowDynloadingStartTime = System.currentTimeMillis();
    private AbsListView.OnScrollListener mOutterOnScrollListener; //滚动监听器
    /**
     * Copy of the first list bound when the adapter was created; a later replace result swaps
     * matching entries through replaceWith and then clears it.
     */
    private List<AbstractListItemData> mCachedItems = null; // listadapter中的缓存列表
    private AbsListView.RecyclerListener mRecyclerListener;
    /**
     * True when onActivityCreated found saved factory state; onNetworkAvailable then binds the
     * factory's stored list once instead of fetching.
     */
    private boolean mRestoreFromSavedState;
    private AbstractListViewRecycler mListViewRecycler = null; //列表视图回收器
    private String mPostData; // postData
    /**
     * Body sent with URL requests when post data was given; null means the request carries no
     * body.
     */
    private RequestBody mEntity;
    private ImageButton mShareBtn;
    /**
     * Filled from each parsed JSON response; initShareBtn checks it.
     */
    private String mShareUrl;
    /**
     * One-shot request: the next bind or item insert scrolls to the last row and clears it. While
     * set, notifyDataChanged also refreshes rows outside the visible range.
     */
    public boolean mAutoScrollBottom = false;

    public ListBrowserFragment() {

    }

    /**
     * Stops animation drawables in rows as the list moves them to its scrap heap.
     */
    final class MyRecyclerListener implements AbsListView.RecyclerListener {
        @Override
        public void onMovedToScrapHeap(View view) {
            IschoolUtil.stopAnimationDrawable(view);
        }
    }

    /**
     * Routes scroll events to the factory (or to the loader when there is no factory) and to the
     * outer listener, and triggers paging when scrolling settles near either end.
     */
    final class MyOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Throttle stamp: no page request is started within 2000 ms of the previous one.
         */
        long mLastLoadTime = 0;//上次加载实际完成时间
        int mLastFirstPosition = 0;//列表顶部可视条目

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Only one of factory and loader receives the event; the factory wins if both exist.
            if (mListDataFactory != null) {
                mListDataFactory.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            } else if (mListDataLoader != null) {
                mListDataLoader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (mOutterOnScrollListener != null) {
                mOutterOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Here the outer listener hears the change before the factory or loader, the reverse
            // of onScroll; FlingObserver is told last.
            GlobalPlayBar.with(ListBrowserFragment.this.getActivity()).showShouqi();
            if (mOutterOnScrollListener != null) {
                mOutterOnScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (mListDataFactory != null) {
                mListDataFactory.onScrollStateChanged(view, scrollState);
            } else if (mListDataLoader != null) {
                mListDataLoader.onScrollStateChanged(view, scrollState);
            }
            FlingObserver.getInstance().onScrollStateChanged(view, scrollState);
            // Paging is checked only when the list comes to rest or starts a fling, not during
            // touch scrolling.
            if (scrollState == SCROLL_STATE_IDLE ||
                    scrollState == SCROLL_STATE_FLING) {
                // Within 2000 ms of the last triggered load nothing is checked, so a burst of
                // state changes starts one request.
                if (System.currentTimeMillis() - mLastLoadTime < 2000) {
                    return;
                }
                int firstVisPos = view.getFirstVisiblePosition();
                int lastVisPos = view.getLastVisiblePosition();
                // Positions count header and footer views, so for a ListView they are added to the
                // adapter count; a GridView uses the adapter count alone.
                int itemCount = 0;
                ListAdapter adapter = getListAdapter();
                if (adapter != null) {
                    itemCount = adapter.getCount();
                }
                if (view instanceof ListView) {
                    itemCount += ((ListView) view).getHeaderViewsCount()
                            + ((ListView) view).getFooterViewsCount();
                }
                boolean lessEqLen = lastVisPos <= itemCount - 3
                        && firstVisPos == 0 && lastVisPos >= itemCount - 1;
                // Loads the next page once the last visible position is within the final two
                // positions. Example: 18 items plus one header and one footer give 20, and
                // lastVisPos 18 is greater than 17, so it triggers.
                if (lastVisPos > itemCount - 3 || lessEqLen) {
                    if (tryLoadNextPageContent()) {
                        // The throttle restarts only when a load actually began; a refused try
                        // leaves it untouched, so the next settle checks again.
                        mLastLoadTime = System.currentTimeMillis();
                        if (lessEqLen) {
                            mLastLoadTime += 2000;
                        }
                    }
                }
                mLastFirstPosition = firstVisPos;
                //如果滚动到顶部,则加载前一页
                if (view.getFirstVisiblePosition() <= 0) {
                    if (tryLoadPrePageContent()) {
                        mLastLoadTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Builds a fragment whose rows come from an AsyncListDataLoader subclass named by
     * contentFactoryClass. It returns null when that class lacks the (Fragment, ListItemListener)
     * constructor that createListDataLoader calls.
     */
    public static Fragment getLaunchMeIntent(Context cxt, String contentFactoryClass) {
        if (!ReflectHelper.methodSupported(contentFactoryClass, "<init>",
                new Class[]{Fragment.class, AsyncListDataLoader.ListItemListener.class})) {
            AspLog.e("ListBrowserActivity", contentFactoryClass + "not found constructor "
                    + contentFactoryClass + "(Activity, ListItemListener)");
            return null;
        }
        ISchoolIntent it = new ISchoolIntent();
        it.setContentFactoryClass(contentFactoryClass);
        it.putExtra("datafrom", DATA_FROM_LOADER); //数据来自加载器
        ListBrowserFragment fragment = new ListBrowserFragment();
        fragment.setIntent(it);
        return fragment;
    }

    public static void launchMe(Context cxt, String contentFactoryClass) {
    }

    public static void launchMe(Context cxt, String advPlaceId, String contentUrl, String contentFacotryClass,
                                Collection listDataSource) {
    }

    /**
     * 获取启动界面所需的intent
     */
    public static Fragment getLaunchMeIntentExt(Context cxt, String advPlaceId, String contentUrl,
                                                                    String contentFacotryClass, String initListItemCreatorClassName) {
        ISchoolIntent it = new ISchoolIntent();
        it.setAdvPlaceID(advPlaceId);
        it.setContentUrl(contentUrl);
        it.setContentFactoryClass(contentFacotryClass);
        // The fields are set before validation, but a failure throws IllegalArgumentException, so
        // no fragment is returned.
        if (TextUtils.isEmpty(initListItemCreatorClassName)) {
            throw new IllegalArgumentException("initListItemCreatorClassName can't be null");
        }
        if (!ReflectHelper.classDerivedFrom(initListItemCreatorClassName, AbstractListItemCreator.class)) {
            throw new IllegalArgumentException(initListItemCreatorClassName + " isn't derived from AbstractListItemCreator");
        }
        ISchoolIntent.setListItemsCreator(it, initListItemCreatorClassName);
        // onActivityCreated instantiates the creator and, if it yields items, treats them as
        // memory data.
        it.putExtra("datafrom", DATA_FROM_LISTCREATOR);
        ListBrowserFragment fragment = new ListBrowserFragment();
        fragment.setIntent(it);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base view is created first; a layout id from the intent then replaces the content
        // and is kept in mLayoutId, so updateInitData can detect a later change.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        int layoutId = ISchoolIntent.getLayoutID(getIntent());
        if (layoutId > 0) {
            mLayoutId = layoutId;
            setContentView(layoutId);
        }
        return v;
    }

    /**
     * Reads the intent, configures the list view and creates the factory or loader for the chosen
     * source. Memory data binds at once, while network-dependent loads start here only if the
     * network is up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            AspLog.v(TAG, "savedInstanceState is not null");
        }
        // Created here on the UI thread, so posted messages run on that thread; many methods below
        // need it non-null.
        mHandler = new MyHandler();
        Intent it = getIntent();
        mLoadingIndViewFillType = ISchoolIntent.getListIndLoadingFillType(it, mLoadingIndViewFillType);
        mErrorViewFillType = ISchoolIntent.getListErrFillType(it, mErrorViewFillType);
        mRecyclerListener = new MyRecyclerListener();
        // Optional: a missing or unusable recycler class leaves null, and the list then works
        // without prebuilt views.
        mListViewRecycler = createListViewRecycler(ISchoolIntent.getListViewRecycler(it));
        mListView = getAbsListView();
        mListView.setRecyclerListener(mRecyclerListener);
        if (mListView instanceof ListView) {
            ((ListView) mListView).setDividerHeight(0);
        } else if (mListView instanceof GridView) {
            // A GridView has no header or footer views, so the layout's header and footer
            // containers host the spinners instead.
            mHeaderContainer = (ViewGroup) mFrameView.findViewById(R.id.header);
            mFooterContainer = (ViewGroup) mFrameView.findViewById(R.id.footer);
        }
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setVerticalScrollBarEnabled(true);
        // A zero cache color hint stops the list from painting a solid color behind rows while
        // scrolling.
        mListView.setCacheColorHint(0);
        mListView.setScrollingCacheEnabled(false);
        ReflectHelper.callMethod(mListView, "setScrollbarFadingEnabled", new Class[]{boolean.class},
                new Object[]{true});//设置滚动条显示
        mAdvertPlaceId = ISchoolIntent.getAdvPlaceID(it);
        mContentUrl = ISchoolIntent.getContentUrl(it);
        // Builds mEntity before any load, so the first request already carries the body.
        generateHttpEntity(ISchoolIntent.getPostData(it));
        mContentFactoryClassName = ISchoolIntent.getContentFactoryClass(it);
        // -1 when the extra is missing; no case below matches then.
        mDataFromType = it.getIntExtra("datafrom", -1);
        mOnScrollListener = new MyOnScrollListener();
        mListView.setOnScrollListener(mOnScrollListener);
        mInitListData = null;
        mFirstPage = ISchoolIntent.getPageInfo(it);
        switch (mDataFromType) {
            case DATA_FROM_URL: //从指定URL中获取数据
                // Takes the optional seed collection for the URL factory; index -1 finds nothing
                // and leaves mInitListData null.
                int index = ISchoolIntent.getCollectionIndex(it, -1);
                if (sListPassedFromPrevMap != null) {
                    mInitListData = sListPassedFromPrevMap.get(index);
                    if (!ISchoolIntent.isCollectionPersist(it)) {
                        sListPassedFromPrevMap.remove(index);
                        ISchoolIntent.removeCollectionIndex(it);
                    }
                    ISchoolIntent.removeCollectionIndex(it);
                }
                // Throws IllegalArgumentException if the named class is not a JSON list factory.
                mListDataFactory = createListDataFactoryForUrl(mInitListData);
                Bundle savedState = null;
                if (savedInstanceState != null) {
                    savedState = savedInstanceState.getBundle(KEY_LISTFACTORY_STATES);
                }
                // Remembered so onNetworkAvailable binds the factory's saved list instead of
                // fetching again.
                mRestoreFromSavedState = savedState != null;
                mListDataFactory.onActivityCreate(savedState);
                AspLog.v(TAG, "2");
                mFactoryOnCreatedCalled = true;
                break;
            case DATA_FROM_LISTCREATOR:
                // The creator class needs a constructor taking a Fragment; a null result from
                // createListItems leaves the source type unchanged.
                AbstractListItemCreator listItemCreator = (AbstractListItemCreator) ReflectHelper.newInstance(
                        ISchoolIntent.getListItemsCreator(it), new Class[]{Fragment.class}, new Object[]{this});
                mInitListData = listItemCreator.createListItems();
                if (mInitListData != null) {
                    mDataFromType = DATA_FROM_MEMORY;
                }
            // Reached directly or by fall-through from DATA_FROM_LISTCREATOR; in the latter case
            // mInitListData is already set and the static map is not read.
            case DATA_FROM_MEMORY: //从内存中获取数据
                index = ISchoolIntent.getCollectionIndex(it, -1);
                if (sListPassedFromPrevMap != null && mInitListData == null) {
                    mInitListData = sListPassedFromPrevMap.get(index);
                    if (!ISchoolIntent.isCollectionPersist(it)) {
                        sListPassedFromPrevMap.remove(index);
                        ISchoolIntent.removeCollectionIndex(it);
                    }
                    ISchoolIntent.removeCollectionIndex(it);
                }
                savedState = null;
                if (savedInstanceState != null) {
                    savedState = savedInstanceState.getBundle(KEY_LISTFACTORY_STATES);
                }
                // Without a collection nothing is created, and the list stays empty until a
                // refresh supplies data.
                if (mInitListData != null) {
                    mRestoreFromSavedState = savedState != null;
                    mListDataFactory = createListDataFactoryForMemory(mInitListData);
                    mListDataFactory.onActivityCreate(savedState);
                    mFactoryOnCreatedCalled = true;
                    // Memory data is bound right away, whatever the network state.
                    startLoadContentFromMemory(mInitListData);
                }
                break;
            case DATA_FROM_LOADER://通过加载器获取
                mListDataLoader = createListDataLoader();
                savedState = null;
                if (savedInstanceState != null) {
                    savedState = savedInstanceState.getBundle(KEY_LISTLOADER_STATES);
                }
                mRestoreFromSavedState = savedState != null;
                if (mListDataLoader != null) {
                    AspLog.v(TAG, "dataloader is null");
                    mListDataLoader.onActivityCreate(savedState);
                }
                mFactoryOnCreatedCalled = true;
                break;
        }
        // onPostCreate follows onActivityCreate for whichever of factory and loader exists.
        if (mListDataFactory != null) {
            mListDataFactory.onPostCreate(null);
        }
        if (mListDataLoader != null) {
            mListDataLoader.onPostCreate(null);
        }
        // onNetworkAvailable performs the first network-dependent load; it does nothing once a
        // page is bound or a load is running.
        if (isNetworkAvailable()) {
            onNetworkAvailable(null);
        }
    }

    /**
     * Turns post data into mEntity; empty data leaves mPostData and mEntity unchanged.
     */
    private void generateHttpEntity(String data) {
        if(IschoolUtil.isEmpty(data)) {
            return;
        }
        boolean isStringEntity = ISchoolIntent.getStringEntity(getIntent());
        mPostData = data;
        RequestBody entity;
        // Form mode splits on '&' and then on the first '=' only. Example: "a=1&b=x=y&c" gives
        // a=1, b=x=y, and c with an empty value.
        if(!isStringEntity) {
            FormBody.Builder builder = new FormBody.Builder();
            String[] params = mPostData.split("&");
            for(String str : params) {
                String[] pair = str.split("=", 2);
                // FormBody.Builder.add encodes names and values itself, so the pieces are expected
                // in unencoded form.
                builder.add(pair[0], pair.length > 1 ? pair[1] : "");
            }
            entity = builder.build();
        } else {
            // String mode sends the whole text unchanged as one UTF-8 text/plain body.
            entity = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), mPostData);
        }
        mEntity = entity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle steps are forwarded to whichever of factory and loader exists, after the base
        // class has handled them.
        if (mListDataFactory != null) {
            mListDataFactory.onActivityStart();
        }
        if (mListDataLoader != null) {
            mListDataLoader.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListDataFactory != null) {
            mListDataFactory.onActivityResume();
        }
        if (mListDataLoader != null) {
            mListDataLoader.onActivityResume();
        }
        // initShareBtn acts only when a share URL has been parsed.
        initShareBtn();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mListDataFactory != null) {
            mListDataFactory.setUserVisibleHint(isVisibleToUser);
        }
        if (mListDataLoader != null) {
            mListDataLoader.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListDataFactory != null) {
            mListDataFactory.onActivityPause();
        }
        if (mListDataLoader != null) {
            mListDataLoader.onActivityPause();
        }
        if(mListViewRecycler != null) {
            mListViewRecycler.zapScrapViews(null);
        }
    }

    @Override
    public void onDestroy() {
        // cancel() runs first, while the factory and loader are still referenced, so their
        // requests stop before they are destroyed and nulled.
        cancel();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null state is not stored, so on restore the bundle is missing and
        // mRestoreFromSavedState stays false.
        if (mListDataLoader != null) {
            Bundle savedState = mListDataLoader.saveInstanceState();
            if (savedState != null) {
                outState.putBundle(KEY_LISTLOADER_STATES, savedState);
            }
        }
        if (mListDataFactory != null) {
            Bundle savedState = mListDataFactory.saveInstanceState();
            if (savedState != null) {
                outState.putBundle(KEY_LISTFACTORY_STATES, savedState);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the factory and loader before the base class.
        if (mListDataFactory != null) {
            mListDataFactory.onActivityResult(requestCode, resultCode, data);
        }
        if (mListDataLoader != null) {
            mListDataLoader.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNetworkAvailable(NetworkInfo ni) {
        // Acts only before the first page is bound and while nothing loads, so a later call does
        // not reload a filled list.
        if (mCurrentPageNo < 1 && !mLoading) { //第一次安装,需要连接网络后再刷新
            hideErrorMsgAndRefresh();
            switch (mDataFromType) {
                case DATA_FROM_URL:
                    // A URL without "://" cannot be fetched; an error view with code -200 is shown
                    // instead.
                    if (mContentUrl == null || !mContentUrl.contains("://")) {
                        showErrorMsgAndRefresh(getString(R.string.download_urlerror), -200);
                        break;
                    }
                    /**
                     * 如果是恢复状态，并且缓存的数据存在，则直接加载缓存的数据
                     */
                    if (mRestoreFromSavedState) {
                        // Cleared first, so the saved list serves only the first load after a
                        // restore.
                        mRestoreFromSavedState = false;
                        if (mListDataFactory != null) {
                            List<AbstractListItemData> cachedData = mListDataFactory.readFromState();
                            if (cachedData != null) {
                                Map<String, Object> params = new HashMap<>();
                                mLoading = true;
                                params.put(PARAM_LIST, cachedData);
                                params.put(PARAM_FROMCACHE, true);
                                params.put(PARAM_FACTORY, mListDataFactory);
                                // The saved list is bound through the handler like a network
                                // result, marked as from cache, and no request is made.
                                mHandler.obtainMessage(MSG_LISTDATA_READY, params).sendToTarget();
                                // Leaving the switch here skips the network load below.
                                break;
                            }
                        }
                    } else if (mInitListData != null && mCurrentPageNo < 1 &&
                            mListDataFactory != null && mListDataFactory instanceof AbstractMemListDataFactory) { //获取前次缓存的list
                        List<AbstractListItemData> list = ((AbstractMemListDataFactory) mListDataFactory).readItems();
                        if (list != null) {
                            Map<String, Object> params = new HashMap<>();
                            mLoading = true;
                            params.put(PARAM_LIST, list); //通过缓存读取
                            params.put(PARAM_FACTORY, mListDataFactory);
                            // Marked as not from cache, unlike the restored-state path above.
                            params.put(PARAM_FROMCACHE, false);
                            mHandler.obtainMessage(MSG_LISTDATA_READY, params).sendToTarget();
                            if (mListDataFactory instanceof AbstractJsonListDataFactory) {
                                AbstractJsonListDataFactory jsonFactory = (AbstractJsonListDataFactory) mListDataFactory;
                                jsonFactory.canReplaceCache();
                            }
                            break;
                        }
                    }
                    // No cached data was usable, so the loading indicator is shown and the first
                    // page is fetched.
                    showLoadingIndicator();
                    startLoadContentFromUrl();
                    break;
                case DATA_FROM_LOADER:
                    startLoadContentFromLoader();
                    break;
                // Only rebuilds the items and marks the source as memory; the memory path, for
                // example in doRefresh, then fills the list.
                case DATA_FROM_LISTCREATOR:
                    AbstractListItemCreator listItemCreator = (AbstractListItemCreator) ReflectHelper.newInstance(
                            ISchoolIntent.getListItemsCreator(getIntent()), new Class[]{Fragment.class}, new Object[]{this});
                    mInitListData = listItemCreator.createListItems();
                    if (mInitListData != null) {
                        mDataFromType = DATA_FROM_MEMORY;
                    }
            }
        }
    }

    /**
     * Copies values that changed in the intent into the fields; null strings and a missing
     * datafrom (-1) keep the current values.
     */
    private void updateInitData() {
        Intent it = getIntent();
        String updateStr = ISchoolIntent.getAdvPlaceID(it);
        if (updateStr != null && !updateStr.equals(mAdvertPlaceId)) {
            mAdvertPlaceId = updateStr;
        }
        updateStr = ISchoolIntent.getContentUrl(it);
        if (updateStr != null && !updateStr.equals(mContentUrl)) {
            mContentUrl = updateStr;
        }
        updateStr = ISchoolIntent.getPostData(it);
        if (updateStr != null && !updateStr.equals(mPostData)) {
            // Rebuilds mEntity only when the post data text differs from mPostData.
            generateHttpEntity(updateStr);
        }
        updateStr = ISchoolIntent.getContentFactoryClass(it);
        if (updateStr != null && !updateStr.equals(mContentFactoryClassName)) {
            mContentFactoryClassName = updateStr;
        }
        int intUpdate = it.getIntExtra("datafrom", -1);
        if (intUpdate != -1 && intUpdate != mDataFromType) {
            mDataFromType = intUpdate;
        }
        int layoutId = ISchoolIntent.getLayoutID(it);
        // Any different layout id, including a return to -1, rebuilds the content view.
        if (layoutId != mLayoutId) {
            mLayoutId = layoutId;
            onLayoutChanged();
        }
    }

    /**
     * Replaces the content view and reapplies the list setup. With no layout id, a bare ListView
     * with id android.R.id.list is used, so getListView finds it.
     */
    protected void onLayoutChanged() {
        if (mLayoutId != -1) {
            setContentView(mLayoutId);
        } else {
            ListView listView = new ListView(getContext());
            listView.setId(android.R.id.list);
            setContentView(listView);
        }
        mListView = getListView();
        mListView.setRecyclerListener(mRecyclerListener);
        if (mListView instanceof ListView) {
            ((ListView) mListView).setDividerHeight(0);
        }
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setCacheColorHint(0);
        mListView.setScrollingCacheEnabled(false);
        ReflectHelper.callMethod(mListView, "setScrollbarFadingEnabled", new Class[]{boolean.class},
                new Object[]{true});//设置滚动条显示
        mListView.setOnScrollListener(mOnScrollListener);
        // The old adapter belonged to the replaced view; bindDataList creates a fresh one when the
        // next data arrives.
        mListAdapter = null;//重新构建适配器
    }

    /**
     * A refresh refetches from the URL only when a content URL exists; otherwise doRefresh
     * rebuilds from memory, a creator or the loader.
     */
    protected boolean canRefresh() {
        return mContentUrl != null && mContentUrl.length() > 0;
    }


    /**
     * 刷新页面
     */
    public void doRefresh() {
        // Off the UI thread the call is reposted as MSG_DO_REFRESH and runs later on the handler's
        // thread.
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_DO_REFRESH).sendToTarget();
            return;
        }
        if (mLoading) {
            cancel();
        }
        if (mListDataFactory != null) {
            mListDataFactory.onCancel();
        }
        if (mListDataLoader != null) {
            mListDataLoader.onCancel(); //刷新当前列表
        }
        // Drops pending timeouts, results and spinner toggles, so nothing from the old load lands
        // after the refresh.
        removeMessages();
        Intent it = getIntent();
        boolean contentFactoryChanged = false;
        // Compared before updateInitData, which overwrites mContentFactoryClassName with the
        // intent value.
        String updateStr = ISchoolIntent.getContentFactoryClass(it);
        if (updateStr != null && !updateStr.equals(mContentFactoryClassName)) {
            contentFactoryChanged = true;
        }
        updateInitData();
        // With no URL the list is rebuilt from the non-network source, and the method returns
        // without a request.
        if (!canRefresh()) { //不从URL来，则从内存中来
            if (mDataFromType == DATA_FROM_LISTCREATOR) {
                AbstractListItemCreator listItemCreator = (AbstractListItemCreator) ReflectHelper.newInstance(
                        ISchoolIntent.getListItemsCreator(getIntent()), new Class[]{Fragment.class}, new Object[]{this});
                mInitListData = listItemCreator.createListItems();
                if (mInitListData != null) {
                    mDataFromType = DATA_FROM_MEMORY;
                    if (mListAdapter != null) {
                        mListAdapter.clearDataList();
                    }
                    // The old factory is paused, destroyed and nulled; otherwise
                    // createListDataFactoryForMemory would return it and ignore the new items.
                    if (mListDataFactory != null) { //清除原状态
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
                    showLoadingIndicator();
                    startLoadContentFromMemory(mInitListData);
                }
            } else if (mDataFromType == DATA_FROM_MEMORY) {
                // The collection is read again from the static map if the intent still holds an
                // index, and here the entry is removed whatever the persist flag; otherwise the
                // previous mInitListData is reused.
                int index = ISchoolIntent.getCollectionIndex(getIntent(), -1);
                Collection coll = mInitListData;
                if (sListPassedFromPrevMap != null && index > -1) {
                    coll = sListPassedFromPrevMap.get(index);
                    sListPassedFromPrevMap.remove(index);
                    ISchoolIntent.removeCollectionIndex(getIntent());
                }
                if (coll != null) {
                    mInitListData = coll;
                    if (mListAdapter != null) {
                        mListAdapter.clearDataList();
                    }
                    if (mListDataFactory != null) { //清除原状态
                        mListDataFactory.onActivityPause();
                        mListDataFactory.onActivityDestroy();
                        mListDataFactory = null;
                        mFactoryOnCreatedCalled = false;
                    }
                    mListDataFactory = createListDataFactoryForMemory(mInitListData);
                    mListDataFactory.onActivityCreate(null);
                    mFactoryOnCreatedCalled = true;
                    mCurrentPageNo = 0;//重置为0，creator 的 mCurrentPageNo
                    hideErrorMsgAndRefresh();
                    showLoadingIndicator();
                    startLoadContentFromMemory(mInitListData);
                }
            } else if (mDataFromType == DATA_FROM_LOADER) { //从加载器中来
                if (mListAdapter != null) {
                    mListAdapter.clearDataList();
                }
                // The loader is rebuilt only when its class name changed; otherwise
                // createListDataLoader returns the existing one, which is restarted.
                if (mListDataLoader != null && contentFactoryChanged) {
                    mListDataLoader.onActivityPause();
                    mListDataLoader.onActivityDestroy();
                    mFactoryOnCreatedCalled = false;
                    mListDataLoader = null;
                }
                mListDataLoader = createListDataLoader();
                if (mListDataLoader != null && contentFactoryChanged) {
                    mListDataLoader.onActivityCreate(null);
                    mFactoryOnCreatedCalled = true;
                }
                mCurrentPageNo = 0;//重置为0，loader 的 mCurrentPageNo
                if (mListAdapter != null) {
                    mListAdapter.clearDataList();
                }
                hideErrorMsgAndRefresh();
                showLoadingIndicator();
                startLoadContentFromLoader();
            }
            return;
        }
        //如果要加载网络
        hideErrorMsgAndRefresh();
        showLoadingIndicator();
        if (mListAdapter != null) {
            mListAdapter.clearDataList();
        }
        if (mListDataFactory != null && contentFactoryChanged) {
            mListDataFactory.onActivityPause();
            mListDataFactory.onActivityDestroy();
            mListDataFactory = null;
            mFactoryOnCreatedCalled = false;
        }
        // Page 0 with no first-page info makes the next bind treat the result as a new first page.
        mCurrentPageNo = 0;//重置为0，url 的 mCurrentPageNo
        mFirstPage = null;
        startLoadContentFromUrl();
    }

    /**
     * Reloads from the URL without clearing rows or showing the loading indicator, so the old rows
     * stay visible while the request runs. Without a URL it falls back to doRefresh.
     */
    public void doRefreshBackground() {
        AspLog.v(TAG, "doRefreshBackground");
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_DO_REFRESH_BACKGROUND).sendToTarget();
            return;
        }
        boolean contentFactoryChanged = false;
        String updateStr = ISchoolIntent.getContentFactoryClass(getIntent());
        if (updateStr != null && !updateStr.equals(mContentFactoryClassName)) {
            contentFactoryChanged = true;
        }
        updateInitData();
        if (!canRefresh()) {
            doRefresh();
            return;
        }
        // cancel() is not called here; startLoadContentFromUrl cancels a running load itself when
        // mLoading is set.
        if (mListDataFactory != null) {
            mListDataFactory.onCancel();
        }
        if (mListDataLoader != null) {
            mListDataLoader.onCancel(); //刷新当前列表
        }
        mCurrentPageNo = 0;
        mFirstPage = null;
        // The reference is dropped so startLoadContentFromUrl creates a factory of the new class.
        if (contentFactoryChanged) {
            mListDataFactory = null;
        }
        startLoadContentFromUrl();
    }

    /**
     * Returns the current factory when it is already a memory factory, ignoring listItemsData.
     * Otherwise it destroys any other factory, instantiates the named class with a (Fragment,
     * Collection) constructor, and resets mFactoryOnCreatedCalled.
     */
    private AbstractListDataFactory createListDataFactoryForMemory(Collection<Object> listItemsData) {
        if (mListDataFactory == null ||
                !(mListDataFactory instanceof AbstractMemListDataFactory)) {
            if (mListDataFactory != null) { //释放掉上一个
                mListDataFactory.onActivityDestroy();
            }
            mListDataFactory = (AbstractMemListDataFactory) ReflectHelper.
                    newInstance(mContentFactoryClassName,
                            new Class[]{Fragment.class, Collection.class},
                            new Object[]{this, listItemsData});
            mFactoryOnCreatedCalled = false;
        }
        return mListDataFactory;
    }

    /**
     * Keeps an existing JSON factory. Otherwise it destroys the current factory and builds a new
     * one when seed data is given or none exists. The result must be an
     * AbstractJsonListDataFactory, or IllegalArgumentException is thrown; this also covers a null
     * from reflection.
     */
    private AbstractListDataFactory createListDataFactoryForUrl(Collection<Object> listItemsData) {
        if (mListDataFactory == null || !(mListDataFactory instanceof AbstractJsonListDataFactory)) {
            if (mListDataFactory != null) { //释放掉上一个
                mListDataFactory.onActivityDestroy();
            }
            if (listItemsData != null || mListDataFactory == null) {
                mListDataFactory = newListDataFactoryForUrl(listItemsData);
            }
            mFactoryOnCreatedCalled = false;
            if (!(mListDataFactory instanceof AbstractJsonListDataFactory)) {
                throw new IllegalArgumentException(mContentFactoryClassName + " Class" +
                        " isn't derived from AbstractJsonListDataFactory or AbstractXMLListDataFactory");
            }
        }
        return mListDataFactory;
    }

    /**
     * Reflectively constructs the named class with this fragment and the optional seed collection.
     */
    private AbstractListDataFactory newListDataFactoryForUrl(Collection<Object> listItemsData) {
        return (AbstractListDataFactory) ReflectHelper.
                newInstance(mContentFactoryClassName,
                        new Class[]{Fragment.class, Collection.class},
                        new Object[]{this, listItemsData});
    }

    /**
     * The listener and loader are built once; later calls return the same loader until it is
     * nulled, as in onDestroy or doRefresh.
     */
    private AsyncListDataLoader createListDataLoader() {
        if (mListDataLoader == null) {
            mListItemListener = new AsyncListDataLoader.ListItemListener() {
                @Override
                public void onListItemReady(List<AbstractListItemData> list,
                                            String errorMsg) {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put(PARAM_LIST, list);
                    maps.put(PARAM_FROMCACHE, false);
                    maps.put(PARAM_FACTORY, mListDataLoader);
                    // A non-empty error message adds code -300, which MyHandler passes to the
                    // error view when a first page has no rows.
                    if (errorMsg != null && errorMsg.length() > 0) {
                        maps.put(PARAM_REASON, errorMsg);
                        maps.put(PARAM_ERRORCODE, -300);
                    }
                    // MyHandler resets mLoading to false after handling this result.
                    mLoading = true; //标记已下载
                    mHandler.obtainMessage(MSG_LISTDATA_READY, maps).sendToTarget();
                }

                @Override
                public void onEmptyListItem() {
                    // emptyListView reposts itself when called off the UI thread, so the loader
                    // may call this from any thread.
                    emptyListView();
                }
            };
            mListDataLoader = (AsyncListDataLoader) ReflectHelper.newInstance(mContentFactoryClassName,
                    new Class[]{Fragment.class, AsyncListDataLoader.ListItemListener.class},
                    new Object[]{this, mListItemListener});
            mFactoryOnCreatedCalled = false;
        }
        return mListDataLoader;
    }

    private void startLoadContentFromMemory(Collection<Object> listItemsData) {
        startLoadContentFromMemoryWitchCheck(listItemsData);
    }

    /**
     * Binds the memory factory's items through the handler; a null from readItems leaves the rows
     * and mLoading as they are.
     */
    private void startLoadContentFromMemoryWitchCheck(Collection<Object> listItemsData) {
        mListDataFactory = createListDataFactoryForMemory(listItemsData);
        if (mListDataFactory == null) {
            return;
        }
        // onActivityCreate runs once per factory instance, tracked by the flag that is reset
        // whenever a new factory is made.
        if (!mFactoryOnCreatedCalled) {
            mListDataFactory.onActivityCreate(null);
            mFactoryOnCreatedCalled = true;
        }
        if (mLoading) {
            cancel();
        }
        AbstractMemListDataFactory memListFactory = (AbstractMemListDataFactory) mListDataFactory;
        List<AbstractListItemData> listItems = memListFactory.readItems();
        AspLog.w(TAG, "startLoadContentFromMemory listitems=" + listItems);
        if (listItems == null) {
            return;
        }
        if (mListAdapter != null) {
            mListAdapter.clearDataList();
        }
        mLoading = true;//标记已下载
        // Drops any earlier pending result, so only this list is bound.
        mHandler.removeMessages(MSG_LISTDATA_READY);
        Map<String, Object> maps = new HashMap<>();
        maps.put(PARAM_LIST, listItems);
        maps.put(PARAM_FROMCACHE, true);
        mHandler.obtainMessage(MSG_LISTDATA_READY, maps).sendToTarget();
    }

    /**
     * Starts a URL request for the first, next or previous page, or, with replaceCachedItems, a
     * background reload of the content URL whose rows replace cached ones. A parser is made when
     * none is given; retries pass the same parser, so its fail count carries over.
     */
    private void startLoadContentFromUrl(HtmlParser dataParser, boolean replaceCachedItems) {
        if (dataParser == null || !(mListDataFactory instanceof AbstractJsonListDataFactory)) {
            AbstractListDataFactory listDataFactory = createListDataFactoryForUrl(mInitListData);
            if (listDataFactory == null) {
                AspLog.e(TAG, "startLoadContentFromUrl create factory fail!");
                return;
            }
            if (listDataFactory instanceof AbstractJsonListDataFactory) {
                dataParser = new MyJsonDataParser((AbstractJsonListDataFactory) listDataFactory, replaceCachedItems);
            }
        }
        // An earlier request is cancelled before the new parser is stored, since cancel() would
        // otherwise cancel the new one.
        if (mLoading) {
            cancel();
        }
        // The two modes keep separate parser fields, so a background replace can run beside a page
        // load and be cancelled on its own.
        if (replaceCachedItems) {
            mReplaceDataParser = dataParser;
        } else {
            mDataParser = dataParser;
        }
        if (!mFactoryOnCreatedCalled) {
            mListDataFactory.onActivityCreate(null);
            mFactoryOnCreatedCalled = true;
        }
        //构造请求URL
        if (!replaceCachedItems) {
            // Only page loads set mLoading; the replace reload below runs without it, so it does
            // not block paging.
            mLoading = true;//标记已下载
            // A previous page is built from the first loaded page number and a next page from the
            // last one; -1 is passed for totals when first-page info is missing.
            if (mDynLoadType == DYNLOAD_TYPE_PRE) {
                mLoadingUrl = mListDataFactory.getPrePageUrl(mContentUrl, mCurrentFirstPageNo,
                        mFirstPage != null ? mFirstPage.totalRows : -1,
                        mFirstPage != null ? mFirstPage.timestamp : -1);
            } else {
                mLoadingUrl = mListDataFactory.getNextPageUrl(mContentUrl, mCurrentPageNo,
                        mFirstPage != null ? mFirstPage.totalRows : -1,
                        mFirstPage != null ? mFirstPage.timestamp : -1);
            }
            // A URL equal to the content URL is treated as the first page: it arms MSG_LOAD_FIRST
            // and shows no spinner. Any other URL shows the matching header or footer spinner and
            // arms MSG_LOAD_NEXT.
            if (!mLoadingUrl.equals(mContentUrl)) { // 不相同表示需要加载动态页面，否则为第一页
                if (mDynLoadType == DYNLOAD_TYPE_PRE) {
                    showRootDynloadingIndicator();
                } else {
                    showDynloadingIndicator();
                }
                // Only one timeout is pending at a time; it fires after MAX_LOAD_TIMEOUT unless a
                // result removes it first.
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
            //添加频道适配
            Uri uri = Uri.parse(mLoadingUrl);
            String fw = uri.getQueryParameter("fw");
            String sourceId = ISchoolIntent.getModuleId(getIntent());
            if (TextUtils.isEmpty(fw) && !TextUtils.isEmpty(sourceId)) {
                // mLoadingUrl is updated in place, so cancel() later cancels the exact URL handed
                // to the loader.
                mLoadingUrl += "&fw=" + sourceId;
            }
            AspLog.w(TAG, "startLoadContent url=" + mLoadingUrl
                    + ",dontusecache=" + replaceCachedItems);
            UrlLoader loader = UrlLoader.getInstance(getContext());
            // The body from generateHttpEntity goes with each page request; without it the URL is
            // requested with no body.
            if(mEntity != null) {
                loader.loadUrl(mLoadingUrl, mEntity, getMakeHttpHead(), dataParser, replaceCachedItems);
            } else {
                loader.loadUrl(mLoadingUrl, (String) null, getMakeHttpHead(), dataParser, replaceCachedItems);
            }
        } else { // 通过指定URL加载
            // Replace mode reloads the content URL, arms no timeout, and leaves mLoadingUrl
            // unchanged.
            String loadingUrl = mContentUrl;
            AspLog.w(TAG, "startLoadContent url=" + loadingUrl
                    + ",dontusecache=" + replaceCachedItems);
            //添加频道适配
            Uri uri = Uri.parse(loadingUrl);
            String fw = uri.getQueryParameter("fw");
            String sourceId = ISchoolIntent.getModuleId(getIntent());
            if (TextUtils.isEmpty(fw) && !TextUtils.isEmpty(sourceId)) {
                loadingUrl += "&fw=" + sourceId;
            }
            UrlLoader loader = UrlLoader.getInstance(getContext());
            if(mEntity != null) {
                loader.loadUrl(loadingUrl, mEntity, getMakeHttpHead(), dataParser, replaceCachedItems);
            } else {
                loader.loadUrl(loadingUrl, (String) null, getMakeHttpHead(), dataParser, replaceCachedItems);
            }
        }
    }

    private void startLoadContentFromUrl() {
        startLoadContentFromUrl(false);
    }

    private void startLoadContentFromUrl(boolean replaceCachedItems) {
        startLoadContentFromUrl(null, replaceCachedItems);
    }

    private void startLoadContentFromLoader() {
        startLoadContentFromLoaderWithCheck();
    }

    /**
     * Restarts the loader: a missing loader is rebuilt; an existing one shows the header spinner
     * and is cancelled before starting again.
     */
    private void startLoadContentFromLoaderWithCheck() {
        if (mListDataLoader == null) { //如果销毁了则重建
            mListDataLoader = createListDataLoader();
        } else {
            showRootDynloadingIndicator();
            mListDataLoader.cancel(); //先取消再重新加载
        }

        if (!mFactoryOnCreatedCalled) {
            mListDataLoader.onActivityCreate(null);
            mFactoryOnCreatedCalled = true;
        }
        mLoading = true;//标记已下载
        AspLog.w(TAG, "startLoadContentFromLoader stack=");
        mHandler.removeMessages(MAX_LOAD_TIMEOUT);
        mHandler.obtainMessage(MAX_LOAD_TIMEOUT).sendToTarget();
        // Results come back through mListItemListener as MSG_LISTDATA_READY.
        mListDataLoader.startLoader();
    }

    @Override
    public void cancel() {
        // Only a running page load is stopped: the footer spinner hides, the timeout is dropped,
        // the parser and the URL request (or the loader) are cancelled, and mLoading is cleared.
        if (mLoading) {
            AspLog.v(TAG, "cancel loading");
            hideDynloadingIndicator();
            mHandler.removeMessages(MSG_LOAD_NEXT);
            mHandler.removeMessages(MSG_LOAD_FIRST);
            if (mDataParser != null) {
                mDataParser.cancel();
            }

            if (mDataFromType != DATA_FROM_LOADER) {
                // The request is cancelled by URL, so this matches only if mLoadingUrl is the URL
                // passed to loadUrl.
                UrlLoader.getInstance(getContext()).cancel(mLoadingUrl);
            } else {
                if (mListDataLoader != null) {
                    mListDataLoader.cancel();
                }
            }
            mLoading = false;
        }
        // A background replace parser is cancelled even when no page load runs.
        if (mReplaceDataParser != null) {
            mReplaceDataParser.cancel();
            mReplaceDataParser = null;
        }
    }

    /**
     * Shows the header spinner used while a previous page loads or the loader restarts; it does
     * nothing until an adapter and list exist.
     */
    public void showRootDynloadingIndicator() {
        if (mListAdapter == null || mListView == null) {
            return;
        }
        if (!isUIThread()) {
            // A pending hide is removed first, so an older message does not undo this show.
            mHandler.removeMessages(MSG_HIDE_ROOTDYNLOADING);
            mHandler.obtainMessage(MSG_SHOW_ROOTDYNLOADING).sendToTarget();
            return;
        }
        if (!(mListView instanceof GridView)) {
            // For a ListView the spinner is inflated once and given to the adapter as its header;
            // later calls only make it visible again.
            if (mRootDynLoadingIndicatorView == null) {
                mRootDynLoadingIndicatorView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dyn, null);
                mListAdapter.setHeaderView(mRootDynLoadingIndicatorView);
            } else {
                mListAdapter.setHeaderViewVisible(View.VISIBLE);
            }
        } else {
            if (mHeaderContainer != null) {
                if (mRootDynLoadingIndicatorView == null) {
                    mRootDynLoadingIndicatorView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dyn, null);
                }
                // The view is attached only while detached, so repeated shows do not add it twice.
                if (mRootDynLoadingIndicatorView.getParent() == null) {
                    mHeaderContainer.removeAllViews();
                    mHeaderContainer.addView(mRootDynLoadingIndicatorView);
                }
                mHeaderContainer.setVisibility(View.VISIBLE);
            }
        }
        // Starts the MIN_DYNLOADING_TIME clock, which the footer spinner shares.
        mShowDynloadingStartTime = System.currentTimeMillis();
    }

    public void hideRootDynloadingIndicator() {
        // Nothing to hide before the spinner has been shown once.
        if (mListAdapter == null || mRootDynLoadingIndicatorView == null) {
            return;
        }
        if (!isUIThread()) {
            mHandler.removeMessages(MSG_SHOW_ROOTDYNLOADING);
            Message msg = mHandler.obtainMessage(MSG_HIDE_ROOTDYNLOADING);
            // The handler ignores arg1 for this message.
            msg.arg1 = 1;
            msg.sendToTarget();
            return;
        }
        if (!(mListView instanceof GridView)) {
            mListAdapter.setHeaderViewVisible(View.GONE);
        } else {
            if (mHeaderContainer != null) {
                mHeaderContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Footer counterpart of showRootDynloadingIndicator, shown while the next page loads.
     */
    private void showDynloadingIndicator() {
        if (mListAdapter == null || mListView == null) {
            return;
        }
        if (!isUIThread()) {
            mHandler.removeMessages(MSG_HIDE_DYNLOADING);
            mHandler.obtainMessage(MSG_SHOW_DYNLOADING).sendToTarget();
            return;
        }
        if (!(mListView instanceof GridView)) {
            if (mDynLoadingIndicatorView == null) {
                mDynLoadingIndicatorView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dyn, null);
                mListAdapter.setFooterView(mDynLoadingIndicatorView);
            } else {
                mListAdapter.setFooterViewVisible(View.VISIBLE);
            }
        } else {
            if (mFooterContainer != null) {
                if (mDynLoadingIndicatorView == null) {
                    mDynLoadingIndicatorView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dyn, null);
                }
                if (mDynLoadingIndicatorView.getParent() == null) {
                    mFooterContainer.removeAllViews();
                    mFooterContainer.addView(mDynLoadingIndicatorView);
                }
                mFooterContainer.setVisibility(View.VISIBLE);
            }
        }
        mShowDynloadingStartTime = System.currentTimeMillis();
    }

    public void hideDynloadingIndicator() {
        // Passes true, which hides the spinner at once.
        hideDynloadingIndicator(true);
    }

    /**
     * With useAtLeastTime false the footer stays until MIN_DYNLOADING_TIME has passed since it was
     * shown; with true it hides at once. Example: shown 1200 ms ago with false, the hide is
     * reposted after 1800 ms and then runs.
     */
    private void hideDynloadingIndicator(boolean useAtLeastTime) {
        if (mListAdapter == null || mDynLoadingIndicatorView == null) {
            return;
        }
        if (!isUIThread()) {
            mHandler.removeMessages(MSG_SHOW_DYNLOADING);
            Message msg = mHandler.obtainMessage(MSG_HIDE_DYNLOADING);
            // Carried in arg1, so the handler calls back with the same mode.
            msg.arg1 = useAtLeastTime ? 1 : 0;
            msg.sendToTarget();
            return;
        }
        long interval = System.currentTimeMillis() - mShowDynloadingStartTime;
        // interval > 0 guards against a clock that did not advance or went back; the spinner then
        // hides at once.
        if (!useAtLeastTime && interval < MIN_DYNLOADING_TIME && interval > 0) {
            mHandler.removeMessages(MSG_SHOW_DYNLOADING);
            Message msg = mHandler.obtainMessage(MSG_HIDE_DYNLOADING);
            // The delayed message has arg1 0, so it returns here with useAtLeastTime false and
            // hides once the interval is reached.
            mHandler.sendMessageDelayed(msg, MIN_DYNLOADING_TIME - interval);
            AspLog.w(TAG, "hideDynloadingIndicator will be executed again after "
                    + (MIN_DYNLOADING_TIME - interval) + "ms");
            return;
        }
        if (!(mListView instanceof GridView)) {
            mListAdapter.setFooterViewVisible(View.GONE);
        } else {
            if (mFooterContainer != null) {
                mFooterContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts a parsed page into the adapter and updates the page counters. A replace result swaps
     * cached rows, page 0 starts a new first page, and later pages append or prepend according to
     * mDynLoadType.
     */
    private void bindDataList(List<AbstractListItemData> dataList,
                              boolean fromCache, boolean replaceCachedItems) {
        AspLog.i(TAG, "bindDataList replaceCachedItems=" + replaceCachedItems);
        boolean firstPageRow = false;
        PageInfo pageInfo = null;
        if (replaceCachedItems) {
            // Only the first snapshot is replaced, once; clearing mCachedItems turns later replace
            // results into no-ops.
            if (mListAdapter != null && mCachedItems != null) {
                mListAdapter.replaceWith(mCachedItems, dataList); //替换掉相同内容项目
                mCachedItems = null;
            }
            hideErrorMsg();
            hideLoadingIndicator();
            hideDynloadingIndicator();
            // Page counters and mFirstPage stay as they were for a replace.
            return;
        }
        // Page 0 means nothing has been bound since creation, emptyListView or a refresh.
        if (mCurrentPageNo == 0) {
            //第一页
            firstPageRow = true;
            if (mListDataFactory != null || mListDataLoader != null) {
                if (mListDataFactory != null) {
                    pageInfo = mListDataFactory.getPageInfo();
                } else {
                    pageInfo = mListDataLoader.getPageInfo();
                }
                if (pageInfo != null) {
                    // The counters start at the page the factory reports, so a list may begin
                    // mid-way. Example: curPage 3 sets both to 3, which allows previous-page loads
                    // of 2 and then 1.
                    mCurrentPageNo = pageInfo.curPage;
                    mCurrentFirstPageNo = pageInfo.curPage;
                } else {
                    mCurrentPageNo = 1;
                    mCurrentFirstPageNo = 1;
                }
            } else {
                mCurrentPageNo = 1;
                mCurrentFirstPageNo = 1;
            }
            // An existing adapter, for example after a refresh, gets the rows flagged as a first
            // page; a missing adapter is created below instead.
            if (mListAdapter != null) {
                mListAdapter.addDataList(dataList, firstPageRow);
                mListAdapter.notifyDataSetChanged();
            }
        }
        if (mListAdapter == null) {
            // Snapshot of the first list for a later replaceWith; the CopyOnWriteArrayList is
            // separate from the list the adapter holds.
            mCachedItems = new CopyOnWriteArrayList<>(dataList);
            int vtCount = -1;
            if (mListDataFactory != null) {
                vtCount = mListDataFactory.getSupportedViewTypeCount();
            } else if (mListDataLoader != null) {
                vtCount = mListDataLoader.getSupportedViewTypeCount();
            }
            // The adapter takes dataList itself; the view type count is set only when the factory
            // or loader reports a positive one.
            mListAdapter = new MMListAdapter<AbstractListItemData>(dataList);
            if(mListViewRecycler != null) {
                mListAdapter.setListViewRecycler(mListViewRecycler);
            }
            if (vtCount > 0) {
                mListAdapter.setViewTypeCount(vtCount);
            }
            setListAdapter(mListAdapter);
        } else if (!firstPageRow) {
            if (mDynLoadType == DYNLOAD_TYPE_NEXT) {
                mCurrentPageNo++;
                mListAdapter.addDataList(dataList, firstPageRow);
            } else {
                // A prepended page lowers the first page number and goes in at position 0.
                // Example: a first page of 3 becomes 2.
                mCurrentFirstPageNo--;
                mListAdapter.addItem(dataList, 0);
            }
            mListAdapter.notifyDataSetChanged();
        }
        hideErrorMsg();
        hideLoadingIndicator();
        hideDynloadingIndicator();
        hideRootDynloadingIndicator();
        // After the first pages, a check is scheduled for whether the rows fill the screen; if
        // they do not, it loads another page.
        if (mCurrentPageNo < 2) { //只检查前两页,防止出现空白的列表
            mHandler.removeMessages(MSG_CHECK_IFLOAD_NEXTPAGE);
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_IFLOAD_NEXTPAGE, 500);
        }
        // After prepending, selecting the count of new rows keeps the previous top row in place.
        // Example: with 20 rows prepended, selection 20 is the old first row.
        if (mDynLoadType == DYNLOAD_TYPE_PRE) {
            //重新定位原来的View
            scrollToSelection(dataList.size());
        }
        // One-shot scroll to the last row, as requested through mAutoScrollBottom.
        if (mAutoScrollBottom) {
            mAutoScrollBottom = false;
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * 清空列表
     */
    public void emptyListView() {
        // Off the UI thread the reset is posted as MSG_EMPTY_LISTVIEW.
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_EMPTY_LISTVIEW, null).sendToTarget();
        } else {
            // The counters return to the before-first-page state, so the next bind creates a new
            // adapter and first page.
            mCurrentPageNo = 0;
            mFirstPage = null;
            if (mListAdapter != null) {
                mListAdapter.clearDataList();
                mListAdapter = null;
            }
            if (mListView != null) {
                // Images in the current rows are recycled before the adapter is detached.
                IschoolUtil.recycleAllImageView(mListView);
                setListAdapter(null);
            }
        }
    }

    /**
     * 添加列表
     *
     * @param dataList   列表项
     * @param globalView 是否为全局的
     */
    public void addListView(List<AbstractListItemData> dataList, boolean globalView) {
        // globalView true replaces the current content: rows are cleared, then the list binds like
        // a loaded page.
        if (isUIThread()) {
            if (globalView && mListAdapter != null) { //如果为全局的则清除原来的内容
                mListAdapter.clearDataList();
            }
            bindDataList(dataList, false, false);
        } else {
            Message msg = mHandler.obtainMessage(MSG_ADD_LISTVIEW, dataList);
            // arg1 1 stands for globalView true when the handler replays the call.
            msg.arg1 = globalView ? 1 : 0;
            msg.sendToTarget();
        }
    }

    /**
     * 添加列表项目
     *
     * @param listItem 列表项目
     * @param position 位置
     */
    public void addListItem(AbstractListItemData listItem, int position) {
        // Off the UI thread the item and its position travel in the message, and the handler calls
        // back in.
        if (!isUIThread()) {
            Message msg = mHandler.obtainMessage(MSG_ADD_LISTITEM, listItem);
            msg.arg1 = position;
            msg.sendToTarget();
        } else {
            // With no adapter yet, the item becomes a one-row first page, which also sets the page
            // counters.
            if(mListAdapter == null) {
                List<AbstractListItemData> itemList = new ArrayList<>();
                itemList.add(listItem);
                bindDataList(itemList, true, false);
            } else {
                mListAdapter.addItem(listItem, position);
                mListAdapter.notifyDataSetChanged();
                if (mAutoScrollBottom) {
                    mAutoScrollBottom = false;
                    int count = mListView.getCount();
                    mListView.setSelection(count - 1);
                }
            }
        }
    }

    /**
     * 添加列表项目
     *
     * @param listItems 列表项目
     * @param position  位置
     */
    public void addListItem(List<AbstractListItemData> listItems, int position) {
        if (!isUIThread()) {
            Message msg = mHandler.obtainMessage(MSG_ADD_LISTITEMS, listItems);
            msg.arg1 = position;
            msg.sendToTarget();
        } else {
            // As in the single-item version, a missing adapter turns the items into a first page.
            if(mListAdapter == null) {
                bindDataList(listItems, true, false);
            } else {
                mListAdapter.addItem(listItems, position);
                mListAdapter.notifyDataSetChanged();
                if (mAutoScrollBottom) {
                    mAutoScrollBottom = false;
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
        }
    }

    /**
     * 删除列表项目
     *
     * @param listItem 列表项目
     */
    public void removeListItem(AbstractListItemData listItem) {
        if (!isUIThread()) {
            Message msg = mHandler.obtainMessage(MSG_DEL_LISTITEM, listItem);
            msg.sendToTarget();
        } else if(mListAdapter != null) {
            // The list is redrawn only when the count changed, so an absent item causes no work.
            int oldCount = mListAdapter.getCount();
            mListAdapter.removeItem(listItem);
            if(oldCount != mListAdapter.getCount()) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除列表项目
     * @param position 开始位置
     * @param number 需要删除的数量
     */
    public void removeListItem(final int position, final int number) {
        // Off the UI thread the call reruns on the activity's UI thread.
        if (!isUIThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeListItem(position, number);
                }
            });
        } else if(mListAdapter != null) {
            int oldCount = mListAdapter.getCount();
            List<AbstractListItemData> delItems = new ArrayList<>();
            // Collects number items starting at position; the whole range must lie inside the
            // adapter. Example: position 3 with number 2 removes items 3 and 4.
            for(int i = position;i < position + number;i++) {
                delItems.add((AbstractListItemData) mListAdapter.getItem(i));
            }
            mListAdapter.removeItem(delItems);
            if(oldCount != mListAdapter.getCount()) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Finds the item by reference (==), not by equals; -1 when it is absent, the adapter is empty,
     * or there is no adapter.
     */
    public int indexOfListItem(AbstractListItemData listItem) {
        if (mListAdapter != null) {
            int len = mListAdapter.getCount();
            if (len == 0) {
                return -1;
            }
            for (int i = 0; i < len; i++) {
                if (mListAdapter.getItem(i) == listItem) {
                    return i;
                }
            }

        }
        return -1;
    }

    /**
     * Runs notifyDataSetChanged on the UI thread for the current adapter, if it is a BaseAdapter.
     */
    public void notifyDataSetChanged() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = getListAdapter();
                if (adapter != null && adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        };
        if (!isUIThread()) {
            getActivity().runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Redraws one row in place through the item's updateView instead of rebinding the whole list.
     */
    public void notifyDataChanged(final int itemPosition) {
        if (!isUIThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged(itemPosition);
                }
            });
            return;
        }
        ListAdapter adapter = getListAdapter();
        if(adapter == null || itemPosition < 0) {
            return;
        }
        AbsListView listView = getAbsListView();
        int firstPosition = listView.getFirstVisiblePosition(); //起始位置
        int lastPosition = listView.getLastVisiblePosition(); //结束位置
        // Off-screen rows are skipped, since their views are rebuilt when scrolled in;
        // mAutoScrollBottom turns this filter off.
        if(!mAutoScrollBottom && (itemPosition < firstPosition || itemPosition > lastPosition)) { //不在可视范围则不需要更新
            return; // 底部自动滚动不过滤可视范围
        }
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        if(itemPosition >= baseAdapter.getCount()) {
            return;
        }
        // Child views are indexed from the first visible position. Example: first visible 10 and
        // item 13 give child 3.
        int visiblePos = itemPosition - firstPosition;
        if(visiblePos >= listView.getChildCount() || visiblePos < 0) {
            return;
        }
        // Failures in updateView are logged and swallowed.
        try {
            Object itemObj = baseAdapter.getItem(itemPosition);
            if(itemObj instanceof AbstractListItemData) {
                View itemView = listView.getChildAt(visiblePos);

                ((AbstractListItemData) itemObj).updateView(itemView, itemPosition, listView);
            }
        } catch(Exception e) {
            AspLog.e(TAG,"notifyDataChanged error reason="+e);
        }
    }

    /**
     * Looks the item up by reference; if it is absent, -1 makes the positional overload return
     * without work.
     */
    public void notifyDataChanged(final AbstractListItemData listItem) {
        if (!isUIThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged(listItem);
                }
            });
            return;
        }
        ListAdapter adapter = getListAdapter();
        if (adapter == null || listItem == null) {
            return;
        }
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        int count = baseAdapter.getCount();
        int itemPosition = -1;
        for (int i = 0; i < count; i++) {
            Object itemObj = baseAdapter.getItem(i);
            if (itemObj == listItem) {
                itemPosition = i;
                break;
            }
        }
        notifyDataChanged(itemPosition);
    }

    /**
     * True only when the item is in the adapter and its position lies within the visible range;
     * the lookup is by reference.
     */
    public boolean isInViewPort(AbstractListItemData listItem) {
        ListAdapter adapter = getListAdapter();
        if (adapter == null || listItem == null) {
            return false;
        }
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        int count = baseAdapter.getCount();
        int itemPosition = -1;
        for (int i = 0; i < count; i++) {
            Object itemObj = baseAdapter.getItem(i);
            if (itemObj == listItem) {
                itemPosition = i;
                break;
            }
        }
        if(itemPosition < 0) {
            return false;
        }
        AbsListView listView = getAbsListView();
        int firstPosition = listView.getFirstVisiblePosition(); //起始位置
        int lastPosition = listView.getLastVisiblePosition(); //结束位置
        if(itemPosition < firstPosition || itemPosition > lastPosition) { //不在可视范围
            return false;
        }
        return true;
    }

    /**
     * Returns the number of the last appended page, not how many pages were loaded. Example: a
     * list starting at page 3 with one page appended returns 4.
     */
    public int getPageCount() {
        return mCurrentPageNo;
    }

    /**
     * Clears pending timeouts, results, spinner toggles and empty or add-list requests; refresh,
     * item add or remove, and next-page check messages stay queued.
     */
    private void removeMessages() {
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
     * Off the UI thread it goes straight to the base class. On it, the loader (for loader sources)
     * or the factory may show its own error, and the base error view appears only if they return
     * false.
     */
    protected void showErrorMsgAndRefresh(String errorMsg,
                                          int failType) {
        if (!isUIThread()) {
            super.showErrorMsgAndRefresh(errorMsg, failType);
            return;
        }
        boolean notifyOnFailHandled = false;
        if (mDataFromType == DATA_FROM_LOADER && mListDataLoader != null) {
            notifyOnFailHandled = mListDataLoader.showErrorMsg(errorMsg, failType);
        } else if (mListDataFactory != null) {
            notifyOnFailHandled = mListDataFactory.showErrorMsg(errorMsg, failType);
        }
        if (!notifyOnFailHandled) {//数据工厂或加载器未处理错误显示
            super.showErrorMsgAndRefresh(errorMsg, failType);
        }
    }

    public void setMakeHttpHead(IMakeHttpHead httpHead) {
        mMakeHttpHead = httpHead;
    }

    /**
     * Built lazily from the login token current at first use and then reused; setMakeHttpHead
     * replaces it.
     */
    public IMakeHttpHead getMakeHttpHead() {
        if (mMakeHttpHead == null) {
            AspLog.w(TAG, "getMakeHttpHead url=" + mLoadingUrl);
            mMakeHttpHead = new MakeHttpHead(getContext(),
                    LoginHelper.getInstance(getActivity()).getTokenInfo());
        }
        return mMakeHttpHead;
    }

    /**
     * 设置加载的指示符的显示充满类型
     *
     * @param fillType
     * @see ListBrowserFragment#FILL_TYPE_CONTENT
     * @see ListBrowserFragment#FILL_TYPE_PARENT
     * @see ListBrowserFragment#getIndicatorLoadingViewFillType()
     */
    public void setIndicatorLoadingViewFillType(int fillType) {
        // Read whenever an indicator is shown or hidden; change it only while none is shown,
        // because hideLoadingIndicator removes the in-place view only while the type is still
        // FILL_TYPE_CONTENT.
        mLoadingIndViewFillType = fillType;
    }

    /**
     * 获取加载的指示符的显示充满类型
     *
     * @return
     * @see ListBrowserFragment#FILL_TYPE_CONTENT
     * @see ListBrowserFragment#FILL_TYPE_PARENT
     * @see ListBrowserFragment#setIndicatorLoadingViewFillType(int)
     */
    public int getIndicatorLoadingViewFillType() {
        return mLoadingIndViewFillType;
    }

    /**
     * 设置错误信息显示类型
     *
     * @param fillType
     * @see ListBrowserFragment#FILL_TYPE_CONTENT
     * @see ListBrowserFragment#FILL_TYPE_PARENT
     * @see ListBrowserFragment#getErrorViewFillType()
     */
    public void setErrorViewFillType(int fillType) {
        // Same rule as the loading fill type: hideErrorMsg removes the in-place error view only
        // while the type is still FILL_TYPE_CONTENT.
        mErrorViewFillType = fillType;
    }

    /**
     * 获取错误信息显示类型
     *
     * @return
     * @see ListBrowserFragment#FILL_TYPE_CONTENT
     * @see ListBrowserFragment#FILL_TYPE_PARENT
     * @see ListBrowserFragment#setErrorViewFillType(int)
     */
    public int getErrorViewFillType() {
        return mErrorViewFillType;
    }

    /**
     * Detaches a view from a ViewGroup parent so it can be added elsewhere; addView refuses a
     * child that already has a parent.
     */
    void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(view);
        }
    }

    @Override
    public void showLoadingIndicator() {
        AspLog.i(TAG, "showLoadingIndicator url=" + mContentUrl);
        if (mLoadingIndViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
            ensureLoadingIndicatorView();
            mLoadingIndicatorView = getLoadingIndicatorView();
            removeFromParent(mLoadingIndicatorView);
            AbsListView listView = getAbsListView();
            ViewGroup parentView = (ViewGroup) listView.getParent();
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            int index = parentView.indexOfChild(listView);
            listView.setVisibility(View.GONE);//只隐藏
            parentView.addView(mLoadingIndicatorView, index, lp);
        } else {
            super.showLoadingIndicator();
        }
    }

    @Override
    public void hideLoadingIndicator() {
        AspLog.i(TAG, "hideLoadingIndicator url=" + mContentUrl);
        // The base hide runs in every case; then the in-place indicator is removed and the list is
        // shown again.
        super.hideLoadingIndicator();
        if (mLoadingIndicatorView != null &&
                mLoadingIndViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
            AbsListView listView = getAbsListView();
            removeFromParent(mLoadingIndicatorView);
            mLoadingIndicatorView = null;
            listView.setVisibility(View.VISIBLE);//只显示
        }
    }

    @Override
    public boolean loadingIndicatorIsShown() {
        // In content mode the indicator counts as shown only while its view exists and is
        // attached.
        if (mLoadingIndViewFillType != FILL_TYPE_CONTENT) {
            return super.loadingIndicatorIsShown();
        }
        if (mLoadingIndicatorView == null || mLoadingIndicatorView.getParent() == null) {
            return false;
        }
        return true;
    }

    @Override
    public void showErrorMsg(AbstractListItemData errorListItem,
                             ViewGroup.LayoutParams lp) {
        // In content mode on the UI thread, any previous error view is replaced by the view of
        // errorListItem at the list's position, full width and wrap height by default; otherwise
        // the base class shows it.
        if (mErrorViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
            if (mErrorMsgView != null) {
                removeFromParent(mErrorMsgView);
            }
            mErrorMsgView = errorListItem.getView(0, null);
            AbsListView listView = getAbsListView();
            ViewGroup parentView = (ViewGroup) listView.getParent();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            int index = parentView.indexOfChild(listView);
            listView.setVisibility(View.GONE);//只隐藏
            parentView.addView(mErrorMsgView, index, lp);
        } else {
            super.showErrorMsg(errorListItem, lp);
        }
    }

    @Override
    public void showErrorMsg(String errorMsg, int failType, boolean showRefresh) {
        // As above, but the view comes from ErrorViewBuild and takes the list's own layout params.
        if (mErrorViewFillType == FILL_TYPE_CONTENT && isUIThread()) {
            if (mErrorMsgView != null) {
                removeFromParent(mErrorMsgView);
            }
            mErrorMsgView = ErrorViewBuild.buildErrorView(getActivity(),
                    errorMsg, failType, showRefresh);
            AbsListView listView = getAbsListView();
            ViewGroup parentView = (ViewGroup) listView.getParent();
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            int index = parentView.indexOfChild(listView);
            listView.setVisibility(View.GONE);//只隐藏
            parentView.addView(mErrorMsgView, index, lp);
        } else {
            super.showErrorMsg(errorMsg, failType, showRefresh);
        }
    }

    @Override
    public void hideErrorMsg() {
        // The base hide runs first; then an in-place error view is removed and the list shown.
        super.hideErrorMsg();
        if (mErrorMsgView != null && mErrorViewFillType == FILL_TYPE_CONTENT &&
                isUIThread()) {
            AbsListView listView = getAbsListView();
            removeFromParent(mErrorMsgView);
            mErrorMsgView = null;
            listView.setVisibility(View.VISIBLE);//只显示
        }
    }

    private boolean tryLoadPrePageContent() {
        // A previous page is requested only when idle, with first-page info known and a first
        // loaded page above 1. Example: a first loaded page of 3 allows a load; 1 does not. Only
        // loader and URL sources start a request.
        boolean shouldLoadPrePage = !mLoading && mFirstPage != null &&
                mCurrentFirstPageNo > 1;
        if (shouldLoadPrePage) {
            mDynLoadType = DYNLOAD_TYPE_PRE;
            switch (mDataFromType) {
                case DATA_FROM_LOADER:
                    startLoadContentFromLoader();
                    break;
                case DATA_FROM_URL:
                    startLoadContentFromUrl();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * 尝试加载下一页面内容
     */
    public boolean tryLoadNextPageContent() {
        // Decides whether another page exists and fetches it through the URL path; the
        // rows-per-page and page-total values feed only the log line.
        int lastFirstPostion = mListView.getLastVisiblePosition();
        int listSize = 0;
        int LINE_MAX_USERS = 8;
        int TOTALPAGE = 1;
        if (mListAdapter != null) {
            listSize = mListAdapter.getCount();
        }
        if (mFirstPage != null && mFirstPage.totalRows > 0 && mFirstPage.totalPage > 0) {
            // Rows per page from the totals, raised to at least 8. Example: 95 rows over 5 pages
            // give 19; 20 rows over 5 pages give 4, which becomes 8.
            LINE_MAX_USERS = mFirstPage.totalRows / mFirstPage.totalPage;
            TOTALPAGE = mFirstPage.totalPage;
        }
        if (LINE_MAX_USERS < 8) {
            LINE_MAX_USERS = 8;
        }
        int leftCount = listSize - lastFirstPostion;
        // The next page is allowed only when idle, with first-page info known, the next number
        // within totalPage, and a content URL set. Example: page 4 of 5 allows page 5; page 5 of 5
        // stops.
        boolean loadNext = !mLoading && mFirstPage != null && mCurrentPageNo + 1 <= mFirstPage.totalPage
                && !TextUtils.isEmpty(mContentUrl);
        if (AspLog.isPrintLog && loadNext) {
            AspLog.i(TAG, "tryLoadNextPageContent loadnext=" + loadNext
                    + ",leftCount=" + leftCount + ",rowperpage=" + LINE_MAX_USERS
                    + ",TOTALPAGE=" + TOTALPAGE + ",ItemCount=" + listSize);
        }
        if (loadNext) {
            // Drops the pending fill-screen check, since this load covers it.
            mHandler.removeMessages(MSG_CHECK_IFLOAD_NEXTPAGE);
            mDynLoadType = DYNLOAD_TYPE_NEXT;
            startLoadContentFromUrl();
            return true;
        }
        return false;
    }

    /**
     * Builds a row view ahead of display and stores it in the recycler unless one exists for that
     * item and position; expects a recycler to be configured.
     */
    private void preLoadListItem(AbstractListItemData listItem, int position) {
        if(listItem == null) {
            return;
        }
        AspLog.i(TAG, "preLoadListItem item=" + listItem.getClass().getSimpleName()
                +",position="+position
        );
        if(mListViewRecycler.getScrapView(listItem, position) == null) {
            View convertView = listItem.getView(position, mListView);
            mListViewRecycler.addScrapView(listItem,convertView, position);
        }
    }

    /**
     * Instantiates the named recycler with a (Fragment) constructor; an empty name, a null result
     * or a wrong type give null.
     */
    private AbstractListViewRecycler createListViewRecycler(String recyclerClassName) {
        if(TextUtils.isEmpty(recyclerClassName)) {
            return null;
        }
        Object recycler = ReflectHelper.newInstance(recyclerClassName,new Class[]{Fragment.class},
                new Object[]{this});
        if(recycler == null || !(recycler instanceof AbstractListViewRecycler)) {
            return null;
        }
        return (AbstractListViewRecycler) recycler;
    }

    public AbstractListViewRecycler getListViewRecycler() {
        return mListViewRecycler;
    }

    public void scrollToSelection(final int selection) {
        if (isUIThread()) {
            // On other threads the call is rerun on the activity's UI thread.
            mListView.setSelection(selection);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToSelection(selection);
                }
            });
        }
    }

    public void scrollToBottom() {
        if (isUIThread()) {
            // Uses the list view's own adapter count, which for a ListView with headers or footers
            // includes them, so the selection is the final row.
            mListView.setSelection(mListView.getAdapter().getCount() - 1);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            });
        }
    }

    /**
     * True when the last visible position reaches the final position, counting ListView headers
     * and footers. Example: 18 items with one header and one footer, last visible 19, gives true.
     */
    public boolean isListViewReachBottomEdge() {
        mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        ListAdapter adapter = getListAdapter();
        int divy = adapter != null ? (adapter.getCount()) : 0;
        if (mListView instanceof ListView) {
            ListView listView = (ListView) mListView;
            divy = divy + listView.getHeaderViewsCount() + listView.getFooterViewsCount();
        }
        return last >= (divy - 1);
    }

    /**
     * True only when position 0 is first visible and its top edge sits at 0; a list with no child
     * views counts as at the top.
     */
    public boolean isListViewReachTopEdge() {
        final int first = mListView.getFirstVisiblePosition();
        return first == 0 && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() == 0);
    }

    public AbstractListDataFactory getDataFactory() {
        return mListDataFactory;
    }

    public AsyncListDataLoader getDataLoader() {
        return mListDataLoader;
    }

    /**
     * The outer listener gets onScroll after the factory or loader and onScrollStateChanged before
     * them.
     */
    public void setOutterOnScrollListener(AbsListView.OnScrollListener outerOnScrollListener) {
        mOutterOnScrollListener = outerOnScrollListener;
    }

    @Override
    public void onClick(View v) {
    }

    public void initShareBtn() {
        if (!TextUtils.isEmpty(mShareUrl)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Created on the UI thread in onActivityCreated; it runs posted messages there, including
     * replays of calls made on other threads.
     */
    private final class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FIRST:
                case MSG_LOAD_NEXT:
                    // cancel() clears mLoading, so scrolling or a refresh can try again.
                    cancel();
                    AspLog.w(ListBrowserFragment.this.TAG, "loading timeout message=" + msg.what
                            + ",pageno=" + mCurrentPageNo);
                    hideLoadingIndicator();
                    hideDynloadingIndicator();
                    hideRootDynloadingIndicator();
                    // Only a first-page timeout shows the error view with a refresh button (code
                    // -103); a later-page timeout just hides the spinners.
                    if (mCurrentPageNo == 0) { //第一页下载错误，可以重新启动下载
                        showErrorMsgAndRefresh("当前网络状况不佳，请稍后重试", -103);
                    }
                    // The toast appears for first-page timeouts while the fragment is visible.
                    if(isVisible() && msg.what != MSG_LOAD_NEXT) {
                        ToastManager.showCommonToast(getContext(),
                                "抱歉！获取页面超时", Toast.LENGTH_SHORT);
                    }
                    break;
                case MSG_LISTDATA_READY: {
                    // Missing flags default to false; PARAM_FACTORY is absent for memory loads, so
                    // page info is not read then.
                    Map<String, Object> maps = (Map<String, Object>) msg.obj;
                    List<AbstractListItemData> dataList = (List<AbstractListItemData>) maps.get(PARAM_LIST);
                    Object objVal = maps.get(PARAM_FROMCACHE);
                    boolean fromCachedItems = objVal != null ? (Boolean) objVal : false;
                    objVal = maps.get(PARAM_REPLACE_CACHEITEMS);
                    boolean replaceCachedItems = objVal != null ? (Boolean) objVal : false;
                    AbstractListDataFactory factory = (AbstractListDataFactory) maps.get(PARAM_FACTORY);
                    String errorMsg = (String) maps.get(PARAM_REASON);
                    if (!replaceCachedItems) {
                        if (dataList != null) {
                            // Drops the timeout for the request this result answers: the
                            // first-page timeout while no page is bound, otherwise the next-page
                            // one.
                            mHandler.removeMessages(mCurrentPageNo <= 0 ? MSG_LOAD_FIRST : MSG_LOAD_NEXT);
                            PageInfo pageInfo = null;
                            // Page info is read before binding; bindDataList also reads it for the
                            // first page numbers.
                            if (factory != null) {
                                pageInfo = factory.getPageInfo();
                            }
                            bindDataList(dataList, fromCachedItems, replaceCachedItems);
                            if (factory != null) {
                                // Only the first result sets mFirstPage, until emptyListView or a
                                // refresh clears it.
                                if (mFirstPage == null) {
                                    mFirstPage = pageInfo;
                                }
                                boolean canReplaceCache = false;
                                if (factory instanceof AbstractJsonListDataFactory) {
                                    canReplaceCache = ((AbstractJsonListDataFactory) factory).canReplaceCache();
                                }
                                if (mCurrentPageNo <= 1 && fromCachedItems &&
                                        !replaceCachedItems && canReplaceCache) {
                                    IschoolUtil.isHttpUrl(mLoadingUrl);
                                }
                            }
                        } else {
                            // No rows: the spinners hide, and only a first-page failure shows the
                            // error view, with code -300 when none was given; a later-page failure
                            // leaves the list as it is.
                            hideLoadingIndicator();
                            hideDynloadingIndicator();
                            Integer errorCode = (Integer) maps.get(PARAM_ERRORCODE);
                            int errCode = errorCode != null ? errorCode : -300;
                            if (mCurrentPageNo == 0) {
                                showErrorMsgAndRefresh(errorMsg, errCode);
                            }
                        }
                        // Cleared on success and failure alike, so the next scroll can start
                        // another load.
                        mDataParser = null; // 释放解析器
                        mLoading = false; //总需要设置下载完成
                        break;
                    }
                    // Replace results bind over the cached rows and then take the fresh page info.
                    if (dataList != null) {
                        PageInfo pageInfo = null;
                        if (factory != null) {
                            pageInfo = factory.getPageInfo();
                        }
                        bindDataList(dataList, fromCachedItems, replaceCachedItems);
                        if (pageInfo != null) {
                            // The fresh page info supersedes what the cached first page had.
                            mFirstPage = pageInfo;
                        }
                        mReplaceDataParser = null;
                    }
                    break;
                }
                case MSG_SHOW_DYNLOADING: {
                    showDynloadingIndicator();
                    break;
                }
                case MSG_HIDE_DYNLOADING: {
                    // arg1 1 hides at once; 0 honours the minimum display time.
                    hideDynloadingIndicator(msg.arg1 == 1);
                    break;
                }
                case MSG_SHOW_ROOTDYNLOADING:{
                    showRootDynloadingIndicator();
                    break;
                }
                case MSG_HIDE_ROOTDYNLOADING: {
                    hideRootDynloadingIndicator();
                    break;
                }
                case MSG_EMPTY_LISTVIEW: {
                    emptyListView();
                    break;
                }
                case MSG_ADD_LISTVIEW: {
                    List<AbstractListItemData> dataList = (List<AbstractListItemData>) msg.obj;
                    addListView(dataList, msg.arg1 == 1);
                    break;
                }
                case MSG_DO_REFRESH: {
                    doRefresh();
                    break;
                }
                case MSG_DO_REFRESH_BACKGROUND: {
                    doRefreshBackground();
                    break;
                }
                case MSG_CHECK_IFLOAD_NEXTPAGE: { //检查是否需要加载下一页数据
                    // The count is the list view's own, headers and footers included. Example:
                    // with 6 positions, a last visible position of 4 or 5 triggers the load.
                    int totalCount = mListView.getCount();
                    int lastVisible = mListView.getLastVisiblePosition();
                    if (lastVisible >= totalCount - 2) {
                        tryLoadNextPageContent();
                    }
                    break;
                }
                case MSG_PRE_LOAD_LISTITEM: {
                    AbstractListItemData listItem = (AbstractListItemData) msg.obj;
                    preLoadListItem(listItem, msg.arg1);
                    break;
                }
                case MSG_ADD_LISTITEM: {
                    AbstractListItemData listItem = (AbstractListItemData) msg.obj;
                    addListItem(listItem, msg.arg1);
                    break;
                }
                case MSG_ADD_LISTITEMS: {
                    addListItem((List<AbstractListItemData>)msg.obj, msg.arg1);
                    break;
                }
                case MSG_DEL_LISTITEM: { // 删除列表项目
                    AbstractListItemData listItem = (AbstractListItemData) msg.obj;
                    removeListItem(listItem);
                    break;
                }
                // Unknown message codes go to the base Handler.
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * json数据解析器
     */
    final class MyJsonDataParser extends JsonBaseParser {

        /**
         * Factory that turns this request's JSON into rows and reports errors and page info.
         */
        private AbstractJsonListDataFactory mFactory;
        /**
         * True for a background reload whose rows replace cached ones instead of adding a page.
         */
        private boolean mReplaceCachedItems;
        /**
         * Retries made so far; it survives retries because startLoadContentFromUrl is handed this
         * same parser. Setting it to MAX_FAIL_COUNT stops further retries.
         */
        private int mFailCount = 0;

        public MyJsonDataParser(AbstractJsonListDataFactory factory, boolean replaceCachedItems) {
            super(ListBrowserFragment.this);
            mFactory = factory;
            mReplaceCachedItems = replaceCachedItems;
        }

        @Override
        public void doParse(String finalUrl, Response resp, InputStream is, RequestBody requestData) {
            // The factory sees the raw response, and whether a request body was sent, before the
            // JSON is parsed.
            boolean isPostMethod = requestData != null;
            mFactory.onHttpResponse(resp, isPostMethod); // 回调http响应
            super.doParse(finalUrl, resp, is, requestData);
        }


        /**
         * Turns the JSON into rows, classifies empty or failed results, retries failed cache or
         * non-200 results, then posts MSG_LISTDATA_READY. It returns true only for a non-empty
         * result, and in page mode only on the first page.
         */
        @Override
        protected boolean parseJsonData(JsonObjectReader json, Response resp,
                                        String errorMsg, boolean fromCache) throws UniformErrorException {
            List<AbstractListItemData> dataList = null;
            boolean success = false;
            // Starts from the base parser's code; the branches below keep it when it is non-zero
            // and otherwise fall back to -300 or -301.
            int errorCode = getErrorCode();
            if (json != null) {
                try {
                    dataList = mFactory.readItems(json);
                    // The share URL is taken from each response, then initShareBtn runs.
                    mShareUrl = json.getShareUrl();
                    initShareBtn();
                    // An empty list counts as a failure here and is sorted out below.
                    success = dataList != null && dataList.size() > 0;
                    if (!success) {
                        if(!mReplaceCachedItems) {
                            ErrorInfo errorInfo = mFactory.checkErrorIfOccured();
                            if (errorInfo == null) {
                                // An empty first page with no reported error is valid: a ListView
                                // gets a NoMatchListItemData row carrying the server's message,
                                // while a GridView shows that item as the error view instead.
                                if (mCurrentPageNo == 0) {
                                    if (dataList == null) {
                                        dataList = new ArrayList<AbstractListItemData>();
                                    }
                                    if (dataList.size() == 0) {
                                        if (mListView instanceof GridView) {
                                            removeMessages();
                                            hideLoadingIndicator();
                                            showErrorMsg(new NoMatchListItemData(getContext(), json.getErrorMsg()));
                                            // Returning before the post means no
                                            // MSG_LISTDATA_READY arrives; removeMessages above has
                                            // already dropped the timeouts.
                                            return false;
                                        } else {
                                            dataList.add(new NoMatchListItemData(getContext(), json.getErrorMsg()));
                                        }
                                    }
                                } else {
                                    // An empty later page with no reported error is posted as a
                                    // failure carrying a retry message.
                                    dataList = null;
                                    errorCode = (errorCode != 0 ? errorCode : -300);
                                    errorMsg = "获取数据失败，请稍候重试";
                                }
                            } else if(errorInfo.getErrorListItemData() != null) {
                                // A factory-supplied error row becomes the error view for the
                                // first page; on later pages it ends the request as failed and
                                // blocks retries.
                                removeMessages();
                                if (mCurrentPageNo == 0) {
                                    hideLoadingIndicator();
                                    showErrorMsg(errorInfo.getErrorListItemData());
                                    return false;
                                } else { //不是第一页
                                    dataList = null;
                                    mFailCount = MAX_FAIL_COUNT; //不再重新下载
                                    errorCode = (errorCode != 0 ? errorCode : -300);
                                    errorMsg = "获取数据失败，请稍候重试";
                                }
                            } else {
                                // Other factory errors pass their own code and reason through.
                                errorCode = errorInfo.getErrorCode();
                                errorMsg = errorInfo.getReason();
                            }
                        } else {
                            // In replace mode an empty result is a failure, which leaves the
                            // cached rows in place.
                            dataList = null;
                            errorCode = (errorCode != 0 ? errorCode : -300);
                            errorMsg = "获取数据失败，请稍候重试.";
                        }
                    }
                } catch (IOException e) { // read相关函数
                    // Read errors become a failure with code -301 unless the base parser already
                    // set a code.
                    errorMsg = "获取数据失败，请稍候刷新重试";
                    dataList = null;
                    success = false;
                    errorCode = (errorCode != 0 ? errorCode : -301);
                } catch(UniformErrorException e) {
                    // UniformErrorException is passed up after clearing pending messages, so no
                    // timeout fires on top of that error handling.
                    removeMessages();
                    throw e;
                } catch (Exception e) {
                    errorMsg = "获取数据失败，请稍候刷新重试";
                    if (AspLog.isPrintLog) {
                        // The exception text is appended only while logging is on.
                        errorMsg += "," + e;
                    }
                    dataList = null;
                    success = false;
                    errorCode = (errorCode != 0 ? errorCode : -301);
                }
            }
            // A cancelled request posts nothing; it resets mRespCode and clears mLoading.
            if (mBeCancel) {
                AspLog.v(TAG, "cancel parse");
                mRespCode = 0;
                ListBrowserFragment.this.mLoading = false; //总需要设置下载完成
                return success;
            }

            // Retries up to MAX_FAIL_COUNT times when a negative error code came from the cache or
            // from a non-200 response. Example: after three failed retries the count is 3, the
            // fourth failure is posted as an error, and the count resets.
            if (!success && errorCode < 0 && mFailCount < MAX_FAIL_COUNT) {
                if (fromCache || mRespCode != 200) { //来自缓存或响应异常,则重新下载
                    ++mFailCount; // 重试加一
                    AspLog.w(TAG, "parseJsonData fail,try again.url=" + mLoadingUrl
                            + ",replacecacheditems=" + mReplaceCachedItems
                            + ",reason=" + errorMsg);
                    // mLoading is cleared first so startLoadContentFromUrl does not call cancel(),
                    // which would cancel this very parser as mDataParser.
                    if (!mReplaceCachedItems) {
                        //将原有下载数据停止,否则加载内容不会再次启动
                        ListBrowserFragment.this.mLoading = false;
                    }
                    startLoadContentFromUrl(this, mReplaceCachedItems);
                    return success;
                } else {
                    mFailCount = 0;
                }
            } else {
                mFailCount = 0;
            }
            // With a recycler, a view is prebuilt for each row, numbering positions from 0 within
            // this page; errors are only logged.
            if(dataList != null && mListViewRecycler != null) {
                try {
                    int index = 0;
                    for(AbstractListItemData item : dataList) {
                        View convertView = item.getView(index,mListView);
                        mListViewRecycler.addScrapView(item,convertView,index);
                        index ++;
                    }
                } catch (Exception e) {
                    AspLog.e(TAG,"MyJsonDataParser error occured, reason="+e);
                }
            }
            Map<String, Object> maps = new HashMap<>();
            // An empty list is sent as null, so MyHandler takes its failure path.
            maps.put(PARAM_LIST, dataList != null && dataList.size() > 0 ? dataList : null);
            maps.put(PARAM_FACTORY, mFactory);
            maps.put(PARAM_ERRORCODE, errorCode);
            if (errorMsg != null) {
                maps.put(PARAM_REASON, errorMsg);
            }
            maps.put(PARAM_FROMCACHE, fromCache);
            maps.put(PARAM_REPLACE_CACHEITEMS, mReplaceCachedItems);
            // For page loads the timeouts are removed here as well, and success is reported only
            // for the first page.
            if (!mReplaceCachedItems) {
                mHandler.removeMessages(MSG_LOAD_NEXT);
                mHandler.removeMessages(MSG_LOAD_FIRST);
                success = success && mCurrentPageNo == 0;
            }
            mHandler.obtainMessage(MSG_LISTDATA_READY, maps).sendToTarget();
            return success;
        }

        @Override
        protected Response netintercept(Response response) {
            // Both interceptors hand the response to the factory and return whatever it gives
            // back.
            return mFactory.netintercept(response);
        }

        @Override
        protected Response appintercept(Response response) {
            return mFactory.appintercept(response);
        }
    }
}
