/*
 * Turns a URL string into an in-app screen or a WAP browser page and either starts it or returns
 * its Intent. Relative paths beginning with "/" are first joined to the scheme and host of
 * NetRequestGlobal.BASEURL, and the result is parsed as a Uri. An "ischool" scheme is resolved
 * through a static registry of factories keyed by authority plus path, and each factory creates a
 * LaunchParams that fills and starts an Intent. Other URLs are checked for a requestid key in a
 * second registry and otherwise go to the WAP browser with a title extra. The registry is filled
 * once, when the class loads. Instances without a root activity take a separate NEW_TASK path
 * meant for callers outside an Activity.
 */
package com.student.ischool.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.student.ischool.R;
import com.student.ischool.browser.MMBrowserWapActivity;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.data.TokenInfo;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.request.NetRequestGlobal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BrowserLauncher
{
	/**
	 * Query parameter whose value is the key looked up in sRequestIdLaunchParams for URLs that do
	 * not use the ischool scheme.
	 */
	public static final String REQUESTID = "requestid";
	private static final String TAG = "BrowserLauncher";
	/**
	 * Always set from the constructor argument, and used for login screens and for the NEW_TASK
	 * path when there is no activity.
	 */
	private Context mContext;
	/**
	 * Set only when the constructor's context is an Activity; otherwise it stays null. Factories
	 * and the WAP browser intent are built against it.
	 */
	private Activity mCurrentActivity;
	private static Map<String, CreateLaunchParams> sAppLaunchParams = new HashMap<String, CreateLaunchParams>();
	/**
	 * Keyed by the requestid query value; consulted before falling back to the WAP browser for
	 * URLs that do not use the ischool scheme.
	 */
	private static Map<String, CreateLaunchParams> sRequestIdLaunchParams = new HashMap<String, CreateLaunchParams>();

	/**
	 * Root of the current activity chain. launchBrowser treats null here as a call from outside an
	 * Activity and switches to the notification-style intent.
	 */
	private Activity mRootActivity;

	private NeedLoginChecker mNeedLoginChecker;

	/**
	 * Runs once when the class loads, so the registry is complete before any lookup.
	 */
	static
	{
		initAppBrowserLauncher();
	}

	/**
	 * Each factory creates a new LaunchParams and a new Intent per lookup, so per-URL extras
	 * written into mLaunchIntent never leak between launches.
	 */
	static void initAppBrowserLauncher()
	{
		// The index entry builds no Intent (MMIndexLaunchParams keeps the base getLaunchMeIntent,
		// which returns null), so it works only through launchBrowser and gives null from
		// getLaunchIntent.
		sAppLaunchParams.put("index", new CreateLaunchParams() {
			public LaunchParams getLaunchParams(Activity activity) {
				return new BrowserLauncher.MMIndexLaunchParams(activity);
			}
		});
		sAppLaunchParams.put("categoryindex", new CreateLaunchParams(){
			@Override
			public LaunchParams getLaunchParams(Activity activity)
			{
				Intent intent = new Intent();
				intent.setClass(activity, CitySelectActivity.class);
				LaunchParams param = new IntentLaunchParams(activity, intent);
				return param;
			}
		});
		// school_areaselect and train_areaselect build the same area selection intent with the
		// same false argument.
		sAppLaunchParams.put("school_areaselect",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {
						Intent intent=LaunchActivityManager.getLauchAreaSelectIntent(activity,false);
						return new BrowserLauncher.IntentLaunchParams(activity,
								intent);
					}
		});
		
		sAppLaunchParams.put("train_areaselect",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {
						Intent intent=LaunchActivityManager.getLauchAreaSelectIntent(activity,false);
						return new BrowserLauncher.IntentLaunchParams(activity,
								intent);
					}
		});
		
		// The intent is created with empty values; CommunityDetailIntentLaunchParams adds the
		// family flag later from the URL's type parameter.
		sAppLaunchParams.put("community_detail",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {
						Intent intent=LaunchActivityManager.getLaunchCommunityDetailIntent(activity,"","");
						return new BrowserLauncher.CommunityDetailIntentLaunchParams(activity,
								intent);
					}
		});
		
		// School id, name and category are filled later from the query by
		// SchoolDetailIntentLaunchParams.
		sAppLaunchParams.put("school_detail",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {

						Intent intent=LaunchActivityManager.getLaunchSchoolIntroTabIntent(activity,"","");
						return new BrowserLauncher.SchoolDetailIntentLaunchParams(activity,
								intent);
					}
		});
		
		// Family flag, school name and community id are read later from the query by
		// SpeakDetailIntentLaunchParams.
		sAppLaunchParams.put("speak_detail",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {
							
						Intent intent=LaunchActivityManager.getLaunchSpeakDetailIntent(activity,"",true);
						return new BrowserLauncher.SpeakDetailIntentLaunchParams(activity,
								intent);
					}
		});
		
		// SchoolListIntentLaunchParams turns the query into a SchoolSelector extra on this intent.
		sAppLaunchParams.put("school_list",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {

						Intent intent=SchoolTabCreateFactory.getLaunchMeIntent(activity,null);
						return new BrowserLauncher.SchoolListIntentLaunchParams(activity,
								intent);
					}
		});
		
		sAppLaunchParams.put("smarttest_home",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {

						Intent intent = LaunchActivityManager.getLaunchSmartTestIntent(activity);
						return new BrowserLauncher.IntentLaunchParams(activity,
								intent);
					}
		});
		
		sAppLaunchParams.put("family_tab",
				new CreateLaunchParams() {
					public LaunchParams getLaunchParams(Activity activity) {

						Intent intent = LaunchActivityManager.getLaunchFamilyTabIntent(activity);
						return new BrowserLauncher.IntentLaunchParams(activity,
								intent);
					}
		});
		sAppLaunchParams.put("school_report",new CreateLaunchParams() {			
			@Override
			public LaunchParams getLaunchParams(Activity activity) {
				Intent intent = LaunchActivityManager.getLaunchReportSchoolIntent(activity);
				return new BrowserLauncher.IntentLaunchParams(activity,intent);
			}
		});
	}

	/**
	 * CLEAR_TOP together with SINGLE_TOP brings an existing HomeActivity to the front and finishes
	 * the activities above it. NO_ANIMATION is then ORed into those flags, not set in their place.
	 */
	public static void launchHomePage(Context context)
	{
		Intent intent = HomeActivity.getLaunchIntent(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int iflags = intent.getFlags();
		iflags |= Intent.FLAG_ACTIVITY_NO_ANIMATION;
		intent.setFlags(iflags);
		context.startActivity(intent);
	}

	/**
	 * Uses a checker that always answers false.
	 */
	public BrowserLauncher(Context context)
	{
		this(context, new NeedLoginChecker() {
			public boolean needLogin() {
				return false;
			}
		});
	}

	public BrowserLauncher(Context context,
			NeedLoginChecker needLoginChecker)
	{
		// A non-Activity context (for example a service) leaves both activity fields null.
		if ((context instanceof Activity))
		{
			mCurrentActivity = (Activity) context;
			mRootActivity = AspireUtils
					.getRootActivity(mCurrentActivity);
		}
		mContext = context;

		mNeedLoginChecker = needLoginChecker;
	}

	/**
	 * NEW_TASK is set because the intent may be started from a context that has no task of its
	 * own. The title, login requirement and back-to-home choice travel as extras.
	 */
	public Intent getLaunchBrowserIntentForNotification(String title,
			String uriString, boolean needLogin, boolean needbacktohomepages) {
		Intent intent = ThirdPartyLoginActivity.getLaunchBrowserIntent(mContext,uriString);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MMIntent.setTitleText(intent, title);
		MMIntent.setOnlyForLoggedUser(intent, needLogin);
		MMIntent.setBackToHomePager(intent, needbacktohomepages);
		return intent;
	}

	/**
	 * Returns null instead of throwing for a relative URL that does not start with "/", for a base
	 * URL that is not http, and for registry entries that build no Intent. It starts no activity,
	 * but it does request the tracking URL in the dispatchUrl case. Expects a non-null uriString.
	 */
	public Intent getLaunchIntent(String name, String uriString,
			Bundle extparams,boolean needLogin)
	{
		if (!uriString.contains("://"))
		{	
			if (uriString.startsWith("/"))
			{
				if (AspireUtils.isHttpUrl(NetRequestGlobal.BASEURL))
				{
					String baseurl = NetRequestGlobal.BASEURL;
					int startIndex = "http://".length();
					int posi = baseurl.indexOf('/', startIndex);
					if (posi > 0)
						baseurl = baseurl.substring(0, posi);

					uriString = baseurl + uriString;

				} else
				{
					AspLog.e(TAG, "getLaunchIntent fail, reason invalid moppsbaseurl="
							+ NetRequestGlobal.BASEURL);
					return null;
				}
			}else{
				AspLog.e(TAG, "getLaunchIntent fail, reason invalid url="
						+ uriString);
				return null;

			}
		}

		Uri uri = Uri.parse(uriString);
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		// Same key format as sAppLaunchParams, so the lookup matches only when the authority plus
		// path equals a registered name.
		String path = authority + uri.getPath();
		String params = uri.getQuery();
		String dispatchUrl = uri.getQueryParameter("dispatchUrl");
		String requestid = uri.getQueryParameter(REQUESTID);
				
		Intent intent = null;
		boolean isSpecialScheme = "ischool".equalsIgnoreCase(scheme);

		if(isSpecialScheme)
		{
			CreateLaunchParams params1 = sAppLaunchParams
					.get(path);
			LaunchParams launchparams = params1 != null ? params1.getLaunchParams(mCurrentActivity) : null;
			if (launchparams != null)
			{
				// The raw query is attached to BASEURL so the subclasses can parse it again with
				// Uri; for example "contentid=5&name=A" becomes BASEURL + "?contentid=5&name=A".
				if(!TextUtils.isEmpty(params))
				{
					params = NetRequestGlobal.BASEURL + "?" + params;
				}
				
				intent = launchparams.getLaunchMeIntent(name, params, extparams, needLogin);
			}
		}else if("http".equalsIgnoreCase(scheme) && dispatchUrl != null){
			TokenInfo tk =  null;
			// A token is sent only when the current screen is a BaseFrameActivity and the URL's
			// host matches the host of BASEURL; otherwise MakeHttpHead receives null.
			if(mCurrentActivity instanceof BaseFrameActivity && isBaseUrlHost(uri)){
				tk =  ((BaseFrameActivity)mCurrentActivity).getTokenInfo();
			}
			int pos = uriString.indexOf("&dispatchUrl");// 如果有点击轨迹连接，要去掉
			String realurl = uriString;
			if(pos>0){
				
				realurl =uriString.substring(0,pos);
			}
			
			// The tracking request uses an empty parser, so its response is ignored. The Intent
			// comes from the recursive call on the decoded dispatchUrl, which may itself be
			// relative or use the ischool scheme.
			UrlLoader.getDefault(mRootActivity).loadUrl(realurl,(String) null, 
					new MakeHttpHead(mCurrentActivity, tk), new HtmlParser() {
					});
			//读取实际连接
			intent = getLaunchIntent(name, dispatchUrl,extparams,needLogin);
		}
		else{
			// A registered requestid takes precedence over the WAP browser and returns at once
			// with whatever the LaunchParams builds.
			if(requestid!=null)
			{
				CreateLaunchParams params1 = sRequestIdLaunchParams.get(requestid);
				LaunchParams lparams = params1 != null ? params1.getLaunchParams(mCurrentActivity) : null;
				if(lparams != null)
				{
					if(!TextUtils.isEmpty(params))
					{
						params = NetRequestGlobal.BASEURL + "?" + params;
					}
					intent = lparams.getLaunchMeIntent(name, params, extparams, needLogin);
					return intent;
				}
			}
			
			Bundle parms = new Bundle();
			// With no name given, the title falls back to the title-text extra of the root
			// activity's own intent, so mRootActivity must be non-null on this path.
			if (TextUtils.isEmpty(name))
			{
				Intent curIntent = mRootActivity.getIntent();
				name = curIntent.getStringExtra("com.zentezo.mm.titletext");
			} else
			{
				parms.putString("com.zentezo.mm.titletext", name);
			}
			if( !TextUtils.isEmpty(name)) parms.putString("com.zentezo.mm.titletext",
					name);
			// Added after the title, so a title key inside extparams replaces the one set above.
			if(extparams != null)parms.putAll(extparams);
			
			if (uriString == null || "".equals(uriString)) return null;
			else
			{
					intent = MMBrowserWapActivity.getLaunchMeIntent(mCurrentActivity,
							uriString, null);
					intent.putExtras(parms);
			}
		}

		if (null != intent) {
			return intent;
		} else
			return null;
	}

	/**
	 * Compares hosts without regard to case. Returns false when BASEURL is empty or when the URL
	 * has no host.
	 */
	private static boolean isBaseUrlHost(Uri uri) {
		if (TextUtils.isEmpty(NetRequestGlobal.BASEURL)) {
			return false;
		}
		String host = uri.getHost();
		String baseHost = Uri.parse(NetRequestGlobal.BASEURL).getHost();
		return host != null && host.equalsIgnoreCase(baseHost);
	}

	/**
	 * Uses the same resolution steps as getLaunchIntent but starts nothing and sends no tracking
	 * request, though registry factories still run. Ischool URLs are accepted only when a factory
	 * is registered; any other absolute URL returns true, with or without a matching requestid.
	 */
	public boolean canBrowse(String uriString) {
		if (TextUtils.isEmpty(uriString)) {
			return false;
		}
		if (!uriString.contains("://")) {
			if (uriString.startsWith("/")) {
				if (AspireUtils.isHttpUrl(NetRequestGlobal.BASEURL)) {
					String baseurl = NetRequestGlobal.BASEURL;
					int startIndex = "http://".length();
					int posi = baseurl.indexOf('/', startIndex);
					if (posi > 0)
						baseurl = baseurl.substring(0, posi);

					uriString = baseurl + uriString;
				} else {
					AspLog.e(
							TAG,
							"launchBrowser fail, reason invalid moppsbaseurl="
									+ NetRequestGlobal.BASEURL);
					return false;
				}
			} else {
				AspLog.e(TAG,
						"canBrowse =falsel, reason invalid url=" + uriString);
				return false;
			}
		}
		Uri uri = Uri.parse(uriString);
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		String path = authority + uri.getPath();

		String dispatchUrl = uri.getQueryParameter("dispatchUrl");
		String requestid = uri.getQueryParameter(REQUESTID);

		boolean isSpecialScheme = "ischool".equalsIgnoreCase(scheme);

		if (isSpecialScheme) {
			CreateLaunchParams param1 = sAppLaunchParams
					.get(path);
			LaunchParams launchparams = param1 != null ? param1
					.getLaunchParams(mCurrentActivity) : null;
			return launchparams != null;
		} else if ("http".equalsIgnoreCase(scheme) && dispatchUrl != null) {
			// 读取实际连接
			return canBrowse(dispatchUrl);
		} else {
			if (requestid != null) {
				CreateLaunchParams params1 = sRequestIdLaunchParams
						.get(requestid);
				LaunchParams lparams = params1 != null ? params1
						.getLaunchParams(mCurrentActivity) : null;
				if (lparams != null) {
					return true;
				}
			}

			return true;
		}
	}

	/**
	 * Passes false for needbacktohomepages; that flag is read only on the path used when there is
	 * no root activity.
	 */
	public void launchBrowser(String name, String uriString,
			Bundle bundle, boolean needLogin)
	{
		launchBrowser(name, uriString, needLogin, false,bundle);
	}

	/**
	 * Passes no extra bundle.
	 */
	public void launchBrowser(String name, String uriString,
			boolean needLogin)
	{
		launchBrowser(name, uriString, needLogin, false);
	}

	public void launchBrowser(String name, String uriString,
			boolean needLogin, boolean needbacktohomepages)
	{
		launchBrowser(name, uriString, needLogin, needbacktohomepages,null);
	}
	/**
	 * 根据title，url，是否需要登录和是否回到首页来解析具体的页面跳转url
	 * @param name 标题
	 * @param uriString 网页连接地址，如果是本地应用内跳转，使用不带http开头的地址，例如：ischool://index
	 * @param needLogin 是否进入页面前必须要先登录
	 * @param needbacktohomepages 是否按back后回到首页
	 * @param parms 附加参数
	 */
	private void launchBrowser(String name, String uriString,
			boolean needLogin, boolean needbacktohomepages,Bundle parms)
	{
		// The null check comes first because the URL-relative check below calls methods on
		// uriString.
		if (uriString == null) {
			AspLog.e(TAG, "launchBrowser uriString=null");
			return;
		}
		if (null == mContext) {		
			AspLog.e(TAG, "launchBrowser uriString=null");
			return;
		} else {
			// On this path the URL is handed over without relative-path expansion, the extra
			// bundle is not used, and the intent is started through PackageUtil instead of an
			// activity.
			if (mRootActivity == null) {
				// 说明是从service发起跳转
				Intent intent = getLaunchBrowserIntentForNotification(
						name, uriString, needLogin, needbacktohomepages);
				PackageUtil.startActivityInService(mContext, intent);
			} else {
				if(!uriString.contains("://"))
				{	
					if (uriString.startsWith("/"))
					{
						if(AspireUtils.isHttpUrl(NetRequestGlobal.BASEURL))
						{
							String baseurl = NetRequestGlobal.BASEURL;
							int startIndex = "http://".length();
							int posi = baseurl.indexOf('/', startIndex);
							if(posi>0)baseurl = baseurl.substring(0, posi);
							
							uriString = baseurl + uriString;

						}else{
							AspLog.e(TAG, "launchBrowser fail, reason invalid moppsbaseurl="+NetRequestGlobal.BASEURL);
							return;
						}
					}else{
						AspLog.e(TAG, "launchBrowser fail, reason invalid url="+uriString);
						return;
					}
				}
				Uri uri = Uri.parse(uriString);
				String scheme = uri.getScheme();
				String authority = uri.getAuthority();
				String path = authority + uri.getPath();
				String params = uri.getQuery();
				
				String requestid = uri.getQueryParameter(REQUESTID);

				boolean isSpecialScheme = "ischool".equalsIgnoreCase(scheme);

				// An unregistered ischool path only logs an error and opens nothing.
				if(isSpecialScheme)
				{

					CreateLaunchParams param1 = sAppLaunchParams
							.get(path);
					LaunchParams lparams = param1 != null ? param1.getLaunchParams(mCurrentActivity) : null;
					if(lparams != null)
					{
						if(!TextUtils.isEmpty(params))
						{
							params = NetRequestGlobal.BASEURL + "?" + params;
						}
						lparams.launchMe(name, params, parms,needLogin);
					}else{
						AspLog.e(TAG, "launchBrowser fail(not found), uriString="+uriString);

					}

				}else{
					// Unlike getLaunchIntent, the full uriString reaches launchMe here, not
					// BASEURL plus the query.
					if(requestid!=null)
					{
						CreateLaunchParams params1 = sRequestIdLaunchParams.get(requestid);
						LaunchParams lparams = params1 != null ? params1.getLaunchParams(mCurrentActivity) : null;
						if(lparams != null)
						{
							lparams.launchMe(name, uriString, parms,needLogin);
							return;
						}
					}

					// 普通连接，统一使用wap 浏览器打开
					Bundle extparams = new Bundle();
					// No dispatchUrl handling here: an http URL that carries dispatchUrl opens in
					// the WAP browser as given.
					if (TextUtils.isEmpty(name))
					{
						Intent curIntent = mRootActivity.getIntent();
						name = curIntent.getStringExtra("com.zentezo.mm.titletext");
					} else
					{
						extparams.putString("com.zentezo.mm.titletext", name);
					}
					if( !TextUtils.isEmpty(name)) extparams.putString("com.zentezo.mm.titletext",
							name);
					// Caller extras are merged after the title, so they win on a key clash.
					if(parms != null)extparams.putAll(parms);
					if (needLogin)
					{
						if (mNeedLoginChecker != null)
						{
						}
					}
					if (uriString == null || "".equals(uriString)) return;
					else
					{
							Intent intent = MMBrowserWapActivity.getLaunchMeIntent(mCurrentActivity,
							                        		uriString, null);
							intent.putExtras(extparams);
							// Started from mCurrentActivity, which is non-null whenever
							// mRootActivity is set by the constructor.
							mCurrentActivity.startActivity(intent);
						
					}
				}
			}
		}
	}

	/**
	 * Wraps the success and failure PendingIntents in the login screen's intent and starts it from
	 * mContext.
	 */
	public void startLoginActivity(PendingIntent loggedPendingIntent, PendingIntent logfailIntent,String title)
	{
		Intent it=LoginActivity.getLaunchMeIntent(mContext, loggedPendingIntent, logfailIntent);
		mContext.startActivity(it);
	}

	/**
	 * Same as startLoginActivity, but passes plain Intents for the success and failure outcomes.
	 */
	public void startActivityCheckLogin(Intent loggedIntent, Intent logfailIntent,String title) {
		Intent it=LoginActivity.getLaunchMeActivityIntent(mContext, loggedIntent, logfailIntent);
		mContext.startActivity(it);
	}
	
	/**
	 * Reads the "needlogin" boolean extra of the root activity's intent and gives false when there
	 * is no root activity.
	 */
	private boolean needLogin()
	{
		boolean ret = false;
		if (mRootActivity != null)
		{
			Intent intent = mRootActivity.getIntent();
			ret = intent.getBooleanExtra("needlogin", false);
		}
		return ret;
	}

	private boolean launchedBy3rdParty()
	{
		return false;
	}

	private static class AreaSelectIntentLaunchParams extends IntentLaunchParams {
		private boolean mNeedLogin = false;

		public AreaSelectIntentLaunchParams(Activity activity, Intent intent,boolean needlogin) {
			super(activity, intent);
		}

		protected void launchMe(String name,String url,Bundle bundle,boolean needLogin)
		{
			super.launchMe(name,url,bundle,needLogin);
		}
	}
	
	
	
	/**
	 * Only type "0" sets isfamily to true. Any other value leaves the extra unset on the newly
	 * created intent.
	 */
	private static class CommunityDetailIntentLaunchParams extends IntentLaunchParams 
	{
		public CommunityDetailIntentLaunchParams(Activity activity, Intent launchIntent) 
		{
			super(activity,launchIntent);
		}
		
		protected Intent getLaunchMeIntent(String name,String url,Bundle bundle, boolean needLogin)
		{
			// A null url is parsed as "" so the lookups below return null instead of failing.
			Uri uri=Uri.parse(url == null ? "" : url);
			String type=uri.getQueryParameter("type");
			if("0".equals(type))
			{
				//是家长圈
				mLaunchIntent.putExtra("isfamily", true);
			}
			return super.getLaunchMeIntent(name, url, bundle, needLogin);
		}
	}
	
	
	/**
	 * Factory stored in the registries. It is called once per lookup with the current activity,
	 * which may be null.
	 */
	interface CreateLaunchParams {
		public abstract BrowserLauncher.LaunchParams getLaunchParams(Activity activity);
	}

	/**
	 * Wraps an Intent built in advance. getLaunchMeIntent writes into that same instance and
	 * returns it, so subclasses add their extras before calling the super method.
	 */
	protected static class IntentLaunchParams extends LaunchParams {
		protected Intent mLaunchIntent;
		protected Activity mActivity;
		/**
		 * When true, launchMe ignores the caller's needLogin and starts the intent directly.
		 */
		protected boolean mNeedNotLogin;

		public IntentLaunchParams(Activity activity, Intent launchIntent)
		{
			mLaunchIntent = launchIntent;
			mActivity = activity;
		}
		
		public IntentLaunchParams(Activity activity, Intent launchIntent,boolean needNotlogin)
		{
			this(activity,launchIntent);
			mNeedNotLogin = needNotlogin;
		}

		protected Intent getLaunchMeIntent(String name,String url,Bundle parms,boolean needLogin)
		{
			if(mNeedNotLogin)
			{
			}
			
			// name sets the title first; when a url is present, its "title" query parameter is
			// then passed to setTitleText.
			if(!TextUtils.isEmpty(name)) mLaunchIntent.putExtra("com.zentezo.mm.titletext",  name);
			
			if(!TextUtils.isEmpty(url)) 
			{
				MMIntent.setContentUrl(mLaunchIntent,url);
				//解析出title
				Uri uri=Uri.parse(url);
				String titleText=uri.getQueryParameter("title");
				MMIntent.setTitleText(mLaunchIntent, titleText);
				//解析出tabid，这些地址可以切换tab
				String tabstr = uri.getQueryParameter("tab");
				// Merges the url's tab ids after any ids already on the intent. Worked case:
				// existing {1} and tab="2,x,3" give an array of 4; "x" fails to parse and is
				// logged, nPos ends at 3, and {1,2,3} is stored.
				if(!AspireUtils.isEmpty(tabstr))
				{
					String[] tabs = tabstr.split(",");
					int[] newtabs;
					int num = tabs.length;
					int[] oldtabs = MMIntent.getSelectedTabIds(mLaunchIntent);
					int nPos = 0;
					if(oldtabs!=null)
					{
						newtabs = new int[oldtabs.length + num];
						System.arraycopy(oldtabs, 0, newtabs, 0, oldtabs.length);
						nPos = oldtabs.length;
					}else{
						newtabs = new int[num];
					}
					
					for(int i = 0; i < tabs.length; i++)
					{
						try{
							newtabs[nPos] = Integer.parseInt(tabs[i]);
							nPos++;
						}catch(Exception e)
						{
							AspLog.e(TAG, "launchMe parse fail, tabstr=" + tabstr + ",e="+e);
						}
					}
					if(nPos > 0)
					{
						MMIntent.setSelectedTabIds(mLaunchIntent, Arrays.copyOf(newtabs, nPos));
					}
				}
			}
			
			// Applied last, so caller extras override the title, URL and tab extras written above.
			if(parms != null) mLaunchIntent.putExtras(parms);
			return mLaunchIntent;
		
		}
		protected void launchMe(String name,String url,Bundle parms,boolean needLogin)
		{
			AspLog.v(TAG, "launch intent url = "+url+",name = "+name +",needLogin = "+needLogin);
			
			if(mNeedNotLogin)
			{
				needLogin = false;
			}
			
			BrowserLauncher.NeedLoginChecker needLoginChecker =  null;
			if (needLogin)
			{
				needLoginChecker =  new AppNeedLoginChecker();
			}
			 // The return value is not needed because the call fills mLaunchIntent in place.
			 getLaunchMeIntent(name,url,parms,needLogin);
			
			// With a login required, the filled intent becomes the success target of the login
			// screen instead of being started now.
			if(needLoginChecker != null && needLoginChecker.needLogin())
			{
				BrowserLauncher browserLauncher = new BrowserLauncher(mActivity,needLoginChecker);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
				// replaces its extras with the ones on this intent.
				PendingIntent intent=PendingIntent.getActivity(mActivity, 0, mLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				browserLauncher.startLoginActivity(intent, null, name);
			}else{
				mActivity.startActivity(mLaunchIntent);
			}
			
		}
	}

	
	
	/**
	 * Maps the query parameters name, contentid and categoryid to the school name, id and category
	 * extras.
	 */
	private static class SchoolDetailIntentLaunchParams extends IntentLaunchParams 
	{
		public SchoolDetailIntentLaunchParams(Activity activity, Intent launchIntent) 
		{
			super(activity,launchIntent);
		}
		
		protected Intent getLaunchMeIntent(String name,String url,Bundle bundle, boolean needLogin)
		{
			Uri uri=Uri.parse(url == null ? "" : url);
			String title=uri.getQueryParameter("name");
			String id=uri.getQueryParameter("contentid");
			String categoryid=uri.getQueryParameter("categoryid");
			mLaunchIntent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, id);
			mLaunchIntent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, title);
			mLaunchIntent.putExtra(NetRequestGlobal.EXTRA_CATEGORYID, categoryid);
			return super.getLaunchMeIntent(name, url, bundle, needLogin);
		}
	}
	
	
	private static class SchoolListIntentLaunchParams extends IntentLaunchParams 
	{
		public SchoolListIntentLaunchParams(Activity activity, Intent launchIntent) 
		{
			super(activity,launchIntent);
		}
		
		/**
		 * A missing or non-numeric type is skipped, so selector.type keeps its default; the other
		 * fields are null when their parameters are absent.
		 */
		protected Intent getLaunchMeIntent(String name,String url,Bundle bundle, boolean needLogin)
		{
			Uri uri=Uri.parse(url == null ? "" : url);
			SchoolSelector selector = new SchoolSelector();
			selector.areaid = uri.getQueryParameter("areaid");
			selector.categoryid = uri.getQueryParameter("categoryid");
			selector.distanceid = uri.getQueryParameter("distanceid");
			selector.keyword = uri.getQueryParameter("keyword");
			selector.sortid = uri.getQueryParameter("sortid");
			String typestr = uri.getQueryParameter("type");
			
			if(!AspireUtils.isEmpty(typestr))
			{
				try{
					int type = Integer.parseInt(typestr);
					selector.type = type;
				}catch(Exception e)
				{}
			}
			
			mLaunchIntent.putExtra("school.selector", selector);
			return super.getLaunchMeIntent(name, url, bundle, needLogin);
		}
	}
	
	
	
	/**
	 * isfamily defaults to true, and only type "1" turns it off.
	 */
	private static class SpeakDetailIntentLaunchParams extends IntentLaunchParams 
	{
		public SpeakDetailIntentLaunchParams(Activity activity, Intent launchIntent) 
		{
			super(activity,launchIntent);
		}
		
		protected Intent getLaunchMeIntent(String name,String url,Bundle bundle, boolean needLogin)
		{
			Uri uri=Uri.parse(url == null ? "" : url);
			boolean isFamily = true;
			String type=uri.getQueryParameter("type");
			if("0".equals(type))
			{
				isFamily = true;
				//是家长圈
			}else if("1".equals(type))
			{
				isFamily = false; 
			}
			String schoolname=uri.getQueryParameter("name");
			String communityid=uri.getQueryParameter("communityid");
			mLaunchIntent.putExtra("isfamily", isFamily);
			mLaunchIntent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, schoolname);
			mLaunchIntent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, communityid);
			return super.getLaunchMeIntent(name, url, bundle, needLogin);
		}
	}

	/**
	 * Base contract for registry entries. The default getLaunchMeIntent returns null, so
	 * getLaunchIntent yields null for subclasses that only implement launchMe.
	 */
	static abstract class LaunchParams {
		protected abstract void launchMe(String name,String url,Bundle bundle, boolean needLogin);

		protected Intent getLaunchMeIntent(String name,String url,Bundle bundle, boolean needLogin)
		{
			return null;
		}
	}

	protected static class MMIndexLaunchParams extends LaunchParams
	{

		Context mContext;

		MMIndexLaunchParams(Context context) {
			mContext = context;
		}

		/**
		 * Chooses how to bring the home screen forward based on the base activity reported for the
		 * task that holds HomeActivity.
		 */
		protected void launchMe(String name,String params,Bundle bundle, boolean needLogin)
		{

			String baseActivity = PackageUtil.getBaseActivity(mContext, HomeActivity.class);
			AspLog.d(TAG, "baseActivity = " + baseActivity);
			ComponentName comp=new ComponentName(mContext.getPackageName(), HomeActivity.class.getName());  
			Intent intent =new Intent("android.intent.action.MAIN").addCategory(  
	                "android.intent.category.LAUNCHER").setComponent( comp ) ;
			// When a base activity is reported and it is either outside the app's package prefix
			// or HomeActivity itself, launchHomePage is used with a slide animation. Otherwise,
			// including when no base activity is found, a MAIN/LAUNCHER intent with NEW_TASK,
			// CLEAR_TOP and SINGLE_TOP is started.
			if(baseActivity != null && (!(baseActivity.contains("com.student.ischool")) || baseActivity.equals(HomeActivity.class.getName())))
			{
				launchHomePage(mContext);
				if(mContext instanceof Activity)AspireUtils.animateActivity((Activity)mContext, R.anim.push_left_in, R.anim.push_left_out);
			}else{
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * Answers whether a login is required before launching. The two-argument constructor stores
	 * it.
	 */
	public static abstract interface NeedLoginChecker {
		public abstract boolean needLogin();
	}

}
