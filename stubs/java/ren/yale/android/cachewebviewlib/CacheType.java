// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry serves: how the interceptor treats cached resources.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL,
    FORCE
}
