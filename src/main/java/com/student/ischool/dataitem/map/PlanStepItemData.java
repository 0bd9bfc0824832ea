/*
 * Shows one step of a planned route as a type icon plus instruction text. It accepts a generic
 * RouteStep and picks its icon and text by checking whether it is a transit, driving or walking
 * step.
 */
package com.student.ischool.dataitem.map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.baidu.mapapi.search.route.WalkingRouteLine.WalkingStep;
import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class PlanStepItemData extends AbstractListItemData
{
	private Activity mCallerActivity;
	private RouteStep mStep;
	
	public PlanStepItemData(Activity activity, RouteStep step)
	{
		super();
		mCallerActivity = activity;
		mStep = step;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		// The row layout is inflated without a parent, and updateView then fills in the icon and
		// text.
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.routeplan_step_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		ImageView steptyplogoview = (ImageView)view.findViewById(R.id.steptypelogo);
		steptyplogoview.setBackgroundResource(getStepTypeLogoRes());
		
		TextView stepview = (TextView)view.findViewById(R.id.step);
		stepview.setText(getStepInstruction());
	}
	
	/**
	 * Each step class has its own getInstructions, so the step is cast to whichever type matches.
	 * A step of any other type gets an empty string.
	 */
	private String getStepInstruction()
	{
		String instruction = "";
		if (mStep instanceof TransitStep) {
			instruction = ((TransitStep)mStep).getInstructions();
		}
		else if (mStep instanceof DrivingStep) {
			instruction = ((DrivingStep)mStep).getInstructions();
		}
		else if (mStep instanceof WalkingStep) {
			instruction = ((WalkingStep)mStep).getInstructions();
		}
		return instruction;
	}
	
	private int getStepTypeLogoRes()
	{
		// The bus icon is the fallback for transit step types not matched below and for steps of
		// other classes.
		int res = R.drawable.buss_logo;
		if(mStep instanceof TransitStep) {
			TransitRouteStepType steptype = ((TransitStep)mStep).getStepType();
        	// Subway and bus line steps both use the bus icon.
        	if (TransitRouteStepType.SUBWAY.equals(steptype)) {
        		res = R.drawable.buss_logo;
			}else if (TransitRouteStepType.WAKLING.equals(steptype)) {
				res = R.drawable.walk_logo;
			}else if (TransitRouteStepType.BUSLINE.equals(steptype)) {
				res = R.drawable.buss_logo;
			}
        }else if (mStep instanceof DrivingStep) {
        	res = R.drawable.drive_logo;
        }else if (mStep instanceof WalkingStep) {
        	res = R.drawable.walk_logo;
        }
		return res;
	}
}
