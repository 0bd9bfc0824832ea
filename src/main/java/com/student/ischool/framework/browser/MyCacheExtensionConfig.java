/*
 * Adds nothing to the library's extension configuration; the no-argument constructor only calls
 * the parent constructor.
 */
package com.student.ischool.framework.browser;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * 应用的WebView缓存扩展名配置。以CacheWebView默认的静态资源扩展名为准,
 * 应用启动时(IschoolApplication.initCacheWebview)再从中去掉不缓存的类型。
 */
public class MyCacheExtensionConfig extends CacheExtensionConfig {

	public MyCacheExtensionConfig() {
		super();
	}
}
