/*
 * Describes an error either by a numeric code with reason text or by a list item for showing the
 * error. Constants name 1xx codes and HTTP 404 and 503.
 */
package com.student.ischool.framework.model;

import com.student.ischool.framework.itemdata.AbstractListItemData;

public class ErrorInfo {

	public static final int ERR_PPS_101 = 101;
	public static final int ERR_PPS_100 = 100;
	public static final int ERR_PPS_102 = 102;
	public static final int ERR_PPS_105 = 105;
	public static final int ERR_PPS_106 = 106;
	public static final int ERR_PPS_107 = 107;
	public static final int ERR_PPS_104 = 104;
	public static final int ERR_PPS_108 = 108;
	public static final int ERR_PPS_109 = 109;


	public static final int ERR_HTTP_404=404;
	public static final int ERR_HTTP_503=503;


	int mErrorCode;
	String mReason;
	AbstractListItemData mErrorViewData;
	/**
	 * The two constructors fill separate fields. One built from an item has code 0 and a null
	 * reason. One built from a code returns null from getErrorListItemData.
	 */
	public ErrorInfo(AbstractListItemData item){
		mErrorViewData = item;
		
	}
	public ErrorInfo(int errorcode,String desc){
		setErrorCode(errorcode);
		setReason(desc);
	}
	public void setErrorCode(int errorcode) {
		this.mErrorCode = errorcode;
	}
	public void setReason(String msg) {

		this.mReason = msg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getReason() {
		return mReason;
	}
	
	public AbstractListItemData getErrorListItemData(){
		return mErrorViewData;
	}
	
	
}
