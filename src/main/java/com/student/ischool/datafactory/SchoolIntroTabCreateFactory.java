/*
 * Builds the two tabs of a school's introduction page from the school id and category id in the
 * launching intent. The first tab shows the school detail page and the second shows the parent
 * comments page. The category id reaches the detail page inside a SchoolSelector, and the title
 * bar text is hidden once the activity is created.
 */
package com.student.ischool.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.loader.NetRequestGlobal;
import java.util.Arrays;
import java.util.List;

public class SchoolIntroTabCreateFactory extends DividerFixTabCeateFactory {

	private String mSchoolId;
	private String mSchoolCategoryId;

	protected SchoolIntroTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
		Intent intent = mCallerActivity.getIntent();
		mSchoolId = intent.getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
		mSchoolCategoryId = intent
				.getStringExtra(NetRequestGlobal.EXTRA_CATEGORYID);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		TitleActionBar titlebar = (TitleActionBar) getTitleActionBar();
		titlebar.getTextView().setVisibility(View.GONE);
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec() {

		// Only categoryid is set, so every other selector field keeps its default.
		SchoolSelector selector = new SchoolSelector();
		selector.categoryid = mSchoolCategoryId;

		TabCreateSpec[] tabs = new TabCreateSpec[] {
				new TabCreateSpec("基本信息", -1,
						LaunchActivityManager.getLaunchSchoolDetailIntent(
								mCallerActivity, mSchoolId, selector)),
				new TabCreateSpec("家长评价", -1,
						LaunchActivityManager.getLaunchScoolCommentIntent(
								mCallerActivity, mSchoolId, 0)), };

		return Arrays.asList(tabs);
	}

}
