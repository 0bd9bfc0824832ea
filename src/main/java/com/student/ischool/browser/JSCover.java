/*
 * Holds one WebView, a Handler on that view's context's main looper, and the hosting browser
 * activity, taken by casting the view's context. Construction throws ClassCastException when that
 * context is not an AbstractBrowserActivity.
 */
package com.student.ischool.browser;

import android.os.Handler;
import android.webkit.WebView;

import com.student.ischool.framework.activity.AbstractBrowserActivity;

public class JSCover {
	private static final String TAG = "JSCover";
	final String JS_PREF = "com.zentezo.mm.jspref";
	private static final String NAVIGATE_LEVEL = "com.zentezo.mm.applevel";
	private AbstractBrowserActivity mActivity;

	private WebView mWebView;
	private Handler mHandler = null;

	public JSCover(WebView webview) {
		mHandler = new Handler(webview.getContext().getMainLooper());
		mWebView = webview;
		mActivity = (AbstractBrowserActivity) webview.getContext();
	}

}
