/*
 * Base item of a message body. writeTo emits the id, the type, a length and the payload. readFrom
 * reads only the length and the payload, because MMResponse has already read the id and type,
 * picked the class through the factory and called setId. Subclasses set mType in their
 * constructors and add typed views of mData.
 */
package com.student.ischool.framework.servicemessage;

import com.student.ischool.framework.util.AspireUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BodyItem {
	protected short mId; // 2
	protected short mType; // 2
	protected byte[] mData; // 4 + v-length
	
	public BodyItem() {
	}
	public BodyItem(short type) {
		mType = type;
	}
	
	public short getItemType() {
		return mType;
	}
	public void setId(short id) {
		mId = id;
	}
	public short getId() {
		return mId;
	}
	public void setByteData(byte[] data) {
		mData = data;
	}
	public byte[] getByteData() {
		return mData;
	}
	public void writeTo(OutputStream os) throws IOException {
		os.write(AspireUtils.shortToBytes2(mId));
		os.write(AspireUtils.shortToBytes2(mType));
		// Null data is written as length 0 with no payload bytes.
		int length = (mData == null) ? 0 : mData.length;		
		os.write(AspireUtils.intToBytes4(length));	
		if( length > 0 ) {
			os.write(mData);	
		}
	}
	
	/**
	 * Returns 4 plus the payload length on success, 4 alone for a negative length, and -1 on a
	 * short read or any exception. A negative length leaves mData untouched. For example, a length
	 * of 10 read in full returns 14.
	 */
	public int readFrom(InputStream is) {
		int rc = -1;
		byte[] lengthbytes = new byte[4];
		try  {
			int readbytes = 0;
			readbytes = AspireUtils.fillBytes(is, lengthbytes);
			if( readbytes == 4 ) {
				int length = AspireUtils.bytes4ToInt(lengthbytes, 0);
				if( length < 0 ) {
					rc = readbytes;
				}else {
					mData = readData(is, length);
					int readlen = mData.length;
					if(readlen == length){
						rc = lengthbytes.length + length;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	private static byte[] readData(InputStream is, int length) throws IOException {
		byte[] buf = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		// Reads in chunks of at most 8192 bytes and stops early at end of stream, so the result
		// can be shorter than length; readFrom checks for that.
		while( remaining > 0 ) {
			int n = is.read(buf, 0, Math.min(remaining, buf.length));
			if( n < 0 ) {
				break;
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("class="+getClass().getSimpleName());
		sb.append(" id="+mId);
		sb.append(" type="+mType);
		sb.append(" length="+( (mData==null) ? 0 : mData.length) );
		
		return sb.toString();
	}
}
