/*
 * Turns an HTTP response, or a bare stream when no response is given, into an XMLBodyItem and
 * hands it to a subclass through parseXMLData. Failed responses record the status code in
 * mRespCode and call setError, using a Pps-Code header value as the code on 403. Successful
 * responses are unwrapped from gzip or WMLC when the headers say so and read as UTF-8 text. If the
 * subclass accepts the data and the response carries a positive cache time, the body is stored
 * through CachedUrlManager. onPrepare and cancel reset mRespCode and set or clear mBeCancel.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.student.ischool.framework.servicemessage.XMLBodyItem;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.StorageSelector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

public abstract class XMLBaseParser extends HtmlParser {

    private final String TAG = "XMLBaseParser";
    private Context mContext = null;
    /**
     * Protected so subclasses can check it; onPrepare clears it and cancel sets it, and nothing
     * shown here reads it.
     */
    protected boolean mBeCancel = false;
    private static final String PPS_CODE_KEY = "Pps-Code";

    // 最近一次Response的http状态码
    protected int mRespCode = 0;

    /**
     * The context may be null; doParse then still parses but never writes the cache.
     */
    public XMLBaseParser(Context context) {
        this.mContext = context;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Zero means no failing status was seen; a successful response also leaves it at 0,
        // because mRespCode is only assigned on the failure path.
        this.mRespCode = 0;
        this.mBeCancel = false;
    }

    @Override
    public void cancel() {
        super.cancel();
        this.mRespCode = 0;
        this.mBeCancel = true;
    }

    /**
     * Called once per doParse, either with parsed data and a null errorString, or with null data
     * and a reason that may itself be null; returning true allows the body to be cached.
     */
    protected abstract boolean parseXMLData(XMLBodyItem xmlData,
            String errorString, boolean bfromCache);

    @Override
    public void doParse(String sUrl, HttpResponse httpResp, InputStream is,
            String postData) {

        XMLBodyItem xmlData = null;
        String errStr = null;
        boolean bfromCache = false;
        long cacheTime = 0;
        // A null response is the path that sets bfromCache, handled in the else branch further
        // down.
        if (httpResp != null) {
            StatusLine statusLine = httpResp.getStatusLine();
            // A 200 status with a null stream still takes this failure path, and setError is then
            // called with code 200.
            if ((is == null) || (statusLine == null)
                    || statusLine.getStatusCode() != 200) {
                if (statusLine != null) {
                    // PPS_Code 的错误校验
                    this.mRespCode = statusLine.getStatusCode();
                    // On 403 the last Pps-Code header, when present and non-empty, replaces the
                    // HTTP status as the error code; the first header's value and every header are
                    // only logged.
                    if (this.mRespCode == 403) {
                        Header ppscodeHeader1 = httpResp
                                .getFirstHeader(PPS_CODE_KEY);
                        Header ppscodeHeader2 = httpResp
                                .getLastHeader(PPS_CODE_KEY);
                        String ppscode1 = ppscodeHeader1 != null ? ppscodeHeader1
                                .getValue() : null;
                        String ppscode2 = ppscodeHeader2 != null ? ppscodeHeader2
                                .getValue() : null;
                        AspLog.d(TAG, "ppscode1 = " + ppscode1 + ", ppscode2 = "
                                + ppscode2);
                        Header[] headers = httpResp.getAllHeaders();
                        if (headers != null) {
                            for (Header h : headers) {
                                AspLog.d(TAG, h.getName() + " = " + h.getValue());
                            }
                        }
                        if (!TextUtils.isEmpty(ppscode2)) {
                            setError(Integer.parseInt(ppscode2),
                                    statusLine.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
                        } else {
                            setError(statusLine.getStatusCode(),
                                    statusLine.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
                        }
                    } else {
                        setError(statusLine.getStatusCode(),
                                statusLine.getReasonPhrase(), Log.getStackTraceString(new Exception("xml")));
                    }
                }

                if (is == null) {
                    errStr = getErrorString();
                    // A null error string stays null; only an empty one is replaced with the fixed
                    // message.
                    if ((errStr != null) && (errStr.length() == 0)) {
                        errStr = "InputStream is null";
                    }
                } else if (statusLine == null) {
                    errStr = "Http StatusLine is null";
                } else {
                    errStr = "Http Status=" + statusLine.getReasonPhrase();
                }
                AspLog.w(TAG, "doParse fail,url=" + sUrl + ",reason="
                        + errStr);
            } else {
                // Read before the body; a value of 0 or less later disables the cache write.
                cacheTime = AspireUtils.getCacheTime(httpResp);

                // 检查内容是否为Gzip格式内容
                AspLog.h(TAG, "RespHeader", httpResp.getAllHeaders());
                Header header = httpResp.getFirstHeader("Content-Encoding");
                String contentEncoding = header != null ? header.getValue() : "";
                header = httpResp.getFirstHeader("Content-Type");
                String contentType = header != null ? header.getValue() : "";
                boolean bGzip = false;
                // Substring matches, so a value such as "x-gzip" also counts; gzip is checked
                // first, so a response marked as both is only gunzipped.
                if (contentEncoding.lastIndexOf("gzip") > -1) {
                    bGzip = true;
                }

                boolean bWmlc = false;
                if (contentType.lastIndexOf("application/vnd.wap.wmlc")
                        > -1) {
                    bWmlc = true;
                }

                GZIPInputStream gis = null;
                WmlcInputStream wmlis = null;
                if (bGzip) {
                    try {
                        // Constructing a GZIPInputStream reads the gzip header at once, so a bad
                        // header fails here and sets errStr.
                        gis = new GZIPInputStream(is);
                        is = gis;
                    } catch (IOException e) {
                        e.printStackTrace();
                        errStr = e.getMessage();
                    }
                } else if (bWmlc) {
                    try {
                        wmlis = new WmlcInputStream(is);
                        is = wmlis;
                    } catch (Exception e) {
                        e.printStackTrace();
                        errStr = e.getMessage();
                    }
                }
                // Any wrapping failure leaves errStr set, so the body is not read and xmlData
                // stays null.
                if (errStr == null) {
                    try {
                        // Reads the whole, possibly decompressed, stream into one string as UTF-8,
                        // whatever charset Content-Type names.
                        String sData = AspireUtils.getInputStreamText(is,
                                "UTF-8");
                        if (sData != null) {
                            xmlData = new XMLBodyItem(sData);
                        } else {
                            errStr = "Read from InputStream fail(no data)";
                        }
                    } finally {
                        try {
                            // Only wrappers created here are closed; closing the GZIPInputStream
                            // also closes the stream it wraps, while an unwrapped stream is left
                            // to the caller.
                            if (gis != null) {
                                gis.close();
                            }
                            if (wmlis != null) {
                                wmlis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            if (is == null) {
                errStr = getErrorString();
                if ((errStr != null) && (errStr.length() == 0)) {
                    errStr = "InputStream is null";
                }
            } else {
                // Bodies from this path are flagged with bfromCache, and cacheTime stays 0, so
                // they are never written back to the cache.
                String sData = AspireUtils.getInputStreamText(is, "UTF-8");
                xmlData = new XMLBodyItem(sData);
                bfromCache = true;
            }
        }

        if (xmlData == null) {
            AspLog.w(TAG, "doParse fail, url=" +sUrl + ",xmldata==null, reason="
                    + errStr);
        }
        boolean rev = false;
        try {
            // Runs even when xmlData is null, so the subclass hears of every failure through
            // errStr.
            rev = parseXMLData(xmlData, errStr, bfromCache);
            if (rev && (cacheTime > 0) && (xmlData != null) && (this.mContext != null)) {
                CachedUrlManager cm = CachedUrlManager
                        .getDefault(this.mContext);
                cm.updateCache(sUrl, cacheTime, xmlData.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cache directory with a trailing separator, ready for a file name to be appended.
     */
    protected String getCacheFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageSelector.getInstance().getCacheDirectory());
        sb.append(File.separator);
        return sb.toString();
    }

}
