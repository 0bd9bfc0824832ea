/*
 * Shows one route plan as its 1-based number plus its total distance and duration. Tapping the row
 * opens the step-by-step view of that route through LaunchActivityManager.
 */
package com.student.ischool.dataitem.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;

public class RoutePlanItemData extends AbstractListItemData implements View.OnClickListener
{
	private Activity mCallerActivity;
	private RouteLine mRouteLine;
	
	public RoutePlanItemData(Activity activity, RouteLine line)
	{
		super();
		mCallerActivity = activity;
		mRouteLine = line;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.routeplan_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		TextView plannumberview = (TextView)(view.findViewById(R.id.plannumber));
		// The list position is zero-based, so the first plan is shown as 1.
		plannumberview.setText(String.valueOf(position + 1));
		
		TextView planview = (TextView)(view.findViewById(R.id.plane));
		StringBuffer sb = new StringBuffer();
		// Distance is passed to AspireUtils as a string, while duration is passed as its raw value
		// to the time formatter.
		sb.append("全程约"+ AspireUtils.convertDistance(String.valueOf(mRouteLine.getDistance())));
		sb.append(",全程时长约" + AspireUtils.timeFormatter(mRouteLine.getDuration()));
		planview.setText(sb.toString());
		
		// The item is its own click listener, so a tap opens the route this item holds.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		Intent intent = LaunchActivityManager.getLaunchRoutePlanStepIntent(mCallerActivity, mRouteLine);
		mCallerActivity.startActivity(intent);
	}
}
