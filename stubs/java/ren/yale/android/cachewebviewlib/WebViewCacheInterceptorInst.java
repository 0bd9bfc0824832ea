// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry serves: the app-wide interceptor. It keeps no web cache; only files under the assets directory are served locally.
package ren.yale.android.cachewebviewlib;

import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class WebViewCacheInterceptorInst {
    private static WebViewCacheInterceptorInst sInstance;

    private WebViewCacheInterceptor mInterceptor;
    private final Set<String> mAssets = new HashSet<>();

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewCacheInterceptorInst();
        }
        return sInstance;
    }

    public synchronized void init(WebViewCacheInterceptor.Builder builder) {
        if (builder != null) {
            mInterceptor = builder.build();
        }
    }

    /** Lists the files under the builder's assets directory, so that pages can be given them without the network. */
    public void initAssetsData() {
        WebViewCacheInterceptor interceptor = mInterceptor;
        if (interceptor == null || TextUtils.isEmpty(interceptor.getBuilder().getAssetsDir())) {
            return;
        }
        Set<String> found = new HashSet<>();
        collect(interceptor.getBuilder().getContext().getAssets(), interceptor.getBuilder().getAssetsDir(), found);
        synchronized (mAssets) {
            mAssets.clear();
            mAssets.addAll(found);
        }
    }

    private static void collect(AssetManager assets, String dir, Set<String> out) {
        String[] names;
        try {
            names = assets.list(dir);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String path = dir + "/" + name;
            String[] children = null;
            try {
                children = assets.list(path);
            } catch (IOException ignored) {
            }
            if (children != null && children.length > 0) {
                collect(assets, path, out);
            } else {
                out.add(path);
            }
        }
    }

    /** Forgets the listed assets; no web resources are cached, so nothing else is kept. */
    public void clearCache() {
        synchronized (mAssets) {
            mAssets.clear();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return null;
        }
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    /** The asset whose path (under the assets directory) is the URL's path, or null to let the WebView load it. */
    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor interceptor = mInterceptor;
        if (interceptor == null || url == null) {
            return null;
        }
        WebViewCacheInterceptor.Builder builder = interceptor.getBuilder();
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        String asset = findAsset(builder, url);
        if (asset != null) {
            try {
                InputStream data = builder.getContext().getAssets().open(asset);
                return new WebResourceResponse(MimeTypeMapUtils.getMimeTypeFromUrl(asset), "", data);
            } catch (IOException ignored) {
            }
        }
        // Anything that is not a listed asset falls through to the interceptor, which gives null
        // here, so the WebView fetches it itself. The library instead can answer such requests
        // from its disk cache, fetching and storing them when they are not cached.
        return interceptor.interceptRequest(url);
    }

    private String findAsset(WebViewCacheInterceptor.Builder builder, String url) {
        synchronized (mAssets) {
            if (mAssets.isEmpty()) {
                return null;
            }
            String path = Uri.parse(url).getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            String dir = builder.getAssetsDir();
            String exact = dir + (path.startsWith("/") ? path : "/" + path);
            if (mAssets.contains(exact)) {
                return exact;
            }
            if (builder.isAssetsSuffixMod()) {
                for (String asset : mAssets) {
                    if (path.endsWith(asset.substring(dir.length()))) {
                        return asset;
                    }
                }
            }
            return null;
        }
    }
}
