/*
 * Converts a WBXML-encoded WML stream into plain-text WML. The whole conversion happens in the
 * constructor, and later reads are served from an in-memory buffer. The constructor pulls events
 * from a parser made by Wml.createParser and rebuilds start tags, end tags and text with tab
 * indentation. Attribute values are escaped by encodeAmpCode, and text is escaped by
 * TextUtils.htmlEncode. The source stream is fully consumed before the first read, and close()
 * closes both the buffer and the source.
 */
package org.kxml2.wap.wml;

import android.text.TextUtils;

import com.student.ischool.framework.util.AspLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Convert an wmlc XML input stream to an Wml (not compressed) XML input stream.
 * {@hide}
 */
public class WmlcInputStream extends InputStream {
    private static final String TAG = "WMLCInputStream";
    /**
     * Kept so that close() can close it; no read method touches it after construction.
     */
    private InputStream mSrcInputStream = null;
    /**
     * Holds the converted text, and every read override delegates to it.
     */
    private ByteArrayInputStream mByteArrayInputStream = null;

    public WmlcInputStream(InputStream is) throws XmlPullParserException, IOException {

        try {
            WbxmlParser parser = Wml.createParser();

            mSrcInputStream = is;

            parser.setInput(mSrcInputStream, null);
            // 解析WML文件内容
            int eventType = parser.getEventType();
            StringBuffer sb = new StringBuffer();
            StringBuffer linesb = new StringBuffer();
            // Tag depth, raised after each start tag and lowered before each end tag so the two
            // line up. For example, <wml><card> puts wml at 0 tabs and card at 1, and </card>
            // drops indent from 2 to 1, giving one tab.
            int indent = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag;

                switch (eventType) {
                // No newline follows '>', so the first child or text continues on the same line;
                // only end tags finish a line.
                case (XmlPullParser.START_TAG):
                    tag = parser.getName();
                    for (int i = 0; i < indent; i++) {
                        linesb.append("\t");
                    }
                    linesb.append("<" + tag);
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        // Only the value is escaped; the attribute name is written as the parser
                        // returned it.
                        value = encodeAmpCode(value);
                        linesb.append(" ")
                            .append(name)
                            .append('=')
                            .append('"')
                            .append(value)
                            .append('"');
                    }
                    linesb.append(">");
                    indent++;
                    break;
                case (XmlPullParser.END_TAG):
                    tag = parser.getName();
                    indent--;
                    for (int i = 0; i < indent; i++) {
                        linesb.append("\t");
                    }
                    linesb.append("</").append(tag).append(">\n");
                    break;
                case (XmlPullParser.TEXT):
                    // Text is escaped with TextUtils.htmlEncode; attribute values go through
                    // encodeAmpCode.
                    String text = parser.getText();
                    // Text content is escaped with TextUtils.htmlEncode rather than encodeAmpCode,
                    // so '&' in text is always escaped, even before an entity name.
                    linesb.append(TextUtils.htmlEncode(text));
                    break;
                default:
                    break;
                }
                linesb.toString();

                sb.append(linesb.toString());
                // Cleared after each event so the next event starts from an empty line buffer.
                linesb.setLength(0);
                eventType = parser.next();
            }

            AspLog.w(TAG, sb.toString());
            // getBytes() uses the platform default charset.
            mByteArrayInputStream = new ByteArrayInputStream(sb.toString().getBytes());
        } catch (XmlPullParserException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public int read() throws IOException {
        // Returns -1 once the converted text is used up.
        return mByteArrayInputStream.read();
    }

    @Override
    public void close() throws IOException {
        // The buffer is closed first, then the source stream.
        mByteArrayInputStream.close();
        mSrcInputStream.close();
        super.close();
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        return mByteArrayInputStream.read(b, off, len);
    }

    @Override
    public int read(byte b[]) throws IOException {
        return mByteArrayInputStream.read(b);
    }

    /**
     * Entity names that may follow '&', each including its trailing ';'.
     */
    private static final String[] TOKEN = {
        "amp;", "lt;", "gt;", "apos;", "quot;", "nbsp;",
    };

    /**
     * Escapes each '&' that does not start one of the listed entity names, e.g. "a&b&amp;c"
     * becomes "a&amp;b&amp;c". Null or empty input gives "".
     */
    public static String encodeAmpCode(String value) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(value)) {
            // A limit of -1 keeps trailing empty pieces, so "a&" splits into ["a", ""] and becomes
            // "a&amp;". Each piece after the first was preceded by an '&'.
            String[] ampvals = value.split("&", -1);
            boolean needdoamp = false;

            int k = 0;

            for (String ampval : ampvals) {
                // The first piece had no '&' before it, so nothing is added for it.
                if (k > 0) {
                    if (startWithToken(ampval)) {
                        sb.append("&");
                    } else {
                        sb.append("&amp;");
                        needdoamp = true;
                    }
                }
                if (null != ampval) {
                    sb.append(ampval);
                }
                k++;
            }

            // Logs the change only when at least one '&' was escaped.
            if (needdoamp) {
                AspLog.i(TAG, "encodeAmp src=" + value);
                AspLog.i(TAG, "encodeAmp dst=" + sb.toString());
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * Only the six names in TOKEN, with their ';', count as entities; numeric references like
     * "&#38;" are escaped too.
     */
    private static boolean startWithToken(String val) {
        if (null != val) {
            for (String key : TOKEN) {
                // The match is case-sensitive and needs the ';', so "amp;x" matches but "ampx" and
                // "AMP;" do not.
                if (val.startsWith(key)) {
                    return true;
                }
            }
        }

        return false;
    }

}
