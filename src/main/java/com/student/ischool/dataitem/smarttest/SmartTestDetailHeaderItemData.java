/*
 * A header row for a test detail list: a logo image loaded in the background from a URL, followed
 * by a stack of title and content text pairs built from SmartTestDesc entries. The constructor
 * creates its own image loader and computes a scale rate against a 480 baseline once. updateView
 * then fills the image, rebuilds the text stack and rescales the layout when the rate is not 1.
 */
package com.student.ischool.dataitem.smarttest;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.smarttest.SmartTestDesc;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.ScaleHelper;

public class SmartTestDetailHeaderItemData extends AbstractListItemData {

	private Activity mCallerActivity;
	private String mLogourl;
	private SmartTestDesc[] mInfos;
	private ViewImageLoader mBitmapLoader;
	/**
	 * Factor for converting sizes laid out for a 480 baseline to this screen, computed once in the
	 * constructor.
	 */
	float scaleRate;
	
	public SmartTestDetailHeaderItemData(Activity calleractivity, String logurl, SmartTestDesc[] infos){
		mCallerActivity = calleractivity;
		mLogourl = logurl;
		mInfos = infos;
		mBitmapLoader = new ViewImageLoader(calleractivity);
		scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_detail_header_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		ImageView headimgview = (ImageView)view.findViewById(R.id.smarttestimg);
		// The load is skipped when the image view already holds the bitmap for this URL, so
		// refilling the row does not reset the image to the placeholder background.
		if(!ViewDrawableLoader.isMyViewBitmap(headimgview, mLogourl))
		{
			headimgview.setBackgroundResource(R.drawable.smarttest_detail_header_bg);
			mBitmapLoader.startBackgroundImageLoader(headimgview, mLogourl, null, true);
		}
		
		LinearLayout descbarview = (LinearLayout)view.findViewById(R.id.titlebar);
		// The text stack is cleared first so refilling a reused row does not append a second copy
		// of every entry; a null or empty info array leaves it empty.
		descbarview.removeAllViews();
		if(mInfos != null && mInfos.length > 0){
			// One params object is shared by every added text view, each taking the full width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			for(SmartTestDesc desc : mInfos){
				TextView titleview = new TextView(mCallerActivity);
				// Titles use the first-level color at 18dip and contents the second-level color at
				// 16dip, so each entry reads as a heading over its body.
				titleview.setTextColor(mCallerActivity.getResources().getColor(R.color.onelevel_text_color));
				titleview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				titleview.setText(desc.title);
				descbarview.addView(titleview, lp);
				TextView contentview = new TextView(mCallerActivity);
				contentview.setTextColor(mCallerActivity.getResources().getColor(R.color.secondlevel_text_color));
				contentview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				contentview.setText(desc.content);
				descbarview.addView(contentview, lp);
			}
		}
		
		
		// Scaling runs only when the rate differs from exactly 1, and the titlebar holding the
		// generated text views is passed as the excluded id.
		if(Float.compare(scaleRate, 1.0f)!=0){
			ScaleHelper.scaleViewsExcludeId(view, scaleRate,R.id.titlebar);
		}
	}
}
