/*
 * A WebView subclass that keeps a caller-set title, passes scroll positions to an optional
 * callback, and toggles a parent SwipeRefreshLayout so that pull-to-refresh is on only while the
 * page sits at the top.
 */
package com.student.ischool.framework.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.student.ischool.framework.util.AspLog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {
    private final String TAG = "X5WebView";

    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * Set by callers; it is not read from the loaded page.
     */
    private String mTitle;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getView().setClickable(true);
    }

    public X5WebView(Context context) {
        super(context);
        setBackgroundColor(85621);
    }

    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The arguments are the new horizontal and vertical scroll positions followed by the old ones;
     * only the new pair goes to the callback.
     */
    protected void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        AspLog.v(TAG, "i=" + i + ",t=" + i2 + ",i2=" + i3 + ",i3=" + i4);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(i, i2);
        }
        ViewParent viewParent = getParent();
        // Pull-to-refresh is enabled only at scrollY 0, so swiping down inside a scrolled page
        // scrolls it instead of refreshing.
        if (viewParent instanceof SwipeRefreshLayout) {
            if (this.getScrollY() == 0) {
                ((SwipeRefreshLayout) viewParent).setEnabled(true);
            } else {
                ((SwipeRefreshLayout) viewParent).setEnabled(false);
            }
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // On touch-down at or above the top, the view moves to scrollY 1 before normal touch
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getScrollY() <= 0) {
                this.scrollTo(0, 1);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 滑动的回调函数
     */
    public static interface OnScrollChangedCallback {
        /**
         * Receives the new horizontal and vertical scroll positions from onScrollChanged.
         */
        public void onScroll(int dx, int dy);
    }
}
