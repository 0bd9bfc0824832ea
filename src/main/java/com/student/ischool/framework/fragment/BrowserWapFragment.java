/*
 * Hosts a Tencent X5 WebView that loads a page URL taken from the fragment's Intent and shows a
 * loading overlay and top progress strip while it loads. startLoading turns the Intent URL into an
 * absolute address. loadUrlWithHeaders then adds login-derived HTTP headers and copies OkHttp
 * cookies into the WebView cookie store before loading. The WebLoadListener callbacks flip
 * mLoadedUrl, which stops repeated loads from network callbacks. A pull-to-refresh gesture, a
 * local broadcast or doRefresh clears that flag to force a reload. The Handler and progress
 * runnable are created in onActivityCreated before init(), and the show, hide and progress methods
 * depend on both.
 */
package com.student.ischool.framework.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.student.ischool.R;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.browser.JSCover;
import com.student.ischool.framework.browser.UploadHandler;
import com.student.ischool.framework.browser.WebChromeClientWap;
import com.student.ischool.framework.browser.WebViewClientWap;
import com.student.ischool.framework.browser.X5WebView;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.view.GlobalPlayBar;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Gets page events from WebViewClientWap through WebLoadListener and scroll events from X5WebView.
 * It keeps one WebView for its whole life and tears it down in onDestroy.
 */
public class BrowserWapFragment extends IschoolFragment implements WebViewClientWap.WebLoadListener, X5WebView.OnScrollChangedCallback {
    private final String TAG ="BrowserWapFragment";

    /**
     * Bit flags tested with a bitwise AND in showLoading and hideLoading: bit 1 controls the thin
     * progress strip and bit 16 controls the centred content animation.
     */
    public static final int FLAG_LOADING_PROGRESS =1;//蒙层加载进度条动画
    public static final int FLAG_LOADING_CONTENT =16;//中间内容加载动画
    public static final int FLAG_LOADING_BOTH =1;




    public X5WebView mWebView;
    protected String mUserAgent;

