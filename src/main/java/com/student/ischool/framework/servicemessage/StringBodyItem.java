/*
 * Stores a string item as UTF-8 bytes in the inherited mData and turns those bytes back into a
 * String on request.
 */
package com.student.ischool.framework.servicemessage;

import java.io.UnsupportedEncodingException;

public class StringBodyItem extends BodyItem 
{
	public StringBodyItem()
	{
		super();
	}
	
	public StringBodyItem(String val) 
	{
		this();
		setData(val);
	}
	
	public void setData(String val)
	{
		// A null value leaves any existing mData as it was instead of clearing it.
		if(val == null)
		{
			return;
		}
		
		try
		{
		  mData = val.getBytes("UTF-8"); 
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getData()
	{
		// Each call builds a new String from mData, and returns null when no bytes are set.
		return mData==null?null:(new String(mData));
	}
}
