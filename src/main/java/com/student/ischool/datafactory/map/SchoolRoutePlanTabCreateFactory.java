/*
 * Builds the route-planning screen as three tabs (bus, driving and walking), each opening the
 * activity whose intent LaunchActivityManager supplies. A plain title bar is installed when the
 * activity is created.
 */
package com.student.ischool.datafactory.map;

import android.os.Bundle;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.DividerFixTabCeateFactory;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.view.NormalTitleBarDecorate;
import java.util.Arrays;
import java.util.List;

public class SchoolRoutePlanTabCreateFactory extends
		DividerFixTabCeateFactory {
	protected SchoolRoutePlanTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		NormalTitleBarDecorate titlebardecorate = new NormalTitleBarDecorate();
		titlebardecorate.setup(mCallerActivity);
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec() {
		// Array order is the tab order shown. Arrays.asList gives a fixed-size list backed by this
		// array, so callers can't add or remove tabs from it.
		TabCreateSpec[] tabs = new TabCreateSpec[] {
                new TabCreateSpec("公交", -1, LaunchActivityManager.getLaunchBusRoutePlanIntent(mCallerActivity)),
                new TabCreateSpec("自驾", -1, LaunchActivityManager.getLaunchDriveRoutePlanIntent(mCallerActivity)),
                new TabCreateSpec("步行", -1, LaunchActivityManager.getLaunchWalkRoutePlanIntent(mCallerActivity)),

        };
		return Arrays.asList(tabs);
	}
}
