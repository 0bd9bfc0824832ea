/*
 * Defines the Intent subclass used to move between this app's Activities, together with the shared
 * broadcast action names and extra keys. Nearly every value is handled by a pair of methods: a
 * setter writes one typed extra under a fixed key, and a static getter reads that key back from
 * any Intent, using either a caller-supplied default or a fixed one. Because the getters are
 * static, an Activity can read them from the plain Intent the platform delivered. When an instance
 * is garbage collected, finalize reads the recorded caller class name and passes itself to
 * ListBrowserActivity or ExpandableListBrowserActivity.
 */
package com.student.ischool.framework.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.util.AspLog;

/**
 * 用于所有MM内部Activity之间跳转的Intent。该Intent在外部的Intent参数解析完成后，增加了一些用于传递内部参数的定义。<br>
 * 以下常量定义不建议在其他业务模块中使用。
 * 
 */
public class MMIntent extends Intent {
    /**
     * Log tag used by finalize when it reports the recorded caller.
     */
    protected final String TAG = "MMIntent";
    /**
     * Creates an empty intent; the component, action and extras are set afterwards through the
     * inherited Intent API and the setters below.
     */
    public MMIntent() {
        super();
    }

    /**
     * Creates an explicit intent that targets cls in packageContext's package, for one screen
     * starting another.
     */
    public MMIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    /**
     * Copies o's action, data, component, flags and extras into a new MMIntent. CREATOR relies on
     * this to turn an unparceled plain Intent back into this type, and callers can use it to wrap
     * an Intent an Activity received.
     */
    public MMIntent(Intent o) {
        super(o);
    }

    /**
     * 应用程序下载进度的广播。
     */
    public static final String ACTION_PACKAGE_DOWNLOAD_PROGRESS = "com.zentezo.mm.downloadprogress";

    /**
     * 安装应用程序成功后的反馈广播。
     */
    public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    
    /**
     * 卸载应用程序后的反馈广播。
     */
    public static final String ACTION_PACKAGE_DELETE = "android.intent.action.PACKAGE_REMOVED";

    /**
     * 应用程序下载完成后的广播。
     */
    public static final String ACTION_PACKAGE_DOWNLOADED = "com.zentezo.mm.downloaded";
    
    /**
     * 下载音乐的广播。
     */
    public static final String ACTION_MUSIC_DOWNLOAD = "com.zentezo.mm.AppManager";

    /**
     * 查看第三方网页。
     */
    public static final String ACTION_THIRDPARTY_VIEW = "com.zentezo.mm.Browse";

    /**
     * 配置加载完成的广播。
     */
    public static final String ACTION_CONFIG_LOADED = "com.zentezo.mm.configloaded";

    /**
     * 有新应用可用时的广播。
     */
    public static final String ACTION_NEWAPPS_AVAILABLE = "com.zentezo.newapps.avail";

    /**
     * 广告分类加载完成时发送的广播。
     */
    public static final String ACTION_ADV_CATEGORIES_LOADED = "com.zentezo.mm.advcategoriesloaded";
    /**
     * 返回到根Activity的广播。
     */
    public static final String ACTION_BACK_TO_ROOTACTIVITY = "com.zentezo.mm.backtoroot";
    /**
     * 退出软件的请求广播。
     */
    public static final String ACTION_EXIT_APP = "com.zentezo.mm.exitapp";
    /**
     * 注销登录的广播。
     */
    public static final String ACTION_LOGOUT = "com.zentezo.mm.Logout";
    /**
     * 系统关机的广播。
     */
    public static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
    /**
     * 结束Activity的广播。
     */
    public static final String ACTION_FINISH_ACTIVITY = "com.zentezo.mm.finish";
    public static final String ACTION_FINISH_PAUSE_ACTIVITY = "com.zentezo.mm.finishact";

    /**
     * 应用状态变化广播。
     */
    public static final String ACTION_APP_STATUS_CHANGED = "com.zentezo.mmlite.appstatuschanged.action";
    /**
     * 更新TokenInfo的广播。
     */
    public static final String ACTION_APP_STATUS_UPDATE_TOKENINFO = "com.zentezo.mmlite.updatetokeninfo.action";

