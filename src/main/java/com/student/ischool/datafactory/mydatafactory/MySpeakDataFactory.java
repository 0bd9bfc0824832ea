/*
 * Supplies MySpeakItemData's class name to AbstractMyDataFactory through getItemName; all other
 * behaviour comes from the base factory.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;

import com.student.ischool.dataitem.mydataitem.MySpeakItemData;

import java.util.Collection;

public class MySpeakDataFactory extends AbstractMyDataFactory {

	public MySpeakDataFactory(Activity activity,
			Collection list) {
		super(activity, list);
	}
	@Override
	protected String getItemName() {
		return MySpeakItemData.class.getName();
	}
}
