/*
 * Turns a JSON page of the user's school comments into list rows. readItems(reader) parses the
 * response into a fresh MyCommentSchool and wraps each Comment in a MyCommentSchoolItemData. It
 * keeps the parsed object so that getPageInfo can report its paging data. On creation the
 * activity's title bar gets a plain NormalTitleBarDecorate.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;
import android.os.Bundle;

import com.student.ischool.R;
import com.student.ischool.data.Comment;
import com.student.ischool.data.MyCommentSchool;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.mydataitem.MyCommentSchoolItemData;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyCommentSchoolDataFactory extends AbstractJsonListDataFactory {

	private MyCommentSchool mMyCommentSchool;

	public MyCommentSchoolDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
		titledecorate.setup(mCallerActivity);
	}
	@Override
	public List<AbstractListItemData> readItems() {
		return null;
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		// A new object is built on each call, so getPageInfo always reflects the most recently
		// parsed page.
		mMyCommentSchool = new MyCommentSchool();
		reader.readObject(mMyCommentSchool);
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		if (mMyCommentSchool.items != null && mMyCommentSchool.items.length > 0) {
			for (Comment comment : mMyCommentSchool.items) {
				datas.add(new MyCommentSchoolItemData(mCallerActivity, comment));
			}
			return datas;
		}
		// Null or zero-length items yield a single placeholder row with the empty-comment hint and
		// icon instead of an empty list.
		datas.add(new NoMatchListItemData(mCallerActivity,
				R.string.empty_comment_hint, R.drawable.noactivity_icon));
		return datas;
	}

	@Override
	public PageInfo getPageInfo() {
		// This stays null until the first response has been parsed.
		return mMyCommentSchool != null ? mMyCommentSchool.pageinfo : null;
	}
}
