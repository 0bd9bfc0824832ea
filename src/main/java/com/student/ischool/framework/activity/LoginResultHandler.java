/*
 * Callback for a login's success or failure; the constants choose whether an error shows nothing,
 * a toast or a layout.
 */
package com.student.ischool.framework.activity;

public interface LoginResultHandler
{
	public static final int ERR_SHOW_NONE = 0;
	public static final int ERR_SHOW_TOAST = 1;
	public static final int ERR_SHOW_LAYOUT = 2;
	
	public void onLoggedSuccess();
	public void onLoggedFail();
}
