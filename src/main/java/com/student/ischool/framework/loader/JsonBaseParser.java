/*
 * Turns one HTTP or cache load into a call of parseJsonData: doParse records the status in
 * mRespCode, works out whether the body came from the cache, reads the whole body into memory
 * (unzipping gzip), and wraps it in a reader decoded with the Content-Type charset. A failed read
 * gives a null reader plus a reason string built from the exception, getErrorString() or the
 * status. parseJsonData runs on the loader's thread. A UniformErrorException it throws is turned
 * into a Runnable posted to the main looper. The flag set by cancel() and cleared by onPrepare()
 * only decides whether that uniform error still reaches the user.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.student.ischool.errorhandler.DefaultUniformErrorHandler;
import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.errorhandler.UniformErrorResponse;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.JsonReader;
import com.student.ischool.framework.util.AspLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Base of the JSON parsers: reads the whole body, wraps it in a JsonObjectReader and calls
 * parseJsonData. Subclasses override one of the two parseJsonData forms; the form with the okhttp
 * Response falls back to the one without. When the load failed the reader is null and the reason
 * text says why; with a body the reason is null. The boolean tells whether the body came from
 * the HTTP cache. A uniform error raised while parsing goes to DefaultUniformErrorHandler on the
 * main thread.
 */
public abstract class JsonBaseParser extends HtmlParser {

    /**
     * An anonymous subclass has an empty simple name, so it gets a fixed tag instead of an empty
     * one.
     */
    protected String TAG = getClass().isAnonymousClass() ? "JsonBaseParser" : getClass().getSimpleName();
    protected Context mContext;
    protected Fragment mFragment;
    /**
     * Only onUniformError reads this flag, so a parse finishing after cancel() still runs, but its
     * uniform error is dropped.
     */
    protected boolean mBeCancel = false;
    /** HTTP status of the last response, 0 when there was none. */
    protected int mRespCode = 0;

    public JsonBaseParser(Context context) {
        mContext = context;
    }

    public JsonBaseParser(Fragment fragment) {
        mFragment = fragment;
        // The fragment may not be attached yet, so the activity can be null here; getContext()
        // tries again later.
        mContext = fragment != null ? fragment.getActivity() : null;
    }

    public Context getContext() {
        if (mContext == null && mFragment != null) {
            // The first non-null activity is cached, and later calls return it even if the
            // fragment has since been detached.
            mContext = mFragment.getActivity();
        }
        return mContext;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Clears the last load's cancel flag and status so they cannot leak into this load.
        mBeCancel = false;
        mRespCode = 0;
    }

    @Override
    public void cancel() {
        super.cancel();
        mBeCancel = true;
    }

    @Override
    public String getCachePath() {
        return getCacheFilePath();
    }

    /** Directory for the HTTP cache of this parser's loads; null uses the loader's default. */
    protected String getCacheFilePath() {
        return null;
    }

