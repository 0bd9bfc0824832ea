package com.student.ischool.framework.apachefixed;

import com.student.ischool.framework.util.AspLog;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponseFactory;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.LineParser;
import org.apache.http.params.HttpParams;

/**
 * Response parser of MMClientConnection. Like the default parser it skips garbage lines before
 * the status line; a status line that still cannot be parsed is logged before the error is
 * passed on.
 */
@SuppressWarnings("deprecation")
public class MMResponseParser extends DefaultResponseParser {

    private static final String TAG = "apachehttp";

    public MMResponseParser(SessionInputBuffer buffer, LineParser parser,
            HttpResponseFactory responseFactory, HttpParams params) {
        super(buffer, parser, responseFactory, params);
    }

    @Override
    protected HttpMessage parseHead(SessionInputBuffer sessionBuffer) throws IOException, HttpException {
        try {
            return super.parseHead(sessionBuffer);
        } catch (NoHttpResponseException e) {
            AspLog.w(TAG, "no response from server," + e.getMessage());
            throw e;
        } catch (ProtocolException e) {
            AspLog.w(TAG, "bad response head," + e.getMessage());
            throw e;
        }
    }
}
