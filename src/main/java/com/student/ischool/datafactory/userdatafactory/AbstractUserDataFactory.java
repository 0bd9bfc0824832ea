/*
 * Base for list factories that show a user's data: it passes the activity and list data up to its
 * parent, and on creation, after the parent has run, it installs a NormalTitleBarDecorate on the
 * caller activity.
 */
package com.student.ischool.datafactory.userdatafactory;

import android.app.Activity;
import android.os.Bundle;

import com.student.ischool.datafactory.mydatafactory.AbstractMyDataFactory;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.Collection;

public abstract class AbstractUserDataFactory extends AbstractMyDataFactory{
	public AbstractUserDataFactory(Activity callerActivity,
			Collection<? extends Object> listData)
	{
		super(callerActivity, listData);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		super.onActivityCreate(savedInstanceState);
		NormalTitleBarDecorate titleBarDecorate = new NormalTitleBarDecorate();
		titleBarDecorate.setup(mCallerActivity);
	}
}
