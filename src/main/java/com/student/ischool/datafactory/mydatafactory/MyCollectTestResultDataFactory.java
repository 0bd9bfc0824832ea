/*
 * Collection list whose rows are MyTestResultItemData; the base class builds one by reflection for
 * each Comment, passing activity, comment and image loader.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;

import com.student.ischool.dataitem.mydataitem.MyTestResultItemData;

import java.util.Collection;

public class MyCollectTestResultDataFactory extends AbstractMyDataFactory {

	public MyCollectTestResultDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}

	@Override
	protected String getItemName() {
		return MyTestResultItemData.class.getName();
	}
}
