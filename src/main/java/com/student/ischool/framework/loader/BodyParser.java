/*
 * Collects a finished load's response as text for an AsyncCallback. doParse is called with the
 * okhttp response. A missing response goes to onError with the error string recorded before the
 * call. Otherwise the stream is read to the end, decoded, and passed to onComplete with the status
 * code.
 */
package com.student.ischool.framework.loader;

import android.content.Context;

import com.student.ischool.framework.util.AspLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reads the whole body as text and reports it, with the status, to the callback; a failed load
 * is reported through onError.
 */
public class BodyParser extends HtmlParser {

    public interface AsyncCallback {
        void onComplete(HttpResponse response);

        void onError(Exception e);
    }

    private static final String TAG = "BodyParser";

    protected Context mContext;
    private final AsyncCallback mCallback;

    public BodyParser(Context context, AsyncCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void doParse(String url, Response resp, InputStream is, RequestBody body) {
        // A cancelled load, or one without a callback, reports nothing at all.
        if (mCallback == null || isCancelled()) {
            return;
        }
        if (resp == null) {
            String reason = getErrorString();
            mCallback.onError(new IOException(reason != null ? reason : "request failed: " + url));
            return;
        }
        String text = "";
        // A null stream still completes, with an empty body.
        if (is != null) {
            try {
                // UTF-8 unless the response's Content-Type names a charset.
                Charset charset = Charset.forName("UTF-8");
                MediaType type = resp.body() != null ? resp.body().contentType() : null;
                if (type != null && type.charset() != null) {
                    charset = type.charset();
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                text = new String(bos.toByteArray(), charset);
            } catch (IOException e) {
                AspLog.w(TAG, "read body fail,url=" + url + ",reason=" + e);
                mCallback.onError(e);
                return;
            }
        }
        // Read failures have already returned through onError, so each load reaches at most one
        // callback method.
        mCallback.onComplete(new HttpResponse(resp.code(), text));
    }
}
