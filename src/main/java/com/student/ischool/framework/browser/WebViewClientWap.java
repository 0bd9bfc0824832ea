/*
 * Drives an X5 WebView for either a host activity or a host fragment, one of which is set by the
 * constructor and read by nearly every method. URL overrides send app-scheme links to
 * BrowserLauncher, other non-web schemes to system intents, and web links either into a
 * host-managed view or into a new browser. Failure state is shared between onPageStarted,
 * onReceivedError and onPageFinished, so a failing load is retried a bounded number of times, and
 * events go to an optional WebLoadListener. Resource requests are served from a cache interceptor
 * or from local files behind custom schemes, and synCookies copies OkHttp cookies into the WebView
 * cookie store.
 */
package com.student.ischool.framework.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.download.DownloadManager;
import com.student.ischool.framework.download.DownloadParams;
import com.student.ischool.framework.fragment.BrowserWapFragment;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.utils.Util;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

public class WebViewClientWap extends WebViewClient {
	private final String TAG = "WebViewClientWap";
	/**
	 * Reloads allowed per failing URL before the error page is shown; with 2, the third failure in
	 * a row of the same URL gives up.
	 */
	protected static final int MAX_RETRIES = 2;
	/**
	 * Only one of these hosts is assigned, by whichever constructor ran; methods use the activity
	 * if present and otherwise the fragment's activity or context.
	 */
	private Activity mBrowserActivity = null;
	private Fragment mBrowserFragment = null;
	private WebLoadListener mWebLoadListener;
	public boolean mIsDownloading = false;
	private String isType;
	private String resFileName;
	/**
	 * URL of the last retryable failure and how many times in a row it has failed; onPageFinished
	 * clears both only after a load that raised no error.
	 */
	private String lastFailingUrl;
	private int retryCount;
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished can tell whether the
	 * load that just ended failed.
	 */
	private boolean mLoadFailed;
	/**
	 * Millisecond spans usable as a cacheMaxAgeInMills argument to load, e.g. ONE_MONTH is 30 ×
	 * 86,400,000 = 2,592,000,000.
	 */
	public long ONE_HOUR = 60 * 60 * 1000L;
	public long ONE_DAY = ONE_HOUR * 24;
	public long ONE_MONTH = ONE_DAY * 30;
	private static final long ONE_SECOND = 1000;
	private static final long ONE_MINUTE = 60 * ONE_SECOND;

	public WebViewClientWap(Activity mBrowserActivity) {
		this.mBrowserActivity = mBrowserActivity;
	}

	public WebViewClientWap(Fragment browserFragment) {
		this.mBrowserFragment = browserFragment;
	}

	public void setWebLoadListener(WebLoadListener webLoadListener) {
		mWebLoadListener = webLoadListener;
	}

