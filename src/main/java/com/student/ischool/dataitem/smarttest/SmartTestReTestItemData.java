/*
 * Bottom row of a test detail screen for a test already taken, offering one button to view results
 * and one to retake. It reads the content id from the contentid query parameter of the launching
 * intent's content URL. The result button finishes this screen and opens the result screen for
 * that id without answers, while retake hands control back to the detail data factory.
 */
package com.student.ischool.dataitem.smarttest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.smarttest.SmartTestDetailDataFactory;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class SmartTestReTestItemData extends AbstractListItemData implements View.OnClickListener {

	public Activity mCallerActivity;
	private SmartTestDetailDataFactory mDetailDataFactory;
	private String mContentId;
	
	public SmartTestReTestItemData(Activity activity, SmartTestDetailDataFactory factory){
		mCallerActivity = activity;
		mDetailDataFactory = factory;
		String url = MMIntent.getContentUrl(activity.getIntent());
		Uri uri = Uri.parse(url);
		// Null when the URL has no contentid parameter, and passed on as is.
		mContentId = uri.getQueryParameter("contentid");
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_detail_submit_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		Button submitbtn = (Button)view.findViewById(R.id.submitbtn);
		Button retestbtn = (Button)view.findViewById(R.id.retestbtn);
		// The shared submit layout is reused here: the retest button is made visible and the
		// submit button is relabeled to show results.
		retestbtn.setVisibility(View.VISIBLE);
		submitbtn.setText("测试结果");
		submitbtn.setOnClickListener(this);
		retestbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id==R.id.submitbtn){
			mCallerActivity.finish();
	        // A null answer string is passed, unlike the submit row, so the result screen is
	        // opened by content id alone.
	        Intent intent = LaunchActivityManager.getLaunchSmartTestResultIntent(mCallerActivity, null, mContentId);
	        mCallerActivity.startActivity(intent);
		}else if(id==R.id.retestbtn){
			mDetailDataFactory.reTest();
		}
	}

}
