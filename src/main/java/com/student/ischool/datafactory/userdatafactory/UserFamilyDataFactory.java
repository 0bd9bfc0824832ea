/*
 * Reuses the community list factory for a user's family list; after the parent's onActivityCreate
 * has run, it hides the title action bar's text view and its second right button.
 */
package com.student.ischool.datafactory.userdatafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.datafactory.CommunityDataFactory;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.Collection;

public class UserFamilyDataFactory extends CommunityDataFactory{

	public UserFamilyDataFactory(Activity activity,
			Collection<? extends Object> mSelectedKeys) {
		super(activity, mSelectedKeys);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		super.onActivityCreate(savedInstanceState);
		TitleActionBar titlebar = getTitleActionBar();
		titlebar.getTextView().setVisibility(View.GONE);
		titlebar.getRightBtn2().setVisibility(View.GONE);
	}
}