	/**
	 * Returns true when the URL is handled here and false to let the given WebView load it itself.
	 * Checks run in order: app-scheme link, non-web scheme, the activity-host cases, then the
	 * fragment-host cases; a BrowserWapActivity host whose view is neither empty nor foreground
	 * falls through to the fragment checks and, with no fragment, returns false.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AspLog.i(TAG, "shouldOverrideUrlLoading url=" + url);

		if (url.startsWith("ischool://")) {
			// needLogin ends up true only when the query parameter is exactly "true" or "1"; a
			// missing parameter gives false.
			String needLoginStr = Uri.parse(url).getQueryParameter("needlogin");
			boolean needLogin = true;
			if (!TextUtils.isEmpty(needLoginStr) && "true".equals(needLoginStr)
					|| "1".equals(needLoginStr)) {
				needLogin = true;
			} else {
				needLogin = false;
			}

			BrowserLauncher browserLauncher = new BrowserLauncher(mBrowserActivity == null ? mBrowserFragment.getActivity() : mBrowserActivity);
			browserLauncher.launchBrowser("", url, needLogin);
			return true;
		}

		// Non-web schemes go to the system as a VIEW intent; if no app can take it, the exception
		// is logged and the URL is still reported handled, so the WebView does not try to load it.
		if (!IschoolUtil.isHttpUrl(url)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				(mBrowserActivity == null ? mBrowserFragment.getActivity() : mBrowserActivity).startActivity(intent);
			} catch (Exception e) {
				AspLog.e(TAG, e.toString());
			}
			return true;
		}

		// An empty WebView loads its first URL in place.
		if (mBrowserActivity != null && mBrowserActivity instanceof BrowserWapActivity
				&& ((BrowserWapActivity) mBrowserActivity).isEmptyWebView(view)) {
			return false;
		} else if (mBrowserActivity != null && mBrowserActivity instanceof BrowserWapActivity
				&& ((BrowserWapActivity) mBrowserActivity).isForegroundWebView(view)) {
			// Links clicked in the foreground view are loaded, with the host's headers, into the
			// WebView the host returns for this URL, and the loading indicator moves to that view.
			WebView foregroundWebView = ((BrowserWapActivity) mBrowserActivity).getWebView(url);
			foregroundWebView.setNetworkAvailable(true);
			((BrowserWapActivity) mBrowserActivity).loadUrlWithHeaders(foregroundWebView, url);
			((BrowserWapActivity) mBrowserActivity).hideLoading(16);
			((BrowserWapActivity) mBrowserActivity).showLoading(foregroundWebView, 1);
			return true;
		} else if (mBrowserActivity != null && !(mBrowserActivity instanceof BrowserWapActivity)){
			String needLoginStr = Uri.parse(url).getQueryParameter("needlogin");
			boolean needLogin = true;
			if (!TextUtils.isEmpty(needLoginStr) && "true".equals(needLoginStr)
					|| "1".equals(needLoginStr)) {
				needLogin = true;
			} else {
				needLogin = false;
			}

			BrowserLauncher browserLauncher = new BrowserLauncher(mBrowserActivity);
			browserLauncher.launchBrowser("", url, needLogin);
			return true;
		}

		// Same three cases as above, for a fragment host.
		if (mBrowserFragment != null && mBrowserFragment instanceof BrowserWapFragment
				&& ((BrowserWapFragment) mBrowserFragment).isEmptyWebView(view)) {
			return false;
		} else if (mBrowserFragment != null && mBrowserFragment instanceof BrowserWapFragment
				&& ((BrowserWapFragment) mBrowserFragment).isForegroundWebView(view)) {
			WebView foregroundWebView = ((BrowserWapFragment) mBrowserFragment).getWebView(url);
			foregroundWebView.setNetworkAvailable(true);
			((BrowserWapFragment) mBrowserFragment).loadUrlWithHeaders(foregroundWebView, url);
			((BrowserWapFragment) mBrowserFragment).hideLoading(16);
			((BrowserWapFragment) mBrowserFragment).showLoading(foregroundWebView, 1);
			return true;
		} else if (mBrowserFragment != null && !(mBrowserFragment instanceof BrowserWapFragment)){
			String needLoginStr = Uri.parse(url).getQueryParameter("needlogin");
			boolean needLogin = true;
			if (!TextUtils.isEmpty(needLoginStr) && "true".equals(needLoginStr)
					|| "1".equals(needLoginStr)) {
				needLogin = true;
			} else {
				needLogin = false;
			}

			BrowserLauncher browserLauncher = new BrowserLauncher(mBrowserFragment.getActivity());
			browserLauncher.launchBrowser("", url, needLogin);
			return true;
		}

		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AspLog.i(TAG, "onPageStarted url=" + url);
		super.onPageStarted(view, url, favicon);
		// Clearing the flag before the new load keeps an error from an earlier page from stopping
		// onPageFinished from resetting the retry state.
		mLoadFailed = false;
		CookieSyncManager.getInstance().sync();
		if (mWebLoadListener != null) {
			mWebLoadListener.onPageStarted(view, url, favicon);
		}
	}

	public void onPageFinished(WebView view, String url) {
		if (AspLog.isPrintLog) {
			// With logging on, passes the page's html markup to a script bridge object's
			// showSource method for printing.
			view.loadUrl("javascript:window.androidischool.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}
		super.onPageFinished(view, url);
		// Only a load with no error resets the retry state; if it also reset after a failed load,
		// each reload would start again at 1 and never reach MAX_RETRIES.
		if (!mLoadFailed) {
			retryCount = 0;
			lastFailingUrl = null;
		}
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		if (mWebLoadListener != null) {
			mWebLoadListener.onPageFinished(view, url);
		}
		// 获取定位城市cookie
		String cookie = CookieManager.getInstance().getCookie(url);
		// Takes the localcity value from the cookies stored for this URL and, when it is present,
		// saves it as the location city code through the host's activity.
		String cityCode = Util.parseCookieStr(cookie, "localcity");
		if (!IschoolUtil.isEmpty(cityCode)) {
			if (mBrowserActivity != null) {
				LocationHelper.setCityCode(mBrowserActivity, cityCode);
			} else {
				LocationHelper.setCityCode(mBrowserFragment.getActivity(), cityCode);
			}
		}
		AspLog.i(TAG, "cookie=" + cookie);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		AspLog.i(TAG, "loadResource url=" + url);
		super.onLoadResource(view, url);
	}


	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		AspLog.i(TAG, "doUpdateVisitedHistory url=" + url + ",isReload=" + isReload);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mLoadFailed = true;

		AspLog.w(TAG,"onReceivedError="+errorCode+",desc="+description+"retryCount="+retryCount+",failingUrl="+failingUrl);
		// connect failure, timeout and unknown errors are retried
		if (errorCode == -6
				|| errorCode == -8
				|| errorCode == -1) {
			// The same URL failing again counts up, and a different URL restarts at 1. Example
			// with MAX_RETRIES 2: first failure gives 1 and a reload, second gives 2 and a reload,
			// third gives 3 and the error page.
			if (failingUrl.equals(lastFailingUrl)) {
				retryCount++;
			} else {
				retryCount = 1;
			}
			lastFailingUrl = failingUrl;
			if (retryCount <= MAX_RETRIES) {
				AspLog.w(TAG, "onReceivedError --> reload");
				// Before each retry the view is marked online and cleared through its host, then
				// reloaded.
				view.setNetworkAvailable(true);
				if (mBrowserActivity != null && mBrowserActivity instanceof BrowserWapActivity) {
					((BrowserWapActivity) mBrowserActivity).clearWebView(view);
				} else if (mBrowserFragment != null && mBrowserFragment instanceof BrowserWapFragment) {
					((BrowserWapFragment) mBrowserFragment).clearWebView(view);
				}
				view.reload();
			} else {
				AspLog.w(TAG, "Too many reload attempts. Giving up.");
				showErrorPage(view, errorCode, description, failingUrl);
			}
		} else {
			showErrorPage(view, errorCode, description, failingUrl);
		}
		// The listener hears every error, including ones that are being retried.
		if (mWebLoadListener != null) {
			mWebLoadListener.onPageError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Shows the host's error message and refresh control only when the failing view is the one the
	 * host reports as loading; errors from other views show nothing here.
	 */
	private void showErrorPage(WebView view, int errorCode, String description, String failingUrl) {
		if (mBrowserActivity instanceof BrowserWapActivity && ((BrowserWapActivity) mBrowserActivity).isLoadingWebView(view)) {
			((BrowserWapActivity) mBrowserActivity).showErrorMsgAndRefresh(description, errorCode);
		} else if (mBrowserFragment instanceof BrowserWapFragment && ((BrowserWapFragment) mBrowserFragment).isLoadingWebView(view)) {
			((BrowserWapFragment) mBrowserFragment).showErrorMsgAndRefresh(description, errorCode);
		}
	}

