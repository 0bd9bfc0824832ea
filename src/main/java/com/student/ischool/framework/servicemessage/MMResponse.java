/*
 * Parses a response stream into a ResponseHeader and a list of body items that callers query by
 * type. readFrom reads the header first, because its length field bounds how many body bytes the
 * item loop consumes. It clears earlier items, so reading again replaces them instead of
 * appending.
 */
package com.student.ischool.framework.servicemessage;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

import java.io.InputStream;

public class MMResponse {
	private static final String TAG = "MMResponse";
	private ResponseHeader mHeader;
	private ResponseBody mBody;
	public MMResponse() {
		mHeader = new ResponseHeader();
		mBody = new ResponseBody();
	}
	
	public ResponseHeader getHeader() {
		return mHeader;
	}
	
	public ResponseBody getBody() {		
		return mBody;		
	}
	
	public BodyItem[] getItems() {
		return (mBody==null) ? null : mBody.getItems();
	}
	
	public BodyItem[] getItems(short itemType) {
		return (mBody==null) ? null : mBody.getItems(itemType);
	}
	
	public BodyItem getFirstItem(short itemtype) {
		return (mBody==null) ? null : mBody.getFirstItem(itemtype);
	}
	
	public void readFrom(InputStream is) throws Exception {
		try {	 
			mBody.clear();			
			int rb = 0;//readbyte
			mHeader.readFrom(is);
			// The header's length includes the header itself, so a length of 38 leaves 20 body
			// bytes. Exactly 18 means no body and no item count.
			int length = mHeader.mLength - ResponseHeader.mHeadSize;
			if( length == 0) return;
			byte[] data = new byte[2];//item count, then id / type
			rb = AspireUtils.fillBytes(is, data);
			if( rb != data.length ) {
				AspLog.e(TAG,"header="+mHeader+" length="+length);
				throw new Exception("Read ItemNumber field fail,readsize="+rb);
			}
			length -= rb;
			short itemNum = AspireUtils.byte2ToShort(data,0);
			short id,type;
			BodyItem item;
			if(itemNum < 0) {
				throw new Exception("ItemNumber("+itemNum+") < 0");
			}
			// Stops when either the bytes or the announced item count run out. With 20 body bytes,
			// the count takes 2, the id and type take 4, and one item with a 10-byte payload takes
			// the last 14, ending at 0.
			while( length > 0 && itemNum > 0 ) {
				
				rb = AspireUtils.fillBytes(is, data);
				if(rb != data.length) {
					throw new Exception("Read ItemId field fail,readsize="+rb);
				}
				length -= rb;
				id = AspireUtils.byte2ToShort(data, 0);
				
				rb = AspireUtils.fillBytes(is, data);
				if(rb != data.length) {
					throw new Exception("Read ItemType field fail,readsize="+rb);
				}
				type = AspireUtils.byte2ToShort(data, 0);
				length -= rb;					
				
				item = BodyItemFactory.create(type);
				item.setId(id);
				rb = item.readFrom(is);
				itemNum--;
				// A failed item read ends parsing without an exception and keeps only the items
				// read before it.
				if( rb > 0 ) {
					mBody.addBodyItem(item);						
				}else {
					break;
				}
				length -= rb;
			}
			
			BodyItem[] bodys = mBody.getItems();	
			AspLog.i(TAG,mHeader.toString());
			AspLog.i(TAG,"Body total item="+bodys.length);
			for( BodyItem theitem:bodys ){
				AspLog.i(TAG,theitem.toString());
			}
		} catch( Exception e ) {
			throw e;
		}
	}
	
}
