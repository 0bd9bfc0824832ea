/*
 * Decides where each navigation in the WAP browser's WebViews goes. Every URL is first offered to
 * startActivityForUrl, which may hand it to another app or a details page. An http URL clicked in
 * the foreground view is loaded into an existing or new WebView from MMBrowserWapActivity instead
 * of the current one. When a page finishes, the view goes to replaceWebView or to addRecyler.
 * Connection, timeout and unknown errors get up to MAX_RETRIES reloads per failing URL before the
 * activity shows its error message.
 */
package com.student.ischool.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

import java.net.URISyntaxException;

public class MMWebViewClientWap extends WebViewClient {
    private final String TAG = "MMWebViewClientWap";
    private MMBrowserWapActivity mMMBrowserWapActivity = null;
    /**
     * With 2, the third failure in a row of the same URL shows the error instead of reloading.
     */
    protected static final int MAX_RETRIES = 2;
    /**
     * Counts failures in a row of lastFailingUrl; it is reset only by an onPageFinished that had
     * no error before it.
     */
    private int retryCount;
    private String lastFailingUrl;
    /**
     * Set by a retryable error so that the next onPageFinished keeps the retry count instead of
     * resetting it.
     */
    private boolean mErrorReceived;
    /**
     * When true, onPageFinished sends even the loading view to addRecyler.
     */
    boolean mIsDownloading = false;