    /**
     * 试登录的广播。
     */
    public static final String ACTION_TRY_LOGIN = "com.zentezo.mm.trylogin.action";
    /**
     * 启动主界面的请求码。
     */
    public static final int REQCODE_LAUNCH_FROM_MAIN = 100;
    /**
     * 启动外部代码Activity的请求码。
     */
    public static final int REQCODE_LAUNCH_FROM_THIRD_PARTY = REQCODE_LAUNCH_FROM_MAIN + 1;
    /**
     * 退出对话框的请求码。
     */
    public static final int REQCODE_QUIT_DIALOG = REQCODE_LAUNCH_FROM_THIRD_PARTY + 1;
    /**
     * 启动来源。
     */
    public static final String FIELD_MM_SOURCE = "launch.from";
    // 呼叫信息，通过getCalling()获取
    public static final String FIELD_CALLING = "calling";
    /**
     * Collection索引。
     */
    public static final String FIELD_COLLECTION_INDEX = "collectionidx";
    /**
     * 是否保存本次CollectionIndex。
     */
    public static final String FIELD_COLLECTION_PERSIST = "collpersist";
    /**
     * 当前应用状态。
     */
    public static final String FIELD_APP_STATUS = "appstatus";
    /**
     * 内容的URL值。
     */
    public static final String FIELD_CONTENT_URL = "url";
    /**
     * Key for the search box hint text, written by setSearchHint; getSearchHint returns null when
     * it was never set.
     */
    public static final String FIELD_SEARCHHINT = "FIELD_SEARCHHINT";
    /**
     * Key for the search keyword shared by setKeyText and getKeyText; a missing value reads as
     * null.
     */
    public static final String FIELD_KEYTEXT = "FIELD_KEYTEXT";
    /**
     * Key for the search button label; getSearchBtnText returns null when it is absent.
     */
    public static final String FIELD_SEARCHBTNTEXT = "searchbtntext";
    /**
     * Key for the tab type int; getTabType falls back to 0, so a stored 0 and a missing value read
     * the same.
     */
    public static final String FIELD_TABTYPE = "FIELD_TABTYPE";
    /**
     * <code>int[]</code> 要显示的Tab页索引的标识。
     */
    public static final String FIELD_SELECTED_TABIDS = "selectedtabids";
    /**
     * Three display flags for log info, author info and sequence numbers; each getter returns
     * false when its key is missing, so only an explicit true enables the feature.
     */
    public static final String FIELD_SHOW_APLOG = "showaplog";
    public static final String FIELD_SHOW_APAUTHOR = "showapauthor";
    public static final String FIELD_PRINT_SEQNO = "printseqno";
    /**
     * Key for the flag read by getDontConvertHtml, which returns false when no sender set it.
     */
    public static final String FIELD_DONTCONVERTHTML = "notconverthtml";
    /**
     * 传递参数PageInfo。
     */
    public static final String FIELD_PAGEINFO = "pageinfo";
    /**
     * 是否从缓存载入。
     */
    public static final String FIELD_LOADEDFROM_CACHE = "loadedfromcache";
    /**
     * 标识当前的渠道类型。
     */
    public static final String FIELD_CHANNEL_TYPE = "chntype";
    /**
     * 是否显示为iPhone风格。
     */
    public static final String FIELD_SHOWNAS_IPHONESTYLE = "iphonestyle";
    /**
     * titlebar 配置的标题
     */
    public static final String FIELD_TITLE_TEXT = "titletext";
    /**
     * titlebar 配置的标题颜色
     */
    public static final String FIELD_TITLE_COLOR = "titlecolor";
    /**
     * titlebar 配置的背景
     */
    public static final String FIELD_TITLE_BGRES = "titlebg";
    /**
     * titlebar 配置的按钮是否可用
     */
    public static final String FIELD_TITLE_APMBTNENABLE = "apmbtnenable";
    /**
     * titlebar 配置的按钮图片资源ID
     */
    public static final String FIELD_TITLE_APMBTNRES = "apmbtnres";
    /**
     * titlebar 配置的按钮PendingIntent
     */
    public static final String FIELD_TITLE_APMINTENT = "apmintent";
    // 调用者类名
    public static final String FIELD_FUNC_CALLER = "objcaller";
    /**
     * 带入Token的参数变量。（在Activity之间跳转时）
     */
    public static final String FIELD_TOKENINFO = "tokeninfo";
    /**
     * 返回处理的更新应用的个数。
     */
    public static final String FIELD_NEWAPP_COUNT = "newappcount";
    public static final String FIELD_NEWAPP_LIST="newapplist";
    /**
     * 列表展示的类型。
     */
    public static final String FIELD_LISTVIEW_TYPE = "listviewtype";
    /**
     * 是否为字符串型的entity。
     */
    public static final String FIELD_STRING_ENTITY = "string_entity";

    /**
     * Holds a class name as a plain string, written by setListItemsCreator, so the value survives
     * parceling between Activities; this class only carries the string and never resolves it.
     */
    public static final String FIELD_LISTITEMS_CREATOR = "listitem.creator.classname";
    /**
     * Another class name carried as a string, written by setListViewRecycler and read back as null
     * when absent.
     */
    public static final String FIELD_LISTVIEW_RECYCLER = "list.recycler";
    /**
     * Post data string for list requests; getPostData returns null when none was passed.
     */
    public static final String FIELD_POSTDATA = "list.postdata";
    public static final String FIELD_DATAFROM_TYPE = "datafrom";
    /**
     * Stored as a double; getAdvPicHWRatio returns -1 when absent. Typed Bundle reads return the
     * default on a type mismatch, so a value stored under this key as an int or float would also
     * read as -1.
     */
    public static final String FIELD_ADVPIC_HWRATIO = "advpic.hwratio";
    /**
     * One padding key per side; each getter returns -1 when unset, which keeps "not given" apart
     * from a real padding of 0. Their setters are spelled setAdvPicHPadding…, so search for both
     * spellings when tracing them.
     */
    public static final String FIELD_ADVPIC_PADDINGBOTTOM = "advpic.paddingbottom";
    public static final String FIELD_ADVPIC_PADDINGTOP = "advpic.paddingtop";
    public static final String FIELD_ADVPIC_PADDINGRIGHT = "advpic.paddingright";
    public static final String FIELD_ADVPIC_PADDINGLEFT = "advpic.paddingleft";
    /**
     * Ad placement id string, written by setAdvPlaceID; a missing value reads as null.
     */
    public static final String FIELD_ADVERTPLACE_ID = "advplaceid";
    /**
     * Fill-type keys for the loading and error placeholder views; their getters take the fallback
     * from the caller instead of a fixed value.
     */
    public static final String FIELD_LIST_IND_FILLTYPE = "list.ind.filltype";
    public static final String FIELD_LIST_ERR_FILLTYPE = "list.err.filltype";
    /**
     * Content factory class name as a string, shared by both setContentFactoryClass forms and
     * getContentFactoryClass.
     */
    public static final String FIELD_CONENT_FACTORY_CLASS = "confactclass";
    public static final String FIELD_BOOK_CATAGORYID = "booktown_catagoryid";
    /**
     * Both access-flag getters, isOnlyForChinaUser and isOnlyForLoggedUser, return false when
     * their key was never written.
     */
    public static final String FIELD_ONLY_FOR_CMUSER = "only.cmuser";
    public static final String FIELD_USED_ONLY_FOR_LOGGED = "used.forlogged";
    /**
     * Theme resource id; getTheme returns -1 when none was set.
     */
    public static final String FIELD_THEME = "theme";
    /**
     * Start and finish animation ids are stored as int arrays; the getters return null when they
     * are absent, so callers must check before indexing.
     */
    public static final String FIELD_START_AMIN = "start.amin";
    public static final String FIELD_FINISH_AMIN = "finish.amin";
    /**
     * Back-to-home flag; isBackToHomePager returns false when it is missing.
     */
    public static final String FIELD_NEED_BACK_TO_HOMEPAGE = "backtohome";
    /**
     * The module, referring-module and source setters skip null, so passing null leaves any
     * earlier value in place instead of clearing it.
     */
    public static final String FIELD_MODULE_ID = "module.id";
    public static final String FIELD_REF_MODULE_ID = "ref.module.id";
    public static final String FIELD_REL_ACTIVITY_ID = "rel.act.id";
    /**
     * Flag read by getNeedCheckCmcc, which returns false when it is absent.
     */
    public static final String FIELD_NEEDCHECKCMCC = "needcheckcmcc";
    // 客户端本地记录的事件发生时间
    public static final String FIELD_OCCURE_TIME = "occuretime";

