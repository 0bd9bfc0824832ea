/*
 * One menu entry: its name, position index and click listener.
 */
package com.student.ischool.data;

import android.view.View;

public class PopupMenu {
	public String menuname;
	public int menuindex;
	public View.OnClickListener clicklistener;
}
