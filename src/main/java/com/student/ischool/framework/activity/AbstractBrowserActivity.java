/*
 * Hosts a page inside a frame container with a loading overlay that is inflated on first use, and
 * builds an HTTP header string and proxy settings from login token info. onCreate picks the
 * container: either the stub's parent, or the window's decor view, which is emptied and given the
 * stub. The setContentView overloads insert the page at index 0 of that container, so the overlay
 * added later sits above it. getUserAgent builds its string on demand through setInnerHttpHeader.
 * A successful login rebuilds that string and reapplies the proxy through updateProxyConfig.
 */
package com.student.ischool.framework.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.loader.CachedUrlManager;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.login.LoginHelper;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 所有带有浏览器插件的页面都需要继承此类
 */
public class AbstractBrowserActivity extends ActivityGroupFrame {

    private ViewStub mViewStub;
    private View mLoadingIndicatorView;
    private View mContentView;
    private ViewGroup mFrameView;
    protected String TAG = "BrowserActivity";
    private boolean mViewOverrided;
    protected String mUserAgent;
    protected IMakeHttpHead mMakeHttpHead = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        // The inherited setContentView is called directly because this class's own overloads add
        // views into mFrameView, which is not chosen yet.
        super.setContentView(R.layout.generalactivity);
        mViewStub = (ViewStub) findViewById(R.id.loadingstub);
        ViewParent parentView = mViewStub.getParent();
        // The stub's parent becomes the container in two cases: this activity has no parent
        // activity and that parent is a ViewGroup, or the MobileAdapter version is 15 or more. In
        // every other case the window's decor view is used.
        if ((this.getParent() == null && parentView instanceof ViewGroup)
                || MobileAdapter.getInstance().getVersion() >= 15) {
            mFrameView = (ViewGroup) parentView;
        } else {
            //改用window的decorview作为容器
            mFrameView = (ViewGroup) getWindow().getDecorView();
            // Clearing the decor view drops the inflated general layout. The stub must then be
            // detached from its old parent, because addView throws for a child that still has a
            // parent.
            mFrameView.removeAllViews();
            ((ViewGroup) parentView).removeView(mViewStub);
            mFrameView.addView(mViewStub);
        }
        AspLog.i(TAG, "frameview=" + mFrameView + ",indview=" + mLoadingIndicatorView);

