/*
 * Builds the two-tab collection screen, with one tab for collected speak posts and one for
 * collected test results, each opening an intent that LaunchActivityManager builds for the caller
 * activity. An EditTitleBarDecorate is created with the factory, set up on the activity after the
 * base class has handled creation, and handed out through getTitleBarDecorate.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.content.Intent;
import android.os.Bundle;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.DividerFixTabCeateFactory;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.titlebar.decorate.EditTitleBarDecorate;
import com.student.ischool.framework.view.ITitleBarDecorate;
import java.util.Arrays;
import java.util.List;

public class MyCollectionTabCreateFactory extends DividerFixTabCeateFactory {

	private ITitleBarDecorate titledecorate = new EditTitleBarDecorate();

	protected MyCollectionTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		titledecorate.setup(mCallerActivity);
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec() {

		Intent mycollectspeak = LaunchActivityManager.getLaunchMySpeakCollectionIntent(mCallerActivity);
		Intent mycollecttestresult = LaunchActivityManager.getLaunchMyTestResultCollectionIntent(mCallerActivity);
		TabCreateSpec[] tabs = new TabCreateSpec[] {
				new TabCreateSpec("文章帖子", -1, mycollectspeak),
				new TabCreateSpec("测评结果", -1,
						mycollecttestresult) };
		// Tab order follows the array: posts first, test results second.
		return Arrays.asList(tabs);
	}

	public ITitleBarDecorate getTitleBarDecorate() {
		return titledecorate;
	}
}
