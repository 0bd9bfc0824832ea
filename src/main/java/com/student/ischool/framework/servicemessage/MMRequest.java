/*
 * Pairs a RequestHeader with an optional RequestBody and serializes them into an HTTP byte entity.
 * The header fields come first, then the body's item count and items, with a length field covering
 * both. Items are logged after serialization, so the logged ids are the ones RequestBody.writeTo
 * assigned.
 */
package com.student.ischool.framework.servicemessage;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;

public class MMRequest {
	private static final String TAG = "MMRequest";	
	private RequestHeader mHeader;
	private RequestBody mBody;
	
	public MMRequest() {
		
	}
	
	public MMRequest(RequestHeader header,RequestBody body) {
		mHeader = header;
		mBody = body;
	}
	
	public void setHeader(RequestHeader header) {
		mHeader = header;
	}
	
	public void setBody(RequestBody body) {
		mBody = body;
	}
	
	public ByteArrayEntity toEntity() throws IOException {		
		ByteArrayOutputStream bodyos = null,os = null;
		
		// A missing header fails before any byte is built.
		if(mHeader == null) {
			throw new NullPointerException("Header is null!");
		}
		
		// A body with no items is skipped entirely; not even its count is written.
		if(mBody != null && mBody.getItemCount() > 0) {
			bodyos = new ByteArrayOutputStream();
			
			mBody.writeTo(bodyos);			
		}
		
		// Starts from 20 and adds the body size, so a 13-byte body gives a length field of 33.
		int length = 18+2;
		os = new ByteArrayOutputStream();
		try {
			if(bodyos!=null) {
				length += bodyos.size();
			}
			os.write(AspireUtils.intToBytes4(mHeader.mProtocolVersion));
			os.write(AspireUtils.intToBytes4(length));
			os.write(AspireUtils.intToBytes4(mHeader.mMessageType));
			os.write(AspireUtils.intToBytes4(mHeader.mTransactionID));
			os.write(AspireUtils.intToBytes4(mHeader.mSessionID));			
			if( bodyos != null ) {
				bodyos.writeTo(os);
				bodyos.close();
			};
		} catch (IOException e) {		
			e.printStackTrace();
			throw e;
		}
		
		byte[] data = os.toByteArray();
		os.close();
		
		AspLog.i(TAG,mHeader.toString());
		
		if( mBody != null ) {
			BodyItem[] bodys = mBody.getItems();
			AspLog.i(TAG,"Body total item="+bodys.length);
			for( BodyItem item:bodys ){
				AspLog.i(TAG,item.toString());
			}
		}
				
		return new ByteArrayEntity(data);
	}
	
}
