/*
 * Wraps an X5 request so code written against the platform request interface can read it, with
 * every getter forwarding straight to the wrapped request.
 */
package com.student.ischool.framework.browser;

import android.net.Uri;

import java.util.Map;

/**
 * 把X5内核的WebResourceRequest转成系统的android.webkit.WebResourceRequest,
 * 交给按系统接口工作的WebView缓存拦截器(WebViewCacheInterceptor)。
 */
public class WebResourceRequestAdapter implements android.webkit.WebResourceRequest {

	/**
	 * Fixed at construction and never null, because the factory method refuses null, so each
	 * adapter always reflects the request it was made from.
	 */
	private final com.tencent.smtt.export.external.interfaces.WebResourceRequest mX5Request;

	private WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request) {
		mX5Request = x5Request;
	}

	/**
	 * Returns null for a null request instead of a wrapper, so callers must check the result
	 * before using it.
	 */
	public static WebResourceRequestAdapter adapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request) {
		if (x5Request == null) {
			return null;
		}
		return new WebResourceRequestAdapter(x5Request);
	}

	@Override
	public Uri getUrl() {
		return mX5Request.getUrl();
	}

	@Override
	public boolean isForMainFrame() {
		return mX5Request.isForMainFrame();
	}

	@Override
	public boolean isRedirect() {
		return mX5Request.isRedirect();
	}

	@Override
	public boolean hasGesture() {
		return mX5Request.hasGesture();
	}

	@Override
	public String getMethod() {
		return mX5Request.getMethod();
	}

	@Override
	public Map<String, String> getRequestHeaders() {
		return mX5Request.getRequestHeaders();
	}
}
