/*
 * Item list that MMResponse.readFrom fills in stream order and that callers query by type. Every
 * query returns a new array, so changing that array leaves the list unchanged.
 */
package com.student.ischool.framework.servicemessage;

import java.util.ArrayList;

public class ResponseBody {
	private ArrayList<BodyItem> mItems;
	
	public ResponseBody() {
		mItems = new ArrayList<BodyItem>();
	}

	public BodyItem[] getItems() {
		BodyItem[] items = new BodyItem[mItems.size()];
		return mItems.toArray(items);
	}

	public BodyItem[] getItems(short itemType) {
		ArrayList<BodyItem> mitems = new ArrayList<BodyItem>();
		for(BodyItem item:mItems) {
			if(itemType == item.getItemType()){
				mitems.add(item);
			}
		}
		BodyItem[] items = new BodyItem[mitems.size()];		
		 return mitems.toArray(items);
	}
	
	/**
	 * Returns the earliest item of the given type in stream order, or null when none matches,
	 * whereas getItems with a type returns an empty array.
	 */
	public BodyItem getFirstItem(short itemtype) {
		for(BodyItem item:mItems) {
			if(itemtype ==  item.getItemType() ) {
				return item;
			}
		}
		return null;
	}
	public void clear() {
		mItems.clear();
	}
	
	public void addBodyItem(BodyItem item) {
		mItems.add(item);
	}
	
	public void removeBodyItem(BodyItem item) {
		mItems.remove(item);
	}

}
