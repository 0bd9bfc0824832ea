/*
 * Builds three tabs for a school's reviews, each opening the reviews screen for the school id
 * taken from the intent extra.
 */
package com.student.ischool.datafactory;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.loader.NetRequestGlobal;
import java.util.Arrays;
import java.util.List;

public class SchoolCommentTabCreateFactory extends DividerSlideTabCreateFactory
{
	private String mSchoolId;
	protected SchoolCommentTabCreateFactory(TabBrowserActivity activity)
	{
		super(activity);
		mSchoolId = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec()
	{
		// The labels read "All", "Good only" and "Bad only". Their third arguments, 0, 1 and 2,
		// equal GETCOMMENT_TYPE_ALL, GOOD and BAD in SchoolCommentDataFactory.
		TabCreateSpec[] cspecs = {
				new TabCreateSpec("全部", -1, LaunchActivityManager.getLaunchScoolCommentIntent(mCallerActivity,mSchoolId, 0)),
				new TabCreateSpec("只看好评", -1, LaunchActivityManager.getLaunchScoolCommentIntent(mCallerActivity,mSchoolId, 1)),
				new TabCreateSpec("只看差评", -1, LaunchActivityManager.getLaunchScoolCommentIntent(mCallerActivity, mSchoolId, 2)),
		};
		return Arrays.asList(cspecs);
	}

}
