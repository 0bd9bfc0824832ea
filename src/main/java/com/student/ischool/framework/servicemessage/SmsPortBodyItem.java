/*
 * Carries an SMS port as a string item: mPort caches the text, while StringBodyItem holds it as
 * UTF-8 bytes in mData.
 */
package com.student.ischool.framework.servicemessage;

import java.io.InputStream;

public class SmsPortBodyItem extends StringBodyItem 
{
	private String mPort;
	
	public SmsPortBodyItem()
	{
		super();
		mType = 5;
		mPort = "0";
	}
	
	public SmsPortBodyItem(String port)
	{
		this();
		// mPort takes the argument even when it is null, while setData ignores null and leaves
		// mData unchanged.
		mPort = port;
		setData(port);
	}
	
	public String getValue()
	{
		return mPort;
	}
	
	@Override
	public int readFrom(InputStream is) 
	{
		int rc = super.readFrom(is);
		
		String sv = getData();
		// getData is null only when mData is null, so after an empty read mPort keeps its prior
		// value, "0" by default.
		if(sv != null)
		{
			mPort = sv;
		}
		
		return rc;
	}
	
	public String toString()
	{
		String s = super.toString();
		String s1 = " port=" + mPort;
		return s+s1;
	}

}
