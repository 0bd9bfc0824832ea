// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry serves: the interceptor settings. This replacement keeps no cache, so every request goes to the network.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

import java.io.File;

public class WebViewCacheInterceptor {
    private final Builder mBuilder;

    WebViewCacheInterceptor(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    /** Null: nothing is served from a cache, the WebView loads the resource itself. */
    android.webkit.WebResourceResponse interceptRequest(String url) {
        return null;
    }

    /**
     * The cache path, size, timeouts, debug flag, cache type and extension config are stored but
     * never read here. The library uses them to set up its disk cache and the client that fetches
     * resources.
     */
    public static class Builder {
        private final Context mContext;
        private File mCachePath;
        private long mCacheSize = 100L * 1024 * 1024;
        private long mConnectTimeoutSecond = 20;
        private long mReadTimeoutSecond = 20;
        private boolean mAssetsSuffixMod;
        private boolean mDebug;
        private String mAssetsDir;
        private CacheType mCacheType = CacheType.NORMAL;
        private CacheExtensionConfig mCacheExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mCachePath = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public Builder setCachePath(File file) {
            if (file != null) {
                mCachePath = file;
            }
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            if (cacheSize > 1024) {
                mCacheSize = cacheSize;
            }
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeout) {
            if (connectTimeout >= 0) {
                mConnectTimeoutSecond = connectTimeout;
            }
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeout) {
            if (readTimeout >= 0) {
                mReadTimeoutSecond = readTimeout;
            }
            return this;
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setAssetsDir(String dir) {
            if (dir != null) {
                mAssetsDir = dir;
            }
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            if (cacheType != null) {
                mCacheType = cacheType;
            }
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            if (config != null) {
                mCacheExtensionConfig = config;
            }
            return this;
        }

        public Context getContext() {
            return mContext;
        }

        public boolean isAssetsSuffixMod() {
            return mAssetsSuffixMod;
        }

        public String getAssetsDir() {
            return mAssetsDir;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
