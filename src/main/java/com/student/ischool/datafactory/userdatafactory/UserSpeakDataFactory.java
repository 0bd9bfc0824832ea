/*
 * Lists a user's speaks by reusing AbstractUserDataFactory and returning MySpeakItemData's class
 * name from getItemName.
 */
package com.student.ischool.datafactory.userdatafactory;

import android.app.Activity;

import com.student.ischool.dataitem.mydataitem.MySpeakItemData;

import java.util.Collection;

public class UserSpeakDataFactory extends AbstractUserDataFactory
{

	public UserSpeakDataFactory(Activity callerActivity,
			Collection<? extends Object> listData)
	{
		super(callerActivity, listData);

	}

	@Override
	protected String getItemName()
	{

		return MySpeakItemData.class.getName();
	}

}