    /**
     * getLayoutID returns -1 when unset, while the four top and bottom tab and indicator layout
     * getters return 0. Each reader must compare against its own sentinel value.
     */
    public static final String FIELD_LAYOUTID = "layoutid";
    /**
     * 顶部文字标签风格的Layout资源ID
     */
    public static final String FIELD_TOPSTYLE_TAB_LAYOUTID = "toplayoutid";
    /**
     * 顶部文字下划线指示的Layout资源ID
     */
    public static final String FIELD_TOPSTYLE_IND_LAYOUTID = "topindicator";
    /**
     * 底部文字标签风格的Layout资源ID
     */
    public static final String FIELD_BOTTOMSTYLE_TAB_LAYOUTID = "botlayoutid";
    /**
     * 底部文字下划线指示的Layout资源ID
     */
    public static final String FIELD_BOTTOMSTYLE_IND_LAYOUTID = "bottomindicator";
    
    /**
     * Lets an MMIntent be rebuilt from a Parcel. It reads the data with the platform
     * Intent.CREATOR and wraps the result, so unparceling yields this subclass and not a bare
     * Intent. No extra parcel data is needed because the class adds no instance state beyond TAG.
     */
    public static final Parcelable.Creator<MMIntent> CREATOR = new Parcelable.Creator<MMIntent>() {
        @Override
        public MMIntent createFromParcel(Parcel source) {
            // The parcel must contain data written by Intent.writeToParcel; the copy constructor
            // then moves everything into the new MMIntent.
            return new MMIntent((Intent) Intent.CREATOR.createFromParcel(source));
        }

        @Override
        public MMIntent[] newArray(int size) {
            // Array factory required by Parcelable.Creator; its elements start as null.
            return new MMIntent[size];
        }
    };
    
    /**
     * Runs on the finalizer thread at an unspecified time after the last reference is dropped, and
     * may never run, so the release it triggers is not prompt.
     */
    @Override
    protected void finalize() throws Throwable {
        // Reads the name stored by setObjCaller; with no name recorded this is null, neither
        // equals check matches, and nothing is released.
        String callerClassName = getObjCaller(this);
        // The caller name is logged before any release, so a missing name shows as null in the
        // log.
        AspLog.i(TAG, "call finalize ,caller="+callerClassName);
        
        // Matching uses the fully qualified class name, so the caller must have been recorded with
        // Class.getName() of the browser Activity itself; a simple name or a subclass name does
        // not match.
        if (ListBrowserActivity.class.getName().equals(callerClassName)) {
            // Passes this intent to the list browser's static freePassedParameters; at most one of
            // the two branches runs for any caller.
            ListBrowserActivity.freePassedParameters(this);
        }
        else if (ExpandableListBrowserActivity.class.getName().equals(callerClassName)) {
        	// Same hand-off for the expandable list browser when the recorded caller is that
        	// class.
        	ExpandableListBrowserActivity.freePassedParameters(this);
        }
        // Called after the release calls; if one of them throws, this line is skipped.
        super.finalize();
    }
    
    /**
     * 设置应用安装标题状态。
     * 
     * @param appstatus <code>int</code>应用安装状态值。
     */
    public void setAppStatus(int appstatus) {
        // Stored as an int; getAppStatus reads it back with a caller-supplied default.
        this.putExtra(FIELD_APP_STATUS, appstatus);
    }

    /**
     * 获取应用安装标题状态。
     * 
     * @param intent <code>Intent</code>intent对象。
     * @return
     */
    public static int getAppStatus(Intent intent, int defvalue) {
        // Accepts any Intent, so a receiver can read the status from the plain Intent it was
        // given.
        return intent.getIntExtra(FIELD_APP_STATUS, defvalue);
    }

    /**
     * 设置本次打开页面是否为缓存数据载入。
     * 
     * @param fromcache <code>boolean</code>是否为缓存数据载入。
     */
    public static void setFromCache(Intent intent, boolean fromcache) {
        // Static so it can also mark Intents this class did not create, such as one an Activity
        // received.
        intent.putExtra(FIELD_LOADEDFROM_CACHE, fromcache);
    }

    /**
     * 获取本次打开页面是否为缓存数据载入。
     * 
     * @param intent <code>Intent</code>intent对象。
     * @return
     */
    public static boolean getFromCache(Intent intent, boolean devvalue) {
        // The caller chooses the result for a missing key; for example, passing true makes an
        // unmarked intent read as loaded from cache.
        return intent.getBooleanExtra(FIELD_LOADEDFROM_CACHE, devvalue);
    }

    /**
     * 传递Token信息。
     * 
     * @param tokenInfo <code>TokenInfo</code>Token信息。
     */
    public void setTokenInfo(TokenInfo tokenInfo) {
        // getTokenInfo reads this key and casts the result to TokenInfo, so nothing else should be
        // stored under FIELD_TOKENINFO.
        this.putExtra(FIELD_TOKENINFO, tokenInfo);
    }

    /**
     * 获取传递的Token信息。
     * 
     * @return
     */
    public static TokenInfo getTokenInfo(Intent intent) {
        // Returns null when no token was passed; the cast throws ClassCastException if a different
        // Parcelable sits under the key.
        return (TokenInfo)intent.getParcelableExtra(FIELD_TOKENINFO);
    }