	/**
	 * Returns true for tel: links and for intent URLs that no installed activity resolves but that
	 * name a package; returns false for unparsable URIs and every other case. It reads the
	 * activity host, so mBrowserActivity must be set.
	 */
	boolean startActivityForUrl(WebView view, String url) {
		boolean needNewActivity = false;
		if (url != null && url.startsWith("tel:")) {
			return true;
		}
		try {
			// 情况1
			Uri uri = Uri.parse(url);

			final String needNewActivityStr = uri.getQueryParameter("needNewActivity");
			needNewActivity = !TextUtils.isEmpty(needNewActivityStr)
					&& "true".equalsIgnoreCase(needNewActivityStr);
			if (!needNewActivity) {
				// 情况2
				final String dispatchUrlStr = uri.getQueryParameter("dispatchUrl");
				if (!TextUtils.isEmpty(dispatchUrlStr)) {
					final Uri dispatchUri = Uri.parse(dispatchUrlStr);
					final String dispatchUrlNeedNewActivityStr = dispatchUri
							.getQueryParameter("needNewActivity");
					needNewActivity = "true"
							.equalsIgnoreCase(dispatchUrlNeedNewActivityStr);
				}
			}
		} catch (Exception e) {
			AspLog.e(TAG, "Uri parse uri=" + url + " fail");
		}

		// 情况3
		Intent intent = null;
		try {
			// URI_INTENT_SCHEME parses intent: URLs with their extras and target package; a syntax
			// error returns false.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException ex) {
			AspLog.w(TAG, "Bad URI " + url + ": " + ex.getMessage());
			return false;
		}
		if (mBrowserActivity.getPackageManager().resolveActivity(intent, 0) == null) {
			String packagename = intent.getPackage();
			if (packagename != null) {
				String marketUrl = "mm://details?id=" + packagename;
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse cacheResponse = WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
		return cacheResponse;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		String uri = request.getUrl().toString();
		// The cache interceptor answers first; only on a miss are local-file schemes tried, and a
		// null result lets the WebView fetch normally.
		WebResourceResponse cacheResponse = WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(request)));
		if (cacheResponse != null) {
			return cacheResponse;
		}
		return filterSdResource(uri);
	}

