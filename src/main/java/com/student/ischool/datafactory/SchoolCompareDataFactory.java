/*
 * Extends the PK result screen so its two "plus" buttons open school selection, started from the
 * root activity with a separate request code for each slot. onClick passes every click to the
 * parent first and then handles only those two buttons.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.util.AspireUtils;

/**
 * PK学校对比数据工厂类。
 */
public class SchoolCompareDataFactory extends PkResultDataFactory implements View.OnClickListener
{	
	public SchoolCompareDataFactory(Activity callerActivity, AsyncListDataLoader.ListItemListener listItemListener)
	{
		super(callerActivity,listItemListener);
	}
	
	@Override
	public void setAddImageUrl() 
	{
		// do nothing
	}

	/**
	 * 设置“加号”按钮的事件监听器。
	 */
	@Override
	public void setAddImageClickEvent() 
	{
		//将本类对象作为两个加号按钮的事件监听器注册
		mAddSchoolBtn1.setOnClickListener(this);
		mAddSchoolBtn2.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
        // The parent handles its own views first, and this method adds handling only for the two
        // plus buttons.
        super.onClick(view);
		
		if((view == mAddSchoolBtn1) || (view == mAddSchoolBtn2))
		{
			//新建intent对象，转到选择学校的Activity
			Intent intent = LaunchActivityManager.getLaunchSchoolCategoryIntent(mCallerActivity, false);
			
			// Button 1 uses 10 and button 2 uses 11, so the two launches carry different request
			// codes.
			int requestcode;
			if(view == mAddSchoolBtn1)
			{
				requestcode = 10;
			}
			else
			{
				requestcode = 11;
			}
			// Marks the category screen as being opened to select a school.
			intent.putExtra("school.select", true);
			Activity activty = AspireUtils.getRootActivity(mCallerActivity);
			activty.startActivityForResult(intent,requestcode);
		}
	}
	
	@Override
	protected int getEmptyLogoId() 
	{
		return R.drawable.empty_pkschool;
	}
}
