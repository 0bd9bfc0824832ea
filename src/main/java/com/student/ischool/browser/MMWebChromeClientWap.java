/*
 * Forwards WebView chrome events for the WAP browser to the MMBrowserWapActivity given at
 * construction. Page titles and load progress go to that activity. New windows are refused for any
 * WebView the activity does not report as foreground. A toast warns when the web database or the
 * app cache runs out of quota. The title, progress and window callbacks all ask the activity
 * whether the calling view is the loading one or the foreground one. The class also listens to a
 * MediaPlayer: it keeps the last prepared player and sends playback completion to
 * onHideCustomView.
 */
package com.student.ischool.browser;

import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.AbstractBrowserActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.FullScreenToggle;

public class MMWebChromeClientWap extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final String TAG = "MMWebChromeClientWap";
    /**
     * Owning activity used by the title, progress, window and quota callbacks. The constructor
     * dereferences it, so a null argument fails at construction.
     */
    MMBrowserWapActivity mMMBrowserWapActivity = null;
    private MediaPlayer mMediaPlayer;
    /**
     * Set by onShowCustomView and read by toggleScreen, which calls onHideCustomView first when it
     * is true.
     */
    private boolean mCustomViewShown;
    private CustomViewCallback videoViewCallback;
    /**
     * Raised by toggleScreen just before it flips full screen.
     */
    private boolean mPause4Orientation;
    private FullScreenToggle mFullScreenToggle;
    private MMWebViewWap webView ;


    public MMWebChromeClientWap(MMBrowserWapActivity mmwv) {
        super();
        mMMBrowserWapActivity = mmwv;
        // Finds the view with id webview in the activity's layout and casts it; a view of another
        // type there throws ClassCastException.
        webView = (MMWebViewWap) mmwv.findViewById(R.id.webview);
    }

    public boolean isVideoFullscreen() {
        return false;
    }

    @Override
    public boolean onCreateWindow (WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false tells the WebView that no window was created, so resultMsg is never sent
        // for a background view.
        if(mMMBrowserWapActivity.isForegroundWebView(view)){            //非前台的webview不开启新窗口，直接返回false。
            return super.onCreateWindow(view,isDialog,isUserGesture,resultMsg);
        }
        else{
            return false;
        }
    }

    @Override
    public void onCloseWindow (WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mCustomViewShown = true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
        AspLog.w(TAG, "onReceivedTitle title=" + title);
        // A view still reported as loading is handed to replaceWebView as soon as its title
        // arrives, and image auto-loading is switched on for it at that point.
        if(mMMBrowserWapActivity.isLoadingWebView(view))
        {
            mMMBrowserWapActivity.replaceWebView(view);
            WebSettings websettings = view.getSettings();
            if(websettings !=null) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }
        // Only the foreground view's title reaches the activity title bar, so a page loading in
        // the background cannot overwrite it.
        if (mMMBrowserWapActivity.isForegroundWebView(view)) {
            mMMBrowserWapActivity.hideLoading(1);
            // Only MMWebView stores a title copy; its getTitle returns the value written here.
            if(view instanceof MMWebView){
                ((MMWebView) view).setTitle(title);
            }
            final AbstractBrowserActivity activity = mMMBrowserWapActivity;
            if (activity != null) {
                // Posted through runOnUiThread so that Activity.setTitle runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setTitle(title);
                    }
                });
            }
        }
    }

    @Override
    public void onHideCustomView() {
    }

    /**
     * Hides any shown custom view, then flips full screen through mFullScreenToggle; the whole
     * method does nothing while that toggle is null.
     */
    public void toggleScreen() {
        if (mFullScreenToggle != null) {
            if (mCustomViewShown) {
                onHideCustomView();
            }
            mPause4Orientation = true;
            mFullScreenToggle.toggle();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress is passed on only for the loading view. For example, 45 gives
        // updateProgress(0.45f) and hideLoading(1); 100 gives 1.0f, a cookie sync and
        // hideLoading(3); 20 only updates the bar.
        boolean isloadingview = mMMBrowserWapActivity.isLoadingWebView(view);
        if (isloadingview) {
            mMMBrowserWapActivity.updateProgress((float) newProgress / 100);
            if (newProgress >= 100) {
                // Writes the in-memory cookies to storage once the load reaches 100.
                CookieSyncManager.getInstance().sync();
                mMMBrowserWapActivity.hideLoading(3);
            }
            else if(newProgress>30){
                mMMBrowserWapActivity.hideLoading(1);
            }
        }
        AspLog.w(TAG, "onProgressChanged newProgress="+newProgress+",isloadingview="+isloadingview+",url="+view.getUrl());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Keeps only the latest prepared player; each onPrepared replaces the reference.
        mMediaPlayer = mp;
        AspLog.w(TAG, "onPrepared mp="+mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AspLog.w(TAG, "onError mp="+mp+",what="+what+",extra="+extra);
        // Returning false makes MediaPlayer go on to call onCompletion, which then routes to
        // onHideCustomView.
        return false;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                        long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Shows a toast asking the user to clear the cache, then leaves the quota decision to the
        // base implementation.
        AspireUtils.showToast(mMMBrowserWapActivity, "WEB数据库超出缓存大小了，请清理缓存");
        super.onExceededDatabaseQuota(url,databaseIdentifier,quota,estimatedDatabaseSize,totalQuota,quotaUpdater);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Same handling as the database quota: a toast, then the base implementation decides.
        AspireUtils.showToast(mMMBrowserWapActivity, "WEB应用缓存超出控帽了，请清理缓存");
        super.onReachedMaxAppCacheSize(requiredStorage,quota,quotaUpdater);
    }

}
