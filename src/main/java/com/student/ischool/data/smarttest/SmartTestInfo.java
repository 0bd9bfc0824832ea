/*
 * Holds a name, an integer logo id and a click listener for one entry.
 */
package com.student.ischool.data.smarttest;

import android.view.View;

public class SmartTestInfo {
	public String name;
	public int logoid;
	public View.OnClickListener listener;
}
