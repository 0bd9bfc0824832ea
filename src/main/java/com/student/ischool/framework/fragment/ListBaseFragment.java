/*
 * Keeps mList in step with the content. Each content change finds the list, binds the empty view
 * and reattaches the stored adapter. The getters create a default ListView when no list exists.
 */
package com.student.ischool.framework.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Fragment version of ListBaseActivity: it owns the list view of its content (android.R.id.list,
 * a ListView or a GridView) and the list's adapter. Without a layout that holds a list, a plain
 * ListView becomes the content.
 */
public class ListBaseFragment extends IschoolFragment {

    protected AbsListView mList;
    protected ListAdapter mAdapter;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View content = getContentView();
        if (content == null) {
            return;
        }
        // The content may itself be the list or contain one under android.R.id.list; anything else
        // clears mList.
        View list = (content instanceof AbsListView) ? content : content.findViewById(android.R.id.list);
        if (list instanceof AbsListView) {
            mList = (AbsListView) list;
            View empty = content.findViewById(android.R.id.empty);
            if (empty != null) {
                mList.setEmptyView(empty);
            }
            // Reapplies an adapter set earlier, for example before the content existed, but only
            // when the list does not already hold it.
            if (mAdapter != null && mList.getAdapter() != mAdapter) {
                mList.setAdapter(mAdapter);
            }
        } else {
            mList = null;
        }
    }

    private void ensureList() {
        // A default list is created when there is no list or no content. setContentView triggers
        // onContentChanged, which normally sets mList already, so the assignment below is only a
        // fallback.
        if (mList != null && getContentView() != null) {
            return;
        }
        ListView listView = new ListView(getContext());
        listView.setId(android.R.id.list);
        setContentView(listView);
        if (mList == null) {
            mList = listView;
        }
    }

    public AbsListView getAbsListView() {
        ensureList();
        return mList;
    }

    public AbsListView getListView() {
        ensureList();
        return mList;
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Serializes callers on the fragment instance, so two calls cannot both find no list and
        // each create a default one.
        synchronized (this) {
            ensureList();
            mAdapter = adapter;
            mList.setAdapter(adapter);
        }
    }
}
