/*
 * Apache client connection that uses MMResponseParser for responses and, when AspLog.isPrintLog is
 * set, logs each lifecycle step. opening stamps mEventTime, openCompleted logs the time taken to
 * connect and stamps again, and receiveResponseHeader logs the time since the previous stamp and
 * stamps once more. This gives a per-step timing chain for each connection. close and shutdown log
 * the remote endpoint before handing off to the superclass.
 */
package com.student.ischool.framework.apachefixed;

import com.student.ischool.framework.util.AspLog;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

public class MMClientConnection extends DefaultClientConnection {

    private final String TAG = "apachehttp";

    /**
     * Millisecond time of the last logged event, written only while logging is on; it stays 0
     * until opening stamps it, so a usedtime computed before any stamp is measured from zero.
     */
    private long mEventTime = 0L;

    @Override
    protected HttpMessageParser createResponseParser(SessionInputBuffer buffer,
            HttpResponseFactory responseFactory, HttpParams params) {
        // The second argument is passed as null; the buffer, response factory and params go
        // through unchanged.
        return new MMResponseParser(buffer, null, responseFactory, params);
    }

    @Override
    public void openCompleted(boolean secure, HttpParams params)
            throws IOException {
        // The superclass runs first so the connection is marked open before its remote address and
        // port are read for the log line.
        super.openCompleted(secure, params);
        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "conn=" + this + " openCompleted target="
                    + getRemoteAddress() + ":" + getRemotePort() + ",usedtime="
                    + (System.currentTimeMillis() - mEventTime) + "ms");
            // Restamps so the first receiveResponseHeader measures from the end of the connect,
            // not from opening.
            mEventTime = System.currentTimeMillis();
        }

    }

    @Override
    public void opening(Socket sock, HttpHost target) throws IOException {
        // The timestamp is taken after the superclass call, so the connect time reported later
        // starts here.
        super.opening(sock, target);
        if (AspLog.isPrintLog) {
            mEventTime = System.currentTimeMillis();
            AspLog.i(TAG, "conn=" + this + " opening target=" + target);
        }
    }

    @Override
    public void close() throws IOException {
        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "close=" + this + " target="
                    + getRemoteAddress() + ":" + getRemotePort());
        }
        super.close();
    }

    @Override
    public void shutdown() throws IOException {
        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "shutdown=" + this + " target="
                    + getRemoteAddress() + ":" + getRemotePort());
        }
        super.shutdown();
    }

    @Override
    public HttpResponse receiveResponseHeader() throws HttpException,
            IOException {
        // On a fresh connection usedtime covers the span since openCompleted; on a reused one it
        // covers the span since the previous response header. For example, a connect finishing at
        // 1000 ms and a header arriving at 1250 ms logs usedtime=250ms.
        HttpResponse response = super.receiveResponseHeader();
        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "conn=" + this + " receiveResponseHeader response="
                    + response + ",usedtime="
                    + (System.currentTimeMillis() - mEventTime) + "ms");
            mEventTime = System.currentTimeMillis();
        }
        return response;
    }

}
