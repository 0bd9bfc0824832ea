/*
 * Turns an HTTP response's Content-Range header, or its Content-Length header if that fails, into
 * an inclusive byte range plus a total size. parseFrom tries the Content-Range path first and
 * falls back to Content-Length only when that returns null. Each path reads the first matching
 * header and passes its text to a string parser, which returns null for empty or unparsable
 * values. The fields are package-visible and are set only by these static parsers.
 */
package com.student.ischool.framework.loader;

import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 描述http的Content-Range
 */
public class ContentRange{
	
	long mRangeStart;
	long mRangeEnd;
	long mContentLength;
	
	/**
	 * 起始的字节位置(如果整个文件, 则返回0. 否则返回的是请求的值)
	 */
	public long getRangeStart() {
		return mRangeStart;
	}
	
	/**
	 * 结束的字节位置(如果是整个文件.则返回文件长度-1)
	 */
	public long getRangeEnd() {
		return mRangeEnd;
	}
	
	/**
	 * content-length长度, 可能是请求的长度, 但是一般是整个文件的长度
	 */
	public long getRangeLength() {
		// Both ends are inclusive, so "bytes 0-99/100" gives 99 - 0 + 1 = 100.
		return mRangeEnd - mRangeStart + 1;
	}
	
	/**
	 * content-length
	 */
	public long getContentLength() {
		return mContentLength;
	}
	
	/**
	 * 从httpresp解析content-range值
	 */
	public static ContentRange parseFrom(HttpResponse httpresp) {
		ContentRange cr = parseFromContentRange(httpresp);
		if (cr == null) {
			cr = parseFromContentLength(httpresp);
		}
		return cr;
	}
	
	/**
	 * 返回Content-Length: valuse的内容(因为该值是文件总大小.转化成对应的contentrange对象)
	 */
	public static ContentRange parseFromContentLength(HttpResponse httpresp) {
		ContentRange ret = null;
		Header contentLength = httpresp.getFirstHeader("Content-Length");
		if (contentLength != null) {
			ret = parseFromContentLength(contentLength.getValue());
		}
		return ret;
	}
	
	/**
	 * 解析content-length: value为contentRange
	 */
	public static ContentRange parseFromContentLength(String contentLength) {
		ContentRange ret = null;
		if (TextUtils.isEmpty(contentLength) == false) {
			boolean isOK = false;
			try {
				ret = new ContentRange();
				ret.mContentLength = Long.parseLong(contentLength);
				ret.mRangeStart = 0;
				// The whole body is assumed, so "100" yields the range 0-99, while "0" yields an
				// end of -1 and a range length of 0.
				ret.mRangeEnd = ret.mContentLength - 1;
				isOK = true;
			} catch (Exception e) {
				// nothing
			}
			
			// A failed parse, such as non-numeric text, drops the partly filled object, so callers
			// get null instead of zero fields.
			if (isOK == false) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * 从httpresp中获取contentrange的值. 并解析成ContentRange对象
	 */
	public static ContentRange parseFromContentRange(HttpResponse httpresp) {
		ContentRange ret = null;
		Header contentRange = httpresp.getFirstHeader("Content-Range");
		if (contentRange != null) {
			ret = parseFromContentRange(contentRange.getValue());
		}
		return ret;
	}
	
	/**
	 * 解析Content-Range header, 如
	 * Content-Range: bytes 0-65536/25000000
	 */
	public static ContentRange parseFromContentRange(String contentRange) {
		ContentRange ret = null;

		// The do-while(false) lets each failed check break straight to the single return with ret
		// still null.
		do {
			if (TextUtils.isEmpty(contentRange) == true) {
				break;
			}

			// 查找 /
			int slashPos = contentRange.lastIndexOf('/');
			if (slashPos == -1) {
				break;
			}
			
			boolean isOK = false;

			
			// File Size
			// 查找/后面的字符转化成为Content-Length
			String fileSize = contentRange.substring(slashPos + 1);
			try {
				ret = new ContentRange();
				ret.mContentLength = Long.parseLong(fileSize);

				// bytes-unit SP (int "-" int)
				// bytes-unit
				int dashPos = contentRange.lastIndexOf('-');
				// The last dash splits start from end, so for "bytes 0-99/100" range1 becomes
				// "bytes 0", which is stripped to "0" and range2 becomes "99".
				if (dashPos != -1) {
					// bytes-unit SP int

					// bytes-unit SP
					String range1 = contentRange.substring(0, dashPos);
					// 去掉bytes
					if (range1.indexOf("bytes") != -1) {
						range1 = range1.substring("bytes".length());	
					}
					// trim()
					range1 = range1.trim();

					ret.mRangeStart = Long.parseLong(range1);
					
					// SP int
					String range2 = contentRange.substring(dashPos + 1, slashPos);
					if (TextUtils.isEmpty(range2) == false) {
						// int
						// bytes 0-100/3333
						
						range2 = range2.trim();
						
						ret.mRangeEnd = Long.parseLong(range2);
					} else {
						// bytes 0-/100
						ret.mRangeEnd = ret.mContentLength - 1;
					}
				} else {
					// bytes-unit
					// bytes 100/1000

					// 此时设置默认值
					ret.mRangeStart = 0;
					ret.mRangeEnd = ret.mContentLength - 1;
				}
				
				isOK = true;
			} catch (Exception e) {
				// nothing
			}
			
			if (isOK == false) {
				ret = null;
			}
		} while (false);

		return ret;
	}

	/**
	 * 该断点续传文件的contentrange值
	 * 如果是整个文件 bytes 0-100/100
	 * 如果是部分文件 bytes 0-5/100
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		final String RANGE_STRING = "bytes";
		// Content-Range: bytes 0-65536/25000000
		sb.append("ContentRange ");
		// The "ContentRange " prefix means the output is a readable label, not a header value, for
		// example "ContentRange bytes 0-99/100".
		sb.append(RANGE_STRING).append(' ');
		sb.append(mRangeStart).append('-');
		sb.append(mRangeEnd).append('/');
		sb.append(mContentLength);
		return sb.toString();
	}
}
