/*
 * Base for list rows that hold child rows: by default the row is not enabled, asks to be expanded
 * and declines merging, and subclasses supply the child list.
 */
package com.student.ischool.framework.datafactory;

import java.util.List;

/**
 * 需要扩展为可展开的ListItemData继承此类
 * 
 */
public abstract class AbstractExpandableListItemData extends
		AbstractListItemData {

	public boolean isEnabled() {
		return false;
	}

	public boolean needExpandMe() {
		return true;
	}

	public boolean mergeFrom(AbstractExpandableListItemData srcData) {
		return false;
	}

	public abstract List<AbstractListItemData> getDataList();

}