    /**
     * 设置获取应用升级的数量。
     * 
     * @param count <code>int</code>升级应用数量。
     */
    public void setNewAppCount(int count) {
        // Stored as an int; getNewAppCount returns the caller's default when the count was never
        // set.
        putExtra(FIELD_NEWAPP_COUNT, count);
    }

    /**
     * 获取应用升级数量。
     * 
     * @return
     */
    public static int getNewAppCount(Intent intent,int defval) {
        return intent.getIntExtra(FIELD_NEWAPP_COUNT,defval);
    }

    /**
	 * 
	 * 设置列表展示的类型
	 * 
	 * @param listtype
	 */
    public void setListViewType(int listtype) {
		// List type int; getListViewType takes its fallback from the caller.
		putExtra(MMIntent.FIELD_LISTVIEW_TYPE, listtype);
	}

	/**
	 * 获取列表展示的类型
	 * 
	 * @param defval
	 * @return
	 */
    public static int getListViewType(Intent in,int defval)
    {
    	return in.getIntExtra(MMIntent.FIELD_LISTVIEW_TYPE,defval);
    }

    public static void removeSelectedTabIds(Intent in){
        // Removes only the tab-id array and leaves other extras untouched; afterwards
        // getSelectedTabIds returns null.
        in.removeExtra(MMIntent.FIELD_SELECTED_TABIDS);
    }
    
    /**
     * 设置Tab切换时的索引值。
     * 
     * @param tabid <code>int[]</code>要显示的Tab标识。
     */
    public static void setSelectedTabIds(Intent in, int[] tabid) {
        // Stores the whole array; an empty array stays empty and differs from the null returned
        // when nothing was set.
        in.putExtra(MMIntent.FIELD_SELECTED_TABIDS, tabid);
    }

    /**
     * 获取Tab切换时的索引。
     * 
     * @param in
     * @return
     */
    public static int[] getSelectedTabIds(Intent in) {
        // Returns null when no tab ids were stored.
        return in.getIntArrayExtra(MMIntent.FIELD_SELECTED_TABIDS);
    }

    /**
     * 传递本地事件发生时间。
     */
    public void setOccureTime() {
        // Records wall-clock milliseconds at the moment of this call, so it belongs where the
        // event happens and not where the intent is later sent.
        putExtra(FIELD_OCCURE_TIME, System.currentTimeMillis());
    }
    
    /**
     * 获取本地事件发生时间。
     * @param intent
     * @return
     */
    public static long getOccureTime(Intent intent) {
        // The default is the current time at read. For example, an intent stamped at 1,000 ms and
        // read at 5,000 ms returns 1,000, but an unstamped one read at 5,000 ms returns 5,000,
        // which looks like a real stamp.
        return intent.getLongExtra(FIELD_OCCURE_TIME, System.currentTimeMillis());
    }

    public void setContentUrl(String dataPath) {
        // Delegates to the static form with this, so both forms write the same "url" key.
        setContentUrl(this, dataPath);
    }
    
    public static void setStringEntity(Intent intent, boolean isstringentity) {
    	// Stored as a boolean; getStringEntity returns false when the flag is missing.
    	intent.putExtra(FIELD_STRING_ENTITY, isstringentity);
    }
    
    public static boolean getStringEntity(Intent intent) {
    	return intent.getBooleanExtra(FIELD_STRING_ENTITY, false);
    }
    
    /**
     * 设置ContentFactory可使用的数据文件。
     * 
     * @param intent <code>MMIntent</code>MMIntent实例。
     * @param dataPath <code>String</code>内容数据文件的路径。
     */
    public static void setContentUrl(Intent intent, String dataPath) {
        // A null path is stored as null and reads back as null, the same result as never setting
        // it.
        intent.putExtra(FIELD_CONTENT_URL, dataPath);
    }

    /**
     * 获取ContentFactory可使用的数据文件。
     * 
     * @param intent <code>MMIntent</code>MMIntent实例。
     * @return
     */
    public static String getContentUrl(Intent intent) {
        return intent.getStringExtra(FIELD_CONTENT_URL);
    }

    public void setContentFactoryClass(String classname) {
        // Delegates to the static form so instance and static callers share one key.
        setContentFactoryClass(this, classname);
    }

    public static void setContentFactoryClass(Intent intent, String classname) {
        intent.putExtra(FIELD_CONENT_FACTORY_CLASS, classname);
    }

    public static String getContentFactoryClass(Intent intent) {
        return intent.getStringExtra(FIELD_CONENT_FACTORY_CLASS);
    }

    public void setAdvPlaceID(String placeid) {
        // Delegates to the static setter that writes FIELD_ADVERTPLACE_ID.
        setAdvPlaceID(this, placeid);
    }

    public static void setAdvPlaceID(Intent intent, String placeid) {
        intent.putExtra(FIELD_ADVERTPLACE_ID, placeid);
    }

    public static String getAdvPlaceID(Intent intent) {
        return intent.getStringExtra(FIELD_ADVERTPLACE_ID);
    }

    /**
     * 设置传递过来的Collection索引。
     * 
     * @param index
     */
    public void setCollectionIndex(int index, boolean persist) {
        // Index and persist flag are written together in one call, so a reader sees a matching
        // pair.
        putExtra(FIELD_COLLECTION_INDEX, index);
        putExtra(FIELD_COLLECTION_PERSIST, persist);
    }

    /**
     * Collection是否需要保存
     */
    public static boolean isCollectionPersist(Intent intent) {
        // Returns false when no persist flag was written, which also covers intents that never
        // carried an index.
        return intent.getBooleanExtra(FIELD_COLLECTION_PERSIST, false);
    }

    /**
     * 删除Collection索引。
     */
    public static void removeCollectionIndex(Intent intent) {
        // Removes only the index; the persist flag written with it remains, so isCollectionPersist
        // can still return true after this.
        intent.removeExtra(FIELD_COLLECTION_INDEX);
    }

    /**
     * 获取传递过来的Collection索引。
     * 
     * @param intent
     * @param defaultIndex <code>int</code>获取不到时的默认值。
     */
    public static int getCollectionIndex(Intent intent, int defaultIndex) {
        // The caller chooses the fallback; for example, passing -1 lets the caller detect that no
        // index was passed.
        return intent.getIntExtra(FIELD_COLLECTION_INDEX, defaultIndex);
    }

