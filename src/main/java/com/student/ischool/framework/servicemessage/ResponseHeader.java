/*
 * Fixed 18-byte response header that MMResponse reads before the body. mLength counts these 18
 * bytes too, which is why MMResponse subtracts mHeadSize from it.
 */
package com.student.ischool.framework.servicemessage;

import com.student.ischool.framework.util.AspireUtils;

import java.io.IOException;
import java.io.InputStream;

public class ResponseHeader {
	public static final int mHeadSize = 18;
	public int mProtocolVersion;
	public int mLength;
	public int mMessageType;
	public int mTransactionID;
	public short mReturnCode;
	
	public void readFrom(InputStream is) throws IOException {
		byte[] data = new byte[mHeadSize];
		int length = AspireUtils.fillBytes(is, data);
		// A short read throws, so no field is left half-parsed.
		if( length != data.length ) {
			throw new IOException("parse Header fail!size="+length);
		} 
		int offset = 0;
		// Four 4-byte fields sit at offsets 0, 4, 8 and 12, then the 2-byte return code at 16,
		// filling the 18 bytes exactly.
		mProtocolVersion = AspireUtils.bytes4ToInt(data,offset);offset += 4;
		mLength = AspireUtils.bytes4ToInt(data,offset);offset += 4;
		mMessageType = AspireUtils.bytes4ToInt(data,offset);offset += 4;
		mTransactionID = AspireUtils.bytes4ToInt(data,offset);offset += 4;
		mReturnCode = AspireUtils.byte2ToShort(data,offset);		
	}
	
	public String toString() {
		String str;
		str = "class="+getClass().getSimpleName();
		str += (" protocol=" + Integer.toHexString(mProtocolVersion));		
		str += (" length=" + mLength);
		str += (" messagetype=" + Integer.toHexString(mMessageType));
		str += (" transactionid=" + mTransactionID);
		str += (" returncode=" + mReturnCode);
		return str;
	}
}
