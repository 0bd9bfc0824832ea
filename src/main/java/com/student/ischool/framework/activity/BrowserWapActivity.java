/*
 * Hosts one embedded WebView page. The launch URL comes from the intent, gets custom HTTP headers,
 * and has cookies copied from the app's OkHttp cookie jar into the WebView before it loads. Page
 * callbacks from WebViewClientWap set the mLoadedUrl flag and drive a top progress bar, which a
 * Handler-timed runnable grows slowly until the page finishes. Network recovery, refresh requests
 * and an upload-success broadcast all re-enter startLoading, which mLoadedUrl guards. Lifecycle
 * methods forward pause and resume to the WebView, dispatch pageshow and pagehide DOM events, and
 * tear down the WebView and receivers on destroy.
 */
package com.student.ischool.framework.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.student.ischool.R;
import com.student.ischool.framework.browser.JSCover;
import com.student.ischool.framework.browser.UploadHandler;
import com.student.ischool.framework.browser.WebChromeClientWap;
import com.student.ischool.framework.browser.WebViewClientWap;
import com.student.ischool.framework.browser.X5WebView;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.view.GlobalPlayBar;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

@SuppressLint("SetJavaScriptEnabled") 
public class BrowserWapActivity extends BrowserBaseActivity implements
        WebViewClientWap.WebLoadListener, X5WebView.OnScrollChangedCallback
{
    private final String TAG = "BrowserWapActivity";
    /**
     * Bit flags combined in the flag argument of showLoading and hideLoading; each method tests
     * them with a bitwise AND.
     */
    public static final int FLAG_LOADING_PROGRESS = 0x00000001;
    public static final int FLAG_LOADING_CONTENT = 0x00000010;
    public static final int FLAG_LOADING_BOTH = FLAG_LOADING_PROGRESS;

    /**
     * Milliseconds between ticks of UpdateProgressBarRun, and the time unit used to scale elapsed
     * time into progress steps.
     */
    static final int TIMER_INTERVAL = 150;
    static final int MAX_WEBVIEW_SIZE = 16;

    // 加载页面进度条
    private View mLoadingProgress;
    // 加载过程中的loading标识
    private View mLoadingContent;
    // 纯进度条，存在渐进增长
    private ProgressBar mProgressBar;

    public X5WebView mWebView;
    private boolean mLaunchedByThirdParty = false;
    /**
     * Guard read by startLoading and onNetworkAvailable. It becomes true once a load has been
     * issued or a page has finished. doRefresh, onPageStarted and onPageError reset it to false so
     * that a later call loads again.
     */
    private boolean mLoadedUrl = false;

    private TitleActionBar titlebar;
    private boolean mIsWeikeListenerPage;

    /**
     * Builds the intent that opens this activity; startLoading later reads the URL back through
     * ISchoolIntent.getContentUrl.
     */
    public static Intent getLaunchMeIntent(Context context, String url,
            Bundle extras)
    {
        Intent intent = new Intent(context, BrowserWapActivity.class);
        ISchoolIntent.setContentUrl(intent, url);
        if (extras != null)
            intent.putExtras(extras);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Reads the hardware-acceleration window flag by reflection and applies it to the root
        // activity's window before super.onCreate. If the field cannot be read as an Integer, the
        // window is left unchanged.
        Object obj = ReflectHelper.getStaticFieldValue(
                "android.view.WindowManager$LayoutParams",
                "FLAG_HARDWARE_ACCELERATED");
        if (obj != null && obj instanceof Integer)
        {
            int flags = (Integer) obj;
            Window window = IschoolUtil.getRootActivity(this).getWindow();
            window.setFlags(flags, flags);
        }

        super.onCreate(savedInstanceState);

        // The keyboard starts hidden, and the window resizes when it opens so that focused form
        // fields in the page stay visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.browserwap_layout_norefresh);
        
        // The Handler and the progress runnable must exist before showLoading or updateProgress
        // run, because both post to them or cancel them.
        mHandler = new Handler(getMainLooper());
        
        mUpdateProgressBarRun = new UpdateProgressBarRun();

        ((BaseFrameActivity) IschoolUtil.getRootActivity(this)).showTitleBar();

        init();

        // Listens for the upload-success broadcast; the matching unregister happens in onDestroy.
        registerReceiver();

        View console = findViewById(R.id.console);
        console.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Debug hook: asks the page to pass its html element's markup back through the
				// androidischool JavaScript interface registered in setWebView.
				mWebView.loadUrl(
						"javascript:window.androidischool.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		});

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onNetworkAvailable(NetworkInfo netWorkInfo)
    {
        // Skips reloading while a page is loaded or a load is in flight; otherwise a regained
        // connection triggers the first or a retried load.
        if (mLoadedUrl)
            return;
        startLoading();
    }

    @Override
    protected void onResume()
    {
        AspLog.w(TAG, "onResume...");

        super.onResume();

        // The pageshow event is dispatched before the WebView itself is resumed, on every resume
        // including the first.
        WebView wv = (WebView) findViewById(R.id.webview);
        // 处理H5 的onShow事件
        wv.loadUrl("javascript:var e = new CustomEvent('pageshow');window.dispatchEvent(e);");
        // 每次都回调webview的onResume()
        ReflectHelper.callMethod(wv, "onResume", null,
                null);

    }

    @Override
    protected void onPause()
    {
        AspLog.w(TAG, "onPause...");

        
        WebView wv = (WebView) findViewById(R.id.webview);

        // Pauses the WebView through reflection first, then hides the soft keyboard from whichever
        // view holds focus so it does not stay open over the next screen.
        ReflectHelper.callMethod(wv, "onPause", null,
                null);

        View view = getCurrentFocus();
        // 获取输入管理器
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null && imm != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        

        super.onPause();

        // 处理H5 的 pagehide事件
        wv.loadUrl("javascript:var e = new CustomEvent('pagehide');window.dispatchEvent(e);");
    }

    @Override
    protected void onDestroy()
    {
        // A file chooser still waiting for a result is answered with RESULT_CANCELED, so the
        // page's upload callback is not left pending.
        if (mUploadHandler != null &&
                !mUploadHandler.handled()) {
            mUploadHandler.onResult(RESULT_CANCELED, null);
            mUploadHandler = null;
        }
        AspLog.w(TAG, "onDestroy...");

        // Always reports RESULT_OK with an empty-action intent to the caller.
        setResult(RESULT_OK,
                new Intent().setAction(""));

        if (mWebView != null) {

            // The WebView is detached from its parent, and its history, content and child views
            // are cleared and loading stopped, before destroy is called.
            ViewParent vp = mWebView.getParent();

            if (vp != null) {
                ((ViewGroup) vp).removeView(mWebView);
            }

            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();

        }
        super.onDestroy();
        

        // Runs after super.onDestroy; it also calls into js, which setWebView created during
        // onCreate.
        unRegisterReceiver();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        // Routing works as follows. File-chooser results go to the pending UploadHandler.
        // Successful image, photo and video picks go to the JSCover's local image manager.
        // Everything else, including cancelled picks, falls through to the base class.
        if (requestCode == ActivityRequestCode.FILE_SELECTED && mUploadHandler != null) {
            mUploadHandler.onResult(resultCode, data);
        } else if(js.getLocalImageManager() != null && resultCode == RESULT_OK
                &&  (requestCode == ActivityRequestCode.REQUESTCODE_SELECTIMAGE
                || requestCode == ActivityRequestCode.REQUESTCODE_TAKEPHOTO
                || requestCode == ActivityRequestCode.REQUESTCODE_SELECTVIDEO)) {
            js.getLocalImageManager().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pending file-chooser callback, set through setUploadHandler. It is answered in
     * onActivityResult or cancelled on destroy.
     */
    private UploadHandler mUploadHandler = null;

    public void setUploadHandler(UploadHandler handler) {
        mUploadHandler = handler;
    }

    public UploadHandler getUploadHandler() {
        return mUploadHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the page history first and only leaves the activity when there is nothing to
        // go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doRefresh()
    {
        // Clearing the flag first is required, because startLoading returns at once while it is
        // true.
        mLoadedUrl = false;
        startLoading();
    }

    private void init()
    {
        mWebView = (X5WebView) findViewById(R.id.webview);
        mWebView.setOnScrollChangedCallback(this);

        mLoadingContent = findViewById(R.id.loadingdroid);
        mLoadingProgress = findViewById(R.id.loadingprogress);
        // The progress bar sits inside mLoadingProgress; updateProgress changes its layout width,
        // not its progress value.
        mProgressBar = (ProgressBar)mLoadingProgress.findViewById(R.id.progress_loading);

        setWebView(mWebView);
    }

    /**
     * Bridge object exposed to pages as androidischool. It is also consulted for image results in
     * onActivityResult and unregistered on destroy.
     */
    private JSCover js;

    /**
     * Wires a WebView in order: the page client (reporting to this activity's WebLoadListener
     * methods), the chrome client and the download listener, then settings, the JavaScript bridge
     * and video options.
     */
    public void setWebView(final X5WebView webView)
    {
    	webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        WebViewClientWap webViewClient = new WebViewClientWap(
                BrowserWapActivity.this);
        // 设置网页加载监听...
        webViewClient.setWebLoadListener(BrowserWapActivity.this);

        WebChromeClientWap wcc = new WebChromeClientWap(
                BrowserWapActivity.this);

        // The download listener shares the page client so that it can set that client's
        // mIsDownloading flag.
        webView.setDownloadListener(new WebViewDownloadListener(
                webViewClient));

        // 再进行浏览器初始化
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(wcc);



        ReflectHelper
                .callMethod(webView,
                        "setScrollbarFadingEnabled", new Class[] {
                                boolean.class
                        }, new Object[] {
                                true
                        });

        // 隐藏横向滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 隐藏纵向滚动条
        webView.setVerticalScrollBarEnabled(false);

        // WebView settings
        WebSettings websetting = webView.getSettings();

        // js脚本
        websetting.setJavaScriptCanOpenWindowsAutomatically(true);
        websetting.setJavaScriptEnabled(true);
        // Password and form-data saving are off, so the WebView stores nothing typed into page
        // forms.
        websetting.setSavePassword(false);
        websetting.setSaveFormData(false);
        websetting.setNeedInitialFocus(false);
        // 隐藏缩放按钮
        websetting.setBuiltInZoomControls(false);
        // 设置 WebView 不支持缩放:
        websetting.setSupportZoom(false);
        websetting.setBlockNetworkImage(false);

        // 支持DomStorage
        websetting.setDomStorageEnabled(true);
        websetting.setAllowUniversalAccessFromFileURLs(false);

        websetting.setAllowFileAccess(true);
        websetting.setAllowFileAccessFromFileURLs(false);
        
        // From Lollipop on, mixed content uses compatibility mode, which lets some insecure
        // subresources load on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        websetting.setDatabaseEnabled(true);
        // 添加js交互

        webView.addJavascriptInterface(
                js = new JSCover(webView),
                "androidischool");
        
        // 设置连网状态
        webView.setNetworkAvailable(true);

        // Video settings go through the browser extension only when it is present. Any exception
        // is printed and ignored, so the rest of setup is unaffected.
        try{
            if (webView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();

                data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

                data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true

                data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1

                webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 
     * @param flag
     *            FLAG_LOADING_PROGRESS or FLAG_LOADING_CONTENT or
     *            FLAG_LOADING_BOTH
     */
    public void showLoading(final WebView view, final int flag)
    {
        // The runnable touches views, so it runs directly on the UI thread or is handed to
        // runOnUiThread. Showing the progress bar resets mProgressPercent to 0 and restarts the
        // timer, which makes UpdateProgressBarRun reset its clock on its first tick.
        Runnable runit = new Runnable() {
            @Override
            public void run()
            {
                if ((flag & FLAG_LOADING_CONTENT) != 0) {
                    mLoadingContent.setVisibility(View.VISIBLE);
                }

                if ((flag & FLAG_LOADING_PROGRESS) != 0) {
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    mProgressPercent = 0;
                    mHandler.removeCallbacks(mUpdateProgressBarRun);
                    mHandler.post(mUpdateProgressBarRun);
                }
                
            }
        };
        if (isUIThread()) runit.run();
        else runOnUiThread(runit);
    }

    /**
     * 
     * @param flag
     *            FLAG_LOADING_PROGRESS or FLAG_LOADING_CONTENT or
     *            FLAG_LOADING_BOTH
     */
    public void hideLoading(final int flag)
    {
        Runnable runit  = new Runnable()
        {
            @Override
            public void run()
            {
                // The timer is cancelled before the bar is hidden; the runnable also stops itself
                // once it sees the container GONE.
                if ((flag & FLAG_LOADING_PROGRESS) != 0) {
                    mHandler.removeCallbacks(mUpdateProgressBarRun);
                    mLoadingProgress.setVisibility(View.GONE);
                }
                
                if ((flag & FLAG_LOADING_CONTENT) != 0) {
                    mLoadingContent.setVisibility(View.GONE);
                }
            }
        };

        if (isUIThread()) runit.run();
        else runOnUiThread(runit);

    }

    private void startLoading()
    {
        // Resolves the launch URL from the intent's content URL, falling back to its data string.
        // A path starting with / is made absolute from the current page's scheme and host, or from
        // NetRequestGlobal.BASEURL when no page is loaded. The result is written back to the
        // intent so refreshes reuse it.
        if(mLoadedUrl) return;

        WebView wv = (WebView)findViewById(R.id.webview);
        
        // 得到启动Activity 打开所需的链接地址
        Intent intent = getIntent();

        String url = ISchoolIntent.getContentUrl(intent);

        if(url == null)
            url = intent.getDataString();
        
        // For URLs containing this host fragment, the WebView user agent is replaced with the one
        // from MobileAdapter.
        if (url != null && url.indexOf("portal.example")!=-1) {
            wv.getSettings().setUserAgentString(MobileAdapter.getInstance().getUA(this));
        }
        // 相对路径, 解析为绝对路径.
        if (IschoolUtil.isEmpty(url)
                || !url.startsWith("/"))
        {
            // Rejected URLs are null, empty, or not relative and lacking a scheme separator. For
            // these the error view is shown with code -200 and mLoadedUrl stays false, so a later
            // network event or refresh retries.
            if(url == null || !url.contains("://"))
            {
                AspLog.e(TAG, "urlerror url=" + url);
                showErrorMsgAndRefresh(getString(R.string.download_urlerror), 
                        -200);
                return;
            }
        }else {
            String curUrl = wv.getUrl();
            if(!IschoolUtil.isEmpty(curUrl))
            {
                Uri uri = Uri.parse(curUrl);

                url = uri.getScheme() + "://" + uri.getHost() + url;

                ISchoolIntent.setContentUrl(intent, url);
            }else
            {
                url = NetRequestGlobal.BASEURL +url;
                ISchoolIntent.setContentUrl(intent, url);
            }
        }
        
        AspLog.w(TAG, "onLoginSuccess url = " + url);
        
        // Clears earlier loading and error views, restarts the progress bar, then loads.
        // mLoadedUrl is set before the page finishes; onPageStarted and onPageFinished update it
        // afterwards.
        hideLoading(FLAG_LOADING_BOTH);
        hideErrorMsgAndRefresh();
        showLoading(mWebView, FLAG_LOADING_PROGRESS);
        loadUrlWithHeaders(wv, url);

        mLoadedUrl = true;
    }

    /**
     * Returns the single WebView whatever scheme is passed.
     */
    public WebView getWebView(String scheme)
    {
        return mWebView;
    }

    /**
     * Returns true for any argument.
     */
    public boolean isForegroundWebView(WebView wv)
    {
        return true;
    }

    public boolean isLoadingWebView(WebView wv)
    {
        return true;
    }

    /**
     * A WebView with no back/forward entries counts as empty, and a null list is treated the same
     * way.
     */
    public boolean isEmptyWebView(WebView wv)
    {
        WebBackForwardList item = wv.copyBackForwardList();
        return (item == null || item.getSize() == 0);
    }

    public void clearWebView(WebView wv)
    {
        wv.clearView();
    }
    /**
     * Fraction at which the timer-driven growth stops; the bar then waits for
     * updateProgress(float) or hideLoading.
     */
    static final float PROGRESS_STOP = 0.10f;
    /**
     * Sets the bar's width in pixels and asks the container to lay out again, also forcing the
     * container visible.
     */
    private void updateProgress(int w)
    {
        ViewGroup.LayoutParams lm = mProgressBar
                .getLayoutParams();
        lm.width = w;
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.requestLayout();

    }

    /**
     * Ignored while the progress container is hidden. Otherwise it stops the timer and sets the
     * width to the container's measured width times the given fraction, raised to at least
     * PROGRESS_STOP. For example, a width of 1080 and a fraction of 0.5 give 540 px.
     */
    public void updateProgress(final float _percent)
    {
        if (mLoadingProgress.getVisibility() != View.VISIBLE)
            return;

        mProgressPercent= PROGRESS_STOP;
        mHandler.removeCallbacks(mUpdateProgressBarRun);

        Runnable run = new Runnable() {

            @Override
            public void run()
            {
                float percent = _percent;
                if(percent > 100)percent = 100;
                else if(percent < PROGRESS_STOP)percent =PROGRESS_STOP;

                int w = (int) (mLoadingProgress.getMeasuredWidth() * percent);
                updateProgress(w);
            }
        };

        if (isUIThread())
            run.run();
        else
            runOnUiThread(run);
    }

    @Override
    public void showErrorMsgAndRefresh(String msg, int errorCode)
    {
        super.showErrorMsgAndRefresh(msg, errorCode);
    }
    
    /** Makes LoadUrl http header.
     * @param url
     * @return header map or null
     */
    private Map<String, String> getPrivateHttpHeader(String url) {
        // Returns null when no header maker is available, even after setInnerHttpHeader. Otherwise
        // it returns the headers that maker adds to a throwaway OkHttp request for url, minus
        // X-Requested-With. A repeated header name keeps only its last value, since the map holds
        // one value per key.
        Map<String, String> httpHeaders = null;
        if (getUserAgent() == null) {
            setInnerHttpHeader();
        }
        if(mMakeHttpHead != null) {
            // Request.Builder.url throws IllegalArgumentException for a string OkHttp cannot parse
            // as an http or https URL, so url must already be absolute here.
            Request.Builder builder = new Request.Builder().url(url);
            
            mMakeHttpHead.makeHttpHead(builder, false);
            Request request = builder.build();
            Headers headers = request.headers();
            httpHeaders = new HashMap<String, String>();
            for (int i = 0, size = headers.size(); i < size; i ++) {
                if ("X-Requested-With".equals(headers.name(i)))  {
                    continue;
                }
                httpHeaders.put(headers.name(i), headers.value(i));
            }
        }
        
        return httpHeaders;
    }
    
    /**get Private user agent
     * @param webView
     * @param httpHead
     * @return user agent followed by the extra header lines
     */
    private String getPrivateUserAgent(WebView webView, Map<String, String> httpHead) {
        String ua = webView.getSettings().getUserAgentString();
        if (!TextUtils.isEmpty(ua)) {
                String[] uas = ua.split("\r\n");
                if(httpHead != null && uas.length > 0){
                    if (uas[0].startsWith(MobileAdapter.getMMVersion())) {
                        ua = uas[0];

                    } else {
                        ua = MobileAdapter.getMMVersion() + "-" + uas[0];
                    }
                }
        }
        
        if(TextUtils.isEmpty(ua)){
            ua = MobileAdapter.getInstance().getUA(this);
        }
        
        if(httpHead == null || httpHead.size() == 0) {
            return ua;
        }
            
        StringBuilder uaBuilder = new StringBuilder();
        uaBuilder.append(ua);
        
        Set<Map.Entry<String, String>> entries = httpHead.entrySet();
        if (entries != null) {
            for (Map.Entry entry : entries) {
                String key = (String) entry.getKey();
                if(key == null)continue;
                
                if(key.equals("User-Agent"))continue;
                
                if(uaBuilder.length() > 0)
                    uaBuilder.append("\r\n");
                
                uaBuilder.append((String)entry.getKey() + ": " );
                uaBuilder.append((String)entry.getValue());
            }
        }
        return uaBuilder.toString();
    }
    
    
    /** Loads url and its private http head to webView.
     * @param webView
     * @param url
     */
    public void loadUrlWithHeaders(WebView webView, final String url) {
        // Login-page URLs are not loaded. Instead the user logs in through the app; on success,
        // the page named by ReturnUrl becomes the intent's URL and is loaded through doRefresh.
        // Without a ReturnUrl, or on failure, nothing loads. Matching is case-insensitive, and a
        // null url throws.
        if(url.toLowerCase().indexOf("user.portal.example/login") != -1) {
            ensureLoggedUserUsing(new LoginResultHandler(){
                @Override
                public void onLoggedSuccess() {
                    Uri uri = Uri.parse(url);
                    String returnUrl = uri.getQueryParameter("ReturnUrl");
                    if(!IschoolUtil.isEmpty(returnUrl)) {
                        final Intent intent = getIntent();
                        
                        ISchoolIntent.setContentUrl(intent, returnUrl);
                        
                        BrowserWapActivity.this.doRefresh();
                    }
                }

                @Override
                public void onLoggedFail() {
                }
                
            });
            return;
        }
        // Cookies are copied into the WebView before loadUrl so the first request carries them
        // along with the custom headers.
        Map<String, String> httpHeaders = getPrivateHttpHeader(url);

        synCookies(url);
        
        webView.loadUrl(url, httpHeaders);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // While a page is loading the flag is false, so onNetworkAvailable would start the launch
        // URL again.
        mLoadedUrl = false;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        mLoadedUrl = true;
        hideLoading(FLAG_LOADING_BOTH);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returns false so the WebView loads every navigated URL itself.
        return false;
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description,
                            String failingUrl)
    {
        // Clearing the flag lets the next network-available callback or refresh retry the load.
        mLoadedUrl = false;

    }

    /** 上传成功广播, 收到后刷新页面 **/
    private final class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent or any other action is ignored; only the upload-success action reloads
            // the page.
            String action = null;
            if (intent != null)
                action = intent.getAction();

            if ("upload.art.success".equals(action)) {
                BrowserWapActivity.this.doRefresh();
            }
        }
    }

    /** 下载链接监听器 **/
    class WebViewDownloadListener implements DownloadListener
    {
        /** webview客户端 **/
        WebViewClientWap mMMWebViewClientWap;

        /** 构造下载监听器
         * 
         * @param mmWebViewClient
         */
        WebViewDownloadListener(WebViewClientWap mmWebViewClient)
        {
            mMMWebViewClientWap = mmWebViewClient;
        }

        /**
         * Only flags the page client as downloading; no download is started here.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength)
        {
            // 设置下载标志
            mMMWebViewClientWap.mIsDownloading = true;

        }

    }

    private MyReceiver mReceiver;
    private UpdateProgressBarRun mUpdateProgressBarRun;
    private Handler mHandler;

    private void registerReceiver()
    {

        // A new receiver is created on each call, and unRegisterReceiver removes only the one
        // stored last.
        mReceiver = new MyReceiver();
        IntentFilter i = new IntentFilter();
        i.addAction("upload.art.success");
        registerReceiver(mReceiver, i);
    }

    private void unRegisterReceiver()
    {
        // js is dereferenced without a check, so this must run after setWebView.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        js.unregisterMessageBroadcastReceiver();
    }

    /**
     * Timer that grows mProgressPercent by PROGRESS_STEP for each TIMER_INTERVAL elapsed, until
     * PROGRESS_STOP. Example: 0.10 / (1/600) gives 60 steps of 150 ms, about 9 seconds of ticks.
     * When no time has passed since the last tick, including the first tick after a reset to 0,
     * one full step is added.
     */
    class UpdateProgressBarRun implements Runnable
    {
        static final float PROGRESS_STEP = 1.f/ 600;
        long mLastTime =  System.currentTimeMillis();
        @Override
        public void run()
        {
            if(mProgressPercent == 0) mLastTime = System.currentTimeMillis();
            float diff = System.currentTimeMillis() - mLastTime;
            mLastTime = System.currentTimeMillis();
            if(mProgressPercent >= PROGRESS_STOP) {
                // do Nothing
            } else
            {
                mProgressPercent += (diff > 0 ? (diff /TIMER_INTERVAL) : 1) *PROGRESS_STEP;
            }

            // Stops rescheduling once the cap is reached or the bar is hidden, snapping the value
            // to the cap; otherwise it reposts itself every TIMER_INTERVAL ms.
            if(mProgressPercent >= PROGRESS_STOP || mLoadingProgress.getVisibility() == View.GONE)
            {
                mProgressPercent = PROGRESS_STOP;
                mHandler.removeCallbacks(this);
            }else
            {
                mHandler.postDelayed(this, TIMER_INTERVAL);
            }
            // Width is recomputed on every tick from the container's measured width, which is 0
            // before the first layout.
            int w = (int) (mLoadingProgress.getMeasuredWidth() * mProgressPercent);
            updateProgress(w);
        }
    }
    private float mProgressPercent = 0; // [0,1];

    static final int TIMER_TOTAL = 9000;//9s;
    
    /**
     * Runs the header maker's cookie step, then copies each cookie the OkHttp jar would send to
     * url into the WebView cookie store as name=value;domain=...;path=/;. Empty names or values
     * are skipped. For example, sid=ab12 for domain a.b becomes sid=ab12;domain=a.b;path=/;. The
     * path is always /, and the cookie's expiry and secure flags are not copied.
     */
    public void synCookies(String url) {

        AspLog.v(TAG, "synCookies");
        getMakeHttpHead().makeHttpHead(UrlLoader.getInstance(this).getCookieJar());

        // Below Lollipop the store is synced through CookieSyncManager, whose instance is created
        // first; from Lollipop on, CookieManager.flush writes it out.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie c : UrlLoader.getInstance(this).getCookieJar().loadForRequest(HttpUrl.parse(url))) {
            String name = c.name();
            String value = c.value();
            if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(value)){
                StringBuffer cookieString = new StringBuffer();
                cookieString.append(name+"=");
                cookieString.append(value+";");
                cookieString.append("domain=" + c.domain() + ";");
                cookieString.append("path=/;");
                String cookie = cookieString.toString();
                cookieManager.setCookie(url, cookie);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Every scroll of the page calls showShouqi on the GlobalPlayBar bound to this activity.
     */
    @Override
    public void onScroll(int l, int t) {
        GlobalPlayBar.with(this).showShouqi();
    }

    /**
     * Same WebView teardown as onDestroy, but without unregistering receivers or answering the
     * upload handler.
     */
    public void clearWebview(){
        if (mWebView != null) {
            ViewParent vp = mWebView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }

    }

    public void setIsWeikeListenerPage(boolean isWeikeListener){
        this.mIsWeikeListenerPage = isWeikeListener;
    }
}
