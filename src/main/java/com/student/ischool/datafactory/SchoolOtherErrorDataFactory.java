/*
 * Shows a single free-text field for describing some other error in a school's data, and sends
 * that text through a correction handler built around the School from the launching intent. The
 * submit button in the title bar starts disabled, and onTextchange switches it on and off as the
 * text changes. A click with an empty description shows a toast; otherwise the text goes to the
 * handler and the handler starts. readItems must run before a click, since onClick reads the item
 * it creates.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.School;
import com.student.ischool.dataitem.EditTextItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.CorrectSchoolInfoHandler;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SchoolOtherErrorDataFactory extends AbstractMemListDataFactory
		implements View.OnClickListener, EditTextItemData.EditTextContentListener {
	/**
	 * Set in readItems. onClick reads the description from it.
	 */
	private EditTextItemData mErrorInfoItemData;
	private ImageButton mSubmitBtn;
	private School mSchoolInfo;
	private CorrectSchoolInfoHandler mHandler;

	public SchoolOtherErrorDataFactory(Activity activity, Collection list) {
		super(activity, list);

		mSchoolInfo = (School) IntentExtraDataHelper.fromIntent(
				mCallerActivity.getIntent(), School.class.getName());
		mHandler = new CorrectSchoolInfoHandler(mCallerActivity, 3);
		mHandler.setSchoolInfo(mSchoolInfo);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		  super.onActivityCreate(savedInstanceState);
		  BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(mCallerActivity);
	      TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
	      
	      if(titlebar != null)
	      {
	    	   titlebar.getTextView().setVisibility(View.GONE);
	    	   mSubmitBtn = titlebar.getRightBtn2();
	    	   // Stays disabled until onTextchange reports text.
	    	   mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
	    	   mSubmitBtn.setEnabled(false);
	    	   mSubmitBtn.setOnClickListener(this);
	      }
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();

		EditTextItemData.EditTextInfo edittextinfo = new EditTextItemData.EditTextInfo();
		edittextinfo.mHintText = mCallerActivity.getResources().getString(
				R.string.error_desc_tip);
		edittextinfo.mListener = this;
		// This factory is the item's text listener, so typing drives onTextchange.
		datalist.add(mErrorInfoItemData = new EditTextItemData(mCallerActivity,
				edittextinfo));

		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onClick(View view) {

		// The submit button is the only view given this listener, so the clicked view is not
		// checked.
		String errordisc = mErrorInfoItemData.getErrorDisc();
		if (AspireUtils.isEmpty(errordisc)) {
			ToastManager.showCommonToast(mCallerActivity, "请输入错误信息描述",
					Toast.LENGTH_SHORT);
			mSubmitBtn.requestFocus();
		} else {
			mHandler.setErrorDisc(errordisc);
			mHandler.startHandle();
		}
	}

	@Override
	public void onTextchange(String text) {
		AspLog.v(TAG, "onTextchange=" + text);
		
	   try
	   {		
		// Only a non-null empty string disables the button: "" disables it, "a" enables it, and
		// null also enables it. The catch covers a call made while mSubmitBtn is still null, such
		// as before onActivityCreate or when there is no title bar.
		if(text != null && text.length() == 0)
		{
			mSubmitBtn.setEnabled(false);
			mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
		}
		else
		{
			mSubmitBtn.setEnabled(true);
			mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
		}
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}
}
