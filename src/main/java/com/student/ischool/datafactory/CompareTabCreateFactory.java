/*
 * Supplies the two tabs of the compare screen, school comparison and training comparison, and each
 * tab opens its own compare intent.
 */
package com.student.ischool.datafactory;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import java.util.Arrays;
import java.util.List;

public class CompareTabCreateFactory extends TopBackTabCreateFactory {

	protected CompareTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec() {
		TabCreateSpec[] tabs = new TabCreateSpec[] {
				new TabCreateSpec("学校对比", -1,
						LaunchActivityManager
								.getLanchSchoolCompareIntent(mCallerActivity)),
				new TabCreateSpec("培训对比", -1,
						LaunchActivityManager
								.getLanchTrainCompareIntent(mCallerActivity)), };
		// Returns a new fixed-size list on each call, so callers cannot add tabs to it.
		return Arrays.asList(tabs);
	}

}
