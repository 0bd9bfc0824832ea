/*
 * List row that also supplies a character-sequence form of itself through convertToString.
 */
package com.student.ischool.framework.datafactory;

public abstract class AutoCompleteListItemData extends
		AbstractListItemData {

	public abstract CharSequence convertToString();
}