	private WebResourceResponse filterSdResource(String uri) {
		FileInputStream fis = null;
		String mimeType = "";
		File tempFile = null;
		if (uri.startsWith("img://")) {
			mimeType = MimeTypeMapUtils.getMimeTypeFromUrl(uri);
			if (IschoolUtil.isEmpty(mimeType)) {
				mimeType = "image/jpeg";
			}
			tempFile = new File(uri.replace("img://", ""));
		} else if (uri.startsWith("video://")) {
			mimeType = MimeTypeMapUtils.getMimeTypeFromUrl(uri);
			if (IschoolUtil.isEmpty(mimeType)) {
				mimeType = "video/mp4";
			}
			tempFile = new File(uri.replace("video://", ""));
		}
		if (tempFile != null && !isPrivateAppFile(tempFile)) {
			try {
				fis = new FileInputStream(tempFile);
				// The open stream is passed to the response with an empty encoding and is not
				// closed in this method.
				return new WebResourceResponse(mimeType, "", fis);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns true, meaning refuse, for paths inside the app's shared_prefs or databases folders,
	 * and also when no activity is available or a path cannot be resolved. Canonical paths resolve
	 * .. and symbolic links first, so dataDir/cache/../databases/x.db still matches, and the added
	 * separator keeps a sibling such as databasesX from matching.
	 */
	private boolean isPrivateAppFile(File file) {
		Activity activity = mBrowserActivity != null ? mBrowserActivity : mBrowserFragment.getActivity();
		if (activity == null) {
			return true;
		}
		try {
			String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The app's preferences and databases; its own photos in its cache and files folders may be shown.
			String prefs = dataDir + File.separator + "shared_prefs";
			String dbs = dataDir + File.separator + "databases";
			return path.equals(prefs) || path.startsWith(prefs + File.separator)
					|| path.equals(dbs) || path.startsWith(dbs + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * MD5 of the URL's UTF-8 bytes as 32 lowercase hex digits. Each byte is masked to 0–255 and
	 * zero-padded, so byte -1 becomes ff and byte 10 becomes 0a; either checked exception is
	 * rethrown unchecked.
	 */
	public static String getResourcesFileName(String url) {
		MessageDigest m;
		byte[] b;
		try {
			m = MessageDigest.getInstance("MD5");
			b = m.digest(url.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("NoSuchAlgorithmException", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UnsupportedEncodingException", e);
		}
		StringBuilder hexString = new StringBuilder(b.length * 2);
		int v;
		for (int i = 0; i < b.length; i++) {
			v = b[i] & 0xFF;
			if (v < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(v));
		}
		return hexString.toString();
	}

	// 返回指定url缓存的内容
	// cacheMaxAgeInMills 资源缓存在本地的时长
	public WebResourceResponse load(String url, String mimeType, String encoding, long cacheMaxAgeInMills) {
		try {
			// Looks up the download task's local path for the URL and serves that file only while
			// its age since last modification is within cacheMaxAgeInMills. Example: with ONE_HOUR
			// and a file 90 minutes old, 5,400,000 > 3,600,000, so the file is deleted and null
			// returned; any exception also yields null.
			DownloadParams downloadParams = DownloadManager.getInstance(mBrowserActivity).loadtask(url);

			File localFile = new File(downloadParams.filepath);
			if (localFile.exists()) {
				long time = System.currentTimeMillis() - localFile.lastModified();
				if (time > cacheMaxAgeInMills) {
					localFile.delete();
					localFile = null;
				} else {
					return new WebResourceResponse(mimeType, encoding, new FileInputStream(localFile));
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
		// Every certificate error cancels the load rather than proceeding.
		sslErrorHandler.cancel();
	}


	/**
	 * Optional observer set through setWebLoadListener; start, finish and error are reported from
	 * the matching callbacks here, after this client's own handling.
	 */
	public interface WebLoadListener {
		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);

		void onPageError(WebView view, int errorCode, String description, String failingUrl);

		boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	/**
	 * Copies the cookies the UrlLoader jar holds for this URL into the WebView cookie store,
	 * creating the sync manager first for the context of whichever host is set.
	 */
	public void synCookies(String url) {
		AspLog.v(TAG, "synCookies");
		if (mBrowserActivity != null) {
			CookieSyncManager.createInstance(mBrowserActivity);
		} else {
			CookieSyncManager.createInstance(mBrowserFragment.getContext());
		}
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		List<Cookie> cookies = mBrowserActivity != null ? UrlLoader
				.getInstance(mBrowserActivity).getCookieJar()
				.loadForRequest(HttpUrl.parse(url)) : UrlLoader
				.getInstance(mBrowserFragment.getContext()).getCookieJar()
				.loadForRequest(HttpUrl.parse(url));

		for (Cookie cookie : cookies) {
			String name = cookie.name();
			String value = cookie.value();
			// Cookies with an empty name or value are skipped.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
				continue;
			}
			StringBuffer sessionId = new StringBuffer();
			StringBuffer domain = new StringBuffer();
			StringBuffer path = new StringBuffer();
			// Each cookie is rewritten as name=value;domain=…;path=/; with a fixed domain and root
			// path, so the jar's own domain and path are not carried over.
			sessionId.append(name + "=");
			sessionId.append(value + ";");
			domain.append("domain=" + ".portal.example" + ";");
			path.append("path=" + "/" + ";");
			sessionId.append(domain);
			sessionId.append(path);
			cookieManager.setCookie(url, sessionId.toString());
		}

		// API levels below 21 persist through CookieSyncManager, newer ones through
		// CookieManager.flush.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}

	}

	@Override
	public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
		super.onReceivedError(webView, webResourceRequest, webResourceError);
	}

	@Override
	public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
		super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
	}
}
