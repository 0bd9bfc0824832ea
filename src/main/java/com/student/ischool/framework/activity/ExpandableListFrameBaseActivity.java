/*
 * Keeps an ExpandableListView bound to this activity. After each content change, onContentChanged
 * finds the list, attaches the empty view and both group listeners, and gives it the held adapter
 * again. When no list is bound, ensureList (run by getExpandableListView and setListAdapter) makes
 * a plain list the content. The group callbacks do nothing until a subclass overrides them.
 */
package com.student.ischool.framework.activity;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListActivity-style base on top of the activity group frame: it owns the
 * ExpandableListView of the content (android.R.id.list) and its adapter, and receives the group
 * expand/collapse events. Without a layout that holds one, a plain ExpandableListView becomes the
 * content.
 */
public class ExpandableListFrameBaseActivity extends ActivityGroupFrame implements
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

	protected ExpandableListView mList;
	protected ExpandableListAdapter mAdapter;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View content = getContentView();
		View list = null;
		if (content instanceof ExpandableListView) {
			list = content;
		} else if (content != null) {
			list = content.findViewById(android.R.id.list);
		}
		// A content with no list clears mList, so the next ensureList call makes a plain list the
		// content.
		if (list instanceof ExpandableListView) {
			mList = (ExpandableListView) list;
			View empty = content.findViewById(android.R.id.empty);
			if (empty != null) {
				mList.setEmptyView(empty);
			}
			mList.setOnGroupCollapseListener(this);
			mList.setOnGroupExpandListener(this);
			// A list that came with a new layout gets the held adapter, and the call is skipped
			// when that adapter is already set.
			if (mAdapter != null && mList.getExpandableListAdapter() != mAdapter) {
				mList.setAdapter(mAdapter);
			}
		} else {
			mList = null;
		}
	}

	private void ensureList() {
		// Both a bound list and a content view are required; otherwise a new list becomes the
		// content.
		if (mList != null && getContentView() != null) {
			return;
		}
		ExpandableListView listView = new ExpandableListView(this);
		listView.setId(android.R.id.list);
		setContentView(listView);
		// If setContentView already made onContentChanged pick up the new list, mList is set and
		// this step is skipped.
		if (mList == null) {
			mList = listView;
			mList.setOnGroupCollapseListener(this);
			mList.setOnGroupExpandListener(this);
		}
	}

	public ExpandableListView getExpandableListView() {
		ensureList();
		return mList;
	}

	public ExpandableListAdapter getExpandableListAdapter() {
		return mAdapter;
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		// The list and the held adapter are swapped together under the activity's lock.
		synchronized (this) {
			ensureList();
			mAdapter = adapter;
			mList.setAdapter(adapter);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}
}
