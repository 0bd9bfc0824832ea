/*
 * Builds the draft screen's two tabs, one for comment drafts and one for speak drafts. Each tab is
 * labelled with its current count from ScoreDBHelper and opens its own draft list intent. The
 * edit-style title decorate is created with the factory and is set up after the base activity
 * creation.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.content.Intent;
import android.os.Bundle;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.DividerFixTabCeateFactory;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.scorefollow.ScoreDBHelper;
import com.student.ischool.titlebar.decorate.EditTitleBarDecorate;
import com.student.ischool.framework.view.ITitleBarDecorate;
import java.util.Arrays;
import java.util.List;

public class MyDraftTabCreateFactory extends DividerFixTabCeateFactory {

	private ITitleBarDecorate titledecorate = new EditTitleBarDecorate();

	protected MyDraftTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		titledecorate.setup(mCallerActivity);
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec() {
		Intent commentdraftintent = LaunchActivityManager.getLaunchCommentDraftIntent(mCallerActivity);
		// The tabindex extra records each intent's tab position: 0 for comments and 1 for speak
		// drafts.
		commentdraftintent.putExtra("tabindex", 0);
		Intent speakdraftintent = LaunchActivityManager.getLaunchSpeakDraftIntent(mCallerActivity);
		speakdraftintent.putExtra("tabindex", 1);
		// Counts are read from the database once, when the tabs are built. Type 0 counts comment
		// drafts, and types 1 to 4 count speak drafts, the same set that SpeakDraftDataFactory
		// loads.
		TabCreateSpec[] tabs = new TabCreateSpec[] {
				new TabCreateSpec("点评("
						+ ScoreDBHelper.getInstance(mCallerActivity)
								.getDraftCount(new int[] { 0 }) + ")", -1,
						commentdraftintent),
				new TabCreateSpec("发言("
						+ ScoreDBHelper.getInstance(mCallerActivity)
								.getDraftCount(new int[] { 1, 2, 3, 4 }) + ")",
						-1, speakdraftintent) };
		return Arrays.asList(tabs);
	}

	public ITitleBarDecorate getTitleBarDecorate() {
		return titledecorate;
	}
	
}
