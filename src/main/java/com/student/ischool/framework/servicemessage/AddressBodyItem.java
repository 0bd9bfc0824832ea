/*
 * Body item of the Address type that keeps its string payload, read through StringBodyItem, in
 * mAddress for getValue.
 */
package com.student.ischool.framework.servicemessage;

import java.io.InputStream;

public class AddressBodyItem extends StringBodyItem {
	private String mAddress = null;
	public AddressBodyItem()  {
		mType = ItemType.Address;
	}
	public AddressBodyItem(String address) {
		this();
		setData(address);		
		mAddress = address;
	}
	
	public String getValue() {
		return mAddress;
	}
	
	@Override
	public int readFrom(InputStream is) {
	   int rc = super.readFrom(is);
	   
	   // Copied after every read, even a failed one, so getValue always follows the payload read
	   // last.
	   mAddress = getData();
	   
	   return rc;
	}
	
	@Override
	public String toString() {
		String base = super.toString();
		base += (" address=" + mAddress);
		return base;
	}	
}
