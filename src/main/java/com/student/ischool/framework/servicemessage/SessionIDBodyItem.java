/*
 * Keeps an int session id and its four-byte form in mData in step through setValue, and rebuilds
 * the int from mData after the base class reads the item from a stream.
 */
package com.student.ischool.framework.servicemessage;

import com.student.ischool.framework.util.AspireUtils;

import java.io.InputStream;

public class SessionIDBodyItem extends BodyItem 
{
	private int mSessionID;
	
	public SessionIDBodyItem()
	{
		mType = 1;
		setValue(-11); // unknow sessionid, set default value
	}
	
	public SessionIDBodyItem(int sessionid) 
	{
		// this() first sets the type and the -11 default, so the explicit id given here then
		// overwrites both the int and its bytes.
		this();
		setValue(sessionid);
	}
	
	public void setValue(int sessionid)
	{
		mSessionID = sessionid;
        mData = AspireUtils.intToBytes4(sessionid);
	}
	
	public int getValue()
	{
		return mSessionID;
	}
	
	@Override
	public int readFrom(InputStream is) 
	{
		int rc = super.readFrom(is);
        // The int is decoded only when the base read reports a positive result, so a failed or
        // empty read keeps the previous session id.
        if(rc > 0)
        {
          mSessionID = AspireUtils.bytes4ToInt(mData, 0);
        }		
		return rc;
	}
	
	public String toString()
	{
		String s = super.toString();
		String s1 = " sessionid=" + mSessionID;
		return s+s1;
	}	
}
