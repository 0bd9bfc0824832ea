package com.student.ischool.framework.loader;

import com.student.ischool.framework.util.AspLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHttpResponse;

/**
 * Base of every response parser run by UrlLoader. UrlLoader calls, in order: onPrepare(),
 * beforeExecute(url, request), then either setError(...) + afterExecute(url, null) +
 * doParse(url, null, null, body) on a failed call, or afterExecute(url, response) +
 * doParse(url, response, bodyStream, body) once the body has been read.
 * <p>
 * Parsers written against HttpClient override doParse(String, HttpResponse, InputStream, String)
 * instead; the default okhttp doParse hands the response to that method with the status line and
 * headers copied into an HttpResponse and the form body as text.
 */
public abstract class HtmlParser {

    private static final String TAG = "HtmlParser";

    private volatile boolean mCancelled = false;
    private int mErrorCode = 0;
    private String mErrorString;
    private String mErrorDetail;
    private Request mRequest;
    private Response mResponse;

    public HtmlParser() {
    }

    /** Called by UrlLoader before the request is built; clears the state of an earlier load. */
    public void onPrepare() {
        mCancelled = false;
        mErrorCode = 0;
        mErrorString = null;
        mErrorDetail = null;
        mRequest = null;
        mResponse = null;
    }

    public void beforeExecute(String url, Request request) {
        mRequest = request;
    }

    /** response is null when the call failed; the error was set just before. */
    public void afterExecute(String url, Response response) {
        mResponse = response;
    }

    public void setError(int code, String reason, String detail) {
        mErrorCode = code;
        mErrorString = reason;
        mErrorDetail = detail;
        if (code != 0) {
            AspLog.w(TAG, "load error code=" + code + ",reason=" + reason + ",detail=" + detail);
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** Directory for the HTTP cache of this load; null uses the loader's default. */
    public String getCachePath() {
        return null;
    }

    /** Application interceptor added to the client for this load; null adds none. */
    public Interceptor getAppInterceptor() {
        return null;
    }

    /** Network interceptor added to the client for this load; null adds none. */
    public Interceptor getNetworkInterceptor() {
        return null;
    }

    public Request getRequest() {
        return mRequest;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * The request of the current load as an HttpClient request (method, URI and headers), for
     * parsers that inspect it; null before the request is built.
     */
    public HttpRequestBase getHttpRequest() {
        final Request request = mRequest;
        if (request == null) {
            return null;
        }
        HttpRequestBase hr = new HttpRequestBase() {
            @Override
            public String getMethod() {
                return request.method();
            }
        };
        hr.setURI(request.url().uri());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            hr.addHeader(headers.name(i), headers.value(i));
        }
        return hr;
    }

    public void doParse(String url, Response resp, InputStream is, RequestBody body) {
        HttpResponse httpresp = null;
        if (resp != null) {
            httpresp = toHttpResponse(resp);
        }
        doParse(url, httpresp, is, bodyToString(body));
    }

    /**
     * HttpClient form of doParse. Here httpresp is null when the load failed; is then is null too.
     */
    public void doParse(String url, HttpResponse httpresp, InputStream is, String postData) {
        AspLog.d(TAG, "doParse url=" + url + " status="
                + (httpresp != null ? httpresp.getStatusLine() : null));
    }

    static HttpResponse toHttpResponse(Response resp) {
        HttpVersion version = HttpVersion.HTTP_1_1;
        if (resp.protocol() == okhttp3.Protocol.HTTP_1_0) {
            version = HttpVersion.HTTP_1_0;
        }
        BasicHttpResponse httpresp = new BasicHttpResponse(version, resp.code(), resp.message());
        Headers headers = resp.headers();
        for (int i = 0; i < headers.size(); i++) {
            httpresp.addHeader(headers.name(i), headers.value(i));
        }
        return httpresp;
    }

    /** Form bodies as text; multipart and large bodies (uploads) give null. */
    static String bodyToString(RequestBody body) {
        if (body == null || body instanceof MultipartBody) {
            return null;
        }
        try {
            if (body.contentLength() < 0 || body.contentLength() > 64 * 1024) {
                return null;
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }
}
