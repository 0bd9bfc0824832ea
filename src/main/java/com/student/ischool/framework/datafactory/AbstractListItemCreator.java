/*
 * Base for builders of a list's items that keep the activity passed in for subclasses to use.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;

import java.util.Collection;

public abstract class AbstractListItemCreator {

	protected Activity mActivity;

	public AbstractListItemCreator(Activity activity) {
		mActivity = activity;
	}

	public abstract Collection createListItems();
}
