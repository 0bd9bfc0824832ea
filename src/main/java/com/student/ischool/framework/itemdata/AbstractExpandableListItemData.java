/*
 * Group header item whose children come from getDataList; by default it asks to be expanded,
 * merges nothing and cannot be clicked.
 */
package com.student.ischool.framework.itemdata;

import java.util.List;

public abstract class AbstractExpandableListItemData extends AbstractListItemData {

	public abstract List<AbstractListItemData> getDataList();

	public boolean needExpandMe() {
		return true;
	};

	// 判断改数据是否需要与自己合并
	public boolean mergeFrom(AbstractExpandableListItemData fromData) {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

}
