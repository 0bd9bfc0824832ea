/*
 * Adds a mode flag, defaulting to EDITMODE_TEXT, to the row fields of SchoolErrorInformation.
 */
package com.student.ischool.data;

public class EditData extends SchoolErrorInformation {

	public static final int EDITMODE_TEXT = 0;
	public static final int EDITMODE_EDITEXT = 1;

	public int editMode = EDITMODE_TEXT;

}
