/*
 * Stacks one row per CreditRecord into the creditbar layout; each row is built by a
 * CreditRecordItemData and given its array index as position.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.data.CreditRecord;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class CreditBarItemData extends AbstractListItemData{

	/**
	 * Fixed at construction, and every bind rebuilds all rows from it.
	 */
	private CreditRecord[] mItems;
	
	private Activity mCallerActivity;
	
	public CreditBarItemData(Activity activity,CreditRecord[] items){
		mCallerActivity = activity;
		mItems = items;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.credit_bar_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		LinearLayout creditbarview = (LinearLayout)view.findViewById(R.id.creditbar);
		// Existing children are removed first, so a rebind replaces rows rather than appending
		// them. An empty array leaves the bar empty.
		creditbarview.removeAllViews();
		int i=0;
		for(CreditRecord record:mItems){
			CreditRecordItemData recorditem = new CreditRecordItemData(mCallerActivity, record);
			creditbarview.addView(recorditem.getView(i++, creditbarview));
		}
	}

}
