package com.student.ischool.framework.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListActivity-style base on top of the frame activity: it owns the list view of the content
 * (android.R.id.list, a ListView or a GridView) and its adapter. Without a layout that holds a
 * list, a plain ListView becomes the content.
 */
public class ListBaseActivity extends IschoolFrameActivity {

	protected AbsListView mList;
	protected ListAdapter mAdapter;

	/**
	 * Looks the list up again whenever the content changes.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View content = getContentView();
		if (content == null) {
			return;
		}
		View list = (content instanceof AbsListView) ? content : content.findViewById(android.R.id.list);
		if (list instanceof AbsListView) {
			mList = (AbsListView) list;
			View empty = content.findViewById(android.R.id.empty);
			if (empty != null) {
				mList.setEmptyView(empty);
			}
			// A list replaced by a new layout gets the current adapter again.
			if (mAdapter != null && mList.getAdapter() != mAdapter) {
				mList.setAdapter(mAdapter);
			}
		} else {
			mList = null;
		}
	}

	private void ensureList() {
		if (mList != null && getContentView() != null) {
			return;
		}
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		setContentView(listView);
		if (mList == null) {
			mList = listView;
		}
	}

	/**
	 * 返回列表视图（ListView 或 GridView）
	 */
	public AbsListView getAbsListView() {
		ensureList();
		return mList;
	}

	/**
	 * Returns null when the list of the layout is not a ListView (a GridView, say).
	 */
	public ListView getListView() {
		ensureList();
		return (mList instanceof ListView) ? (ListView) mList : null;
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public void setListAdapter(ListAdapter adapter) {
		synchronized (this) {
			ensureList();
			mAdapter = adapter;
			mList.setAdapter(adapter);
		}
	}
}
