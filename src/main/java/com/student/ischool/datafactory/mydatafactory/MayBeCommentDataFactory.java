/*
 * Lists schools offered for commenting. Each JSON page is read into a MaybeCommentSchoolInfo, and
 * every School in it becomes a MayBeCommentItemData row, shown under a category title bar set up
 * when the activity is created. getPageInfo returns the paging info from the last page read.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;
import android.os.Bundle;

import com.student.ischool.data.MaybeCommentSchoolInfo;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.School;
import com.student.ischool.dataitem.mydataitem.MayBeCommentItemData;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.titlebar.decorate.CateoryTitlBarDecorate;
import com.student.ischool.framework.view.ITitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MayBeCommentDataFactory extends AbstractJsonListDataFactory {
	private MaybeCommentSchoolInfo mMaybeCommentSchoolInfo;

	public MayBeCommentDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		ITitleBarDecorate decorator = new CateoryTitlBarDecorate();
		decorator.setup(mCallerActivity);

	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		// Unlike the other "my" lists, this returns null rather than an empty list when the reader
		// is null or the page has no items.
		List<AbstractListItemData> datalist = null;
		if (reader != null) {
			mMaybeCommentSchoolInfo = new MaybeCommentSchoolInfo();
			// The stored info is replaced on every non-null read, even one without items, so
			// getPageInfo follows the newest page.
			reader.readObject(mMaybeCommentSchoolInfo);
			if (mMaybeCommentSchoolInfo.items != null) {
				datalist = new ArrayList<AbstractListItemData>();
				for (School school : mMaybeCommentSchoolInfo.items) {
					datalist.add(new MayBeCommentItemData(mCallerActivity,
							school));
				}
			}
		}
		return datalist;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		return mMaybeCommentSchoolInfo == null ? null
				: mMaybeCommentSchoolInfo.pageinfo;
	}

}
