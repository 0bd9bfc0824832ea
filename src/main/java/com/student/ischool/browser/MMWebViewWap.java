/*
 * Builds on the Tencent X5 SDK WebView. It turns JavaScript on whenever a chrome client is set,
 * takes focus on touch, goes back in history on the back key and blocks the context menu over edit
 * fields. For MobileAdapter version 10 it computes its global visible rectangle by walking its
 * ancestors. Before its first load of any kind, it registers itself once as the script object
 * _VideoEnabledWebView so page script can call notifyVideoEnd. That call is posted to the main
 * thread and forwarded to the MMWebChromeClientWap captured in setWebChromeClient.
 */
package com.student.ischool.browser;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.student.ischool.framework.util.MobileAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MMWebViewWap extends WebView {

    public MMWebViewWap(Context context) {
        super(context);
    }

    /**
     * The constructor used when creating MMWebViewWap from a XML.
     */
    public MMWebViewWap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set only when setWebChromeClient receives an MMWebChromeClientWap. A later client of another
     * type leaves the earlier value in place, and while it is null notifyVideoEnd does nothing.
     */
    private MMWebChromeClientWap mWapClient;

    @JavascriptInterface
    public void notifyVideoEnd() {
        // Page script calls this off the main thread, so the work is posted to a Handler on the
        // main looper before it touches the chrome client.
        Handler hand = new Handler(getContext().getMainLooper());
        hand.post(new Runnable() {
            @Override
            public void run() {
                if(mWapClient != null) {
                    mWapClient.onHideCustomView();
                }
            }
        });
    }

    public MMWebChromeClientWap getWebChromeClient_2() {
        return mWapClient;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!hasFocus()) {
            try {
                requestFocus();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is enabled whenever any chrome client is set, before super installs it.
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof MMWebChromeClientWap) {
            mWapClient = (MMWebChromeClientWap) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back steps through page history while there is any; only at the first page does the key
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean showContextMenu() {
        // Same rule as MMWebView: no menu over edit fields, and every other hit type returns true
        // without calling super.
        HitTestResult htr = getHitTestResult();
        if (htr != null) {
            if (htr.getType() == HitTestResult.EDIT_TEXT_TYPE) {
                //屏蔽长按的菜单
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        boolean result;
        // Same computation as MMWebView: for version 10 the rect is built from the view's bounds
        // and clipped by each ancestor; other versions use super.
        if (MobileAdapter.getInstance().getVersion() != 10) {
            result = super.getGlobalVisibleRect(r, globalOffset);
        } else {
            int width = getRight() - getLeft();
            int height = getBottom() - getTop();
            if ((width > 0) && (height > 0)) {
                r.set(0, 0, width, height);
                if (globalOffset != null) {
                    globalOffset.set(-getScrollX(), -getScrollY());
                }
                ViewParent parent = getParent();
                result = parent == null || getChildVisibleRectExt(this, r, globalOffset);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Each level moves r by the child's left and top minus the parent's scroll, then clips it to
     * the parent's size. For example, child left 10 with parent scrollX 40 gives dx of -30. It
     * returns false at the first level with no overlap.
     */
    private static boolean getChildVisibleRectExt(View child, Rect r, Point offset) {
        List<View> stack = new ArrayList<View>();
        stack.add(child);

        ViewParent parent = child.getParent();
        while (parent != null && (parent instanceof View)) {
            stack.add((View) parent);
            parent = parent.getParent();
        }

        boolean result = true;
        for (View v : stack) {
            ViewParent vp = v.getParent();
            if (!(vp instanceof View)) {
                break;
            }
            View parentView = (View) vp;

            final int dx = v.getLeft() - parentView.getScrollX();
            final int dy = v.getTop() - parentView.getScrollY();
            if (offset != null) {
                offset.x += dx;
                offset.y += dy;
            }
            final int right = parentView.getRight();
            final int left = parentView.getLeft();
            final int bottom = parentView.getBottom();
            final int top = parentView.getTop();
            r.offset(dx, dy);
            result = r.intersect(0, 0, right - left, bottom - top);
            if (!result) {
                break;
            }
        }

        return result;
    }

    /**
     * Guards the one-time registration; it is per instance and is never reset.
     */
    private boolean addedJavascriptInterface = false;

    /**
     * Registers this view as the "_VideoEnabledWebView" javascript
     * interface once, before the first load, on platforms that only
     * expose methods annotated with {@link JavascriptInterface}.
     */
    private void addJavascriptInterface() {

        {
            // Prints the flag to standard output on every load call.
            System.out.println(addedJavascriptInterface);
            if (!addedJavascriptInterface
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Calls the two-argument SDK method, not this no-argument helper, so the call does
                // not recurse.
                addJavascriptInterface(this, "_VideoEnabledWebView");
                addedJavascriptInterface = true;
            }

        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Every load entry point registers first, so the interface is in place before the first
        // page loads; later calls only test the flag.
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }
}
