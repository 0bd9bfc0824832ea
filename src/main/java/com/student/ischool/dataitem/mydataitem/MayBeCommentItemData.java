/*
 * Shows a single school's name as a list row. Tapping the row opens the school intro tabs for that
 * school's id and name.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.School;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class MayBeCommentItemData extends AbstractListItemData {
	private Activity mCallerActivity;
	private School mSchool;
	public MayBeCommentItemData(Activity activity,School school)
	{
		mCallerActivity = activity;
		mSchool = school;
	}
	@Override
	public View getView(int position, ViewGroup parent) {
		// The row is inflated without a parent, so it stays detached until the list adds it.
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.maybe_comment_item_layout, null);
		updateView(view,position, parent);
		return view;
	}
	@Override
	public void updateView(View view,int position,ViewGroup parent) {
		TextView schoolnametextview = (TextView)view.findViewById(R.id.schoolname);
		schoolnametextview.setText(mSchool.name);
		// A new listener is attached on every bind and captures this item's school, so a reused
		// view always opens the school it was last bound to.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = LaunchActivityManager.getLaunchSchoolIntroTabIntent(mCallerActivity, mSchool.id,mSchool.name);
				mCallerActivity.startActivity(intent);
			}
		});
	}

}
