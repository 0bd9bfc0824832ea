/*
 * Adds a convertToString hook so each list item can render itself as text.
 */
package com.student.ischool.framework.itemdata;

public abstract class AutoCompleteListItemData extends AbstractListItemData {

	public abstract CharSequence convertToString();
}
