/*
 * Callback interface through which an observer is told when an Activity is created, resumed,
 * paused or destroyed.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;

public interface IActivityObserver {

	public void onActivityCreate(Activity activity);
	
	public void onActivityResume(Activity activity);
	
	public void onActivityPause(Activity activity);
	
	public void onActivityDestroy(Activity activity);
	
}
