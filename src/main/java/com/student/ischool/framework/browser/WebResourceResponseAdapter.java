/*
 * Copies a platform response into a new X5 response: MIME type, encoding and body stream go to the
 * parent constructor, while headers and status are set afterwards, and only when present.
 */
package com.student.ischool.framework.browser;

import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 把WebView缓存拦截器返回的系统android.webkit.WebResourceResponse转成X5内核的WebResourceResponse。
 */
public class WebResourceResponseAdapter extends WebResourceResponse {

	private WebResourceResponseAdapter(android.webkit.WebResourceResponse response) {
		super(response.getMimeType(), response.getEncoding(), response.getData());
		// Null headers are skipped rather than passed on to the X5 setter.
		if (response.getResponseHeaders() != null) {
			setResponseHeaders(response.getResponseHeaders());
		}
		// 系统的响应构造时没有给状态码时为0,此时保持X5的默认值
		if (response.getStatusCode() > 0 && !TextUtils.isEmpty(response.getReasonPhrase())) {
			setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
		}
	}

	/**
	 * Yields null for null input, so a missing response stays missing for the caller.
	 */
	public static WebResourceResponseAdapter adapter(android.webkit.WebResourceResponse response) {
		if (response == null) {
			return null;
		}
		return new WebResourceResponseAdapter(response);
	}
}