    protected IMakeHttpHead mMakeHttpHead =null;
    private JSCover js;
    private MyReceiver mReceiver;
    private TitleActionBar titlebar;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Created lazily from the current token. It is cached after that, so a later change of login
     * is not picked up unless mMakeHttpHead is reset.
     */
    public IMakeHttpHead getMakeHttpHead(){
        if (mMakeHttpHead ==null) {
            mMakeHttpHead =new MakeHttpHead(getContext(), LoginHelper.getInstance(getActivity()).getTokenInfo());
        }
        return mMakeHttpHead;
    }
    /***
     * 根据登录信息生成WebView使用的Http头字符串
     */
    protected void setInnerHttpHeader(){
        // With no token nothing is built, mUserAgent stays as it was, and getUserAgent tries again
        // on its next call.
        TokenInfo info = LoginHelper.getInstance(getActivity()).getTokenInfo();
        if (info != null){
            mMakeHttpHead = getMakeHttpHead();

            // The request is built only so that makeHttpHead can fill in its headers. The fixed
            // URL is never contacted.
            Request.Builder requst=new Request.Builder();
            requst.url("http://www.baidu.com");
            mMakeHttpHead.makeHttpHead(requst,false);
            // User-Agent is removed here because the token's own UA string is written first as the
            // leading line.
            requst.removeHeader("User-Agent");


            Headers headers = requst.build().headers();

            StringBuilder strClientInfo = new StringBuilder();
            int iCount = headers.size();
            //先添加UA头
            strClientInfo.append(info.mUA);
            // Each remaining header is joined as "Name: value" on its own CRLF-separated line. For
            // example, a UA plus two headers gives three lines.
            for(int i = 0; i < iCount; i++){
                String fileName=headers.name(i);
                if (fileName!=null && !fileName.equals("User-Agent")) {
                    if (strClientInfo.length() > 0) {
                        strClientInfo.append("\r\n");
                    }
                    strClientInfo.append(headers.name(i) + ": ");
                    strClientInfo.append(headers.value(i));
                }
            }
            mUserAgent = strClientInfo.toString();
            if(!TextUtils.isEmpty(mUserAgent)){
                mUserAgent= IschoolUtil.stringDeleteNoUsedChar(mUserAgent);
            }
        }
    }
    /**
     * Rebuilds the string whenever it is empty. While no user is logged in, the result can still
     * be null.
     */
    public String getUserAgent(){
        if (TextUtils.isEmpty(mUserAgent)){
            setInnerHttpHeader();
        }
        AspLog.v(TAG,"getUserAgentString length="+(mUserAgent==null?0:mUserAgent.length()));
        return mUserAgent;
    }
    /**
     * The target URL and any extras travel in an Intent stored on the fragment. startLoading later
     * reads them back through getIntent().
     */
    public static Fragment getLaunchMeIntent(Context context, String urlclassname, Bundle param){
        Intent mCurrentActivityIntent = new Intent();
        ISchoolIntent.setContentUrl(mCurrentActivityIntent,urlclassname);
        if (param != null)
            mCurrentActivityIntent.putExtras(param);
        BrowserWapFragment fragment =new BrowserWapFragment();
        fragment.setIntent(mCurrentActivityIntent);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the keyboard hidden at first and lets the window shrink when it appears, so inputs
		// in the page stay visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.browserwap_layout);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both objects must exist before init() and any loading call, because showLoading and
        // hideLoading post mUpdateProgressBarRun on mHandler.
        mHandler = new Handler(getContext().getMainLooper());
        mUpdateProgressBarRun = new UpdateProgressBarRun();
        ((BaseFrameActivity)IschoolUtil.getRootActivity(getActivity())).showTitleBar();
        init();
        // Registered after init(), so a refresh broadcast always finds the WebView and loading
        // views ready.
        registerReceiver();
    }

    @Override
    protected void onNetworkAvailable(NetworkInfo networkInfo) {
        // Once a page has finished, network changes do nothing. Until then, gaining or losing
        // connectivity both retry the load, and a failed URL lands on the error view.
        if (mLoadedUrl) {
            return ;
        }
        startLoading();
    }

    @Override
    protected void onNetworkUnavailable() {
        AspLog.v(TAG,"onNetworkUnavailable");
        if (mLoadedUrl) {
            return;
        }
        startLoading();
    }

    @Override
    public void onResume() {
        AspLog.w(TAG,"onResume...");
        super.onResume();
        WebView wvMain = (WebView) findViewById(R.id.webview);
        if (wvMain != null) {
            // Called by reflection with no arguments, so a WebView without a public onResume just
            // skips this step.
            ReflectHelper.callMethod(wvMain, "onResume", null, null);
            // Fires a DOM 'pageshow' event so page scripts know the fragment is visible again.
            // onPause fires the matching 'pagehide'.
            wvMain.loadUrl("javascript:" + String.format(
                    "var e = new CustomEvent('pageshow');window.dispatchEvent(e);"));

        }
    }

    @Override
    public void onPause() {
        AspLog.w(TAG,"onPause...");
        final WebView wvMain = (WebView) findViewById(R.id.webview);
        if (wvMain != null) {
            ReflectHelper.callMethod(wvMain, "onPause", null, null);
            final View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if (view != null && imm != null) {
                // The keyboard is hidden before pausing so it does not stay open over the next
                // screen.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
            }
        }

        super.onPause();
        if (wvMain != null) {
            wvMain.loadUrl("javascript:" + String.format(
                    "var e = new CustomEvent('pagehide');window.dispatchEvent(e);"));

        }
    }


