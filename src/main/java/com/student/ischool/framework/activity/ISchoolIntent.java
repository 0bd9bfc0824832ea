/*
 * Carries screen-setup options between activities as named Intent extras, each with a string key
 * constant at the end of the class and a setter/getter pair that writes or reads that key. Most
 * getters and many setters are static and take any Intent, so a receiving activity can read
 * options from the plain Intent it was started with, while the instance setters write into this
 * object. Each getter supplies its own default when the extra is absent, and the value type must
 * match between setter and getter, since a typed getter on a key holding another type returns its
 * default. A Parcelable creator rebuilds the subclass from a parcel, and finalize logs which
 * caller built the intent.
 */
package com.student.ischool.framework.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.model.login.TokenInfo;

/**
 * Intent extended
 */
public class ISchoolIntent extends Intent {
    //=======================================================
    // Public Fields
    //=======================================================
    public final static int REQCODE_LAUNCH_FROM_MAIN = 100;
    /**
     * Together with the constant above, these are the distinct integers 100, 101 and 102, so any
     * code comparing a request code can tell the three launches apart.
     */
    public final static int REQCODE_LAUNCH_FROM_THIRD_PARTY = 101;
    public final static int REQCODE_QUIT_DIALOG = 102;
    /**
     * A parcel written with writeParcelable records this class's name, and the reader then looks
     * up a CREATOR on that class, so without this field the object could not be rebuilt as an
     * ISchoolIntent.
     */
    public final static Parcelable.Creator<ISchoolIntent> CREATOR = new Parcelable.Creator<ISchoolIntent>() {
        @Override
        public ISchoolIntent createFromParcel(Parcel source) {
            // The parcel holds a plain Intent's layout, so the platform creator reads it first and
            // the copy constructor then wraps it, bringing action, component, flags and extras
            // into the new ISchoolIntent.
            return new ISchoolIntent(Intent.CREATOR.createFromParcel(source));
        }
        @Override
        public ISchoolIntent[] newArray(int size) {
            // Slots start null; whoever asked for the array fills them.
            return new ISchoolIntent[size];
        }
    };

    //=======================================================
    // Protected Fields
    //=======================================================
    protected final String TAG = "ISchoolIntent";

