/*
 * Specializes the PK result list for training comparisons. Each of the two add buttons opens the
 * training category picker with the selection flag set. The picker is started from the root
 * activity, and the request code tells which comparison slot was tapped.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.util.AspireUtils;

public class TrainCompareDataFactory extends PkResultDataFactory implements View.OnClickListener{

	public TrainCompareDataFactory(Activity callerActivity, AsyncListDataLoader.ListItemListener listener) {
		super(callerActivity, listener);
	}

	@Override
	public void setAddImageUrl() {
	}

	@Override
	public void setAddImageClickEvent() {
		mAddSchoolBtn1.setOnClickListener(this);
		mAddSchoolBtn2.setOnClickListener(this);	
		
	}
	
    @Override
    protected int getEmptyLogoId() {
    	return R.drawable.empty_pktrain;
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The request codes 10 and 11 separate the two slots, so whichever code handles the result
		// can tell which slot to fill.
		if(v==mAddSchoolBtn1 || v==mAddSchoolBtn2)
		{
			Intent intent = LaunchActivityManager.getLaunchTrainCategorIntent(mCallerActivity, false);
			int requestcode;
			if(v == mAddSchoolBtn1) requestcode = 10;
			else requestcode = 11;
			intent.putExtra("school.select",true);
			// Android returns the result to the activity that called startActivityForResult, so
			// the root activity receives it rather than mCallerActivity.
			Activity rootactivity = AspireUtils.getRootActivity(mCallerActivity);
			rootactivity.startActivityForResult(intent, requestcode);
		}
		
	}



}