    /**
     * 设置标题的显示内容。
     * 
     * @param titleText <code>String</code> 标题文字
     */
    public void setTitleText(String titleText) {
        // Delegates to the static setter so FIELD_TITLE_TEXT is written in one place.
        setTitleText(this, titleText);
    }

    /**
     * 设置标题的显示内容。
     * 
     * @param titleText <code>String</code> 标题文字
     */
    public static void setTitleText(Intent intent, String titleText) {
        intent.putExtra(FIELD_TITLE_TEXT, titleText);
    }

    /**
     * 获取标题的显示内容。
     * 
     * @return {@link String}
     */
    public static String getTitleText(Intent intent) {
        // Returns null when no title was set, which leaves the choice of fallback text to the
        // caller.
        return intent.getStringExtra(FIELD_TITLE_TEXT);
    }

    /**
     * 设置搜索的关键字
     */
    public static void setKeyText(Intent intent, String txt) {
        intent.putExtra(FIELD_KEYTEXT, txt);
    }

    /**
     * 获取搜索的关键字
     */
    public static String getKeyText(Intent intent) {
        return intent.getStringExtra(FIELD_KEYTEXT);
    }

    /**
     * 设置标题栏的字体颜色。
     * 
     * @param color <code>int</code> 颜色值
     */
    public void setTitleColor(int color) {
        // Colour stored as an int; getTitleColor returns the caller's default when it is missing.
        putExtra(FIELD_TITLE_COLOR, color);
    }

    /**
     * 获取标题栏的字体颜色。
     * 
     * @return
     */
    public static int getTitleColor(Intent intent, int defaultcolor) {
        return intent.getIntExtra(FIELD_TITLE_COLOR, defaultcolor);
    }

    /**
     * 设置标题栏的背景。
     * 
     * @param titlebg <code>int</code> 背景图片的资源ID。
     */
    public static void setTitleBackground(Intent intent, int titlebg) {
        intent.putExtra(FIELD_TITLE_BGRES, titlebg);
    }
    /**
     * 获取标题栏背景。
     * 
     * @param intent
     * @return
     */
    public static int getTitleBackground(Intent intent) {
        // Returns -1 when no background resource was given.
        return intent.getIntExtra(FIELD_TITLE_BGRES, -1);
    }

    
    
    /**
     * 设置标题栏的按钮是否可用。
     * 
     * @param enable <code>boolean</code> 是否为可用状态 true-可用 false-不可用
     */
    public static void setTitleApmButtonEnable(Intent intent, boolean enable) {
        intent.putExtra(FIELD_TITLE_APMBTNENABLE, enable);
    }

    /**
     * 获取标题栏的按钮是否可用。
     * 
     * @return
     */
    public static boolean getTitleApmButtonEnable(Intent intent) {
        // Defaults to true, the only fixed true default among the boolean getters here, so the
        // button stays enabled unless a sender disables it.
        return intent.getBooleanExtra(FIELD_TITLE_APMBTNENABLE, true);
    }
    
    /**
     * 设置标题栏按钮图片资源ID。
     * 
     * @param imgres <code>int</code> 图片资源ID。
     */
    public static void setTitleApmButtonImage(Intent intent, int imgres) {
        intent.putExtra(FIELD_TITLE_APMBTNRES, imgres);
    }

    /**
     * 获取标题栏按钮图片资源ID。
     * 
     * @return
     */
    public static int getTitleApmButtonImage(Intent intent) {
        // Returns -1 when no button image resource was set.
        return intent.getIntExtra(FIELD_TITLE_APMBTNRES, -1);
    }
    
    /**
     * 设置标题栏按钮意图。
     * 
     * @param targetIntent <code>PendingIntent</code> 意图。
     */
    public static void setTitleApmButtonIntent(Intent intent, PendingIntent targetIntent) {
        intent.putExtra(FIELD_TITLE_APMINTENT, targetIntent);
    }

    /**
     * 获取标题栏按钮意图。
     * 
     * @return
     */
    public static PendingIntent getTitleApmButtonIntent(Intent intent) {
        // Returns null when no PendingIntent was attached.
        return (PendingIntent) intent.getParcelableExtra(FIELD_TITLE_APMINTENT);
    }
    
    /**
     * 展示为IPhone风格
     * 
     * @param shownasiphonestyle <code>boolean</code> 是否要显示成iphone样式
     */
    public void setIPhoneStyle(boolean shownasiphonestyle) {
        putExtra(FIELD_SHOWNAS_IPHONESTYLE, shownasiphonestyle);
    }

    /**
     * 获取显示成iphone风格
     * 
     * @return
     */
    public static boolean getIPhoneStyle(Intent intent) {
        // Returns false unless a sender set the style flag.
        return intent.getBooleanExtra(FIELD_SHOWNAS_IPHONESTYLE, false);
    }

    /**
     * 记录调用者类名。
     */
    public void setObjCaller(String classname) {
        // finalize compares this value against the two browser Activity class names, so pass
        // Class.getName().
        putExtra(FIELD_FUNC_CALLER, classname);
    }

    /**
     * 获取调用者类名。
     * 
     * @param intent
     * @return
     */
    public static String getObjCaller(Intent intent) {
        // Returns null when setObjCaller was never called on this intent.
        return intent.getStringExtra(FIELD_FUNC_CALLER);
    }
    
    /**
     * 设置PageInfo。
     */
    public void setPageInfo(PageInfo pageInfo) {
        // Delegates to the static setter that writes FIELD_PAGEINFO.
        setPageInfo(this, pageInfo);
    }

    /**
     * 设置PageInfo。
     * 
     * @param intent 
     * @param pageInfo <code>PageInfo</code>Page的信息。
     */
    public static void setPageInfo(Intent intent, PageInfo pageInfo) {
        intent.putExtra(MMIntent.FIELD_PAGEINFO, pageInfo);
    }

