/*
 * Ordered list of items that writeTo serializes as a 2-byte count followed by each item in
 * insertion order.
 */
package com.student.ischool.framework.servicemessage;

import com.student.ischool.framework.util.AspireUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class RequestBody {	
	private ArrayList<BodyItem> mItems;	
	
	public RequestBody() {
		mItems = new ArrayList<BodyItem>();
	}
	public void addBodyItem(BodyItem item) {
		mItems.add(item);
	}
	
	public void removeBodyItem(BodyItem item) {
		mItems.remove(item);
	}
	
	public BodyItem[] getItems() {
		BodyItem[] items = new BodyItem[mItems.size()];
		mItems.toArray(items);
		return items;
	}
	
	public int getItemCount() {
		return mItems.size();
	}
	
	public void writeTo(OutputStream os) throws IOException {		
		// The count is cast to short, so it matches the list only for up to 32767 items.
		short itemCount = (short)mItems.size();		
		os.write(AspireUtils.shortToBytes2(itemCount));	
		// Ids are reassigned on every write, overwriting any set earlier, so three items get 1000,
		// 1001 and 1002.
		short itemid = 1000;
		for(BodyItem item:mItems) {
			item.setId(itemid++);
			item.writeTo(os);				
		}			
	}
}