    @Override
    public Interceptor getAppInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The app interceptor sees the response after cache handling; a null from
                // appintercept keeps the original response.
                Response response = chain.proceed(chain.request());
                Response replaced = appintercept(response);
                return replaced != null ? replaced : response;
            }
        };
    }

    @Override
    public Interceptor getNetworkInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The network interceptor runs once per network hop, including redirects, and is
                // not called for a pure cache hit.
                Response response = chain.proceed(chain.request());
                Response replaced = netintercept(response);
                return replaced != null ? replaced : response;
            }
        };
    }

    /** Sees every network response of this parser's loads; a non-null result replaces it. */
    protected Response netintercept(Response response) {
        return null;
    }

    /** Sees the final response of this parser's loads; a non-null result replaces it. */
    protected Response appintercept(Response response) {
        return null;
    }

    @Override
    public void doParse(String url, Response resp, InputStream is, RequestBody body) {
        // goes through the HttpClient form, so subclasses overriding either form are called
        super.doParse(url, resp, is, body);
    }

    @Override
    public void doParse(String url, HttpResponse httpresp, InputStream is, String postData) {
        // With no HttpResponse (a body read from a local cache), status stays 0 and both headers
        // stay null.
        int status = 0;
        String contentType = null;
        String contentEncoding = null;
        if (httpresp != null) {
            if (httpresp.getStatusLine() != null) {
                status = httpresp.getStatusLine().getStatusCode();
            }
            Header h = httpresp.getFirstHeader("Content-Type");
            if (h != null) contentType = h.getValue();
            h = httpresp.getFirstHeader("Content-Encoding");
            if (h != null) contentEncoding = h.getValue();
        }
        // Set before parseJsonData runs, so a subclass can read the status while parsing.
        mRespCode = status;
        Response resp = getResponse();
        boolean fromCache;
        if (resp != null) {
            // Counts as cached only when OkHttp served it without the network. A 304 revalidation
            // carries both a network and a cache response, so it counts as a network load.
            fromCache = resp.networkResponse() == null && resp.cacheResponse() != null;
        } else {
            // a body without a response was read from a local cache
            fromCache = httpresp == null && is != null;
        }

        byte[] data = null;
        String reason = null;
        if (is != null) {
            try {
                InputStream in = is;
                // Case-insensitive substring match, so both "gzip" and "x-gzip" are unzipped.
                if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                    in = new GZIPInputStream(is);
                }
                try {
                    data = readAll(in);
                } finally {
                    // Only the GZIP wrapper made here is closed; the caller's stream is left for
                    // its owner to close.
                    if (in != is) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            AspLog.w(TAG, "close gzip stream fail," + e);
                        }
                    }
                }
            } catch (IOException e) {
                // A read error leaves data null even if some bytes had arrived, so the parser gets
                // no reader at all.
                reason = e.getMessage();
                AspLog.w(TAG, "read body fail,url=" + url + ",reason=" + e);
            }
        }
        // Fallback order is exception message, then getErrorString(), then a status text such as
        // "Http Status=404", or "InputStream is null" when the status is 0. An empty body reads as
        // a zero-length array, not null, so reason stays null and the reader gets empty input.
        if (data == null && TextUtils.isEmpty(reason)) {
            reason = getErrorString();
            if (TextUtils.isEmpty(reason)) {
                reason = status > 0 ? "Http Status=" + status : "InputStream is null";
            }
        }

        JsonReader jsonReader = null;
        JsonObjectReader reader = null;
        if (data != null) {
            try {
                // An unknown charset name throws UnsupportedEncodingException and the bytes are
                // decoded with the platform default instead.
                jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(data),
                        charsetOf(contentType)));
            } catch (UnsupportedEncodingException e) {
                jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(data)));
            }
            reader = new JsonObjectReader(jsonReader);
        }
        try {
            // Also called with a null reader, so each override must handle the failure case using
            // the reason string.
            parseJsonData(reader, resp, reason, fromCache);
        } catch (UniformErrorException e) {
            // The raw bytes are passed on so the error handler can read the body itself.
            onUniformError(url, e.getErrorResponse(), data);
        } catch (Exception e) {
            // Any other exception is only logged; the loader never sees it.
            AspLog.e(TAG, "parseJsonData fail,url=" + url, e);
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    AspLog.w(TAG, "close reader fail," + e);
                }
            }
        }
    }

    /**
     * Parser form of the okhttp loaders. The default calls parseJsonData(reader, reason,
     * fromCache).
     */
    protected boolean parseJsonData(JsonObjectReader reader, Response response, String reason,
            boolean fromCache) throws UniformErrorException {
        return parseJsonData(reader, reason, fromCache);
    }

    /** Parser form of the HttpClient loaders. */
    protected boolean parseJsonData(JsonObjectReader reader, String reason, boolean fromCache)
            throws UniformErrorException {
        AspLog.w(TAG, "parseJsonData not overridden by " + getClass().getName());
        // False here means neither parseJsonData form was overridden.
        return false;
    }

    private void onUniformError(final String url, final UniformErrorResponse error, byte[] data) {
        if (mBeCancel) {
            AspLog.i(TAG, "uniform error after cancel ignored,url=" + url);
            return;
        }
        // A fresh stream over the saved bytes starts at byte 0, independent of the reader that was
        // already closed in doParse.
        final InputStream body = data != null ? new ByteArrayInputStream(data) : null;
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            AspLog.w(TAG, "uniform error without main looper,url=" + url);
            return;
        }
        // The handler runs on the UI thread even though doParse may be on a worker thread.
        new Handler(mainLooper).post(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultUniformErrorHandler handler;
                    // Prefers the fragment while it is still attached, then the parser's context;
                    // with neither the error is logged and dropped.
                    if (mFragment != null && mFragment.getContext() != null) {
                        handler = new DefaultUniformErrorHandler(mFragment);
                    } else if (getContext() != null) {
                        handler = new DefaultUniformErrorHandler(getContext());
                    } else {
                        AspLog.w(TAG, "uniform error without context,url=" + url);
                        return;
                    }
                    handler.handle(url, error, body);
                } catch (Exception e) {
                    AspLog.e(TAG, "handle uniform error fail,url=" + url, e);
                }
            }
        });
    }

    /**
     * Returns the charset parameter of the Content-Type header, defaulting to UTF-8. Example:
     * "text/html; Charset=\"GBK\"" splits into "text/html" and "Charset=\"GBK\""; the second
     * starts with "charset=" once lowercased, substring(8) gives "\"GBK\"", and removing the
     * quotes yields GBK. A bare "charset=" is skipped, so UTF-8 is returned.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    String cs = p.substring(8).trim().replace("\"", "");
                    if (cs.length() > 0) {
                        return cs;
                    }
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Reads until EOF in 4096-byte chunks and keeps the whole body in memory, so the parser and
     * the error handler can both use the same bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
