/*
 * A draft list that sets its title to 发言 and selects draft types 1 to 4, the same set
 * MyDraftTabCreateFactory counts for its second tab.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;

import com.student.ischool.framework.datafactory.AsyncListDataLoader;

public class SpeakDraftDataFactory extends AbstractDraftDataFactory {

	public SpeakDraftDataFactory(Activity activity,
			AsyncListDataLoader.ListItemListener listener) {
		super(activity, listener);
		mTitle = "发言";
	}
	@Override
	protected int[] getDraftType() {
		return new int[] { 1, 2, 3, 4 };
	}
}