    //=======================================================
    // Public Methods
    //=======================================================
    public ISchoolIntent() {
        super();
    }
    /**
     * Explicit-component form: the resulting intent targets cls within the package of
     * packageContext.
     */
    public ISchoolIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }
    public ISchoolIntent(Intent o) {
        // Used by CREATOR above; it also lets an existing Intent be wrapped so the instance
        // setters can be applied, with writes going to the copy's extras and not to the
        // original's.
        super(o);
    }

    /**
     * Runs when the garbage collector reclaims this intent and logs the FIELD_FUNC_CALLER extra
     * set by setObjCaller; if it was never set, string concatenation prints "null" in the message.
     */
    @Override
    protected void finalize() throws Throwable {
        AspLog.i(TAG, "call finalize ,caller=" + getObjCaller(this));
        super.finalize();
    }
    /**
     * Instance setter paired with the static getAppStatus below; both treat FIELD_APP_STATUS as an
     * int.
     */
    public void setAppStatus(int as) {
        this.putExtra(FIELD_APP_STATUS, as);
    }
    public static int getAppStatus(Intent intent, int def) {
        // def is returned when the extra is missing, e.g. getAppStatus(i, 0) on an intent never
        // given setAppStatus yields 0.
        return intent.getIntExtra(FIELD_APP_STATUS, def);
    }
    public static void setFromCache(Intent intent, boolean fromCache) {
        // Stored as a boolean, so only getFromCache or another boolean read returns it.
        intent.putExtra(FIELD_LOADEDFROM_CACHE, fromCache);
    }
    public static boolean getFromCache(Intent intent, boolean def) {
        return intent.getBooleanExtra(FIELD_LOADEDFROM_CACHE, def);
    }
    public void setTokenInfo(TokenInfo tokenInfo) {
        // Goes through the Parcelable overload of putExtra, so the value is flattened when the
        // intent is parceled and the receiver can get a rebuilt TokenInfo rather than this
        // instance.
        this.putExtra(FIELD_TOKENINFO, tokenInfo);
    }
    public static TokenInfo getTokenInfo(Intent intent) {
        // Returns null when no token was stored; the cast throws ClassCastException if some other
        // Parcelable sits under this key.
        return (TokenInfo)intent.getParcelableExtra(FIELD_TOKENINFO);
    }
    public void setListViewType(int type) {
        this.putExtra(FIELD_LISTVIEW_TYPE, type);
    }
    public static int getListViewType(Intent intent, int defType) {
        // defType is returned both when the key is missing and when it holds a non-int value.
        return intent.getIntExtra(FIELD_LISTVIEW_TYPE, defType);
    }
    public static void removeSelectedTabIds(Intent newIntent) {
        // Removes the key entirely, so getSelectedTabIds then returns null, whereas storing an
        // empty array would return a zero-length array.
        newIntent.removeExtra(FIELD_SELECTED_TABIDS);
    }
    public static void setSelectedTabIds(Intent newIntent, int[] tabIds) {
        newIntent.putExtra(FIELD_SELECTED_TABIDS, tabIds);
    }
    public static int[] getSelectedTabIds(Intent intent) {
        // Null when absent; unlike the int getters there is no default parameter.
        return intent.getIntArrayExtra(FIELD_SELECTED_TABIDS);
    }
    public void setOccureTime() {
        // The time is taken when this method runs, not when the intent is sent or delivered.
        this.putExtra(FIELD_OCCURE_TIME, System.currentTimeMillis());
    }
    public static long getOccureTime(Intent intent) {
        // A missing stamp falls back to the current time, so now minus the result is about 0 ms
        // instead of an error; a missing stamp and a fresh one look alike.
        return intent.getLongExtra(FIELD_OCCURE_TIME, System.currentTimeMillis());
    }
    public void setContentUrl(String url) {
        // Delegates to the static form so both setters share FIELD_CONTENT_URL.
        setContentUrl(this, url);
    }
    /**
     * SetString 实体：
     *        true： 直接是HTML实体
     *        false：Bean实体
     */
    public static void setStringEntity(Intent intent,boolean isStringEntity) {
        intent.putExtra(FIELD_STRING_ENTITY, isStringEntity);
    }
    /**
     * getString 实体：
     *        true： 直接是HTML实体
     *        false：Bean实体
     */
    public static boolean getStringEntity(Intent intent) {
        // A missing flag reads as false, the bean case described above.
        return intent.getBooleanExtra(FIELD_STRING_ENTITY, false);
    }

    public static void setCanPullRefresh(Intent intent,boolean canPullRefresh) {
        intent.putExtra(FIELD_PULL_REFRESH, canPullRefresh);
    }

    public static boolean getCanPullRefresh(Intent intent) {
        // Defaults to false when the sender never set the flag.
        return intent.getBooleanExtra(FIELD_PULL_REFRESH, false);
    }

    public static void setContentUrl(Intent intent, String url) {
        // A null url is stored as a null mapping, which getContentUrl reads back as null just like
        // a missing key.
        intent.putExtra(FIELD_CONTENT_URL, url);
    }
    public static String getContentUrl(Intent intent) {
        return intent.getStringExtra(FIELD_CONTENT_URL);
    }
    public void setContentFactoryClass(String factoryClassName) {
        setContentFactoryClass(this, factoryClassName);
    }
    public static void setContentFactoryClass(Intent intent, String factoryClassName) {
        // Only the class name travels as a string; turning it into a class is left to the reader.
        intent.putExtra(FIELD_CONENT_FACTORY_CLASS, factoryClassName);
    }
    public static String getContentFactoryClass(Intent intent) {
        return intent.getStringExtra(FIELD_CONENT_FACTORY_CLASS);
    }
    /**
     * 广告位ID
     */
    public void setAdvPlaceID(String advPlaceID) {
        setAdvPlaceID(this, advPlaceID);
    }
    /**
     * 广告位ID
     */
    public static void setAdvPlaceID(Intent intent, String advPlaceID) {
        intent.putExtra(FIELD_ADVERTPLACE_ID, advPlaceID);
    }
    /**
     * 广告位ID
     */
    public static String getAdvPlaceID(Intent intent) {
        // Null when no ad place id was set on the intent.
        return intent.getStringExtra(FIELD_ADVERTPLACE_ID);
    }
    public void setCollectionIndex(int collectionIndex, boolean toPersist) {
        // Writes two extras together; removeCollectionIndex later drops only the index and leaves
        // this persist flag.
        this.putExtra(FIELD_COLLECTION_INDEX, collectionIndex);
        this.putExtra(FIELD_COLLECTION_PERSIST, toPersist);
    }
    public static boolean isCollectionPersist(Intent intent) {
        // False when absent, and still whatever was stored after removeCollectionIndex, since that
        // call does not touch this key.
        return intent.getBooleanExtra(FIELD_COLLECTION_PERSIST, false);
    }
    public static void removeCollectionIndex(Intent intent) {
        intent.removeExtra(FIELD_COLLECTION_INDEX);
    }
    public static int getCollectionIndex(Intent intent, int defIdx) {
        // defIdx covers both a never-set index and one cleared by removeCollectionIndex.
        return intent.getIntExtra(FIELD_COLLECTION_INDEX, defIdx);
    }
    public void setTitleText(String titleText) {
        setTitleText(this, titleText);
    }
    public static void setTitleText(Intent intent, String titleText) {
        // Shares FIELD_TITLE_TEXT with the instance overload above, so whichever call runs last
        // wins.
        intent.putExtra(FIELD_TITLE_TEXT, titleText);
    }
    public static String getTitleText(Intent intent) {
        return intent.getStringExtra(FIELD_TITLE_TEXT);
    }
    public static void setKeyText(Intent intent, String keyText) {
        // The key string here equals the constant's own name, unlike most keys in this class.
        intent.putExtra(FIELD_KEYTEXT, keyText);
    }
    public static String getKeyText(Intent intent) {
        return intent.getStringExtra(FIELD_KEYTEXT);
    }
    public static void setTitleColor(Intent intent, int titleColor) {
        intent.putExtra(FIELD_TITLE_COLOR, titleColor);
    }
    public static int getTitleColor(Intent intent, int defColor) {
        // Every int is a possible color value, so the caller's defColor is the only way to tell a
        // missing color from a stored one.
        return intent.getIntExtra(FIELD_TITLE_COLOR, defColor);
    }
    public static void setTitleBackground(Intent intent, int titleBgRes) {
        intent.putExtra(FIELD_TITLE_BGRES, titleBgRes);
    }
    public static int getTitleBackground(Intent intent) {
        // Returns -1 when no background resource was stored, which callers can test as the absent
        // case.
        return intent.getIntExtra(FIELD_TITLE_BGRES, -1);
    }
    public static void setTitleApmButtonEnable(Intent intent, boolean titleApmBtnEnable) {
        intent.putExtra(FIELD_TITLE_APMBTNENABLE, titleApmBtnEnable);
    }
    public static boolean getTitleApmButtonEnable(Intent intent) {
        // Defaults to true, so the button counts as enabled unless false was explicitly stored.
        return intent.getBooleanExtra(FIELD_TITLE_APMBTNENABLE, true);
    }
    public static void setTitleApmButtonImage(Intent intent, int titleApmBtnRes) {
        intent.putExtra(FIELD_TITLE_APMBTNRES, titleApmBtnRes);
    }
    public static int getTitleApmButtonImage(Intent intent) {
        // -1 marks that no image resource was stored.
        return intent.getIntExtra(FIELD_TITLE_APMBTNRES, -1);
    }
    public static void setTitleApmButtonIntent(Intent intent, PendingIntent apmIntent) {
        // The PendingIntent is parceled with the other extras, so the receiving screen holds a
        // token it can fire later.
        intent.putExtra(FIELD_TITLE_APMINTENT, apmIntent);
    }
    public static PendingIntent getTitleApmButtonIntent(Intent intent) {
        // Null when absent; the cast fails if a different Parcelable was stored under this key.
        return (PendingIntent)intent.getParcelableExtra(FIELD_TITLE_APMINTENT);
    }
    public void setIPhoneStyle(boolean iOSStyle) {
        this.putExtra(FIELD_SHOWNAS_IPHONESTYLE, iOSStyle);
    }
    public static boolean getIPhoneStyle(Intent intent) {
        // A missing flag reads as false.
        return intent.getBooleanExtra(FIELD_SHOWNAS_IPHONESTYLE, false);
    }
    public void setObjCaller(String caller) {
        // The value set here is what finalize prints in its log line.
        this.putExtra(FIELD_FUNC_CALLER, caller);
    }

    public static String getObjCaller(Intent intent) {
        // Null when setObjCaller was never called on this intent.
        return intent.getStringExtra(FIELD_FUNC_CALLER);
    }

    public void setPageInfo(PageInfo pageInfo) {
        setPageInfo(this, pageInfo);
    }

    public static void setPageInfo(Intent intent, PageInfo pageInfo) {
        // PageInfo is stored as a Parcelable, so the reader may receive a rebuilt copy rather than
        // this object.
        intent.putExtra(FIELD_PAGEINFO, pageInfo);
    }
    public static PageInfo getPageInfo(Intent intent) {
        // Null when absent; cast the same way as getTokenInfo.
        return (PageInfo) intent.getParcelableExtra(FIELD_PAGEINFO);
    }

    public static void setTabType(Intent intent, int tabType) {
        intent.putExtra(FIELD_TABTYPE, tabType);
    }

    public static int getTabType(Intent intent) {
        // 0 when absent, so a stored 0 cannot be told apart from no value.
        return intent.getIntExtra(FIELD_TABTYPE, 0);
    }

    public static int getLayoutID(Intent intent) {
        // Defaults to -1, unlike the top and bottom tab and indicator layout getters below, which
        // default to 0; an absence check must use the sentinel matching the getter.
        return intent.getIntExtra(FIELD_LAYOUTID, -1);
    }

    public static void setLayoutID(Intent intent, int layoutID) {
        intent.putExtra(FIELD_LAYOUTID, layoutID);
    }

    public static String getObserverName(Intent intent) {
        // Returns the stored name string, or null when none was set.
        return intent.getStringExtra(FIELD_OBSERVER_NAME);
    }

    public static void setObserverName(Intent intent, String observerName) {
        intent.putExtra(FIELD_OBSERVER_NAME, observerName);
    }

    public static String getFragmentName(Intent intent) {
        // Only a fragment name string is carried; creating the fragment from it is up to the
        // reader.
        return intent.getStringExtra(FIELD_FRAGMENT_NAME);
    }

    public static void setFragmentName(Intent intent, String fragmentName) {
        intent.putExtra(FIELD_FRAGMENT_NAME, fragmentName);
    }

    public static int getTopStyleTabLayoutID(Intent intent) {
        // 0 when absent.
        return intent.getIntExtra(FIELD_TOPSTYLE_TAB_LAYOUTID, 0);
    }

    public static void setTopStyleTabLayoutID(Intent intent, int layoutID) {
        intent.putExtra(FIELD_TOPSTYLE_TAB_LAYOUTID, layoutID);
    }

    public static int getTopStyleIndicatorLayoutID(Intent intent) {
        // 0 when absent, the same sentinel as the top tab layout.
        return intent.getIntExtra(FIELD_TOPSTYLE_IND_LAYOUTID, 0);
    }

    public static void setTopStyleIndicatorLayoutID(Intent intent, int layoutID) {
        intent.putExtra(FIELD_TOPSTYLE_IND_LAYOUTID, layoutID);
    }

    public static int getBottomStyleTabLayoutID(Intent intent) {
        // 0 when absent.
        return intent.getIntExtra(FIELD_BOTTOMSTYLE_TAB_LAYOUTID, 0);
    }

    public static void setBottomStyleTabLayoutID(Intent intent, int layoutID) {
        intent.putExtra(FIELD_BOTTOMSTYLE_TAB_LAYOUTID, layoutID);
    }

    public static int getBottomStyleIndicatorLayoutID(Intent intent) {
        // 0 when absent.
        return intent.getIntExtra(FIELD_BOTTOMSTYLE_IND_LAYOUTID, 0);
    }

    public static void setBottomStyleIndicatorLayoutID(Intent intent, int layoutID) {
        intent.putExtra(FIELD_BOTTOMSTYLE_IND_LAYOUTID, layoutID);
    }

    public static void setCalling(Intent intent, String caller) {
        // Kept under FIELD_CALLING, a separate key from the FIELD_FUNC_CALLER value logged by
        // finalize.
        intent.putExtra(FIELD_CALLING, caller);
    }

    public static String getCalling(Intent intent) {
        return intent.getStringExtra(FIELD_CALLING);
    }

    public static void setTheme(Intent intent, int resid) {
       // Stored as an int resource id.
       intent.putExtra(FIELD_THEME, resid);
    }

    public static int getTheme(Intent intent) {
       // -1 when no theme was stored.
       return intent.getIntExtra(FIELD_THEME, -1);
    }

    public static void setFinishAnim(Intent intent,int[] finishAnimRes) {
        // The whole int array is stored under one key and returned as is by getFinishAnim, which
        // yields null when none was set.
        intent.putExtra(ISchoolIntent.FIELD_FINISH_AMIN, finishAnimRes);
    }

    public static int[] getFinishAnim(Intent intent) {
        return intent.getIntArrayExtra(ISchoolIntent.FIELD_FINISH_AMIN);
    }

    public static void setStartAnim(Intent intent,int[] startAnim) {
        // Same scheme as setFinishAnim but under FIELD_START_AMIN, so start and finish arrays
        // never overwrite each other.
        intent.putExtra(ISchoolIntent.FIELD_START_AMIN, startAnim);
    }

    public static int[] getStartAnim(Intent intent) {
        return intent.getIntArrayExtra(ISchoolIntent.FIELD_START_AMIN);
    }

    public static void setOnlyForChinaUser(Intent intent,boolean onlyForChinaUser) {
        // Writes FIELD_ONLY_FOR_CMUSER; the method names and the key name differ but refer to the
        // same extra.
        intent.putExtra(FIELD_ONLY_FOR_CMUSER, onlyForChinaUser);
    }

    public static boolean isOnlyForChinaUser(Intent intent) {
        // Defaults to false when the flag is missing.
        return intent.getBooleanExtra(FIELD_ONLY_FOR_CMUSER, false);
    }

    public static void setOnlyForLoggedUser(Intent intent,boolean onlyForLoggedUser) {
        intent.putExtra(FIELD_USED_ONLY_FOR_LOGGED, onlyForLoggedUser);
    }

    public static boolean isOnlyForLoggedUser(Intent intent) {
        // Defaults to false when the flag is missing.
        return intent.getBooleanExtra(FIELD_USED_ONLY_FOR_LOGGED, false);
    }

    public static void setBackToHomePager(Intent intent,boolean backToHomePager) {
        intent.putExtra(FIELD_NEED_BACK_TO_HOMEPAGE, backToHomePager);
    }

    public static boolean isBackToHomePager(Intent intent) {
        // Defaults to false when the flag is missing.
        return intent.getBooleanExtra(FIELD_NEED_BACK_TO_HOMEPAGE, false);
    }

    public static void setSearchHint(Intent intent, String searchHint) {
        intent.putExtra(FIELD_SEARCHHINT, searchHint);
    }

    public static String getSearchHint(Intent intent) {
        // Null when no hint was stored.
        return intent.getStringExtra(FIELD_SEARCHHINT);
    }

    public static void setDontConvertHtml(Intent intent, boolean dontConvertHtml) {
        intent.putExtra(FIELD_DONTCONVERTHTML, dontConvertHtml);
    }

    public static boolean getDontConvertHtml(Intent intent) {
        // A missing flag reads as false.
        return intent.getBooleanExtra(FIELD_DONTCONVERTHTML, false);
    }

    public static void setSearchBtnText(Intent intent, String searchBtnText) {
        intent.putExtra(FIELD_SEARCHBTNTEXT, searchBtnText);
    }

    public static String getSearchBtnText(Intent intent) {
        // Null when no button text was stored.
        return intent.getStringExtra(FIELD_SEARCHBTNTEXT);
    }

    public static void setModuleId(Intent intent, String moduleId) {
       // A null id is skipped rather than stored, so an earlier value survives: setModuleId(i,
       // "a") then setModuleId(i, null) still leaves getModuleId(i) returning "a".
       if (moduleId != null) {
           intent.putExtra(FIELD_MODULE_ID, moduleId);
       }
    }

    public static String getModuleId(Intent intent) {
        return intent.getStringExtra(FIELD_MODULE_ID);
    }

    public static void setReferModuleId(Intent intent, String moduleId) {
        // Same null-skipping rule as setModuleId, but on FIELD_REF_MODULE_ID, so both ids can
        // coexist on one intent.
        if (moduleId != null) {
           intent.putExtra(FIELD_REF_MODULE_ID, moduleId);
        }
    }

    public static String getReferModuleId(Intent intent) {
        return intent.getStringExtra(FIELD_REF_MODULE_ID);
    }

    public static void setMMSource(Intent intent, String mmSource) {
        // Null is skipped here too; the value goes under the key string "launch.from".
        if (mmSource != null) {
            intent.putExtra(FIELD_MM_SOURCE, mmSource);
        }
    }

    public static String getMMSource(Intent intent) {
        return intent.getStringExtra(FIELD_MM_SOURCE);
    }

    public static double getAdvPicHWRatio(Intent intent) {
        // Returns -1 when no ratio was stored; the setter takes a double, so an int argument
        // widens to double and is still read correctly here.
        return intent.getDoubleExtra(FIELD_ADVPIC_HWRATIO,-1);
    }

    public static void setAdvPicHWRatio(Intent intent,double advPicHWRatio) {
        intent.putExtra(FIELD_ADVPIC_HWRATIO,advPicHWRatio);
    }

    public static int getAdvPicPaddingBottom(Intent intent) {
        // -1 when absent; paired with setAdvPicHPaddingBottom through FIELD_ADVPIC_PADDINGBOTTOM
        // despite the different method name.
        return intent.getIntExtra(FIELD_ADVPIC_PADDINGBOTTOM,-1);
    }

    public static void setAdvPicHPaddingBottom(Intent intent,int paddingBottom) {
        intent.putExtra(FIELD_ADVPIC_PADDINGBOTTOM, paddingBottom);
    }

    public static int getAdvPicPaddingTop(Intent intent) {
        // -1 when absent; written by setAdvPicHPaddingTop.
        return intent.getIntExtra(FIELD_ADVPIC_PADDINGTOP,-1);
    }

    public static void setAdvPicHPaddingTop(Intent intent,int paddingTop) {
        intent.putExtra(FIELD_ADVPIC_PADDINGTOP, paddingTop);
    }

    public static int getAdvPicPaddingLeft(Intent intent) {
        // -1 when absent; written by setAdvPicHPaddingLeft.
        return intent.getIntExtra(FIELD_ADVPIC_PADDINGLEFT,-1);
    }

    public static void setAdvPicHPaddingLeft(Intent intent,int paddingLeft) {
        intent.putExtra(FIELD_ADVPIC_PADDINGLEFT,paddingLeft);
    }

    public static int getAdvPicPaddingRight(Intent intent) {
        // -1 when absent; written by setAdvPicHPaddingRight.
        return intent.getIntExtra(FIELD_ADVPIC_PADDINGRIGHT,-1);
    }

    public static void setAdvPicHPaddingRight(Intent intent,int paddingRight) {
        intent.putExtra(FIELD_ADVPIC_PADDINGRIGHT,paddingRight);
    }

    public static void setListIndLoadingFillType(Intent intent,int fillType) {
        intent.putExtra(FIELD_LIST_IND_FILLTYPE,fillType);
    }

    public static int getListIndLoadingFillType(Intent intent,int defFillType) {
        // defFillType is returned when nothing was stored.
        return intent.getIntExtra(FIELD_LIST_IND_FILLTYPE, defFillType);
    }

    public static void setListErrFillType(Intent intent,int fillType) {
        intent.putExtra(FIELD_LIST_ERR_FILLTYPE, fillType);
    }

    public static int getListErrFillType(Intent intent,int defFillType) {
        // Separate key from the loading fill type, so the two can differ; defFillType applies when
        // absent.
        return intent.getIntExtra(FIELD_LIST_ERR_FILLTYPE, defFillType);
    }

    public static void setListViewRecycler(Intent intent,String recyclerName) {
        // Only a name string is carried; resolving it is up to the reader.
        intent.putExtra(FIELD_LISTVIEW_RECYCLER,recyclerName);
    }

    public static String getListViewRecycler(Intent intent) {
        return intent.getStringExtra(FIELD_LISTVIEW_RECYCLER);
    }

    public static void setListItemsCreator(Intent intent,String creatorClass) {
        // Stores a class name string, null-able like the other string extras.
        intent.putExtra(FIELD_LISTITEMS_CREATOR,creatorClass);
    }

    public static String getListItemsCreator(Intent intent) {
        return intent.getStringExtra(FIELD_LISTITEMS_CREATOR);
    }

    public static void setPostData(Intent intent,String postData) {
        intent.putExtra(FIELD_POSTDATA,postData);
    }

    public static String getPostData(Intent intent) {
        // Null when no post data was stored.
        return intent.getStringExtra(FIELD_POSTDATA);
    }

    public static void setRelActivityId(Intent intent, long activityId) {
        // Stored as a long; reading this key with getIntExtra would return that getter's default,
        // so getRelActivityId is the matching reader.
        intent.putExtra(FIELD_REL_ACTIVITY_ID,activityId);
    }

    public static long getRelActivityId(Intent intent) {
        // -1 when absent.
        return intent.getLongExtra(FIELD_REL_ACTIVITY_ID, -1);
    }

    public static void setAsTaskRoot(Intent intent,boolean asTaskRoot) {
        intent.putExtra(FIELD_AS_TASK_ROOT,asTaskRoot);
    }

    public static boolean asTaskRoot(Intent intent) {
        // Defaults to false when the flag was never set.
        return intent.getBooleanExtra(FIELD_AS_TASK_ROOT, false);
    }

    public static void setTargetUrl(Intent intent,String url) {
        // Separate from FIELD_CONTENT_URL, so a content url and a target url can both ride on one
        // intent.
        intent.putExtra(FIELD_TARGET_CONTENT_URL,url);
    }

    public static String getTargetUrl(Intent intent) {
        return intent.getStringExtra(FIELD_TARGET_CONTENT_URL);
    }

    public static boolean getIsShowTitleBar(Intent intent) {
        // Defaults to true, so the title bar counts as shown unless false was explicitly stored.
        return intent.getBooleanExtra(FIELD_IFSHOW_TITLEBAR,true);
    }

    public static void setIsShowTitleBar(Intent intent,boolean show) {
        intent.putExtra(FIELD_IFSHOW_TITLEBAR,show);
    }

    //=======================================================
    // Extra Keys
    //=======================================================
    public final static String FIELD_APP_STATUS = "appstatus";
    /**
     * These strings are the contract between sender and receiver; renaming one means intents built
     * with the old string are no longer read by the accessors above.
     */
    public final static String FIELD_TOKENINFO = "tokeninfo";
    public final static String FIELD_STRING_ENTITY = "string_entity";
    public final static String FIELD_PULL_REFRESH = "pullrefresh";
    /**
     * Read by getIsShowTitleBar and written by setIsShowTitleBar.
     */
    public final static String FIELD_IFSHOW_TITLEBAR = "ifshow.titlebar";
    /**
     * The short key "url" belongs to setContentUrl and getContentUrl.
     */
    public final static String FIELD_CONTENT_URL = "url";
    public final static String FIELD_CONENT_FACTORY_CLASS = "confactclass";
    public final static String FIELD_ADVERTPLACE_ID = "advplaceid";
    public final static String FIELD_COLLECTION_INDEX = "collectionidx";
    public final static String FIELD_COLLECTION_PERSIST = "collpersist";
    public final static String FIELD_BOOK_CATAGORYID = "booktown_catagoryid";
    public final static String FIELD_LOADEDFROM_CACHE = "loadedfromcache";
    public final static String FIELD_DATAFROM_TYPE = "datafrom";
    public final static String FIELD_LISTVIEW_TYPE = "listviewtype";
    public final static String FIELD_SELECTED_TABIDS = "selectedtabids";
    public final static String FIELD_OCCURE_TIME = "occuretime";
    public final static String FIELD_TITLE_TEXT = "titletext";
    public final static String FIELD_TITLE_COLOR = "titlecolor";
    public final static String FIELD_TITLEBAR_COLOR = "titlebar.color";
    public final static String FIELD_TITLE_BGRES = "titlebg";
    /**
     * Stored string equals the constant's name, like FIELD_TABTYPE and FIELD_SEARCHHINT.
     */
    public final static String FIELD_KEYTEXT = "FIELD_KEYTEXT";
    public final static String FIELD_TITLE_APMBTNENABLE = "apmbtnenable";
    public final static String FIELD_TITLE_APMBTNRES = "apmbtnres";
    public final static String FIELD_TITLE_APMINTENT = "apmintent";
    public final static String FIELD_SHOWNAS_IPHONESTYLE = "iphonestyle";
    public final static String FIELD_FUNC_CALLER = "objcaller";
    public final static String FIELD_PAGEINFO = "pageinfo";
    public final static String FIELD_TABTYPE = "FIELD_TABTYPE";
    public final static String FIELD_LAYOUTID = "layoutid";
    public final static String FIELD_OBSERVER_NAME = "observer.name";
    public final static String FIELD_FRAGMENT_NAME = "fragment.name";
    public final static String FIELD_CHANNEL_TYPE = "chntype";
    public final static String FIELD_TOPSTYLE_TAB_LAYOUTID = "toplayoutid";
    public final static String FIELD_TOPSTYLE_IND_LAYOUTID = "topindicator";
    public final static String FIELD_BOTTOMSTYLE_TAB_LAYOUTID = "botlayoutid";
    public final static String FIELD_BOTTOMSTYLE_IND_LAYOUTID = "bottomindicator";
    public final static String FIELD_CALLING = "calling";
    /**
     * The key text spells "amin"; senders and readers must go through this constant rather than
     * retyping the word.
     */
    public final static String FIELD_FINISH_AMIN = "finish.amin";
    public final static String FIELD_START_AMIN = "start.amin";
    public final static String FIELD_THEME = "theme";
    /**
     * Used by setOnlyForChinaUser and isOnlyForChinaUser.
     */
    public final static String FIELD_ONLY_FOR_CMUSER = "only.cmuser";
    public final static String FIELD_USED_ONLY_FOR_LOGGED = "used.forlogged";
    public final static String FIELD_SEARCHHINT = "FIELD_SEARCHHINT";
    public final static String FIELD_DONTCONVERTHTML = "notconverthtml";
    public final static String FIELD_NEEDCHECKCMCC = "needcheckcmcc";
    public final static String FIELD_SEARCHBTNTEXT = "searchbtntext";
    public final static String FIELD_MODULE_ID = "module.id";
    /**
     * Written by setMMSource and read by getMMSource.
     */
    public final static String FIELD_MM_SOURCE = "launch.from";
    public final static String FIELD_NEED_BACK_TO_HOMEPAGE = "backtohome";
    public final static String FIELD_ADVPIC_HWRATIO = "advpic.hwratio";
    public final static String FIELD_ADVPIC_PADDINGBOTTOM = "advpic.paddingbottom";
    public final static String FIELD_ADVPIC_PADDINGTOP = "advpic.paddingtop";
    public final static String FIELD_ADVPIC_PADDINGLEFT = "advpic.paddingleft";
    public final static String FIELD_ADVPIC_PADDINGRIGHT = "advpic.paddingright";
    public final static String FIELD_LIST_IND_FILLTYPE = "list.ind.filltype";
    public final static String FIELD_LIST_ERR_FILLTYPE = "list.err.filltype";
    public final static String FIELD_LISTVIEW_RECYCLER= "list.recycler";
    public final static String FIELD_LISTITEMS_CREATOR= "listitem.creator.classname";
    public final static String FIELD_POSTDATA = "list.postdata";
    public final static String FIELD_REL_ACTIVITY_ID = "rel.act.id";
    public final static String FIELD_AS_TASK_ROOT = "as.taskroot";
    /**
     * Used by setTargetUrl and getTargetUrl, separate from "url".
     */
    public final static String FIELD_TARGET_CONTENT_URL = "targeturl";
    /**
     * Used by setReferModuleId and getReferModuleId.
     */
    public final static String FIELD_REF_MODULE_ID = "ref.module.id";
    public final static String FIELD_NEWAPP_COUNT = "newappcount";
    public final static String FIELD_NEWAPP_LIST= "newapplist";
    public final static String FIELD_PRINT_SEQNO = "printseqno";
    public final static String FIELD_SHOW_APAUTHOR = "showapauthor";
    public final static String FIELD_SHOW_APLOG = "showaplog";
}
