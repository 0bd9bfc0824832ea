/*
 * Expandable row shown when there are no results. It holds a NoMatchListItemData built from the
 * given context and hands both view creation and view refilling to it, so the group row looks like
 * the flat empty-result row.
 */
package com.student.ischool.framework.datafactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.itemdata.NoMatchListItemData;

public class NoMatchExpandableListItemData extends
		AbstractExpandableListItemData {
	/**
	 * Built once in the constructor and reused for every getView and updateView call.
	 */
	NoMatchListItemData mListItemData = null;
	Context mContext = null;

	public NoMatchExpandableListItemData(Context context) {
		mContext = context;
		mListItemData = new NoMatchListItemData(context);
	}

	@Override
	public List<AbstractListItemData> getDataList() {
		// Returns null rather than an empty list, so code walking the children must check for null
		// before iterating.
		return null;
	}

	@Override
	public View getView(int infoIndex, ViewGroup parent) {
		return mListItemData.getView(infoIndex, parent);
	}

	@Override
	public void updateView(View convertView, int infoIndex, ViewGroup parent) {
		mListItemData.updateView(convertView, infoIndex, parent);
	}
}
