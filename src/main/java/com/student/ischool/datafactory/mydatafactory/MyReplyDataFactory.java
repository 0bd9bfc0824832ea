/*
 * Supplies MyReplyItemData's class name to AbstractMyDataFactory through getItemName; all other
 * behaviour comes from the base factory.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;

import com.student.ischool.dataitem.mydataitem.MyReplyItemData;

import java.util.Collection;

public class MyReplyDataFactory extends AbstractMyDataFactory {

	public MyReplyDataFactory(Activity activity,
			Collection list) {
		super(activity, list);
	}
	@Override
	protected String getItemName() {
		return MyReplyItemData.class.getName();
	}
}
