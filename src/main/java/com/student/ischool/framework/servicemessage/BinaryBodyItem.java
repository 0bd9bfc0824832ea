/*
 * Body item of the BinaryData type that keeps its raw bytes unchanged and adds a readable dump of
 * them to toString.
 */
package com.student.ischool.framework.servicemessage;

public class BinaryBodyItem extends BodyItem {
	
	public BinaryBodyItem() {
		mType = ItemType.BinaryData;		
	}
		
	public BinaryBodyItem(byte[] data) {
		mType = ItemType.BinaryData;
		setByteData(data);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" binary={");
		byte[] data = getByteData();
		if(data != null) {
			int N= data.length;
		    // Each byte prints as a signed decimal, separated by spaces, so bytes 0x01 and 0xFE
		    // give "binary={1 -2}".
		    for( int k=0; k<N;k++) {
		    	if(k>0) {
		    		sb.append(" ");
		    	}
		    	sb.append(Byte.toString(data[k]));	    	
		    }		    
		}
		sb.append("}");
		return sb.toString();
	}	
}
