/*
 * Shows web content in an activity, loading the URL carried by the launching intent once the
 * network is reported available, and keeps a stack of WebViews for back navigation.
 * mVisitedWebView is that stack, with the foreground view last; mRecycledWebView is a small pool
 * of spare views that createWebView reuses. replaceWebViewInUI swaps a view into the layout slot
 * whose id is webview and trims the stack. A content overlay and a progress strip are toggled by
 * bit flags on the UI thread. A timer fills the strip to PROGRESS_STOP until real progress arrives
 * through updateProgress(float).
 */
package com.student.ischool.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.student.ischool.R;
import com.student.ischool.framework.activity.AbstractBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.BugfixUtil;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import com.student.ischool.framework.browser.JSCover;

public class MMBrowserWapActivity extends AbstractBrowserActivity
{
	/**
	 * Bit flags: FLAG_LOADING_BOTH is CONTENT | PROGRESS, so 1 | 2 = 3.
	 */
	public static final int FLAG_LOADING_BOTH = 3;
	public static final int FLAG_LOADING_CONTENT = 1;
	public static final int FLAG_LOADING_PROGRESS = 2;
	static final int MAX_WEBVIEW_SIZE = 16;
	/**
	 * Fraction of the strip width where the simulated progress stops; it is also the lowest value
	 * updateProgress(float) will draw.
	 */
	static final float PROGRESS_STOP = 0.1f;
	/**
	 * Milliseconds between timer ticks of UpdateProgressBarRun.
	 */
	static final int TIMER_INTERVAL = 150;
	static final int TIMER_TOTAL = 9000;

	private final String TAG = "MMBrowserWapActivity";
	private boolean mLoadedUrl = false;
	
	/**
	 * The URL is stored through MMIntent, and extraparams, when not null, are merged into the same
	 * intent.
	 */
	public static Intent getLaunchMeIntent(Context context,String url,Bundle extraparams)
	{
		Intent intent = new Intent(context,MMBrowserWapActivity.class);

		MMIntent.setContentUrl(intent,url);
		
		if(extraparams != null)
		{
			intent.putExtras(extraparams);
		}
		
		return intent;
	}
	
	
	//加速
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The constant is read by reflection, so on platforms without it obj is null and no
		// acceleration flag is set; the flag goes on the window of the activity
		// AspireUtils.getRootActivity returns.
		Object obj = ReflectHelper.getStaticFieldValue("android.view.WindowManager$LayoutParams", "FLAG_HARDWARE_ACCELERATED");
		if(obj != null && obj instanceof Integer)
		{
			int flag = ((Integer)obj).intValue();
			Activity rootActivity = AspireUtils.getRootActivity(this);
			rootActivity.getWindow().setFlags(flag, flag);
		}
		
