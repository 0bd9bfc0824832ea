/*
 * Base for one list row: getView builds a new view, updateView rebinds an existing one; rows
 * default to enabled with view type 0.
 */
package com.student.ischool.framework.itemdata;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractListItemData {

	public abstract View getView(int position, ViewGroup container);

	public abstract void updateView(View v, int position, ViewGroup container);

	public boolean isEnabled() {
		return true;
	}

	public int getItemViewType() {
		return 0;
	}
}
