/*
 * Lists followed users: each JSON page is read into an AttentionList, and each User becomes an
 * AttentionItemData row. The factory installs its own edit title bar, whose clicks switch edit
 * mode on every user loaded so far. mLoadedUsers gathers users across pages and is reset when a
 * first page loads, so a mode switch reaches rows from earlier pages too.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.data.AttentionList;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.User;
import com.student.ischool.dataitem.mydataitem.AttentionItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.titlebar.decorate.EditTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyAttentionDataFactory extends AbstractJsonListDataFactory
		implements View.OnClickListener {
	private TextView mRightTextView;
	private AttentionList mAttentionList;
	private EditTitleBarDecorate mTitleDecorate;
	private boolean mIsEdittextMode;
	/**
	 * Holds the same User objects the rows were built from, so changing isedittextmode here
	 * changes the users behind the rows.
	 */
	private final List<User> mLoadedUsers = new ArrayList<User>();

	public MyAttentionDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		mTitleDecorate = new EditTitleBarDecorate(this);
		mTitleDecorate.setup(mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// A null reader gives an empty list and keeps the previous AttentionList.
		if (reader != null) {
			mAttentionList = new AttentionList();
			reader.readObject(mAttentionList);
			// The list is cleared before the items check, so a first page with no items empties
			// it. Example: two 10-user pages give 20 users, and reloading page one leaves 10.
			if (isFirstPage())
				mLoadedUsers.clear();
			if (mAttentionList.items == null)
				return datalist;
			for (User user : mAttentionList.items) {
				// New users take the title bar's current mode, so later pages match the rows
				// already shown.
				user.isedittextmode = mTitleDecorate.getEditMode();
				mLoadedUsers.add(user);
				datalist.add(new AttentionItemData(mCallerActivity, user,
						mBitmapLoader));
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
		return mAttentionList == null ? null : mAttentionList.pageinfo;
	}

	@Override
	public void onClick(View v) {
		// Clicks before any page has been read are ignored, and the mode isn't stored.
		if (mAttentionList == null)
			return;
		mIsEdittextMode = (Boolean) v.getTag();
		// The mode is stored even when no users are loaded, but no redraw happens then.
		if (mLoadedUsers.isEmpty())
			return;
		for (User friend : mLoadedUsers) {
			friend.isedittextmode = mIsEdittextMode;
		}
		((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
	}
}
