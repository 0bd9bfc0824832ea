/*
 * Sets up the title bar so its text is hidden and the second right button opens a search screen,
 * built from a new SchoolSelector through SearchTabCreateFactory.
 */
package com.student.ischool.titlebar.decorate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.student.ischool.data.SchoolSelector;
import com.student.ischool.datafactory.SearchTabCreateFactory;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.view.ITitleBarDecorate;

public class CateoryTitlBarDecorate implements ITitleBarDecorate
{
	@Override
	public void setup(Activity calleractivity)
	{
		// The cast assumes the root activity is a BaseFrameActivity; any other root throws
		// ClassCastException.
		final BaseFrameActivity rootactivity =(BaseFrameActivity)AspireUtils.getRootActivity(calleractivity);
		TitleActionBar titlebar = (TitleActionBar) rootactivity
				.getTitleBar();
		if (titlebar != null) {
			titlebar.getTextView().setVisibility(View.GONE);
			titlebar.getRightBtn2().setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A fresh selector is created on each click, so no selection state carries
					// over between launches.
					SchoolSelector schoolselector = new SchoolSelector();
					Intent intent = SearchTabCreateFactory.getLaunchMeIntent(rootactivity, schoolselector);
					rootactivity.startActivity(intent);
				}
				
			});
		}
	}

}
