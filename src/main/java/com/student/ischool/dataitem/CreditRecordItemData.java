/*
 * Binds one credit change to a row showing its time formatted by AspireUtils.getDateStr, its
 * reason, and the credit amount.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.CreditRecord;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;

public class CreditRecordItemData extends AbstractListItemData{

	private Activity mCallerActivity;
	
	private CreditRecord mRecord;
	
	/**
	 * CreditBarItemData creates one of these per record and calls getView itself to add the row to
	 * its own layout.
	 */
	public CreditRecordItemData(Activity activity,CreditRecord record){
		mCallerActivity = activity;
		mRecord = record;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.credit_record_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView timeview = (TextView)view.findViewById(R.id.time);
		TextView reasonview = (TextView)view.findViewById(R.id.reason);
		TextView creditview = (TextView)view.findViewById(R.id.credit);
		
		timeview.setText(AspireUtils.getDateStr(mRecord.time));
		reasonview.setText(mRecord.reason);
		// The amount is converted to a string, because an int passed to setText would be read as a
		// string resource id.
		creditview.setText(new StringBuilder(String.valueOf(mRecord.credit)).toString());
	}
}
