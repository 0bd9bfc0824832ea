/*
 * Holds the four fields that MMRequest.toEntity writes ahead of the body, in the order protocol,
 * message type, transaction id and session id. toEntity reads the public fields directly.
 */
package com.student.ischool.framework.servicemessage;

public class RequestHeader {
	public static final int PROTOCALVERSION = 0xFEFDFCFB;
	public int mProtocolVersion;
	public int mMessageType;
	public int mTransactionID;
	public int mSessionID;
	
	/**
	 * Fills the protocol field with the fixed PROTOCALVERSION constant.
	 */
	public RequestHeader(int messagetype,int transactionid,int sessionid) {
		this(PROTOCALVERSION,messagetype,transactionid,sessionid);	
	}
	
	public RequestHeader(int protocol,int messagetype,int transactionid,int sessionid) {
		mProtocolVersion = protocol;
		
		mMessageType = messagetype;		
		mTransactionID = transactionid;		
		mSessionID = sessionid;		
	}
	
	public String toString() {
		String str;		
		str = getClass().getSimpleName();
		// All four fields print in hexadecimal.
		str += (" protocol=" + Integer.toHexString(mProtocolVersion));		
		str += (" messagetype=" + Integer.toHexString(mMessageType));
		str += (" transactionid=" + Integer.toHexString(mTransactionID));
		str += (" sessionid=" + Integer.toHexString(mSessionID));
		return str;
	}
}