    /**
     * 获取PageInfo。
     * 
     * @param intent <code>Intent</code>Activity的Intent信息。
     * @return 返回PageInfo。
     */
    public static PageInfo getPageInfo(Intent intent) {
        // Returns null when no PageInfo was passed; the cast fails if a different Parcelable is
        // stored under the key.
        return (PageInfo)intent.getParcelableExtra(MMIntent.FIELD_PAGEINFO);
    }
    
    /**
     * 是否需要打印包内序列号。
     * 
     * @param printseqno <code>boolean</code>true：需要打印序列号，false：不需要。
     */
    public void setPrintSeqno(boolean printseqno) {
        // Delegates to the static setter that writes FIELD_PRINT_SEQNO.
        setPrintSeqno(this, printseqno);
    }

    /**
     * 是否需要打印包内序列号。
     * 
     * @param intent <code>Intent</code>意图
     * @param printseqno <code>boolean</code>true：需要打印序列号，false：不需要。
     */
    public static void setPrintSeqno(Intent intent, boolean printseqno) {
        intent.putExtra(MMIntent.FIELD_PRINT_SEQNO, printseqno);
    }

    /**
     * 是否需要打印包内序列号。
     * 
     * @param intent <code>Intent</code>意图
     * @return 返回值。
     */
    public static boolean getPrintSeqno(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_PRINT_SEQNO, false);
    }
    
    /**
     * 设置标题栏的APAuthor显示。
     * 
     * @param showApAuthor <code>boolean</code>true：显示，false：不显示。
     */
    public static void setShowApAuthor(Intent intent, boolean showApAuthor) {
        intent.putExtra(MMIntent.FIELD_SHOW_APAUTHOR, showApAuthor);
    }

    /**
     * 获取标题栏的APAuthor显示。
     * 
     * @param intent <code>Intent</code>意图
     */
    public static boolean getShowApAuthor(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_SHOW_APAUTHOR, false);
    }
    
    /**
     * 是否显示APLog信息。
     * 
     * @param showaplog <code>boolean</code>true：是，false：否。
     */
    public void setShowApLog(boolean showaplog) {
        // Delegates to the static setter that writes FIELD_SHOW_APLOG.
        setShowApLog(this, showaplog);
    }

    /**
     * 是否需要显示Log信息。
     * 
     * @param intent <code>Intent</code>意图
     * @param showaplog <code>boolean</code>true：显示，false：不显示。
     */
    public static void setShowApLog(Intent intent, boolean showaplog) {
        intent.putExtra(MMIntent.FIELD_SHOW_APLOG, showaplog);
    }

    public static void setNeedCheckCmcc(Intent intent, boolean needcheck) {
        intent.putExtra(MMIntent.FIELD_NEEDCHECKCMCC, needcheck);
    }

    public static boolean getNeedCheckCmcc(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_NEEDCHECKCMCC, false);
    }
    
    /**
     * 是否显示APLog信息。
     * 
     * @param intent <code>Intent</code>意图
     * @return true：是，false：否。
     */
    public static boolean getShowApLog(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_SHOW_APLOG, false);
    }
    
    public static void setTabType(Intent intent, int tabType) {
        intent.putExtra(MMIntent.FIELD_TABTYPE, tabType);
    }

    public static int getTabType(Intent intent) {
        // Returns 0 when no tab type was stored.
        return intent.getIntExtra(MMIntent.FIELD_TABTYPE, 0);
    }
    
    /**
     * 获取布局资源ID。
     * 
     * @param intent
     * @return
     */
    public static int getLayoutID(Intent intent) {
        // Returns -1 when unset, unlike the tab and indicator layout getters below.
        return intent.getIntExtra(MMIntent.FIELD_LAYOUTID, -1);
    }

    /**
     * 设置布局资源ID。
     * 
     * @param intent
     * @param layoutid <code>int</code>布局资源ID
     */
    public static void setLayoutID(Intent intent, int layoutid) {
        intent.putExtra(MMIntent.FIELD_LAYOUTID, layoutid);
    }
    
    /**
     * 获取顶部文字标签风格的Layout资源ID。
     * 
     * @param intent 
     * @return
     */
    public static int getTopStyleTabLayoutID(Intent intent) {
        // Returns 0 when unset.
        return intent.getIntExtra(MMIntent.FIELD_TOPSTYLE_TAB_LAYOUTID, 0);
    }

    /**
     * 顶部文字标签风格的Layout资源ID。
     * 
     * @param intent 
     * @param layoutid <code>int</code>一个Layout资源ID。
     */
    public static void setTopStyleTabLayoutID(Intent intent, int layoutid) {
    	intent.putExtra(MMIntent.FIELD_TOPSTYLE_TAB_LAYOUTID, layoutid);
    }
    
    /**
     * 获取顶部文字下划线指示的Layout资源ID。
     * 
     * @param intent 
     * @return
     */
    public static int getTopStyleIndicatorLayoutID(Intent intent) {
        // Returns 0 when unset.
        return intent.getIntExtra(MMIntent.FIELD_TOPSTYLE_IND_LAYOUTID, 0);
    }

    /**
     * 顶部文字下划线指示的Layout资源ID。
     * 
     * @param intent 
     * @param layoutid <code>int</code>一个Layout资源ID。
     */
    public static void setTopStyleIndicatorLayoutID(Intent intent, int layoutid) {
    	intent.putExtra(MMIntent.FIELD_TOPSTYLE_IND_LAYOUTID, layoutid);
    }


    /**
     * 获取底部文字标签风格的Layout资源ID。
     * 
     * @param intent 
     * @return
     */
    public static int getBottomStyleTabLayoutID(Intent intent) {
        // Returns 0 when unset.
        return intent.getIntExtra(MMIntent.FIELD_BOTTOMSTYLE_TAB_LAYOUTID, 0);
    }

    /**
     * 底部文字标签风格的Layout资源ID。
     * 
     * @param intent 
     * @param layoutid <code>int</code>一个Layout资源ID。
     */
    public static void setBottomStyleTabLayoutID(Intent intent, int layoutid) {
    	intent.putExtra(MMIntent.FIELD_BOTTOMSTYLE_TAB_LAYOUTID, layoutid);
    }
    
    /**
     * 获取底部文字下划线指示的Layout资源ID。
     * 
     * @param intent 
     * @return
     */
    public static int getBottomStyleIndicatorLayoutID(Intent intent) {
        // Returns 0 when unset.
        return intent.getIntExtra(MMIntent.FIELD_BOTTOMSTYLE_IND_LAYOUTID, 0);
    }

    /**
     * 底部文字下划线指示的Layout资源ID。
     * 
     * @param intent 
     * @param layoutid <code>int</code>一个Layout资源ID。
     */
    public static void setBottomStyleIndicatorLayoutID(Intent intent, int layoutid) {
    	intent.putExtra(MMIntent.FIELD_BOTTOMSTYLE_IND_LAYOUTID, layoutid);
    }
    
    public static void setCalling(Intent intent,String calling) {
        // Calling info string under the key "calling"; getCalling returns null when it is absent.
        intent.putExtra(MMIntent.FIELD_CALLING, calling);
    }

    public static String getCalling(Intent intent) {
        return intent.getStringExtra(MMIntent.FIELD_CALLING);
    }
    
    public static void setTheme(Intent intent,int themeid) {
        intent.putExtra(MMIntent.FIELD_THEME, themeid);
    }

    public static int getTheme(Intent intent) {
        // Returns -1 when no theme id was set.
        return intent.getIntExtra(MMIntent.FIELD_THEME,-1);
    }
    
    public static void setFinishAnim(Intent intent,int[] animIds) {
        intent.putExtra(MMIntent.FIELD_FINISH_AMIN, animIds);
    }

    public static int[] getFinishAnim(Intent intent) {
        // Returns null when no finish animation ids were given.
        return intent.getIntArrayExtra(MMIntent.FIELD_FINISH_AMIN);
    }
    
    public static void setStartAnim(Intent intent,int[] animIds) {
        intent.putExtra(MMIntent.FIELD_START_AMIN, animIds);
    }

    public static int[] getStartAnim(Intent intent) {
        // Returns null when no start animation ids were given.
        return intent.getIntArrayExtra(MMIntent.FIELD_START_AMIN);
    }
    
    public static void setOnlyForChinaUser(Intent intent,boolean flag) {
        intent.putExtra(MMIntent.FIELD_ONLY_FOR_CMUSER, flag);
    }

    public static boolean isOnlyForChinaUser(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_ONLY_FOR_CMUSER, false);
    }
    
    public static void setOnlyForLoggedUser(Intent intent,boolean flag) {
        intent.putExtra(MMIntent.FIELD_USED_ONLY_FOR_LOGGED, flag);
    }

    public static boolean isOnlyForLoggedUser(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_USED_ONLY_FOR_LOGGED, false);
    }
    
    public static void setBackToHomePager(Intent intent,boolean flag) {
        intent.putExtra(MMIntent.FIELD_NEED_BACK_TO_HOMEPAGE, flag);
    }

    public static boolean isBackToHomePager(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_NEED_BACK_TO_HOMEPAGE, false);
    }
    
    public static void setSearchHint(Intent intent,String txt) {
        intent.putExtra(MMIntent.FIELD_SEARCHHINT, txt);
    }

    public static String getSearchHint(Intent intent) {
        // Returns null when no hint was set.
        return intent.getStringExtra(MMIntent.FIELD_SEARCHHINT);
    }
    
    public static void setDontConvertHtml(Intent intent,boolean flag) {
        intent.putExtra(MMIntent.FIELD_DONTCONVERTHTML, flag);
    }

    public static boolean getDontConvertHtml(Intent intent) {
        // Returns false when the flag is missing.
        return intent.getBooleanExtra(MMIntent.FIELD_DONTCONVERTHTML, false);
    }
    
    public static void setSearchBtnText(Intent intent,String text) {
        intent.putExtra(MMIntent.FIELD_SEARCHBTNTEXT, text);
    }

    public static String getSearchBtnText(Intent intent) {
        // Returns null when no label was set.
        return intent.getStringExtra(MMIntent.FIELD_SEARCHBTNTEXT);
    }
    
    public static void setModuleId(Intent intent,String mid) {
    	// A null id is ignored, so an id set earlier survives a later null.
    	if(mid!=null)
    		intent.putExtra(MMIntent.FIELD_MODULE_ID, mid);
    }

    public static String getModuleId(Intent intent) {
        // Returns null when no id was ever stored, including when only null was passed.
        return intent.getStringExtra(MMIntent.FIELD_MODULE_ID);
    }
    
    public static void setReferModuleId(Intent intent,String mid) {
    	// A null id is ignored, so an earlier value is kept.
    	if(mid!=null)
    		intent.putExtra(MMIntent.FIELD_REF_MODULE_ID, mid);
    }

    public static String getReferModuleId(Intent intent) {
        return intent.getStringExtra(MMIntent.FIELD_REF_MODULE_ID);
    }
    
    public static void setMMSource(Intent intent,String source) {
    	// A null source is ignored, so an earlier value is kept.
    	if(source!=null)
    		intent.putExtra(MMIntent.FIELD_MM_SOURCE, source);
    }

    public static String getMMSource(Intent intent) {
        return intent.getStringExtra(MMIntent.FIELD_MM_SOURCE);
    }
    
    /**
     * 获取广告图片的长宽比值。
     * @param intent
     * @return <code>double</code>长宽比值，未设置时为-1。
     */
    public static double getAdvPicHWRatio(Intent intent) {
    	// A stored ratio of -1 cannot be told apart from a missing one.
    	return intent.getDoubleExtra(MMIntent.FIELD_ADVPIC_HWRATIO, -1);
    }
    
    /**
     * 设置广告图片的长宽比值。
     * @param intent
     * @param hwratio <code>double</code>长宽比值。 
     */
    public static void setAdvPicHWRatio(Intent intent, double hwratio) {
    	// Writes a double, matching the getDoubleExtra read above.
    	intent.putExtra(MMIntent.FIELD_ADVPIC_HWRATIO, hwratio);
    }
    

    /**
     * 获取广告图片的底部填充像素。
     * @param intent
     * @return <code>int</code>广告图片的底部填充像素。
     */
    public static int getAdvPicPaddingBottom(Intent intent) {
    	// Returns -1 when no bottom padding was given.
    	return intent.getIntExtra(MMIntent.FIELD_ADVPIC_PADDINGBOTTOM, -1);
    }
    
    /**
     * 设置广告图片的底部填充像素。
     * @param intent
     * @param paddingbottom <code>int</code>广告图片的底部填充像素。
     */
    public static void setAdvPicHPaddingBottom(Intent intent, int paddingbottom) {
    	// The setter's name includes an extra H; it still writes the same key that
    	// getAdvPicPaddingBottom reads.
    	intent.putExtra(MMIntent.FIELD_ADVPIC_PADDINGBOTTOM, paddingbottom);
    }
    
    /**
     * 获取广告图片的顶部填充像素。
     * @param intent
     * @return <code>int</code>广告图片的顶部填充像素。
     */
    public static int getAdvPicPaddingTop(Intent intent) {
    	// Returns -1 when no top padding was given.
    	return intent.getIntExtra(MMIntent.FIELD_ADVPIC_PADDINGTOP, -1);
    }

    /**
     * 设置广告图片的顶部填充像素。
     * @param intent
     * @param paddingtop <code>int</code>广告图片的顶部填充像素。
     */
    public static void setAdvPicHPaddingTop(Intent intent, int paddingtop) {
    	intent.putExtra(MMIntent.FIELD_ADVPIC_PADDINGTOP, paddingtop);
    }
    
    /**
     * 获取广告图片的左边填充像素。
     * @param intent
     * @return <code>int</code>广告图片的左边填充像素。
     */
    public static int getAdvPicPaddingLeft(Intent intent) {
    	// Returns -1 when no left padding was given.
    	return intent.getIntExtra(MMIntent.FIELD_ADVPIC_PADDINGLEFT, -1);
    }
    
    /**
     * 设置广告图片的左边填充像素。
     * @param intent
     * @param paddingleft <code>int</code>广告图片的左边填充像素。
     */
    public static void setAdvPicHPaddingLeft(Intent intent, int paddingleft) {
    	intent.putExtra(MMIntent.FIELD_ADVPIC_PADDINGLEFT, paddingleft);
    }

    /**
     * 获取广告图片的右边填充像素。
     * @param intent
     * @return <code>int</code>广告图片的右边填充像素。
     */
    public static int getAdvPicPaddingRight(Intent intent) {
    	// Returns -1 when no right padding was given.
    	return intent.getIntExtra(MMIntent.FIELD_ADVPIC_PADDINGRIGHT, -1);
    }

    /**
     * 设置广告图片的右边填充像素。
     * @param intent
     * @param paddingright <code>int</code>广告图片的右边填充像素。
     */
    public static void setAdvPicHPaddingRight(Intent intent, int paddingright) {
    	intent.putExtra(MMIntent.FIELD_ADVPIC_PADDINGRIGHT, paddingright);
    }
    

    /**
     * 设置ListView加载时的代理View的FillType
     * @param intent
     * @param filltype
     */
    public static void setListIndLoadingFillType(Intent intent, int filltype) {
    	intent.putExtra(MMIntent.FIELD_LIST_IND_FILLTYPE, filltype);
    }
    
    /**
     * 获取ListView加载时的代理View的FillType
     * @param intent
     * @return 返回结果值。
     */
    public static int getListIndLoadingFillType(Intent intent, int defval) {
    	// The caller supplies the fallback fill type.
    	return intent.getIntExtra(MMIntent.FIELD_LIST_IND_FILLTYPE, defval);
    }
    
    /**
     * 设置ListView出错时的代理View的FillType
     * @param intent
     * @param filltype
     */
    public static void setListErrFillType(Intent intent, int filltype) {
    	intent.putExtra(MMIntent.FIELD_LIST_ERR_FILLTYPE, filltype);
    }
    
    /**
     * 获取ListView出错时的代理View的FillType
     * @param intent
     * @return
     */
    public static int getListErrFillType(Intent intent, int defval) {
    	// The caller supplies the fallback fill type.
    	return intent.getIntExtra(MMIntent.FIELD_LIST_ERR_FILLTYPE, defval);
    }
    
    /**
     *  设置ListView滑动到最后的延迟加载
     * @param intent
     * @param recyclerclassname
     */
    public static void setListViewRecycler(Intent intent, String recyclerclassname) {
        intent.putExtra(MMIntent.FIELD_LISTVIEW_RECYCLER, recyclerclassname);
    }
    
    /**
     *  获取ListView滑动到最后的延迟加载
     * @param intent
     * @return
     */
    public static String getListViewRecycler(Intent intent) {
        // Returns null when no class name was set.
        return intent.getStringExtra(MMIntent.FIELD_LISTVIEW_RECYCLER);
    }
    
    /**
     *  设置ListView中Item的生成器类名
     * @param intent 
     * @param creatorclassname 
     */
    public static void setListItemsCreator(Intent intent, String creatorclassname) {
        intent.putExtra(MMIntent.FIELD_LISTITEMS_CREATOR, creatorclassname);
    }
    
    /**
     *  获取ListView中Item的生成器类名
     * @param intent
     * @return
     */
    public static String getListItemsCreator(Intent intent) {
        // Returns null when no class name was set.
        return intent.getStringExtra(MMIntent.FIELD_LISTITEMS_CREATOR);
    }


    /**
     *  设置ListView请求中发送的Post数据
     * @param intent 
     * @param postdata 
     */
    public static void setPostData(Intent intent, String postdata) {
        intent.putExtra(MMIntent.FIELD_POSTDATA, postdata);
    }
    
    /**
     *  获取ListView请求中发送的Post数据
     * @param intent
     * @return
     */
    public static String getPostData(Intent intent) {
        // Returns null when no post data was set.
        return intent.getStringExtra(MMIntent.FIELD_POSTDATA);
    }
}
