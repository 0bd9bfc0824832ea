package com.student.ischool.framework.loader;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.student.ischool.framework.util.AspLog;

import okhttp3.Headers;
import okhttp3.Request;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Adds the headers (and cookies) of a request. UrlLoader calls makeHttpHead(Request.Builder,
 * boolean) and then makeHttpHead(ClearableCookieJar). The builder form hands the request to the
 * HttpClient form makeHttpHead(HttpRequestBase, boolean) and copies the headers it leaves back
 * into the builder, so subclasses written for either form take part.
 */
public abstract class IMakeHttpHead {

    public IMakeHttpHead() {
    }

    public void makeHttpHead(Request.Builder builder, boolean flag) {
        Request request = null;
        try {
            request = builder.build();
        } catch (IllegalStateException e) {
            // no url yet: only the headers added below are kept
        }
        final String method = request != null ? request.method() : "GET";
        HttpRequestBase hr = new HttpRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        if (request != null) {
            hr.setURI(request.url().uri());
            Headers headers = request.headers();
            for (int i = 0; i < headers.size(); i++) {
                hr.addHeader(headers.name(i), headers.value(i));
            }
        }
        makeHttpHead(hr, flag);
        Headers.Builder hb = new Headers.Builder();
        for (Header h : hr.getAllHeaders()) {
            try {
                hb.add(h.getName(), h.getValue());
            } catch (IllegalArgumentException e) {
                AspLog.w("IMakeHttpHead", "header dropped: " + e.getMessage());
            }
        }
        builder.headers(hb.build());
    }

    /** HttpClient form; adds nothing here. */
    public void makeHttpHead(HttpRequestBase hr, boolean flag) {
    }

    /** Puts the cookies this header maker stands for into the jar; none here. */
    public void makeHttpHead(ClearableCookieJar cookieJar) {
    }
}
