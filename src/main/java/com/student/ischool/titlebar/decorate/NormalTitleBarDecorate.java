/*
 * Resets the root activity's title bar to its plain form: the left button is shown, while the
 * title text, the right text view and both right buttons are hidden. Nothing changes if the title
 * bar is null.
 */
package com.student.ischool.titlebar.decorate;

import android.app.Activity;
import android.view.View;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.widget.TitleActionBar;

public class NormalTitleBarDecorate extends ITitleBarDecorate
{
	@Override
	public void setup(Activity calleractivity)
	{
		BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(calleractivity);
		TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
		if (titlebar != null) {
			titlebar.getLeftBtn().setVisibility(View.VISIBLE);
			titlebar.getTextView().setVisibility(View.GONE);
			titlebar.getRightTextView().setVisibility(View.GONE);
			titlebar.getRightBtn1().setVisibility(View.GONE);
			titlebar.getRightBtn2().setVisibility(View.GONE);
		}
	}

	
}
