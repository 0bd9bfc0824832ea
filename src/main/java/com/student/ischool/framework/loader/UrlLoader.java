/*
 * Sends HTTP GET and POST requests through OkHttp, one loader per process, and passes each result
 * to an HtmlParser. Each loadUrl overload turns its body into a RequestBody, or null for GET, and
 * ends in the six-argument RequestBody version. That version normalizes the URL, sets cache policy
 * and headers, builds a client from the shared builder, adds a per-folder disk cache and the
 * parser's interceptors, and enqueues the call. The parser sees onPrepare and beforeExecute on the
 * caller's thread, then afterExecute and doParse on the callback thread. All clients share one
 * persistent cookie jar, and enqueued calls are kept by URL for cancel and cancelAll.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.util.StorageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UrlLoader {
    /**
     * onLoadStarting runs on the calling thread just before the call is enqueued. onLoadCompleted
     * runs on the callback thread after success or failure, before doParse. Both receive the
     * normalized URL, not the raw one.
     */
    public interface OnUrlLoadEvent {
        public void onLoadStarting(String url, RequestBody postData);

        public void onLoadCompleted(String url, RequestBody postData);
    }

    private static final String TAG = "UrlLoader";

    /**
     * Timeouts are in milliseconds (60,000 is one minute). They are read only when the builder is
     * set up in the constructor, so a later change affects only instances created afterwards.
     */
    public static int DEF_CONNECTION_TIMEOUT = 60 * 1000;
    public static int DEF_READ_TIMEOUT = 60 * 1000;
    private Context mContext;
    private int mMyPid;

    /**
     * noCache makes OkHttp skip any stored response and fetch from the network. maxAge(0) makes a
     * stored response stale at once, so it is revalidated and a 304 reply can still reuse the
     * cached body.
     */
    public static final CacheControl FORCE_NETWORK = new CacheControl.Builder().noCache().build();
    public static final CacheControl NETWORK_FIRST = new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build();

    /**
     * Enqueued calls are keyed by normalized URL. Loading the same URL again replaces the earlier
     * entry, so cancel(url) reaches only the latest call.
     */
    private HashMap<String, Call> tasks;
    /** One disk cache per folder, shared by every load that uses it. */
    private final HashMap<String, Cache> mCaches = new HashMap<String, Cache>();

    /**
     * Holds the timeouts, TLS settings and cookie jar. Each load builds its own client from it, so
     * the cache and interceptor fields set by reflection change only that one client.
     */
    private OkHttpClient.Builder clientbuilder;

    /**
     * 用于记录错误的错误代码：连接超时
     */
    public final static int ERR_CONNECTTIMEOUT = -100;
    /**
     * 用于记录错误的错误代码：读取超时
     */
    public final static int ERR_SOCKETTIMEOUT = -101;
    /**
     * 用于记录错误的错误代码 其它错误
     */
    public final static int ERR_OTHER = -99;

    /**
     * Set on the builder, so every client built here reads and stores the same cookies. It is also
     * handed to the header manager on each load.
     */
    private ClearableCookieJar mCookieJar;

    private static UrlLoader mSingleInstance = null;

    protected UrlLoader(Context context) {
        mContext = context.getApplicationContext();
        mMyPid = android.os.Process.myPid();
        tasks = new HashMap<String, Call>();
        mCookieJar = new MyPersistentCookieJar(mContext, new SetCookieCache(),
                                               new MySharedPrefsCookiePersistor(mContext));
        initOkHttpClientBuilder();
    }

    private void initOkHttpClientBuilder() {
        clientbuilder = new OkHttpClient.Builder();
        //超时时间
        clientbuilder.connectTimeout(DEF_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        clientbuilder.readTimeout(DEF_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        clientbuilder.retryOnConnectionFailure(true);
        clientbuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory());
        clientbuilder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        clientbuilder.cookieJar(mCookieJar);
        internalClient = clientbuilder.build();
    }

    public static UrlLoader getInstance(Context context) {
        int myPid = android.os.Process.myPid();
        // A new instance is built when none exists or when the cached one was created under a
        // different process id; in the second case both contexts are logged.
        if (mSingleInstance == null || myPid != mSingleInstance.mMyPid) {
            if (mSingleInstance != null) {
                AspLog.w(TAG, "*** appcontext = " + context.getApplicationContext() + " oldcontext=" +
                        mSingleInstance.mContext);
            }
            mSingleInstance = new UrlLoader(context);
        }
        return mSingleInstance;
    }

    public static UrlLoader getDefault(Context context) {
        return getInstance(context);
    }

    public void loadUrl(final String url, String postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser, boolean forcenetwork) {
        loadUrl(url, postBytes, headmgr, parser, null, forcenetwork);
    }

    public void loadUrl(final String url, String postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser) {
        loadUrl(url, postBytes, headmgr, parser, null, false);
    }

    public void loadUrl(final String url, String postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser, OnUrlLoadEvent urlEvent) {
        loadUrl(url, postBytes, headmgr, parser, urlEvent, false);
    }

    /**
     * getPostData parses the String body as form fields. A null or empty string gives no body, so
     * the load becomes a GET.
     */
    public void loadUrl(final String url, String postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser, OnUrlLoadEvent urlEvent, boolean forcenetwork) {
        RequestBody requestBody = getPostData(postBytes);
        loadUrl(url, requestBody, headmgr, parser, urlEvent, forcenetwork);
    }


    /**
     * The entity is copied into memory and sent with its own Content-Type, or with none if it has
     * no such header. If reading fails, the error is logged and the load goes ahead as a GET.
     */
    public void loadUrl(final String url, HttpEntity entity, IMakeHttpHead headmgr,
                        HtmlParser parser) {
        RequestBody requestBody = null;
        if (entity != null) {
            try {
                Header ct = entity.getContentType();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                entity.writeTo(body);
                requestBody = RequestBody.create(ct != null ? MediaType.parse(ct.getValue()) : null,
                        body.toByteArray());
            } catch (IOException e) {
                AspLog.e(TAG, "loadUrl read entity fail,url=" + url + ",reason=" + e);
            }
        }
        loadUrl(url, requestBody, headmgr, parser, null, false);
    }

    private RequestBody getPostData(String postBytes) {
        RequestBody requestBody = null;
        if (!IschoolUtil.isEmpty(postBytes)) {
            FormBody.Builder builder = new FormBody.Builder();
            //postbody 格式为key=val&key=val&keyN=valN, 没有值的key按空字符串提交
            String[] getvalues = postBytes.split("&");
            for (String KeyVal : getvalues) {
                if (TextUtils.isEmpty(KeyVal)) continue;
                // The limit of 2 keeps later '=' in the value. For example, "a=1&b&&c=x=y" gives
                // a="1", b="" and c="x=y", and the empty piece between the two '&' is skipped.
                String[] KV = KeyVal.split("=", 2);
                if (KV == null || KV.length <= 0) continue;
                if (KV.length == 1) {
                    builder.add(KV[0], "");
                } else if (KV.length > 1) {
                    builder.add(KV[0], KV[1]);
                }
            }
            requestBody = builder.build();
        }
        return requestBody;
    }

    public void loadUrl(final String url, RequestBody postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser, boolean forcenetwork) {
        loadUrl(url, postBytes, headmgr, parser, null, forcenetwork);
    }

    public void loadUrl(final String url, RequestBody postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser) {
        loadUrl(url, postBytes, headmgr, parser, null, false);
    }

    public void loadUrl(final String url, final RequestBody postBytes, IMakeHttpHead headmgr,
                        HtmlParser parser, OnUrlLoadEvent urlEvent, boolean forcenetwork) {
        // A null URL is logged with a stack trace and dropped before any parser callback runs.
        if (url == null) {
            AspLog.e(TAG, "loadUrl fail, reason is url=null ,stack" + Log.getStackTraceString(new
                    Exception("dbg")));
            return;
        }
        final String tempurl;
        String finalurl = url.trim();
        try {
            // Only a URL that cannot be read as it stands is decoded, so escaped separators
            // inside a query value stay escaped.
            if (HttpUrl.parse(finalurl) == null) {
                finalurl = MMURLDecoder.decode(finalurl);
            }
        } catch (Exception e) {
            AspLog.i(TAG, "loadUrl:" + e.toString());
            finalurl = url.trim();
        }
        tempurl = finalurl;
        parser.onPrepare();


        CacheControl cacheControl = new CacheControl.Builder().noCache().build();

        //初始化request
        Request.Builder rbuilder = new Request.Builder();
        rbuilder.url(tempurl);
        if (postBytes != null) {
            rbuilder.post(postBytes);
        } else {
            rbuilder.get();
        }

        if (forcenetwork) {
            rbuilder.cacheControl(FORCE_NETWORK);
        } else {
            rbuilder.cacheControl(NETWORK_FIRST);
        }

        // The header manager first writes headers into the builder and then receives the cookie
        // jar, both before build(), so they apply to this request.
        if (headmgr != null) {
            headmgr.makeHttpHead(rbuilder, false);
            headmgr.makeHttpHead(mCookieJar);
        }

        Request request = rbuilder.build();
        parser.beforeExecute(tempurl, request);
        if (urlEvent != null) {
            urlEvent.onLoadStarting(tempurl, postBytes);
        }
        // Clients built from the one builder share its settings, cookie jar and connection pool.
        OkHttpClient client = clientbuilder.build();

        //反射client 设置cache interceptors<interceptor>
        String path = parser.getCachePath();
        if (TextUtils.isEmpty(path)) {
            path = getDiskCacheDir(mContext);
        }
        File cachepath = new File(path);
        Cache cache;
        // Lookup and insert share one lock, so concurrent loads for one folder end with a single
        // Cache. Each cache holds up to 1024*1024*1024 bytes (1 GiB).
        synchronized (mCaches) {
            cache = mCaches.get(path);
            if (cache == null) {
                cache = new Cache(cachepath, 1024 * 1024 * 1024);
                mCaches.put(path, cache);
            }
        }
        // The cache is written into the client's private "cache" field by reflection instead of
        // through the builder.
        ReflectHelper.setDeclaredFieldValue(client, "cache", cache);


        // The client's application interceptors are copied into a new list and the parser's is
        // appended last, so it runs after them. The new list then replaces the field by
        // reflection.
        if (parser.getAppInterceptor() != null) {
            List<Interceptor> interceptors = new ArrayList<Interceptor>();
            if (client.interceptors() != null) {
                for (Interceptor interceptor : client.interceptors()) {
                    interceptors.add(interceptor);
                }
            }
            interceptors.add(parser.getAppInterceptor());
            ReflectHelper.setDeclaredFieldValue(client, "interceptors", interceptors);
        }

        // The same copy-and-append is done for network interceptors, which run only for requests
        // that reach the network.
        if (parser.getNetworkInterceptor() != null) {
            List<Interceptor> interceptors = new ArrayList<Interceptor>();
            if (client.networkInterceptors() != null) {
                for (Interceptor interceptor : client.networkInterceptors()) {
                    interceptors.add(interceptor);
                }
            }
            interceptors.add(parser.getNetworkInterceptor());
            ReflectHelper.setDeclaredFieldValue(client, "networkInterceptors", interceptors);
        }
        final OnUrlLoadEvent listener = urlEvent;

        Call call = client.newCall(request);
        // The call is stored before it is enqueued, so cancel can reach it while it is running.
        tasks.put(tempurl, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the listener comes first. Then setError gets code 1 with the message
                // and stack trace, and afterExecute and doParse both get a null response; doParse
                // also gets a null stream.
                if (listener != null) {
                    listener.onLoadCompleted(tempurl, postBytes);
                }
                parser.setError(1, e.getMessage(), Log.getStackTraceString(e));
                parser.afterExecute(tempurl, null);
                parser.doParse(tempurl, null, null, postBytes);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Here afterExecute runs before the listener, the reverse of the failure path.
                parser.afterExecute(tempurl, response);
                if (listener != null) {
                    listener.onLoadCompleted(tempurl, postBytes);
                }
                ByteArrayInputStream is = null;
                ByteArrayOutputStream baos = null;
                // The whole body is copied into memory, so the parser gets a ByteArrayInputStream
                // it can read freely. read returns -1 at the end of the stream, which ends the
                // loop. With no body, the stream passed on is null.
                if (response != null && response.body() != null) {
                    baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = response.body().byteStream().read(buf)) > -1) {
                        baos.write(buf, 0, len);
                    }
                    baos.flush();
                    is = new ByteArrayInputStream(baos.toByteArray());
                    baos.close();
                }
                parser.doParse(tempurl, response, is, postBytes);
            }
        });
    }

    /**
     * Cancels the call stored for this normalized URL, if there is one, and removes the entry. An
     * unknown URL does nothing.
     */
    public void cancel(String url) {
        Call call = tasks.get(url);
        if (call != null) {
            call.cancel();
        }
        tasks.remove(url);
    }

    public void cancel(String url, String postData) {
        cancel(url);
    }

    public void cancelAll() {
        Iterator it = tasks.values().iterator();
        while (it.hasNext()) {
            Call call = (Call) it.next();
            call.cancel();
        }
        tasks.clear();
    }

    /** Closes the idle pooled connections; running loads go on. */
    public void closeAllConnections() {
        // Every client from this builder uses one connection pool, so evicting through a freshly
        // built client reaches the connections of all loads.
        clientbuilder.build().connectionPool().evictAll();
    }

    /**
     * A load run on a thread pool (WakeThreadPoolExecutor calls beforeExecute/afterExecute around
     * run); it is logged with its run time.
     */
    public static class UrlLoadThread implements Runnable {
        private final String mUrl;
        private final Runnable mTask;
        /**
         * Set by beforeExecute; if afterExecute runs without it, the logged time is counted from
         * 0.
         */
        private long mStartTime;

        public UrlLoadThread(String url, Runnable task) {
            mUrl = url;
            mTask = task;
        }

        public void beforeExecute() {
            mStartTime = System.currentTimeMillis();
            AspLog.i(TAG, "load start url=" + mUrl);
        }

        public void afterExecute() {
            AspLog.i(TAG, "load end url=" + mUrl + ",usedtime=" + (System.currentTimeMillis() - mStartTime) + "ms");
        }

        @Override
        public void run() {
            mTask.run();
        }
    }


    private String getDiskCacheDir(Context context) {
        return StorageSelector.getInstance().getCacheDirectory();
    }

    public ClearableCookieJar getCookieJar() {
        return mCookieJar;
    }


    /**
     * It is volatile for the double-checked lock in getInternalClient. The constructor sets it to
     * the builder's first client, which has this loader's cookie jar and timeouts.
     */
    private static volatile Call.Factory internalClient;


    /**
     * Returns the shared client, creating a default one if none has been built yet.
     */
    public Call.Factory getInternalClient() {
        // The fallback is a plain OkHttpClient with OkHttp's defaults, without this loader's
        // cookie jar or timeouts.
        if (internalClient == null) {
            synchronized (this) {
                if (internalClient == null) {
                    internalClient = new OkHttpClient();
                }
            }
        }
        return internalClient;
    }

}
