/*
 * Shows the current total credit and level, then lays out the table from the creditstrs string
 * array as a grid with two cells per row.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.CreditDetail;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;

public class CreditInfoBarItemData extends AbstractListItemData{

	private Activity mCallerActivity;
	
	private CreditDetail mDetail;
	
	/**
	 * Loaded from resources once in the constructor; entry j is labelled as level j+1.
	 */
	private String[] mCreditStrs;
	
	public CreditInfoBarItemData(Activity activity,CreditDetail detail){
		mCallerActivity = activity;
		mCreditStrs = mCallerActivity.getResources().getStringArray(R.array.creditstrs);
		mDetail = detail;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.credit_explain_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		LinearLayout contentbarview = (LinearLayout)view.findViewById(R.id.contentbar);
		TextView currentlevelview = (TextView)view.findViewById(R.id.currentlevel);
		TextView currentcreditview = (TextView)view.findViewById(R.id.currentcredit);
		
		currentcreditview.setText("当前总积分数: " + mDetail.totalcredit);
		currentlevelview.setText("等级: " + mDetail.level);
		
		contentbarview.removeAllViews();
		
		int line = 0;
		// The row count is the array length divided by two, rounded up: 5 entries give 3 rows and
		// 4 give 2.
		if(mCreditStrs.length%2==0){
			line = mCreditStrs.length / 2;
		}else{
			line = mCreditStrs.length / 2 + 1;
		}
		
		// Every cell shares one params object with zero width and weight 1, so the two cells in a
		// row split its width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		
		for(int i=0;i<line;i++){
			LinearLayout contentLayout = new LinearLayout(mCallerActivity);		
			contentbarview.addView(contentLayout);
			
			for(int j=i*2;j<(i+1)*2;j++){
				View creditinfoview = null;
				// When the length is odd, the last row's second slot is past the end and gets an
				// empty View, which keeps the remaining cell at half width.
				if(j>=mCreditStrs.length){
					creditinfoview = new View(mCallerActivity);
				}else{
					creditinfoview = mCallerActivity.getLayoutInflater().inflate(R.layout.credit_info_layout, null);
					TextView levelview = (TextView)creditinfoview.findViewById(R.id.grade);
					TextView creditview = (TextView)creditinfoview.findViewById(R.id.credit);
					
					levelview.setText(new StringBuilder(String.valueOf(j+1)).toString());
					creditview.setText(mCreditStrs[j]);
					
					// The second cell of each row (odd j) gets a 1dp grey vertical divider added
					// before it. The empty filler never gets one.
					if(j%2!=0){
						View vline = new View(mCallerActivity);
						vline.setBackgroundColor(0xFFC7C7C7);
						contentLayout.addView(vline, new LinearLayout.LayoutParams(UItools.dip2px(mCallerActivity, 1), LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}
				contentLayout.addView(creditinfoview,lp);
			}
		}
	}

}