		super.onCreate(savedInstanceState);
		BugfixUtil.Android44Later.restoreDensity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.browserwap_layout);
		
		//关闭所有
		UrlLoader.getDefault(this).closeAllConnections();
		
		// The handler and progress runnable must exist before onPostCreate, because startLoading
		// calls showLoading, which posts mUpdateProgressBarRun on mHandler.
		mHandler = new Handler(getMainLooper());
		mUpdateProgressBarRun = new UpdateProgressBarRun();

		NormalTitleBarDecorate titledecorate =new NormalTitleBarDecorate();
		titledecorate.setup(this);

		init();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// When the network is already up, loading starts at once; otherwise it waits for a later
		// onNetworkAvailable call.
		if(isNetworkAvailable())
		{
			AspLog.i(TAG, "detected Networkavailable,call onNetworkAvailable directly!");
			mLoadedUrl = false;
			onNetworkAvailable(null);
		}
		
	}

	
	@Override
	protected void onNetworkAvailable(NetworkInfo ni)
	{
		// mLoadedUrl keeps repeated network callbacks from reloading a page that already started
		// loading.
		if(!mLoadedUrl)
		{
            if(!LoginHelper.getInstance(this).isLogged())
            {
    			updateProxyConfig();
            }
			startLoading();
		}
	}

	
	@Override
	protected void onResume() 
	{
		AspLog.w(TAG, "onResume...");
		super.onResume();
		// Resume is forwarded, by reflection, to whichever WebView currently holds the webview id.
		ReflectHelper.callMethod((WebView)findViewById(R.id.webview),
				"onResume", null, null);
	}

	
	@Override
	protected void onPause() 
	{
		AspLog.w(TAG, "onPause...");
		ReflectHelper.callMethod((WebView)findViewById(R.id.webview),
				"onPause", null, null);	
		
        // The soft keyboard is hidden before pausing, but only when some view has focus.
        View focusView = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focusView != null && imm != null)
        {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);   
        }
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		AspLog.w(TAG, "onDestroy...");
		setResult(Activity.RESULT_OK,new Intent().setAction(""));
		// Each visited view is also dropped from the recycled pool, so a view in both lists is not
		// destroyed a second time by the next loop.
		for (WebView w : mVisitedWebView) {
			w.stopLoading();
			w.destroy();
			mRecycledWebView.remove(w);
		}
		for (WebView w : mRecycledWebView) {
			w.stopLoading();
			w.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled in order: leave fullscreen video, then go back in the top view's
		// history, then pop to the previous WebView. With one or no view left, the key falls
		// through to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			int size = mVisitedWebView.size();
			if(size > 0)
			{
				hideErrorMsg();
				hideLoading(FLAG_LOADING_PROGRESS);
				WebView webview = mVisitedWebView.get(size -1);
				if(webview instanceof MMWebViewWap)
				{
					MMWebChromeClientWap webChromeClientWap = ((MMWebViewWap)webview).getWebChromeClient_2();
				
					if(webChromeClientWap != null && webChromeClientWap.isVideoFullscreen())
					{
						webChromeClientWap.toggleScreen();
						return true;
					}
					
					if(webview.canGoBack())
					{
						
						webview.goBack();
						return true;
					}
					
				}
				

				// Worked case: stack [A,B,C] with C holding no history. C is popped, and B is
				// removed and re-appended by replaceWebView, giving [A,B].
				WebView removedWebView = mVisitedWebView.remove(size -1);
				if(mVisitedWebView.size() > 0)
				{
					WebView visitedWebView = mVisitedWebView
							.remove(mVisitedWebView.size() - 1);
					replaceWebView(visitedWebView);
					// The check comes after replaceWebView, which runs synchronously here on the
					// UI thread and has already detached C. The primary mWebView is never
					// destroyed.
					if(removedWebView != mWebView && removedWebView.getParent()==null)
					{
						removedWebView.destroy();
					}
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doRefresh() {
		// Clearing the flag lets startLoading run again.
		mLoadedUrl = false;
		startLoading();
	}

	/**
	 * Fraction of the strip width currently drawn. It is shared by the timer, showLoading (reset
	 * to 0) and updateProgress(float) (set to PROGRESS_STOP).
	 */
	private float mProgressPercent = 0;

	class UpdateProgressBarRun implements Runnable {
		/**
		 * The step is 1/600. At one step per 150 ms tick, reaching 0.1 takes 60 ticks, which is
		 * 9000 ms, the value of TIMER_TOTAL.
		 */
		static final float PROGRESS_STEP = 0.0016666668f;
		long mLastTime = System.currentTimeMillis();

		@Override
		public void run() {
			// Zero marks a fresh start, so the clock is reset and the first tick sees time 0 and a
			// scale of 1.
			if (mProgressPercent == 0) {
				mLastTime = System.currentTimeMillis();
			}
			float stepscale = 1.0f;
			float time = System.currentTimeMillis() - mLastTime;
			mLastTime = System.currentTimeMillis();
			if (mProgressPercent < PROGRESS_STOP) {
				// The step is scaled by the real elapsed time. A tick that arrives 300 ms late
				// adds 2 steps, which keeps the fill rate tied to wall time.
				stepscale = time > 0 ? time / TIMER_INTERVAL : 1.0f;
				mProgressPercent = mProgressPercent + PROGRESS_STEP
						* stepscale;
			}

			// The timer ends when the fill reaches PROGRESS_STOP or when hideLoading has made the
			// strip GONE; otherwise it re-posts itself.
			if (mProgressPercent >= PROGRESS_STOP || mLoadingProgress.getVisibility() == View.GONE) {
				mProgressPercent = PROGRESS_STOP;
				mHandler.removeCallbacks(this);
			} else {
				mHandler.postDelayed(this, TIMER_INTERVAL);
			}
			// Example: a 720 px strip at 0.05 gets a bar 36 px wide.
			updateProgress((int) (mLoadingProgress.getMeasuredWidth() * mProgressPercent));

		}

	};

	private UpdateProgressBarRun mUpdateProgressBarRun;

	private View mLoadingContent;
	private View mLoadingProgress;
	private ProgressBar mProgressBar;
	public MMWebViewWap mWebView;
	private Handler mHandler;
	private List<WebView> mVisitedWebView = new ArrayList<WebView>();
	private List<WebView> mRecycledWebView = new ArrayList<WebView>();
	private boolean mLaunchedByThirdParty = false;
	private WebView mLoadingWebView;

	private void init() {
		// The layout's own view becomes the primary mWebView. replaceWebViewInUI treats it as the
		// root of the stack.
		mWebView = (MMWebViewWap)findViewById(R.id.webview);
		mLoadingContent = findViewById(R.id.loadingdroid);
		mLoadingProgress = findViewById(R.id.loadingprogress);
		mProgressBar = (ProgressBar) mLoadingProgress.findViewById(R.id.progress_loading);
		setWebView(mWebView);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	public void setWebView(MMWebViewWap webview) {
		// Each view gets its own client pair, and the download listener shares the view client so
		// it can set that client's mIsDownloading.
		MMWebViewClientWap webViewClientWap = new MMWebViewClientWap(this);
		MMWebChromeClientWap webChromeClientWap = new MMWebChromeClientWap(this);
		webview.setDownloadListener(new WebViewDownloadListener(webViewClientWap));
		webview.setWebViewClient(webViewClientWap);
		webview.setWebChromeClient(webChromeClientWap);

		webview.setVerticalScrollBarEnabled(true);
		ReflectHelper.callMethod(webview,"setScrollbarFadingEnabled",new Class<?>[]{boolean.class},new Object[]{true});
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// 64 MiB of app cache (67,108,864 bytes). The cache and database paths point at private
		// directories from getDir with mode 0.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 64);
		webSettings.setAppCachePath(getDir("appcache", 0).getPath());
		webSettings.setDatabasePath(getDir("databases", 0).getPath());
		// Page script sees a JSCover bound to this view under the global name androidmm.
		webview.addJavascriptInterface(new JSCover(webview), "androidmm");
	}

	public WebView getLoadingWebView() {
		// mLoadingWebView is written under this lock in showLoading, which may be called off the
		// UI thread.
		synchronized (this) {
			return mLoadingWebView;
		}
	}


	public void showLoading(final WebView loadingWebView, final int flags) {
		// The loading view is recorded at once on the calling thread, while visibility changes run
		// on the UI thread, inline when already there.
		synchronized (this) {
			mLoadingWebView = loadingWebView;
		}
		Runnable showloading = new Runnable() {

			@Override
			public void run() {
				if ((flags & FLAG_LOADING_CONTENT) != 0) {
					mLoadingContent.setVisibility(View.VISIBLE);
				}
				
				if ((flags & FLAG_LOADING_PROGRESS) != 0) {
					mLoadingProgress.setVisibility(View.VISIBLE);
					mProgressPercent = 0;
					// Old callbacks are removed before posting, so only one chain of timer ticks
					// runs.
					mHandler.removeCallbacks(mUpdateProgressBarRun);
					mHandler.post(mUpdateProgressBarRun);
				}

			}
		};

		if (isUIThread()) {
			showloading.run();
		} else {
			runOnUiThread(showloading);
		}
	}


	public void hideLoading(final int flags) {

		Runnable hideloading = new Runnable() {

			@Override
			public void run() {
				if ((flags & FLAG_LOADING_PROGRESS) != 0) {
					// The timer is cancelled before the strip is hidden. Otherwise a pending tick
					// would call updateProgress, which sets the strip VISIBLE again.
					mHandler.removeCallbacks(mUpdateProgressBarRun);
					mLoadingProgress.setVisibility(View.GONE);
				}
				
				if ((flags & FLAG_LOADING_CONTENT) != 0) {
					mLoadingContent.setVisibility(View.GONE);
				}
			}
		};

		if (isUIThread()) {
			hideloading.run();
		} else {
			runOnUiThread(hideloading);
		}
	}

	private void startLoading() {
		if (!mLoadedUrl)
		{
            Intent intent = getIntent();
			// The MMIntent content URL wins; the intent's data string is only a fallback. Either
			// must contain "://", or error -200 is shown.
			String url = MMIntent.getContentUrl(intent);
			if (url == null)
			{
				url = intent.getDataString();
			}
			if (url != null && url.contains("://")) {
				AspLog.w(TAG, "onLoginSuccess url = "+url);

				hideLoadingIndicator();
				hideErrorMsgAndRefresh();
				 
				WebView webview = (WebView)findViewById(R.id.webview);
				
				// A view that already has a URL clears its history and reloads its current page
				// instead of loading the intent URL again.
				if(webview.getUrl()!= null) 
				{ 					
					hideLoading(FLAG_LOADING_BOTH);
					showLoading(mWebView, FLAG_LOADING_BOTH);
					webview.stopLoading();
					webview.setNetworkAvailable(true);
					clearWebView(webview);
					webview.clearHistory();
					webview.reload();
				}
				else
				{
					showLoading(mWebView, FLAG_LOADING_BOTH);
					webview.setNetworkAvailable(true);
				
					loadUrlWithHeaders(webview, url);
				}				
				// The flag is set only on the success path. After a URL error it stays false, so a
				// later network callback or doRefresh tries again.
				mLoadedUrl = true;
			} else {
				AspLog.e(TAG, "urlerror url="+url);
				showErrorMsgAndRefresh(getString(R.string.download_urlerror),-200);
			}
		}
	}

	public WebView getWebView(String url) {
		if (url != null) {
			// Iteration runs over a snapshot copy, so list changes during the loop do not affect
			// it. The first visited view whose current URL equals url is returned; a null url or
			// no match gives null.
			List<WebView> webviews = new CopyOnWriteArrayList<WebView>(
					mVisitedWebView);
			for (WebView w : webviews) {
				String loadedurl = w.getUrl();
				if (url.equals(loadedurl)) {
					return w;
				}
			}
		}
		return null;
	}

	public boolean isLoadingWebView(WebView webview) {
		return mLoadingWebView == webview;
	}

	public boolean isForegroundWebView(WebView webview) {
		// Foreground means holding the webview id, which replaceWebViewInUI moves to each view it
		// swaps in.
		WebView currentView = (WebView) findViewById(R.id.webview);
		return currentView == webview;
	}


	public WebView createWebView() {
		MMWebViewWap webview = null;
		if (mRecycledWebView.size() == 0) {
			webview = new MMWebViewWap(this);
		} else {
	        // The oldest pooled view is reused after clearing, and every returned view, new or
	        // reused, is reconfigured by setWebView.
	        Object obj = mRecycledWebView.remove(0);
			webview = (MMWebViewWap) obj;
			clearWebView(webview);
		}
		setWebView(webview);
		return webview;
	}

	public boolean isEmptyWebView(WebView webview) {

		WebBackForwardList backforwardlist = webview.copyBackForwardList();
		// A null or empty back/forward list counts as empty, meaning the view has no history
		// entry.
		if (backforwardlist == null || backforwardlist.getSize() == 0) {
			return true;
		}
		return false;
	}

	public void addRecyler(final WebView webview) {

		Runnable action = new Runnable() {

			@Override
			public void run() {
				// Only views in neither list are considered. The pool accepts a view while it
				// holds at most 2, so it peaks at 3; beyond that a detached view is destroyed and
				// an attached one is left as it is.
				if (!mVisitedWebView.contains(webview) && !mRecycledWebView.contains(webview)) {
					if (mRecycledWebView.size() > 2) {
						if(webview.getParent()==null)
						{
                            webview.destroy();
						}
					} else
					{
						mRecycledWebView.add(webview);
					}
				}
			}
		};
		if (isUIThread()) {
			action.run();
		} else {
			runOnUiThread(action);
		}
	}

	public void closeEmptyWebView(final WebView webview) {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				if (isEmptyWebView(webview)) {
					// The view is removed before addRecyler, so that method's contains check does
					// not reject it. If it was the last view, the activity finishes.
					mVisitedWebView.remove(webview);
					if (mVisitedWebView.size() == 0) {
						finish();
					} else {
						addRecyler(webview);
					}
				}

			}
		};

		if (isUIThread()) {
			action.run();
		} else {
			runOnUiThread(action);
		}
	}

	public void replaceWebView(final WebView webview) {

		Runnable action = new Runnable() {

			@Override
			public void run() {
				replaceWebViewInUI(webview);
			}
		};

		if (isUIThread()) {
			action.run();
		} else {
			runOnUiThread(action);
		}
	}

	public void replaceWebViewInUI(final WebView webview) {

		// Showing the primary view resets the stack to just that view. A view already in the stack
		// is truncated along with everything above it, then re-appended, so revisiting B in
		// [A,B,C] gives [A,B].
		if (webview == mWebView) {
			while (mVisitedWebView.size() > 0) {
				mVisitedWebView.remove(0);
			}
		} else {
			int index = mVisitedWebView.indexOf(webview);
			if (index > -1) {
				for (int i = mVisitedWebView.size() - 1; i >= index; i--) {
					mVisitedWebView.remove(i);
				}
			}

		}
		mVisitedWebView.add(webview);

		// The primary view's layout params are reused, so every swapped-in view takes the same
		// slot at child index 0.
		ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
		WebView oldWebView = (WebView) findViewById(R.id.webview);
		if (oldWebView != webview) {
			ViewGroup parent = (ViewGroup)oldWebView.getParent();
			parent.removeViewInLayout(oldWebView);
			webview.setId(R.id.webview);
			parent.addView(webview,0,lp);
		}

		String title = webview.getTitle();
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		// Past 16 entries, index 1 is dropped, never index 0, so the root stays. Pushing a 17th
		// view evicts the second entry.
		if (mVisitedWebView.size() > 16) {
			WebView removedWebView = mVisitedWebView.remove(1);
			if(removedWebView.getParent()==null)
			{
				removedWebView.destroy();
			}
			mRecycledWebView.remove(removedWebView);
		}
	}

	public void clearWebView(WebView webview) {
		webview.clearView();
	}

	/**
	 * Sets the strip's bar width in pixels and makes the strip visible.
	 */
	private void updateProgress(final int progress) {
		ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();
		lp.width = progress;
		mLoadingProgress.setVisibility(View.VISIBLE);
		mLoadingProgress.requestLayout();
	}

	public void updateProgress(final float percent) {
		// Parking the fill at PROGRESS_STOP and cancelling the timer keeps simulated ticks from
		// overwriting reported progress.
		mProgressPercent = PROGRESS_STOP;
		mHandler.removeCallbacks(mUpdateProgressBarRun);
		Runnable processrun = new Runnable() {

			@Override
			public void run() {
				// percent is clamped to the range [PROGRESS_STOP, 100] and multiplied by the strip
				// width. For example, 0.05 on 720 px becomes 0.1, giving 72 px.
				float value = percent;
				if (value > 100.0f) {
					value = 100.0f;
				} else if (value < PROGRESS_STOP) {
					value = PROGRESS_STOP;
				}

				updateProgress((int) (mLoadingProgress.getMeasuredWidth() * value));
			}
		};

		if (isUIThread()) {
			processrun.run();
		} else {
			runOnUiThread(processrun);
		}
	}

	@Override
	public void showErrorMsgAndRefresh(String errmsg, int code) {
		super.showErrorMsgAndRefresh(errmsg, code);
	}

	class WebViewDownloadListener implements DownloadListener
	{
		MMWebViewClientWap mMMWebViewClientWap;
		
		WebViewDownloadListener(MMWebViewClientWap client)
		{
			mMMWebViewClientWap = client;
		}
		
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength)
		{
			// Only marks the client as downloading; nothing here starts a download.
			mMMWebViewClientWap.mIsDownloading = true;
		}
	}	
	
	private Map<String, String> getPrivateHttpHeader(String url) {
		return null;
	}

	/**
	 * Extra headers ride in the user-agent string as CRLF-separated "Name: value" lines, skipping
	 * null names and User-Agent. For example, UA "Mozilla/5.0" with {X-A: 1} gives
	 * "Mozilla/5.0\r\nX-A: 1". When headers are given, only the first CRLF line of the current UA
	 * is kept, which drops lines appended earlier.
	 */
	private String getPrivateUserAgent(WebView webview, Map<String, String> headers) {
		String userAgent = webview.getSettings().getUserAgentString();
		if (!TextUtils.isEmpty(userAgent)) {
			String[] hds = userAgent.split("\r\n");

			if (headers != null && hds.length > 0) {
				userAgent = hds[0];
			}

		}

		// An empty UA falls back to the one MobileAdapter supplies for this activity.
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = MobileAdapter.getInstance().getUA(this);
		}
		
		if (headers == null || headers.size() == 0) {
			return userAgent;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAgent);

		Set<Map.Entry<String, String>> set = headers.entrySet();
		if (set != null) {
			for (Map.Entry<String, String> e : set) {
				String name = e.getKey();
				if (name == null || name.equals("User-Agent")) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("\r\n");
				}
				sb.append(e.getKey() + ": ");
				sb.append(e.getValue());
			}
		}
		return sb.toString();
	}
	
	public void loadUrlWithHeaders(WebView webview, String url) {
		// With getPrivateHttpHeader returning null, the UA comes back unchanged, or from
		// MobileAdapter when empty. It is written back only when non-empty, and then the URL
		// loads.
		Map<String, String> headers = getPrivateHttpHeader(url);
		String userAgent = getPrivateUserAgent(webview, headers);
		if (!TextUtils.isEmpty(userAgent)) {
			webview.getSettings().setUserAgentString(userAgent);
		}
		webview.loadUrl(url);
	}
}