        setBackgroundColor(getResources().getColor(android.R.color.white));
    }


    @Override
    protected void onPostCreate(Bundle icicle) {
        // The overlay is requested before any page view is set, so a page added later is hidden at
        // first by setContentView.
        showLoadingIndicator();
        super.onPostCreate(icicle);
    }

    @Override
    protected void onResume() {
        AspLog.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        AspLog.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AspLog.i(TAG, "TabFrameActivity.onDestroy");
        hideLoadingIndicator();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        try {
            AspLog.v(TAG, "dispatchKeyEvent onKeyDown");
            // Repeated search-key events are reported as handled and never reach the parent. If
            // the parent throws, the error is logged and result stays true.
            if (keyCode == KeyEvent.KEYCODE_SEARCH
                    && event.getRepeatCount() > 0) {
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            AspLog.e(TAG, "dispatchKeyEvent onKeyDown fail,reason=" + e);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        try {

            if (keyCode == KeyEvent.KEYCODE_SEARCH
                    && event.getRepeatCount() > 0) {
                result = true;
            } else {
                result = super.onKeyUp(keyCode, event);
            }
        } catch (Exception e) {
            AspLog.e(TAG, "dispatchKeyEvent onKeyUp fail,reason=" + e);
        }
        return result;
    }

    @Override
    public void onContentChanged() {
        // The callback is forwarded only after a page has gone through these overloads. The call
        // caused by super.setContentView in onCreate is swallowed.
        if (mViewOverrided) {
            super.onContentChanged();
        }
    }

    protected void overrideIndicatorLayout(ViewStub viewstub) {
        if (viewstub != null) {
            // Inflating a ViewStub replaces it in its parent, so a detached stub is re-added to
            // the container before it is inflated again.
            if (viewstub.getParent() == null) {
                mFrameView.addView(viewstub);
            }
            viewstub.setLayoutResource(R.layout.loading_msg);
            viewstub.inflate();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp;
        // The layout params class is matched to the container type, so addView gets params that
        // container accepts. Each choice fills the parent in both directions.
        if (mFrameView instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        } else if (mFrameView instanceof LinearLayout) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }
        setContentView(view, lp);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        // Passing the current view again does nothing. A new view replaces the old one at index 0,
        // beneath the overlay, and is hidden while the overlay shows.
        if (mContentView != view) {
            if (mContentView != null) {
                mFrameView.removeView(mContentView);
            }

            mContentView = view;
            mFrameView.addView(view, 0, params);
            if (loadingIndicatorIsShown()) mContentView.setVisibility(View.GONE);
            mViewOverrided = true;
            onContentChanged();
        }
    }

    /**
     * The three background setters do nothing before onCreate has chosen the container.
     */
    public void setBackgroundColor(int color) {
        if (mFrameView != null) mFrameView.setBackgroundColor(color);
    }

    public void setBackgroundDrawable(Drawable d) {
        if (mFrameView != null) mFrameView.setBackgroundDrawable(d);
    }

    public void setBackgroundResource(int resid) {
        if (mFrameView != null) mFrameView.setBackgroundResource(resid);
    }

    @Override
    protected View getLoadingIndicatorView() {
        return mLoadingIndicatorView;
    }

    @Override
    protected View getContentView() {
        return mContentView;
    }

    @Override
    protected void ensureLoadingIndicatorView() {

        if (mLoadingIndicatorView == null) {
            overrideIndicatorLayout(mViewStub);
            mLoadingIndicatorView = findViewById(R.id.loadingview);

            if (mLoadingIndicatorView != null) {
                // Returning true consumes every touch on the overlay, so taps do not reach the
                // page beneath it while it loads.
                mLoadingIndicatorView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent ev) {
                        return true;
                    }
                });
            }
            AspLog.i(TAG, "frameview=" + mFrameView + ",indview=" + mLoadingIndicatorView);
        }
    }


    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
        // The reference is dropped only on the UI thread, so ensureLoadingIndicatorView runs its
        // inflate path again on its next call.
        if (mLoadingIndicatorView != null && isUIThread()) {
            mLoadingIndicatorView = null;
        }
    }


    /**
     * The string is rebuilt whenever it is empty. With no token info it stays empty or null.
     */
    public String getUserAgent() {
        if (TextUtils.isEmpty(mUserAgent)) {
            setInnerHttpHeader();
        }
        AspLog.v(TAG, "getUserAgentString=" + mUserAgent + "=");
        return mUserAgent;
    }

    /**
     * Produces the same headers as MakeHttpHead, minus the "phone" and "X-Up-Calling-Line-ID"
     * headers.
     */
    static class WapMakeHttpHead extends MakeHttpHead {
        public WapMakeHttpHead(Context context, TokenInfo tokenInfo) {
            super(context, tokenInfo);
        }

        @Override
        public void makeHttpHead(HttpRequestBase hr, boolean isgzip) {
            super.makeHttpHead(hr, isgzip);

            hr.removeHeaders("phone");
            hr.removeHeaders("X-Up-Calling-Line-ID");
        }
    }

    /**
     * A logged-out request for a URL containing "handheld_office_index" gets a new WapMakeHttpHead
     * on each call, and that one is not cached. Otherwise one MakeHttpHead is cached and refreshed
     * with the latest token. This returns null only when nothing is cached and there is no token.
     */
    public IMakeHttpHead getMakeHttpHead() {
        TokenInfo TokenInfo = getTokenInfo();
        String url = MMIntent.getContentUrl(getIntent());
        if (!LoginHelper.getInstance(this).isLogged()
                && url != null && url.contains("handheld_office_index")) {
            return new WapMakeHttpHead(this, TokenInfo);
        }
        if (mMakeHttpHead == null) {
            if (TokenInfo == null) {
                return null;
            }
            mMakeHttpHead = new MakeHttpHead(this, TokenInfo);
        } else {
            ((MakeHttpHead) mMakeHttpHead).updateTokenInfo(TokenInfo);
        }
        return mMakeHttpHead;
    }

    /**
     * Starts from the token's mUA and appends each remaining header as "Name: value", separated by
     * CRLF. For example, mUA "UA1" and one header X-A: 1 give "UA1\r\nX-A: 1". If mUA is empty,
     * the first header gets no leading CRLF.
     */
    protected void setInnerHttpHeader() {
        TokenInfo hh = LoginHelper.getInstance(this).getTokenInfo();
        if (hh != null) {
            mMakeHttpHead = getMakeHttpHead();
            HttpGet hg = new HttpGet();
            mMakeHttpHead.makeHttpHead(hg, false);
            // The maker's own User-Agent is dropped so that the token's mUA takes its place at the
            // start of the string.
            hg.removeHeaders("User-Agent");
            Header[] hs = hg.getAllHeaders();
            StringBuilder sb = new StringBuilder();
            int size = hs.length;
            sb.append(hh.mUA);
            for (int i = 0; i < size; i++) {
                Header h = hs[i];
                String key = h.getName();
                if (key != null && !key.equals("User-Agent")) {
                    if (sb.length() > 0) {
                        sb.append("\r\n");
                    }
                    sb.append(h.getName() + ": ");
                    sb.append(h.getValue());
                }
            }

            mUserAgent = sb.toString();
            if (!TextUtils.isEmpty(mUserAgent))
                mUserAgent = AspireUtils.stringDeleteNoUsedChar(mUserAgent);
        }
    }


    protected void ensureProxyConfig() {
        // The proxy is computed and applied on the UI thread, from a new MakeHttpHead built with
        // the current token and the intent's content URL. A null proxy is logged as "null" and
        // still passed on.
        runOnUiThread(new Runnable() {
            public void run() {
                TokenInfo tokenInfo = LoginHelper.getInstance(AbstractBrowserActivity.this).getTokenInfo();
                MakeHttpHead httpHeaderMaker = new MakeHttpHead(
                        AbstractBrowserActivity.this, tokenInfo);

                String contenturl = MMIntent.getContentUrl(getIntent());
                HttpHost proxy = httpHeaderMaker.getProxy(contenturl);

                AspLog.i(TAG, "proxy.getHostName = "
                        + (proxy == null ? "null" : proxy.getHostName())
                        + ", proxy.getPort = "
                        + (proxy == null ? "null" : proxy.getPort()));
                AspireUtils.ensureProxyConfig(
                        AbstractBrowserActivity.this, proxy, null);
                AspLog.w(TAG, "**** ensureProxyConfig proxy=" + proxy
                        + ",contenturl=" + contenturl);
            }
        });
    }

    public void updateProxyConfig() {
        LoginHelper.getInstance(this).getTokenInfo();
        // The header string is rebuilt before the proxy is reapplied.
        setInnerHttpHeader();
        ensureProxyConfig();
    }

    public void onUrlLoad(String url) {

    }

    @Override
    public void onLoginSuccess(LoginResponse loginRes) {
        super.onLoginSuccess(loginRes);
        updateProxyConfig();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory, expired entries are cleared from the shared URL cache.
        CachedUrlManager.getDefault(this).clearExpiredCache();
    }
}
