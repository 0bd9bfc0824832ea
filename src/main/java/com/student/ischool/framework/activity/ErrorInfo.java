/*
 * Carries one error, either as a numeric code with a reason text or as list-item data shown in its
 * place. HTTP statuses, negative network codes and business codes from 100 upward share the same
 * int space.
 */
package com.student.ischool.framework.activity;

import com.student.ischool.framework.datafactory.AbstractListItemData;

public class ErrorInfo
{
	public static final int ERR_HTTP_503 = 503;
	public static final int ERR_HTTP_404 = 404;
	
	//network layer error code
	public static final int ERR_NETWORK_POOR = -100;
	/**
	 * Network codes count down from ERR_NETWORK_POOR, so the timeout is -101 and stays apart from
	 * the positive HTTP and business codes.
	 */
	public static final int ERR_NETWORK_TIMEOUT = ERR_NETWORK_POOR-1;
	
	//business layer error code
	public static final int ERR_PPS_100 = 100;
	public static final int ERR_PPS_101 = ERR_PPS_100+1;
	public static final int ERR_PPS_102 = ERR_PPS_100+2;
	public static final int ERR_PPS_104 = ERR_PPS_100+4;
	public static final int ERR_PPS_105 = ERR_PPS_100+5;
	public static final int ERR_PPS_106 = ERR_PPS_100+6;
	public static final int ERR_PPS_107 = ERR_PPS_100+7;
	public static final int ERR_PPS_108 = ERR_PPS_100+8;
	public static final int ERR_PPS_109 = ERR_PPS_100+9;
	
	int mErrorCode;
	String mReason;
	AbstractListItemData mErrorViewData;
	/**
	 * An error built this way keeps code 0 and a null reason, while the code/reason constructor
	 * leaves getErrorListItemData returning null.
	 */
	public ErrorInfo(AbstractListItemData errdata)
	{
		mErrorViewData = errdata;
	}
	public ErrorInfo(int code, String reason)
	{
		setErrorCode(code);
		setReason(reason);
	}
	
	public void setErrorCode(int code)
	{
		mErrorCode = code;
	}
	
	public void setReason(String reason)
	{
		mReason = reason; 
	}
	
	public int getErrorCode()
	{
		return mErrorCode;
	}
	
	public String getReason()
	{
		return mReason;
	}
	
	public AbstractListItemData getErrorListItemData()
	{
		return mErrorViewData;
	}
}
