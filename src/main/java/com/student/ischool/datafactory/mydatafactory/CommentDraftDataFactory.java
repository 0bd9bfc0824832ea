/*
 * Draft list for comments: it labels its tab "点评" and asks the draft base class for drafts of type
 * 0 only.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;

import com.student.ischool.framework.datafactory.AsyncListDataLoader;

public class CommentDraftDataFactory extends AbstractDraftDataFactory {

	public CommentDraftDataFactory(Activity activity, AsyncListDataLoader.ListItemListener listener) {
		super(activity, listener);
		mTitle = "点评";
	}

	@Override
	protected int[] getDraftType() {
		return new int[] { 0 };
	}

}
