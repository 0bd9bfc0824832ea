package com.student.ischool.framework.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.activity.SplashActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.GlideCacheUtil;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.ThirdPartyShareManager;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class BrowserLauncher {

	private static final String TAG = "BrowserLauncher";
	/**
	 * Query parameter whose value picks a handler from sRequestIdLaunchParams.
	 */
	public static final String REQUESTID = "requestid";

	/**
	 * Context passed to the constructor; used for login, service launches and the base-activity
	 * check even when no Activity is known.
	 */
	private Context mContext;
	/**
	 * Null when the constructor gets a non-Activity context while the app is in the background.
	 */
	private Activity mCurrentActivity;// 适用于当前前台或者后台界面的Activity
	/**
	 * A null root makes launchBrowser start its target through a service instead of from an
	 * Activity.
	 */
	private Activity mRootActivity; // 第一个界面的Activity
	/**
	 * Consulted only on the built-in browser path of launchBrowser; the default constructor's
	 * checker returns true when LoginHelper reports no logged-in user.
	 */
	private NeedLoginChecker mNeedLoginChecker;

	private static Map<String, CreateLaunchParams> sAppLaunchParams = new HashMap<String, CreateLaunchParams>();
	/**
	 * Handlers chosen by the value of the requestid query parameter; consulted for any scheme
	 * after the ischool and dispatchUrl cases.
	 */
	private static Map<String, CreateLaunchParams> sRequestIdLaunchParams = new HashMap<String, CreateLaunchParams>();

	static {
		initAppBrowserLauncher();
	}

	static void initAppBrowserLauncher() {
		sAppLaunchParams.put("index", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(Activity activity) {
				return new MMIndexLaunchParams(activity);
			}
		});

		sAppLaunchParams.put("tel", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user places the
				// call there, after confirming in the dialog below.
				return new IntentLaunchParams(activity, new Intent(Intent.ACTION_DIAL)) {

					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							String tel = uri.getQueryParameter("number");
							uri = Uri.parse("tel:" + tel);
							mLaunchIntent.setData(uri);
							MMAlertDialogBuilder amb = new MMAlertDialogBuilder(activity);
							amb.setMessage(tel);
							amb.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									activity.startActivity(mLaunchIntent);
									dialog.dismiss();
								}
							});
							amb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							});
							amb.create().show();

						}
					}

				};
			}
		});

		sAppLaunchParams.put("logout", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				// No intent is given, so getLaunchIntent yields null for this handler because
				// getLaunchMeIntent returns null when the intent is null.
				return new IntentLaunchParams(activity, null) {

					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						LoginHelper.getInstance(mActivity).logout(null);
					}

				};
			}
		});

		sAppLaunchParams.put("close", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return null;
			}
		});

		sAppLaunchParams.put("goback", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {

					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							// Optional broadcast back to the previous page: action names the
							// broadcast and url is passed decoded as refresh_url. setPackage keeps
							// the broadcast inside this app.
							String action = uri.getQueryParameter("action");
							String refreshUrl = uri.getQueryParameter("url");
							refreshUrl = MMURLDecoder.decode(refreshUrl);
							if (!IschoolUtil.isEmpty(action)) {
								Intent refresh = new Intent(action);
								refresh.setPackage(mActivity.getPackageName());
								refresh.putExtra("refresh_url", refreshUrl);
								mActivity.sendBroadcast(refresh);
							}
						}
						// Finishes the current activity whether or not a broadcast was sent,
						// including when url is empty.
						mActivity.finish();
					}

				};
			}
		});
		sAppLaunchParams.put("clearcache", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {

					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						// Any exception from the cache clearing is swallowed, so the success toast
						// below is shown even if a step fails.
						try {
							GlideCacheUtil.getInstance().clearImageAllCache(mActivity);
							WebViewCacheInterceptorInst.getInstance().clearCache();
							//清除系统cookies和webview cookies
							CookieSyncManager.createInstance(activity);
							// Cookies are removed from both cookie managers, the platform one and
							// the SDK one, each after its sync manager instance is created.
							android.webkit.CookieManager.getInstance().removeAllCookie();
							com.tencent.smtt.sdk.CookieSyncManager.createInstance(activity);
							com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
							//清除webview数据库，缓存
							activity.deleteDatabase("webview.db");
							activity.deleteDatabase("webviewCache.db");
							// Throwaway WebViews of each implementation are created only to call
							// clearCache(true), which also removes disk-cached files.
							android.webkit.WebView webView = new android.webkit.WebView(activity);
							webView.clearCache(true);
							com.tencent.smtt.sdk.WebView tencentWebView = new com.tencent.smtt.sdk.WebView(activity);
							tencentWebView.clearCache(true);


						} catch (Exception e) {
						}

						ToastManager.showCommonToast(mActivity, "清除缓存成功",
								Toast.LENGTH_SHORT);
					}

				};
			}
		});

		sAppLaunchParams.put("login", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {
					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							// The action names a broadcast that is wrapped as LoginActivity's
							// success PendingIntent; nothing is started when url or action is
							// empty.
							String action = uri.getQueryParameter("action");
							String refreshUrl = uri.getQueryParameter("url");
							refreshUrl = MMURLDecoder.decode(refreshUrl);
							if (!IschoolUtil.isEmpty(action)) {
								Intent callback = new Intent(action);
								callback.setPackage(mActivity.getPackageName());
								PendingIntent pi = PendingIntent.getBroadcast(mActivity, 0, callback, 0);
								Intent loginIntent = LoginActivity.getLaunchMeIntent(mActivity, pi, null);
								// Started for result with REQUESTCODE_LOGIN so the calling
								// activity can react in onActivityResult.
								mActivity.startActivityForResult(loginIntent, ActivityRequestCode.REQUESTCODE_LOGIN);
							}
						}
					}
				};
			}
		});

		sAppLaunchParams.put("web", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {
					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							String refreshUrl = uri.getQueryParameter("url");
							refreshUrl = MMURLDecoder.decode(refreshUrl);

							if (!refreshUrl.startsWith("http")) {
								if (refreshUrl.startsWith("/")) {
									refreshUrl = NetRequestGlobal.BASEURL + refreshUrl;
								} else {
									refreshUrl = NetRequestGlobal.BASEURL + "/" + refreshUrl;
								}
							}
							uri.getQueryParameter("showtitle");
							if (!TextUtils.isEmpty(refreshUrl)) {
								new BrowserLauncher(mActivity).launchBrowser(title, refreshUrl, needLogin);
							}
						}
					}
				};
			}
		});
		sAppLaunchParams.put("webview", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {
					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							// Unlike web, the decoded url is passed on without rewriting;
							// launchBrowser itself joins a slash-relative path to the base host.
							String refreshUrl = uri.getQueryParameter("url");
							refreshUrl = MMURLDecoder.decode(refreshUrl);
							if (!TextUtils.isEmpty(refreshUrl)) {
								new BrowserLauncher(mActivity).launchBrowser(title, refreshUrl, needLogin);
							}
						}
					}
				};
			}
		});
		sAppLaunchParams.put("browser", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {
					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							// Same as webview: the decoded url parameter is relaunched through
							// launchBrowser with the same title and login flag.
							String refreshUrl = uri.getQueryParameter("url");
							refreshUrl = MMURLDecoder.decode(refreshUrl);
							if (!TextUtils.isEmpty(refreshUrl)) {
								new BrowserLauncher(mActivity).launchBrowser(title, refreshUrl, needLogin);
							}
						}
					}
				};
			}
		});

		sAppLaunchParams.put("share", new CreateLaunchParams() {

			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, null) {

					@Override
					protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							ShareInfo info = new ShareInfo();
							// A logo parameter gives a remote picture; otherwise the bundled logo
							// drawable is shared.
							if (!TextUtils.isEmpty(uri.getQueryParameter("logo"))) {
								info.picurl = MMURLDecoder.decode(uri.getQueryParameter("logo"));
							} else {
								info.imgid = R.drawable.logo;
							}
							info.title = MMURLDecoder.decode(uri.getQueryParameter("title"));
							// Literal backslash-n sequences in the decoded title and content
							// become real line breaks.
							info.title = info.title.replace("\\n", "\n");
							info.descriotion = MMURLDecoder.decode(uri.getQueryParameter("content"));
							info.descriotion = info.descriotion.replace("\\n", "\n");
							info.url = MMURLDecoder.decode(uri.getQueryParameter("url"));
							// A non-http share url is prefixed with BASEURL directly, with no
							// separator added.
							if (!(IschoolUtil.isEmpty(info.url))) {
								if (!info.url.startsWith("http")) {
									info.url = NetRequestGlobal.BASEURL + info.url;
								}
							}

							info.desiresize = new Size(80, 80);
							// A numeric sharetype shares straight to that target and returns. A
							// missing or non-numeric value falls through to the share dialog,
							// which is shown on the top activity rather than the one passed in.
							if (!IschoolUtil.isEmpty(uri.getQueryParameter("sharetype"))) {
								try {
									info.sharetype = Integer.parseInt(uri.getQueryParameter("sharetype"));
									IschoolUtil.share(mActivity, info);
									return;
								} catch (NumberFormatException e) {
								}
							}
							ThirdPartyShareManager tpsm = new ThirdPartyShareManager(BaseFrameActivity.getTopActivity());
							tpsm.setShareInfo(info);
							tpsm.showShareDialog();
						}
					}

				};
			}
		});

		// The settings entries from here on each wrap an Intent from LaunchActivityManager. The
		// default IntentLaunchParams behavior adds title, content url, tabs and module id and
		// applies the login check.
		sAppLaunchParams.put("commonsetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getCommonSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("aboutwe", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getAboutWeLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("publishsetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getPublishSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("publishrecordsetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getPublishRecordSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("accountsetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getAccountSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("feebacksetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity,
						LaunchActivityManager.getFeebackSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("contractsetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getContractSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("cooperatesetting", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getCooperateSettingLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("changepwd", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getEditPwdLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("accountinfo", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getAccountInfoLaunchIntent(activity));
			}
		});

		sAppLaunchParams.put("bindphone", new CreateLaunchParams() {
			@Override
			public LaunchParams getLaunchParams(final Activity activity) {
				return new IntentLaunchParams(activity, LaunchActivityManager
						.getBindAccountLaunchIntent(activity));
			}
		});
	}

	/**
	 * Decides whether login must come first; true means the target is deferred behind
	 * LoginActivity.
	 */
	public static interface NeedLoginChecker {
		boolean needLogin(Context context);
	}

	abstract static class LaunchParams {

		protected Intent getLaunchMeIntent(String title, String url, Bundle data, boolean needLogin) {
			return null;
		}

		protected abstract void launchMe(String title, String url, Bundle data, boolean needLogin);
	}

	/**
	 * Handler backed by one Intent that getLaunchMeIntent fills in place and launchMe starts;
	 * subclasses that pass a null intent override launchMe with their own action.
	 */
	protected static class IntentLaunchParams extends LaunchParams {
		protected Intent mLaunchIntent;
		protected Activity mActivity;
		/**
		 * When true, both methods ignore the caller's needLogin flag.
		 */
		protected boolean mNeedNotLogin;

		public IntentLaunchParams(Activity activity, Intent launchIntent) {
			mLaunchIntent = launchIntent;
			mActivity = activity;
		}

		public IntentLaunchParams(Activity activity, Intent launchIntent, boolean needNotLogin) {
			this(activity, launchIntent);
			mNeedNotLogin = needNotLogin;
		}

		/**
		 * Fills mLaunchIntent in place and returns it, or returns null when there is no intent.
		 * Extras from data are applied last, so they override the title, url and tab values set
		 * here.
		 */
		@Override
		protected Intent getLaunchMeIntent(String title, String url, Bundle data, boolean needLogin) {
			if (mNeedNotLogin)
				needLogin = false;
			if (mLaunchIntent == null) {
				return null;
			}
			if (!TextUtils.isEmpty(title)) {
				mLaunchIntent.putExtra("com.zentezo.mm.titletext", title);
			}
			if (!TextUtils.isEmpty(url)) {
				if (!url.startsWith("ischool://")) {
					ISchoolIntent.setContentUrl(mLaunchIntent, url);
					Uri uri = Uri.parse(url);

					// A title query parameter overrides the title argument.
					String titleTmp = uri.getQueryParameter("title");
					if (!TextUtils.isEmpty(titleTmp)) {
						mLaunchIntent.putExtra("com.zentezo.mm.titletext", titleTmp);
					}
					// tab takes precedence over tabindex. Ids are appended after any already on
					// the intent, and entries that fail to parse are logged and skipped. Old ids
					// [1] with tab=2,x,5 give [1,2,5], since i ends at 3 and the array is trimmed
					// to that length.
					String tabstr = uri.getQueryParameter("tab");
					if (IschoolUtil.isEmpty(tabstr)) {
						tabstr = uri.getQueryParameter("tabindex");
					}
					if (!IschoolUtil.isEmpty(tabstr)) {
						String[] arrs = tabstr.split(",");
						int i = 0;
						int[] oldTabIds = ISchoolIntent.getSelectedTabIds(mLaunchIntent);
						int[] selectedTabIds;
						if (oldTabIds != null) {
							selectedTabIds = new int[arrs.length + oldTabIds.length];
							System.arraycopy(oldTabIds, 0, selectedTabIds, 0, oldTabIds.length);
							i = oldTabIds.length;
						} else {
							selectedTabIds = new int[arrs.length];
						}
						for (String s : arrs) {
							try {
								int n = Integer.parseInt(s);
								selectedTabIds[i++] = n;
							} catch (Exception e) {
								AspLog.e(TAG, "launchMe parse fail, tabstr=" + tabstr + ",e=" + e);
							}
						}
						// Nothing is written when no id parsed and the intent had no earlier ids.
						if (i > 0) {
							ISchoolIntent.setSelectedTabIds(mLaunchIntent, Arrays.copyOf(selectedTabIds, i));
						}
					}
					String moduleId = uri.getQueryParameter("fw");
					// Set even when fw is absent, in which case null is passed.
					ISchoolIntent.setModuleId(mLaunchIntent, moduleId);
				}

			}

			if (data != null) {
				mLaunchIntent.putExtras(data);
			}
			return mLaunchIntent;

		}

		/**
		 * Default action: fill the intent, then start it. If needLogin is set and
		 * AppNeedLoginChecker reports true, it is instead passed as a PendingIntent to
		 * LoginActivity as the success action.
		 */
		@Override
		protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
			AspLog.v(TAG, "launch intent url = " + url + ",name = " + title + ",needLogin = " + needLogin);
			if (mNeedNotLogin)
				needLogin = false;
			NeedLoginChecker needLoginChecker = null;
			if (needLogin) {
				needLoginChecker = new AppNeedLoginChecker();
			}
			// Called for its effect on mLaunchIntent; the return value is that same object.
			getLaunchMeIntent(title, url, data, needLogin);
			if (needLoginChecker != null && needLoginChecker.needLogin(mActivity)) {
				// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so
				// the latest title and url are the ones kept.
				new BrowserLauncher(mActivity, needLoginChecker).startLoginActivity(
						PendingIntent.getActivity(mActivity, 0, mLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT),
						null);
			} else {
				mActivity.startActivity(mLaunchIntent);
			}
		}
	}

	/**
	 * Factory stored in the handler tables; it is asked for a new LaunchParams on every lookup and
	 * may return null to reject the URL.
	 */
	interface CreateLaunchParams {

		LaunchParams getLaunchParams(Activity activity);
	}

	protected static class MMIndexLaunchParams extends LaunchParams {

		Context mContext;

		MMIndexLaunchParams(Context context) {
			mContext = context;
		}

		@Override
		protected void launchMe(String title, String url, Bundle data, boolean needLogin) {
			// If PackageUtil reports a base activity outside the app package, or HomeActivity
			// itself, launchHomePage brings home forward with a slide animation. Otherwise,
			// including when none is found, the launcher intent starts HomeActivity in a new task,
			// clearing above any existing instance.
			String baseActivity = PackageUtil.getBaseActivity(mContext, HomeActivity.class);
			AspLog.d(TAG, "baseActivity = " + baseActivity);
			ComponentName name = new ComponentName(mContext.getPackageName(), HomeActivity.class.getName());
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(name);
			if (baseActivity != null && (!baseActivity.contains("com.student.ischool")
					|| baseActivity.equals(HomeActivity.class.getName()))) {
				launchHomePage(mContext);
				if (mContext instanceof Activity) {
					IschoolUtil.animateActivity((Activity) mContext, R.anim.push_left_in, R.anim.push_left_out);
				}
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 重用已有的界面
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Brings HomeActivity forward in the current task, finishing activities above it and reusing
	 * the running instance through CLEAR_TOP and SINGLE_TOP.
	 */
	public static void launchHomePage(Context context) {
		ComponentName name = new ComponentName(context.getPackageName(), HomeActivity.class.getName());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(name);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(intent.getFlags() | 0x00010000);// FLAG_ACTIVITY_NO_ANIMATION
		context.startActivity(intent);
	}

	/**
	 * Uses a checker that requires login whenever LoginHelper reports no logged-in user.
	 */
	public BrowserLauncher(Context context) {
		this(context, new NeedLoginChecker() {

			public boolean needLogin(Context context) {
				return !LoginHelper.getInstance(context).isLogged();
			}
		});
	}

	public BrowserLauncher(Context context, NeedLoginChecker checker) {
		super();
		// An Activity context becomes the current activity. Otherwise the top activity is used
		// only while the app is in the foreground, and both fields stay null in the background.
		if (context instanceof Activity) {
			mCurrentActivity = (Activity) context;
			mRootActivity = IschoolUtil.getRootActivity(mCurrentActivity);
		} else {
			if (PackageUtil.isRunningForeground(context)) {
				mCurrentActivity = BaseFrameActivity.getTopActivity();
				mRootActivity = IschoolUtil.getRootActivity(mCurrentActivity);
			}
		}
		mContext = context;
		mNeedLoginChecker = checker;
	}

	/**
	 * Intent for starting the browser from outside any Activity, so it carries
	 * FLAG_ACTIVITY_NEW_TASK, which the platform requires there; the login and home flags are
	 * stored on it for the target.
	 */
	public Intent getLaunchBrowserIntentForNotification(String title, String url, boolean isLogin, boolean isHomePager) {
		Intent launchIntent = ThirdPartyLoginActivity.getLaunchBrowserIntent(mContext, url);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ISchoolIntent.setTitleText(launchIntent, title);
		ISchoolIntent.setOnlyForLoggedUser(launchIntent, isLogin);
		ISchoolIntent.setBackToHomePager(launchIntent, isHomePager);
		return launchIntent;
	}

	public Intent getLaunchIntent(String title, String url, Bundle data, boolean needLogin) {
		String uriString = url;
		if (!url.contains("://")) {
			if (!url.startsWith("/")) {
				AspLog.e(TAG, "getLaunchIntent fail, reason invalid url=" + url);
				return null;
			}
			String moppsBaseUrl = NetRequestGlobal.BASEURL;
			if (!IschoolUtil.isHttpUrl(moppsBaseUrl)) {
				AspLog.e(TAG, "getLaunchIntent fail, reason invalid moppsbaseurl=" + moppsBaseUrl);
				return null;
			}
			String cdnUrl = moppsBaseUrl;
			int n = moppsBaseUrl.indexOf('/', "http://".length());
			if (n > 0) {
				cdnUrl = moppsBaseUrl.substring(0, n);
			}
			uriString = cdnUrl + url;
		}
		Uri uri = Uri.parse(uriString);
		String scheme = uri.getScheme();

		if (scheme != null) {
			scheme = scheme.trim();
		}

		String url2 = uri.getAuthority() + uri.getPath();
		String query = uri.getQuery();
		String dispatchUrl = uri.getQueryParameter("dispatchUrl");
		// 如果dispatchUrl有值, 那么dispatchUrl的优先级较高.
		String requestId = uri.getQueryParameter(REQUESTID);
		if ("ischool".equalsIgnoreCase(scheme)) {
			CreateLaunchParams creater = sAppLaunchParams.get(url2);
			LaunchParams launchParams = (creater != null) ? creater.getLaunchParams(mCurrentActivity) : null;
			// The handler receives the query re-based on BASEURL rather than the ischool url, so
			// getLaunchMeIntent treats it as a content url and reads title, tab and fw from it.
			return (launchParams != null) ? launchParams.getLaunchMeIntent(title,
					!TextUtils.isEmpty(query) ? (NetRequestGlobal.BASEURL + "?" + query) : query, data, needLogin)
					: null;
		} else if ("http".equalsIgnoreCase(scheme)) {
			if (dispatchUrl != null) {
				if (mCurrentActivity instanceof IschoolFrameActivity) {
					((IschoolFrameActivity) mCurrentActivity).getTokenInfo();
				}
				String dispatchUrlShow = null;
				int index = uriString.indexOf("&dispatchUrl");
				if (index > 0) {
					dispatchUrlShow = uriString.substring(0, index);
				}
				return getLaunchIntent(title, dispatchUrl, data, needLogin);
			}
		}
		// Reached for non-ischool urls, including http urls without dispatchUrl.
		if (requestId != null) {
			CreateLaunchParams creater = sRequestIdLaunchParams.get(requestId);
			if (creater != null) {
				LaunchParams launchParams = creater.getLaunchParams(mCurrentActivity);
				if (launchParams != null) {
					return launchParams.getLaunchMeIntent(title, !TextUtils.isEmpty(query) ? (NetRequestGlobal.BASEURL + "?"
							+ query) : query, data, needLogin);
				}
			}
		}
		// 采用内置web浏览器浏览
		Bundle bundle = new Bundle();
		// An empty title falls back to the title extra of the root activity's intent. Caller data
		// is added after the title, so a title key in data wins.
		if (TextUtils.isEmpty(title)) {
			title = mRootActivity != null ? mRootActivity.getIntent().getStringExtra("com.zentezo.mm.titletext") : title;
		} else {
			bundle.putString("com.zentezo.mm.titletext", title);
		}
		if (!TextUtils.isEmpty(title)) {
			bundle.putString("com.zentezo.mm.titletext", title);
		}
		if (data != null) {
			bundle.putAll(data);
		}
		if (uriString == null || "".equals(uriString)) {
			return null;
		} else {
			// Fallback: the built-in browser activity with the resolved url and the title bar flag
			// set to false.
			Intent intent = BrowserWapActivity.getLaunchMeIntent(mCurrentActivity, uriString, null);
			ISchoolIntent.setIsShowTitleBar(intent, false);
			intent.putExtras(bundle);
			return intent;
		}
	}

	public boolean canBrowse(String uriString) {
		if (TextUtils.isEmpty(uriString)) {
			return false;
		}

		if (!uriString.contains("://")) {
			if (!uriString.startsWith("/")) {
				AspLog.e(TAG, "canBrowse =falsel, reason invalid url=" + uriString);
				return false;
			}
			String moppsBaseUrl = NetRequestGlobal.BASEURL;
			if (!IschoolUtil.isHttpUrl(moppsBaseUrl)) {
				AspLog.e(TAG, "launchBrowser fail, reason invalid moppsbaseurl=" + moppsBaseUrl);
				return false;
			}
			String cdnUrl = moppsBaseUrl;
			int n = moppsBaseUrl.indexOf('/', "http://".length());
			if (n > 0) {
				cdnUrl = moppsBaseUrl.substring(0, n);
			}
			uriString = cdnUrl + uriString;
		}
		Uri uri = Uri.parse(uriString);
		String scheme = uri.getScheme();

		if (scheme != null) {
			scheme = scheme.trim();
		}

		String url = uri.getAuthority() + uri.getPath();
		String dispatchUrl = uri.getQueryParameter("dispatchUrl");

		String requestId = uri.getQueryParameter(REQUESTID);
		LaunchParams launch = null;
		if ("ischool".equalsIgnoreCase(scheme)) {
			CreateLaunchParams creater = sAppLaunchParams.get(url);
			launch = (creater != null) ? creater.getLaunchParams(mCurrentActivity) : null;
			return launch != null;
		} else if ("http".equalsIgnoreCase(scheme)) {
			if (dispatchUrl != null) {
				return canBrowse(dispatchUrl);
			}
		}
		if (requestId != null) {
			CreateLaunchParams creater = sRequestIdLaunchParams.get(requestId);
			if (creater != null) {
				launch = creater.getLaunchParams(mCurrentActivity);
				if (launch != null) {
					return true;
				}
			}
		}
		if (launch == null) {
			// 采用内置web浏览器浏览
			return true;// 可以采用wap浏览
		}
		return false;
	}

	/**
	 * The public overloads feed the private launchBrowser, with isHomePager false and the bundle
	 * null where not given.
	 */
	public void launchBrowser(String title, String url, Bundle data, boolean needLogin) {
		launchBrowser(title, url, needLogin, false, data);
	}

	public void launchBrowser(String title, String url, boolean needLogin) {
		launchBrowser(title, url, needLogin, false, null);
	}

	public void launchBrowser(String title, String url, boolean needLogin, boolean isHomePager) {
		launchBrowser(title, url, needLogin, isHomePager, null);
	}

	/**
	 * Performs the navigation. The needlogin override, the no-root service path and the home-page
	 * path run before the url is resolved or dispatched, so those paths receive the url unchanged.
	 */
	private void launchBrowser(String title, String uriString, boolean needLogin, boolean isHomePager,
							   Bundle bundle) {
		if (uriString == null) {
			AspLog.e(TAG, "launchBrowser uriString=null");
			return;
		}
		Uri uri = Uri.parse(uriString);

		// A needlogin query of true or 1 forces login on; the parameter cannot turn a caller's
		// true off.
		String needloginString = uri.getQueryParameter("needlogin");
		if (!TextUtils.isEmpty(needloginString) && "true".equals(needloginString)
				|| "1".equals(needloginString)) {
			needLogin = true;
		}


		if (mContext == null) {
			AspLog.e(TAG, "launchBrowser uriString=null");
			return;
		}

		// 没有根Activity时，通过服务启动浏览界面
		if (mRootActivity == null) {
			// The notification intent carries FLAG_ACTIVITY_NEW_TASK and is started through
			// PackageUtil from the context, since there is no Activity to start it from.
			Intent intent = getLaunchBrowserIntentForNotification(title, uriString, needLogin, isHomePager);
			PackageUtil.startActivityInService(mContext, intent);
			return;
		}

		// If isHomePager is set and HomeActivity is not at the task base, the splash activity is
		// started with the url as content, and nothing else is launched.
		String baseActivity = PackageUtil.getBaseActivity(mContext, HomeActivity.class);
		Intent homeLaunchIntent = SplashActivity.getLaunchIntent(mContext);
		ISchoolIntent.setContentUrl(homeLaunchIntent, uriString);
		if (isHomePager && (baseActivity == null || !baseActivity.equals(HomeActivity.class.getName()))) {
			mContext.startActivity(homeLaunchIntent);
			return;
		}

		// uriString1 holds the resolved url used for launching, while the scheme and handler key
		// still come from the unresolved string; a relative /x has no scheme and so goes to the
		// browser branch.
		String uriString1 = uriString;
		if (!uriString.contains("://")) {
			if (!uriString.startsWith("/")) {
				AspLog.e(TAG, "launchBrowser fail, reason invalid url=" + uriString);
				return;
			}
			String moppsBaseUrl = NetRequestGlobal.BASEURL;
			if (!IschoolUtil.isHttpUrl(moppsBaseUrl)) {
				AspLog.e(TAG, "launchBrowser fail, reason invalid moppsbaseurl=" + moppsBaseUrl);
				return;
			}
			String cdnUrl = moppsBaseUrl;
			int n = moppsBaseUrl.indexOf('/', "http://".length());
			if (n > 0) {
				cdnUrl = moppsBaseUrl.substring(0, n);
			}
			uriString1 = cdnUrl + uriString1;
		}
		String scheme = uri.getScheme();

		if (scheme != null) {
			scheme = scheme.trim();
		}

		// Handler key as in getLaunchIntent, here trimmed.
		String url = uri.getAuthority() + uri.getPath();
		if (url != null) {
			url = url.trim();
		}
		String query = uri.getQuery();
		String requestId = uri.getQueryParameter(REQUESTID);
		if ("ischool".equalsIgnoreCase(scheme)) {
			CreateLaunchParams creater = sAppLaunchParams.get(url);
			LaunchParams launch = (creater != null) ? creater.getLaunchParams(mCurrentActivity) : null;
			if (launch != null) {
				"share".equals(url);
				// Here the handler gets the full resolved url, unlike getLaunchIntent, which
				// passes BASEURL plus the query; handlers that read query parameters work with
				// either.
				launch.launchMe(title, uriString1, bundle, needLogin);
			} else {
				AspLog.e(TAG, "launchBrowser fail(not found), uriString=" + uriString1);
			}

		} else {
			if (requestId != null) {
				CreateLaunchParams creater = sRequestIdLaunchParams.get(requestId);
				if (creater != null) {
					LaunchParams launchParams = creater.getLaunchParams(mCurrentActivity);
					if (launchParams != null) {
						launchParams.launchMe(title, uriString1, bundle, needLogin);
						return;
					}
				}
			}

			// 采用内置web浏览器浏览
			Bundle bundle1 = new Bundle();
			// Same title fallback and bundle merge as getLaunchIntent; mRootActivity is known to
			// be non-null at this point.
			if (TextUtils.isEmpty(title)) {
				title = mRootActivity.getIntent().getStringExtra("com.zentezo.mm.titletext");
			} else {
				bundle1.putString("com.zentezo.mm.titletext", title);
			}
			if (!TextUtils.isEmpty(title)) {
				bundle1.putString("com.zentezo.mm.titletext", title);
			}
			if (bundle != null) {
				bundle1.putAll(bundle);
			}
			// Only this browser path uses the instance checker; ischool and requestid handlers
			// apply their own check in launchMe.
			NeedLoginChecker needLoginChecker = null;
			if (needLogin) {
				needLoginChecker = mNeedLoginChecker;
			}
			if (uriString1 == null || "".equals(uriString1)) {
				return;
			}
			Intent intent = BrowserWapActivity.getLaunchMeIntent(mCurrentActivity, uriString1, null);
			ISchoolIntent.setIsShowTitleBar(intent, false);
			intent.putExtras(bundle1);
			// When login is needed, the browser intent becomes LoginActivity's success action;
			// otherwise it is started from the current activity.
			if (needLoginChecker != null && needLoginChecker.needLogin(mCurrentActivity)) {
				PendingIntent pintent = PendingIntent.getActivity(mCurrentActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				startLoginActivity(pintent, null);
			} else {
				mCurrentActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Hands both PendingIntents to LoginActivity.getLaunchMeIntent and starts the result from
	 * mContext.
	 */
	public void startLoginActivity(PendingIntent successAction, PendingIntent cancelAction) {
		Intent loginIntent = LoginActivity.getLaunchMeIntent(mContext, successAction, cancelAction);
		mContext.startActivity(loginIntent);
	}

	/**
	 * Wraps normalIntent and loginIntent in a LoginActivity intent and starts it from mContext.
	 */
	public void startActivityCheckLogin(Intent normalIntent,
									   Intent loginIntent, String from) {
		Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext, normalIntent, loginIntent);
		mContext.startActivity(intent);
	}

	@SuppressWarnings("unused")
	private boolean launchedBy3rdParty() {
		return false;
	}

	/**
	 * Reads the needlogin boolean extra of the root activity's intent, defaulting to false, and
	 * returns false when there is no root activity.
	 */
	private boolean needLogin() {
		if (mRootActivity == null) {
			return false;
		}
		return mRootActivity.getIntent().getBooleanExtra("needlogin", false);
	}
}
