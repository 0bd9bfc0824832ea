/*
 * Base for classes that build a collection of list items for either a host activity or a fragment.
 */
package com.student.ischool.framework.itemdata;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.Collection;

public abstract class AbstractListItemCreator {

	protected Activity mActivity;
	protected Fragment mFragment = null;

	/**
	 * The other host field stays null, so subclasses must use whichever one their constructor set.
	 */
	public AbstractListItemCreator(Activity activity) {
		this.mActivity = activity;
	}

	public AbstractListItemCreator(Fragment fragment) {
		this.mFragment = fragment;
	}

	abstract public Collection createListItems();

}