    @Override
    public void onDestroy() {
        // A file chooser still waiting for a result is completed as cancelled, so the page's
        // upload callback is not left hanging.
        if (mUploadHandler != null && !mUploadHandler.handled()) {
            mUploadHandler.onResult(Activity.RESULT_CANCELED, null);
            mUploadHandler = null;
        }
        AspLog.w(TAG,"onDestroy...");

        getActivity().setResult(Activity.RESULT_OK, new Intent().setAction(""));
        if (mWebView != null) {
            // The WebView is detached from its parent and JavaScript is switched off before
            // destroy(), so no script runs on a view that is being torn down.
            ViewParent ownerView = (ViewParent) (mWebView.getParent());
            if (ownerView != null) {
                ((ViewGroup)ownerView).removeView(mWebView);
            }
            mWebView.getSettings().setJavaScriptEnabled(false);

            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();

        }
        super.onDestroy();
        // Unregistered after super.onDestroy(). This relies on getActivity() still returning the
        // host, and on init() having set js.
        unRegisterReceiver();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only file-picker results are routed to the upload handler, and only while one is set.
        // All other results go to the superclass.
        if (requestCode == ActivityRequestCode.FILE_SELECTED && mUploadHandler !=null) {
            mUploadHandler.onResult(resultCode, data);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    private UploadHandler mUploadHandler = null;

    public void setUploadHandler(UploadHandler handler){
        mUploadHandler = handler;
    }
    public UploadHandler getUploadHandler(){
        return mUploadHandler;
    }
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
        // Back steps through the page history first. Only when there is no history does the key
        // reach the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     *  说明doRefresh目前的实现是读取Intent中的URL配置,如果没有就会刷新失败
     */
    @Override
    public void doRefresh() {
        super.doRefresh();
        AspLog.v(TAG,"doRefresh");
        // The flag must be cleared, because startLoading returns at once while mLoadedUrl is true.
        mLoadedUrl = false;
        startLoading();

    }


    /**
     * Initialize the WebView, the loading views and the pull-to-refresh layout.
     */
    private void init() {
        mWebView = (X5WebView) findViewById(R.id.webview);

        //set scroll callback
        mWebView.setOnScrollChangedCallback(this);

        mLoadingContent = findViewById(R.id.loadingdroid);
        mLoadingProgress = findViewById(R.id.loadingprogress);
        // The progress bar lives inside the overlay view. updateProgress widens it by setting its
        // layout width in pixels.
        mProgressBar = (ProgressBar)mLoadingProgress.findViewById(R.id.progress_loading);

        //set Web view
        setWebView(mWebView);
        swipeLayout=(SwipeRefreshLayout)findViewById(R.id.refreshlayout);

        // The pull gesture works only when the launching Intent allows it. Either way, showLoading
        // and hideLoading still drive the refresh spinner.
        swipeLayout.setEnabled(ISchoolIntent.getCanPullRefresh(getIntent()));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
    }

    public void setWebView(X5WebView webView) {
        // Hardware layer with a transparent background, so the layout behind the page shows
        // through until content paints.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webView.setBackgroundColor(0);
        // One client instance serves both page loading and the download listener. A download start
        // marks it through mIsDownloading.
        WebViewClientWap webViewClient = new WebViewClientWap(this);
        webViewClient.setWebLoadListener(this);
        WebChromeClientWap webChromeClient = new WebChromeClientWap(this);

        webView.setDownloadListener(new WebViewDownloadListener(webViewClient));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        ReflectHelper.callMethod(webView, "setScrollbarFadingEnabled", new Class[] { boolean.class },
                new Object[] { Boolean.valueOf(true) });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings cfg = webView.getSettings();
        cfg.setJavaScriptEnabled(true);
        cfg.setSavePassword(false);
        cfg.setSaveFormData(false);

        cfg.setNeedInitialFocus(false);

        cfg.setBuiltInZoomControls(false);
        cfg.setSupportZoom(false);
        cfg.setBlockNetworkImage(false);
        // Replaced per request in getPrivateUserAgent only when that method is called. Here it
        // sets the base UA that the page sees.
        cfg.setUserAgentString(MobileAdapter.getInstance().getUA(getContext()));
        cfg.setDomStorageEnabled(true);

        js=new JSCover(webView);
        // Page scripts reach the JSCover methods through the global object "androidischool".
        webView.addJavascriptInterface(js, "androidischool");


        // Video options apply only when the X5 core extension is present. Any failure is printed
        // and ignored, and the rest of the setup stands.
        try {
            if (webView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();

                data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

                data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

                data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始，2：以全屏开始

                webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Ignores its argument and always returns the single WebView.
     */
    public  WebView getWebView(String string) {
        return mWebView;
    }


    /*全屏幕 幕蒙加载进度*/
    private View mLoadingContent;
    private View mLoadingProgress;
    private ProgressBar  mProgressBar;

    /**
     * Can be called from any thread. The work is always run on the UI thread, either directly or
     * through runOnUiThread.
     */
    public void showLoading(WebView view,int flag) {
        Runnable showLoadingRun=new Runnable() {
            @Override
            public void run() {
                if ((flag & FLAG_LOADING_CONTENT) !=0) {
                    mLoadingContent.setVisibility(View.VISIBLE);
                }
                if ((flag &FLAG_LOADING_PROGRESS) !=0) {
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    // Resetting the percent to 0 makes the runnable restart its clock. Removing
                    // earlier callbacks before posting keeps only one timer chain running.
                    mProgressPercent = 0f;
                    mHandler.removeCallbacks(mUpdateProgressBarRun);
                    mHandler.post(mUpdateProgressBarRun);
                }
                if (swipeLayout !=null && !swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
            }
        };
        if (isUIThread()){
            showLoadingRun.run();
        }else {
            getActivity().runOnUiThread(showLoadingRun);
        }

    }

    /**
     * Each flag bit hides its own view. The swipe spinner is stopped whatever the flag is.
     */
    public void hideLoading(int flag){
        Runnable goneLoadingRun=new Runnable() {
            @Override
            public void run() {
                if ((flag & FLAG_LOADING_PROGRESS)!=0) {
                    mHandler.removeCallbacks(mUpdateProgressBarRun);
                    mLoadingProgress.setVisibility(View.GONE);
                }
                if ((flag & FLAG_LOADING_CONTENT)!=0) {
                    mLoadingContent.setVisibility(View.GONE);
                }
                if (swipeLayout!=null) {
                    swipeLayout.setRefreshing(false);
                }
            }
        };
       if (isUIThread()){
           goneLoadingRun.run();
       }else{
           getActivity().runOnUiThread(goneLoadingRun);
       }
    }

    /**
     * Works out the URL in this order: the Intent content URL first, then the Intent data string.
     * A path starting with "/" is made absolute; anything else must contain "://".
     */
    private void startLoading(){
        if (mLoadedUrl) {
            return ;
        }
        WebView wvMain = (WebView) findViewById(R.id.webview);

        String urlClass = null;
        Intent intent = getIntent();
        urlClass = ISchoolIntent.getContentUrl(intent);

        if (urlClass == null) {
            urlClass = intent.getDataString();
        }
        if (!IschoolUtil.isEmpty(urlClass) && urlClass.startsWith("/")) {
            String curUrl = wvMain.getUrl();
            if (!IschoolUtil.isEmpty(curUrl)) {
                Uri uri = Uri.parse(curUrl);
                urlClass = uri.getScheme() + "://" + uri.getHost() + urlClass;
                // The absolute URL is written back into the Intent, so later refreshes skip this
                // step.
                ISchoolIntent.setContentUrl(intent,urlClass);
            }
            else {
                urlClass =  NetRequestGlobal.BASEURL + urlClass;
                ISchoolIntent.setContentUrl(intent,urlClass);
            }
        }else if(urlClass==null || !urlClass.contains("://")){
            // A null URL, or one with neither a leading "/" nor a scheme, shows the URL-error
            // message with code -200 and loads nothing.
            AspLog.e(TAG,"urlerror url="+urlClass);
            showErrorMsgAndRefresh(getString(R.string.download_urlerror),-200);
            return;
        }
        AspLog.w(TAG,"onLoginSuccess url = " + urlClass + ",cururl=" + wvMain.getUrl());
        // Hiding before showing resets the overlay state and the progress timer for a fresh load.
        hideLoading(FLAG_LOADING_BOTH);
        hideErrorMsgAndRefresh();
        showLoading(mWebView,FLAG_LOADING_BOTH);
        wvMain.setNetworkAvailable(true);
        loadUrlWithHeaders(wvMain, urlClass);
    }

    /**
     * A WebView that has never committed a page has no back/forward entries, and that counts as
     * empty here.
     */
    public boolean isEmptyWebView(WebView webView) {
        WebBackForwardList webhistory =  webView.copyBackForwardList();
        return (webhistory == null || webhistory.getSize() == 0);
    }

    public void clearWebView(WebView webView) {
        webView.clearView();
    }



    private Handler mHandler;
    static final int MAX_WEBVIEW_SIZE = 16;
    private boolean mLaunchedByThirdParty = false;
    private boolean mLoadedUrl = false;




    /**
     * The strip creeps forward every 150 ms up to PROGRESS_STOP (10% of the overlay width), until
     * real progress or page-finished takes over.
     */
    static final int TIMER_INTERVAL = 150; // progress update interval
    static final int TIMER_TOTAL = TIMER_INTERVAL * 60;
    static final float PROGRESS_STOP = 0.1f;
    private float mProgressPercent = 0f;
    private UpdateProgressBarRun mUpdateProgressBarRun;

    /**
     * Each tick adds elapsed/150 steps of 0.0016666668. At the normal rate that is about 60 ticks,
     * about 9000 ms (TIMER_TOTAL), to reach 0.1.
     */
    class UpdateProgressBarRun implements Runnable {
        long mLastTime = System.currentTimeMillis();
        final static float PROGRESS_STEP = 0.0016666668f;

        public void run() {
            // On the first tick after a reset the clock restarts, so timeLen is 0 and exactly one
            // step is added.
            if (mProgressPercent == 0f) {
                mLastTime = System.currentTimeMillis();
            }

            long currentTime = System.currentTimeMillis();
            float timeLen = currentTime - mLastTime;
            mLastTime = currentTime;
            if (mProgressPercent < PROGRESS_STOP) {
                mProgressPercent += (timeLen > 0f ? timeLen / TIMER_INTERVAL : 1f) * PROGRESS_STEP;
            }
            // The chain stops once the target is reached or the overlay has been hidden. The
            // percent is then pinned at PROGRESS_STOP.
            if (mProgressPercent < PROGRESS_STOP && mLoadingProgress.getVisibility() != View.GONE) {
                mHandler.postDelayed(this, TIMER_INTERVAL);
            }
            else{
                mProgressPercent = PROGRESS_STOP;
                mHandler.removeCallbacks(this);
            }
            // The pixel width is the overlay's measured width times the fraction, for example 1080
            // px × 0.1 = 108 px.
            updateProgress((int)(mLoadingProgress.getMeasuredWidth() * mProgressPercent));
        }
    }


    private void updateProgress(int progress) {
        mProgressBar.getLayoutParams().width = progress;
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.requestLayout();
    }
    /**
     * The value is clamped to the range from PROGRESS_STOP to 100 and scaled by the overlay width.
     * The creeping timer is cancelled first, so the two cannot fight over the strip.
     */
    public void updateProgress(final float progress) {//如果有进度条 则更新进度条 如果没用进度条 则不更新
        if (mLoadingProgress.getVisibility() != View.VISIBLE) {
            return;
        }
        Runnable updateProRun=new Runnable() {
            @Override
            public void run() {
                float proPercent=progress;
                if (proPercent>100f){
                    proPercent=100f;
                }else if (proPercent<PROGRESS_STOP){
                    proPercent=PROGRESS_STOP;
                }
                updateProgress((int)(mLoadingProgress.getMeasuredWidth() * proPercent));
            }
        };
        // Pinning the percent keeps any runnable already queued from winding the strip back.
        mProgressPercent = PROGRESS_STOP;
        mHandler.removeCallbacks(mUpdateProgressBarRun);
        if (isUIThread()) {
            updateProRun.run();
        }else{
            getActivity().runOnUiThread(updateProRun);
        }
    }

    @Override
    public void showErrorMsgAndRefresh(String errMsg,int errCode) {
        super.showErrorMsgAndRefresh(errMsg,errCode);
    }

    class WebViewDownloadListener implements DownloadListener{
        WebViewClientWap mMMWebViewClientWap;
        WebViewDownloadListener(WebViewClientWap mmWebViewClientWap){
            mMMWebViewClientWap = mmWebViewClientWap;
        }
        /**
         * Only records that a download began. The file itself is not fetched here.
         */
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
                mMMWebViewClientWap.mIsDownloading = true;
        }
    }

    /**
     * Builds a fresh header set for this URL. The result is null when no header maker exists,
     * which is the case with no login token.
     */
    private Map<String,String> getPrivateHttpHeader(String temurl){
        if (getUserAgent()==null) {
            setInnerHttpHeader();
        }
        Map<String, String> extraHeaders = null;
        if (mMakeHttpHead != null) {
            Request.Builder requst=new Request.Builder();
            requst.url(temurl);
            mMakeHttpHead.makeHttpHead(requst,false);


            Headers headers = requst.build().headers();
            extraHeaders = new HashMap<String, String>();
            for (int i = 0; i < headers.size(); i++) {
                // X-Requested-With is left out. If the same header name appears more than once,
                // the map keeps the last value.
                if (!"X-Requested-With".equals(headers.name(i))) {
                    extraHeaders.put(headers.name(i),headers.value(i));
                }
            }
        }
        
        return extraHeaders;
    }
    /**
     * Uses only the first CRLF line of the WebView's current UA and gives it the MobileAdapter
     * version prefix with a dash, unless it already starts with it. The other headers are then
     * appended as "Name: value" lines.
     */
    private String getPrivateUserAgent(WebView webView, Map<String,String> extraHeaders){
        String useAgent = webView.getSettings().getUserAgentString();
        if(!TextUtils.isEmpty(useAgent)) {
            String[] parts = useAgent.split("\r\n");
            if(extraHeaders != null && parts.length > 0) {
                //UA头加上版本前缀
                if (parts[0].startsWith(MobileAdapter.getMMVersion())) {
                    useAgent = parts[0];
                }else{
                    useAgent = MobileAdapter.getMMVersion() + "-" + parts[0];
                }
            }
        }


        // Falls back to the adapter's UA when the settings string is empty.
        if (TextUtils.isEmpty(useAgent)){
            useAgent=MobileAdapter.getInstance().getUA(getContext());
        }

        if (extraHeaders == null || extraHeaders.size() == 0)
            return useAgent;
        StringBuilder strClientInfo = new StringBuilder();
        strClientInfo.append(useAgent);
        Set<Map.Entry<String, String>> entrys = extraHeaders.entrySet();
        if (entrys != null) {
            for (Iterator<Map.Entry<String, String>> it = entrys.iterator(); it
                    .hasNext();) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it
                        .next();
                if (entry.getKey()!=null && !entry.getKey().equals("User-Agent")) {
                    if (strClientInfo.length() > 0) {
                        strClientInfo.append("\r\n");
                    }
                    strClientInfo.append(entry.getKey() + ": ");
                    strClientInfo.append(entry.getValue());
                }
            }
        }

        return strClientInfo.toString();
    }
    public void loadUrlWithHeaders(final WebView webView, final String url) {
        // URLs containing this login path are never loaded. The app's own login flow runs instead,
        // and on success the page named by the ReturnUrl query parameter is loaded.
        if (url.toLowerCase().indexOf("user.portal.example/login") != -1) {
            LoginResultHandler logh =new LoginResultHandler() {
                @Override
                public void onLoggedSuccess() {
                            Uri uri = Uri.parse(url);
                            String curindex = uri.getQueryParameter("ReturnUrl");
                            if (!IschoolUtil.isEmpty(curindex)) {
                                // Writing ReturnUrl into the Intent before doRefresh makes
                                // startLoading load that page. With no ReturnUrl, nothing more
                                // happens.
                                ISchoolIntent.setContentUrl(getIntent(), curindex);
                                doRefresh();
                            }
                }

                @Override
                public void onLoggedFail() {
                    // On failure only the progress strip is hidden, and the page stays blank.
                    hideLoading(FLAG_LOADING_PROGRESS);
                }
            };
            ensureLoggedUserUsing(logh);

            return;
        }
        Map<String, String> extraHeaders = getPrivateHttpHeader(url);
        // Cookies must be in the WebView store before loadUrl, so that the first request carries
        // the session.
        synCookies(url);
        webView.loadUrl(url, extraHeaders);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        return false;
    }

    @Override
    public void onPageStarted(WebView wv, String url, Bitmap favicon) {
        // Cleared at start and on error, so network callbacks and refreshes may try again until a
        // page finishes.
        mLoadedUrl = false;
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
         mLoadedUrl = true;
        hideLoading(FLAG_LOADING_PROGRESS);
        // mResumeFresh is consumed once: the first finished page after it is set sends a "refresh"
        // broadcast.
        if (mResumeFresh) {
            mResumeFresh = false;
            Intent ii = new Intent("refresh");
            getActivity().sendBroadcast(ii);
        }
    }

    @Override
    public void onPageError(final WebView view, final int errorCode,final String description, final String failingUrl) {
        mLoadedUrl = false;
    }

    public boolean isForegroundWebView(WebView webView) {
        return true;
    }

    public boolean isLoadingWebView(WebView webView) {
        return true;
    }
    @Override
    public void onScroll(int l,int t) {
        // Every scroll of the page tells the global play bar to collapse.
        GlobalPlayBar.with(getActivity()).showShouqi();
    }
    private final class MyReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,Intent intent){
            String action=intent==null?null:intent.getAction();
            // A successful upload broadcast reloads the current page, even if it had already
            // loaded.
            if ("upload.art.success".equals(action)){//上传成功之后刷新页面
                doRefresh();
            }
        }
    }
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload.art.success");
        getActivity().registerReceiver(mReceiver, filter);
    }
    private void unRegisterReceiver() {
        if (mReceiver!=null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        js.unregisterMessageBroadcastReceiver();
    }

    /**
     * Copies the OkHttp cookie jar's cookies for this URL into the X5 cookie store. Each is
     * written as name=value with its domain and the path forced to "/".
     */
    public void synCookies(String url) {
        //sync cookie
        getMakeHttpHead().makeHttpHead(UrlLoader.getInstance(getContext()).getCookieJar());
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<Cookie> cookies = UrlLoader.getInstance(getContext()).getCookieJar().loadForRequest(HttpUrl.parse(url));
        for(Cookie c : cookies) {
            String name = c.name();
            String value = c.value();
            // Cookies with an empty name or value are skipped.
            if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(value)) {

                StringBuffer sb=new StringBuffer();
                sb.append(name+"=").append(value+";")
                        .append("domain=" + c.domain() + ";")
                        .append("path=/;");
                cookieManager.setCookie(url,sb.toString());

            }
        }
        // Below API 21 cookies are saved through CookieSyncManager. On newer levels,
        // CookieManager.flush does the same.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
}
