/*
 * Adds to the base request headers a Range header asking for data from startOffset onward, in
 * spans of about one MiB.
 */
package com.student.ischool.framework.download;

import android.content.Context;

import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.model.login.TokenInfo;

import okhttp3.Request;

public class DownLoadHttpHead extends MakeHttpHead {
	private long startOffset;
	private final long MAX_PARTIAL_LENGTH = 1024L*1024L;//1M
	
	public DownLoadHttpHead(Context context, TokenInfo tokenInfo, long startOffset) {
		super(context, tokenInfo);
		this.startOffset = startOffset;
	}

	@Override
	public void makeHttpHead(Request.Builder builder, boolean isNeedChangesTimeStamp) {	
		super.makeHttpHead(builder, isNeedChangesTimeStamp);
		// Removing first leaves exactly one Range header even if one was already on the builder.
		builder.removeHeader("Range");
		// With startOffset 0 this sends "bytes=0-1048576"; HTTP range ends are inclusive, so the
		// span is MAX_PARTIAL_LENGTH plus one bytes.
		builder.addHeader("Range", "bytes=" + startOffset+"-"+(startOffset+MAX_PARTIAL_LENGTH));
	}

}
