/*
 * Renders one expandable analysis group: a title with an optional total score, and a content bar
 * with one line per named result. Tapping the title bar flips the group's expanable flag and asks
 * the hosting ListBrowserActivity to redraw this item. That reruns updateView, which shows or
 * hides the content bar from the flag. A result with content opens a shared detail dialog, while
 * one without content opens the report-school screen. Views are scaled by a factor computed
 * against a 480 base whenever it is not exactly 1.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.CompetitiveAnalysisResultGroup;
import com.student.ischool.data.CompetitiveAnalysisResultItem;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.ScaleHelper;

public class CompetitiveAnalysisItemData extends AbstractListItemData{
	
	private CompetitiveAnalysisResultGroup mAnalysisData;
	
	private Activity mCallerActivity;
	
	/**
	 * Computed once in the constructor; a value of exactly 1.0 skips all scaling.
	 */
	private float scaleRate;
	
	/**
	 * Created on the first detail request and reused for later ones.
	 */
	private Dialog mMsgDetailDialog;
	
	private static final String STYLE_PREFIX = "<font color=#0091ff>";

	private static final String STYLE_SUFFIX = "</font>";

	
	public CompetitiveAnalysisItemData(Activity activity,CompetitiveAnalysisResultGroup item){
		mCallerActivity = activity;
		mAnalysisData = item;
		scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.analysis_item_layout, parent,false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView titleview = (TextView)view.findViewById(R.id.title);
		
		String htmltext = mAnalysisData.name;
		// The blue score suffix is added only when the score is positive. For example, name "X"
		// with score 85 renders as "X (总分:85)", with the suffix in blue.
		if(mAnalysisData.score>0){
			htmltext+= STYLE_PREFIX + " (总分:"+mAnalysisData.score+")" +STYLE_SUFFIX;
		}
		titleview.setText(Html.fromHtml(htmltext));
		
		final ImageView expandcontrollerview = (ImageView)view.findViewById(R.id.expandcontroller);
		View titlebar = view.findViewById(R.id.titlebar);
				
		LinearLayout contentbar = (LinearLayout)view.findViewById(R.id.contentbar);
		// The bar is emptied first, so a redraw after toggling does not stack a second copy of the
		// result lines.
		contentbar.removeAllViews();
		
		if(mAnalysisData.items!=null && mAnalysisData.items.length>0){
			
			// A 2-pixel full-width separator heads the list. Every result line then shares one
			// layout params object with a top margin of 23.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
			View hlineview = new View(mCallerActivity);
			hlineview.setBackgroundColor(0xFFE7E7E7);
			contentbar.addView(hlineview,lp);
			
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 23;
			
			for(final CompetitiveAnalysisResultItem result:mAnalysisData.items){
				// Results with an empty name are skipped entirely.
				if(!AspireUtils.isEmpty(result.name)){
					View resultview = mCallerActivity.getLayoutInflater().inflate(R.layout.competitiveanalysis_result_item, null);
					TextView nameview = (TextView)resultview.findViewById(R.id.name);
					TextView contentview = (TextView)resultview.findViewById(R.id.content);
					View moreview = resultview.findViewById(R.id.morebtn);
					View underlineview = resultview.findViewById(R.id.hline);
					
					nameview.setText(result.name+":");
					if(!AspireUtils.isEmpty(result.content)){
						contentview.setText(result.content);
						moreview.setVisibility(View.VISIBLE);
						resultview.setOnClickListener(new OnClickListener(){
	
							@Override
							public void onClick(View view) {
								showMsgDetailDialog(result.content);
							}
						});
					}else{
						contentview.setText("提交资料,让更多家长了解您");
						underlineview.setVisibility(View.VISIBLE);
						contentview.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View arg0) {
								Intent intent = LaunchActivityManager.getLaunchReportSchoolIntent(mCallerActivity);
								mCallerActivity.startActivity(intent);
							}});
					}
					// Each result line is scaled as it is built, and the whole row is scaled again
					// at the end.
					if(Float.compare(scaleRate, 1.0f)!=0){
						ScaleHelper.scaleViewsExcludeId(resultview, scaleRate);
					}
					contentbar.addView(resultview,lp);
				}
			}
		}
		
		titlebar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The flag lives on the data object, so the expanded state survives the view being
				// rebuilt. The cast requires the caller activity to be a ListBrowserActivity.
				mAnalysisData.expanable = !mAnalysisData.expanable;
				((ListBrowserActivity)mCallerActivity).notifyDataChanged(CompetitiveAnalysisItemData.this);
			}
			
		});
		
		if(mAnalysisData.expanable){
			expandcontrollerview.setBackgroundResource(R.drawable.up_icon);
			contentbar.setVisibility(View.VISIBLE);
		}else{
			expandcontrollerview.setBackgroundResource(R.drawable.down_icon);
			contentbar.setVisibility(View.GONE);
		}
		
		
		// Clears any row-level click listener, so only the title bar and the result lines react to
		// taps.
		view.setOnClickListener(null);
		if(Float.compare(scaleRate, 1.0f)!=0){
			ScaleHelper.scaleViewsExcludeId(view, scaleRate);
		}
	}
	

	/**
	 * The first call builds the dialog and inflates its layout. Later calls look up contentview
	 * through the dialog by R.id.contentview, from the layout set on an earlier call. Setting the
	 * content after show() sizes it to the screen width minus 100 pixels by half the screen
	 * height, e.g. 620 by 640 on a 720 by 1280 display.
	 */
	private void showMsgDetailDialog(final String content){
		View contentview = null;
		if(mMsgDetailDialog==null){
			MMAlertDialogBuilder builder = new MMAlertDialogBuilder(mCallerActivity, R.style.MMChannelGuidePage);
			contentview = LayoutInflater.from(mCallerActivity).inflate(R.layout.msg_detail_dialog, null);
			mMsgDetailDialog = builder.create();
			mMsgDetailDialog.setCancelable(true);
			mMsgDetailDialog.setCanceledOnTouchOutside(true);
			mMsgDetailDialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					mMsgDetailDialog.dismiss();
				}
			});
		} 
		if(contentview == null){
			contentview = mMsgDetailDialog.findViewById(R.id.contentview);
		}
		TextView msgview = (TextView)contentview.findViewById(R.id.content);
		msgview.setText(content);
		mMsgDetailDialog.show();
		
		DisplayMetrics dm = new DisplayMetrics();
		mCallerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mMsgDetailDialog.setContentView(contentview,new LayoutParams(dm.widthPixels - 100, dm.heightPixels/2));
	}
}
