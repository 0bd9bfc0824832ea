/*
 * A list row that shows one analysis result group as a title above its result text. getView
 * inflates a fresh row and fills it through updateView, which reads only the group's title and
 * result fields, so a reused row can be refilled by calling updateView alone.
 */
package com.student.ischool.dataitem.smarttest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.score.AnalysisResultGroup;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class AnalysisResultTitleItemData extends AbstractListItemData {

	private Activity mCallerActivity;
	private AnalysisResultGroup mGroup;
	
	public AnalysisResultTitleItemData(Activity calleractivity, AnalysisResultGroup group){
		mCallerActivity = calleractivity;
		mGroup = group;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.result_message_layout, null);
		updateView(view, position, parent);
		// The row's click listener is cleared after filling, leaving it with no click handler of
		// its own.
		view.setOnClickListener(null);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView titleview = (TextView)view.findViewById(R.id.title);
		TextView resultview = (TextView)view.findViewById(R.id.result);
		titleview.setText(mGroup.title);
		resultview.setText(mGroup.result);
	}
}
