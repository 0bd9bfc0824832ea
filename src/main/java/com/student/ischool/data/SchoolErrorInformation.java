/*
 * Holds the title, hint, text and edit content, icons, listener and line count for one form row;
 * line defaults to 1.
 */
package com.student.ischool.data;

import android.view.View;

public class SchoolErrorInformation {

	// //正在使用的属性
	public String itemtitle;
	public String hinttext;
	public String itemTextContent;
	public String itemEditContent;
	public int leftlogoid;

	public View.OnClickListener listener;
	public int rightlogoid;

	public int line = 1;

}
