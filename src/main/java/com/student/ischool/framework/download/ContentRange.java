/*
 * Parses the byte range and total length of an OkHttp Response into an inclusive start and end
 * plus the content length. parseFrom tries the Content-Range header first and falls back to
 * Content-Length, which yields the whole range 0 to length minus 1. Missing, empty or unparsable
 * headers give null instead of an exception.
 */
package com.student.ischool.framework.download;

import android.text.TextUtils;

import okhttp3.Response;

/**
 * 解析Response中的Content-Range或Content-Length
 */
public class ContentRange {
	long mRangeStart;
	long mRangeEnd;
	long mContentLength;

	public long getRangeStart() {
		return mRangeStart;
	}

	public long getRangeEnd() {
		return mRangeEnd;
	}

	public long getRangeLength() {
		// Ends are inclusive: start 0 and end 499 give 500 bytes.
		return mRangeEnd - mRangeStart + 1;
	}

	public long getContentLength() {
		return mContentLength;
	}

	public static ContentRange parseFrom(Response resp) {
		ContentRange contentRange = parseFromContentRange(resp);
		return contentRange == null ? parseFromContentLength(resp)
				: contentRange;
	}

	public static ContentRange parseFromContentLength(Response resp) {
		String contentLength = resp.header("Content-Length");
		if (contentLength == null) {
			return null;
		}
		return parseFromContentLength(contentLength);
	}

	public static ContentRange parseFromContentLength(String contentLength) {
		if (TextUtils.isEmpty(contentLength)) {
			return null;
		}
		ContentRange ret = null;
		boolean parseRight = true;
		try {
			ret = new ContentRange();
			// "1000" gives start 0, end 999, length 1000; a non-numeric value is caught and
			// returns null.
			ret.mContentLength = Long.parseLong(contentLength);
			ret.mRangeStart = 0;
			ret.mRangeEnd = ret.mContentLength - 1;
		} catch (Exception e) {
			parseRight = false;
		}
		return parseRight ? ret : null;

	}

	public static ContentRange parseFromContentRange(Response resp) {
		String contentRangStr = resp.header("Content-Range");
		if (contentRangStr == null) {
			return null;
		}
		return parseFromContentRange(contentRangStr);
	}

	public static ContentRange parseFromContentRange(String contentRangeStr) {
		if (TextUtils.isEmpty(contentRangeStr)) {
			return null;
		}
		ContentRange ret = null;
		boolean parseRight = true;
		int index;
		try {
			// For "bytes 200-999/1000": the last '/' gives length 1000, the last '-' splits "bytes
			// 200" into start 200 and end 999; without a '/' ret stays null and null is returned,
			// and a total of "*" fails parseLong and also returns null.
			index = contentRangeStr.lastIndexOf('/');
			if (index != -1) {
				final String lengthStr = contentRangeStr.substring(index + 1);
				ret = new ContentRange();
				ret.mContentLength = Long.parseLong(lengthStr);
				int index1 = contentRangeStr.lastIndexOf('-');
				if (index1 != -1) {
					String rangeStart = contentRangeStr.substring(0, index1);
					int bytes = rangeStart.indexOf("bytes");
					if (bytes != -1)
						rangeStart = rangeStart.substring("bytes".length());
					ret.mRangeStart = Long.parseLong(rangeStart.trim());
					String rangeEnd = contentRangeStr
							.substring(index1 + 1, index);
					if (!TextUtils.isEmpty(rangeEnd)) {
						ret.mRangeEnd = Long.parseLong(rangeEnd.trim());
					} else {
						ret.mRangeEnd = ret.mContentLength - 1;
					}
				} else {
					// With no '-' the whole content is taken, from 0 to length minus 1.
					ret.mRangeStart = 0;
					ret.mRangeEnd = ret.mContentLength - 1;
				}

			}
		} catch (Exception e) {
			parseRight = false;
		}
		return parseRight ? ret : null;
	}

	public String toString() {
		return "ContentRange bytes " + mRangeStart + "-" + mRangeEnd + "/"
				+ mContentLength;
	}
}
