/*
 * Collection list whose rows are MyCollectionItemData; the base class builds one by reflection for
 * each Comment, passing activity, comment and image loader.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;

import com.student.ischool.dataitem.mydataitem.MyCollectionItemData;

import java.util.Collection;

public class MyCollectSpeakDataFactory extends AbstractMyDataFactory {

	public MyCollectSpeakDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}

	@Override
	protected String getItemName() {
		return MyCollectionItemData.class.getName();
	}
}