    public MMWebViewClientWap(MMBrowserWapActivity mmbrowserwapactivity) {
        super();
        mMMBrowserWapActivity = mmbrowserwapactivity;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        boolean result_b = false;
        AspLog.i(TAG, "shouldOverrideUrlLoading url="+url);
        // Handling outside the browser is checked first; a view whose URL was consumed that way is
        // passed to closeEmptyWebView.
        if (startActivityForUrl(webview, url)) {
            mMMBrowserWapActivity.closeEmptyWebView(webview);
            result_b = true;
        } else if (AspireUtils.isHttpUrl(url)) {
            // An empty view loads the URL itself, so false is returned. A view that is neither
            // empty nor foreground also falls through to false.
            if (mMMBrowserWapActivity.isEmptyWebView(webview)) {
                return false;
            } else if (mMMBrowserWapActivity.isForegroundWebView(webview)) {

                // An open WebView already holding this URL is reused: it is reloaded with headers
                // and shown as loading. Otherwise the current load stops and a new view takes the
                // URL. Either way, true keeps the clicked view from navigating.
                WebView oldwebview = mMMBrowserWapActivity.getWebView(url);
                if (oldwebview != null) {
                    oldwebview.setNetworkAvailable(true);
                    mMMBrowserWapActivity.loadUrlWithHeaders(oldwebview, url);
                    mMMBrowserWapActivity.hideLoading(1);
                    mMMBrowserWapActivity.showLoading(oldwebview, 2);
                } else {
                    // 没有已打开的webview，新建一个加载
                    webview.stopLoading();
                    WebView mywebview = mMMBrowserWapActivity.createWebView();
                    mywebview.setNetworkAvailable(true);
                    mMMBrowserWapActivity.loadUrlWithHeaders(mywebview, url);
                    mMMBrowserWapActivity.hideLoading(1);
                    mMMBrowserWapActivity.showLoading(mywebview, 2);
                }

                result_b = true;
            }
        }
        return result_b;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AspLog.i(TAG, "onPageStarted url="+url);
        super.onPageStarted(view, url, favicon);
        // Resets CookieSyncManager's timer at each page start; the full sync is forced from the
        // chrome client when progress reaches 100.
        android.webkit.CookieSyncManager.getInstance().resetSync();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AspLog.i(TAG, "onPageFinished url="+url);

        //打印日志时输出网页源码
        if(AspLog.isPrintLog){
            // When logging is on, this injects script that passes the page's html innerHTML to
            // window.mmlog.showSource. It has an effect only if an object named mmlog is exposed
            // to the page.
            view.loadUrl("javascript:window.mmlog.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        super.onPageFinished(view, url);
        // A finish that follows an error keeps retryCount and lastFailingUrl, so further failures
        // of the same URL keep counting. A clean finish resets both, and the error flag is cleared
        // either way.
        if (!mErrorReceived) {
            retryCount = 0;
            lastFailingUrl = null;
        }
        mErrorReceived = false;
        if (!mIsDownloading && mMMBrowserWapActivity.isLoadingWebView(view)) {
            mMMBrowserWapActivity.replaceWebView(view);
        } else {
            mMMBrowserWapActivity.addRecyler(view);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        AspLog.i(TAG, "loadResource url="+url);
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        AspLog.i(TAG, "doUpdateVisitedHistory url="+url+",isReload="+isReload);
        super.doUpdateVisitedHistory(view, url, isReload);  //历史记录，在父类为空方法
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        AspLog.w(TAG, "onReceivedError=" + errorCode + ",desc=" + description + "retryCount=" + retryCount + ",failingUrl=" + failingUrl);
        // Only these three codes count toward retries; any other error is only logged.
        if (errorCode == WebViewClient.ERROR_CONNECT ||
                errorCode == WebViewClient.ERROR_TIMEOUT ||
                errorCode == WebViewClient.ERROR_UNKNOWN) {
            mErrorReceived = true;
            // Example: URL A fails twice and is reloaded both times; a third failure makes the
            // count 3, which is above 2, so the error is shown. A different failing URL in between
            // resets the count to 1.
            if (failingUrl.equals(lastFailingUrl)) {
                retryCount++;
            } else {
                retryCount = 1;
            }
            lastFailingUrl = failingUrl;
            if (retryCount <= MAX_RETRIES) {
                AspLog.w(TAG, "onReceivedError --> reload");
                view.setNetworkAvailable(true);
                // Clears the view through the activity before reloading the same URL.
                mMMBrowserWapActivity.clearWebView(view);
                view.reload();
            } else {
                AspLog.w(TAG, "Too many reload attempts. Giving up.");
                showErrorPage(view, errorCode, description, failingUrl);
            }
        }
    }

    private void showErrorPage(WebView view, int errorCode, String description, String failingUrl) {
        // Only the loading view shows the error message; a background view that runs out of
        // retries shows nothing.
        if (mMMBrowserWapActivity.isLoadingWebView(view)) {
            mMMBrowserWapActivity.showErrorMsgAndRefresh(description, errorCode);
        }
    }

    /**
     * Returns true when the URL is consumed outside this WebView. A tel: URL returns true at once,
     * before any parsing.
     */
    boolean startActivityForUrl(WebView webview, String parameter) {
        if (parameter != null && parameter.startsWith("tel:")) {
            return true;
        }
        Activity activity = mMMBrowserWapActivity;
        boolean needNewActivity = false;
        // needNewActivity comes from the URL's own query or, when that is not true, from the same
        // parameter in the URL nested in dispatchUrl. Parse errors are logged and leave the flag
        // false.
        try {
            String DIAPATCH_URI = "dispatchUrl";
            Uri uri = Uri.parse(parameter);
            String dispatchUrl;
            String value = uri.getQueryParameter("needNewActivity");
            if(!TextUtils.isEmpty(value) && "true".equalsIgnoreCase(value)){
                needNewActivity = true;
            }
            if(!needNewActivity){
                value = uri.getQueryParameter(DIAPATCH_URI);
                if(!TextUtils.isEmpty(value)){
                    dispatchUrl = Uri.parse(value).getQueryParameter("needNewActivity");
                    needNewActivity = "true".equalsIgnoreCase(dispatchUrl);
                }

            }
        } catch (Exception e) {
            AspLog.e(TAG, "Uri parse uri=" + parameter + " fail");
        }
        Intent intent;
        try {
            // Parsed with intent-scheme rules, so intent URLs can name a target package. A syntax
            // error returns false, and shouldOverrideUrlLoading falls back to its http handling.
            intent = Intent.parseUri(parameter, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            AspLog.w(TAG, "Bad URI " + parameter + ": " + ex.getMessage());
            return false;
        }

        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            String packagename = intent.getPackage();
            if (packagename != null) {
                String searchurl =
                        "mm://details?id=" + packagename;
                BrowserLauncher bl = new BrowserLauncher(activity);
                bl.launchBrowser("", searchurl, false);
                return true;
            }
        } else if (!AspireUtils.isUrlString(parameter)) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

}
