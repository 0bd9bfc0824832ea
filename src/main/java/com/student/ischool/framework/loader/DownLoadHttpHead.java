/*
 * Adds a Range request header to the base headers, asking for a window of bytes that starts at the
 * given offset.
 */
package com.student.ischool.framework.loader;

import android.content.Context;

import com.student.ischool.data.TokenInfo;

import org.apache.http.client.methods.HttpRequestBase;

public class DownLoadHttpHead extends MakeHttpHead {

	private long startOffset;
	
	private final long MAX_PARTIAL_LENGTH = 1024 * 1024;
	
	public DownLoadHttpHead(Context context, TokenInfo tokenInfo,
			long startOffset) {
		super(context, tokenInfo);
		this.startOffset = startOffset;
	}

	@Override
	public void makeHttpHead(HttpRequestBase hr,boolean isgzip) {
		super.makeHttpHead(hr, isgzip);
		// Range ends are inclusive, so offset 0 requests bytes 0-1048576, which is 1048577 bytes.
		hr.addHeader("Range", "bytes=" + startOffset + "-" + (startOffset + MAX_PARTIAL_LENGTH));
	}

}
